/*
 * Dispatches clicks on the Bluetooth screen to one of four actions, chosen by the kind given at
 * construction; any other kind does nothing.
 */
package in.raltevik.payment.sdk;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** Bluetooth screen actions: 0 refresh button, 1 ask for permissions, 2 app settings, 3 pair a reader. */
public final class BluetoothActionListener implements View.OnClickListener {
    private final BluetoothActivity activity;
    private final int kind;

    public BluetoothActionListener(BluetoothActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                activity.checkPermissions();
                break;
            case 1:
                // The answer arrives in the activity's permission result callback with request
                // code 111.
                activity.requestPermissions(new String[]{"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN",
                        "android.permission.BLUETOOTH_ADMIN", "android.permission.BLUETOOTH"}, 111);
                break;
            case 2:
                // Opens this app's system settings page, where permissions refused earlier can be
                // granted by hand.
                activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.fromParts("package", activity.getPackageName(), null)));
                break;
            case 3:
                activity.startActivity(new Intent("android.settings.BLUETOOTH_SETTINGS"));
                break;
        }
    }
}
