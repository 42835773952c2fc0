/*
 * Handles a tap on a paired reader row: it saves the device at the tapped position of the
 * adapter's list and closes the screen with RESULT_OK.
 */
package in.raltevik.payment.sdk;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.AdapterView;

/** Stores the chosen reader's address (mac_address) and returns to the caller. */
public final class DeviceItemClickListener implements AdapterView.OnItemClickListener {
    private final BluetoothActivity activity;

    public DeviceItemClickListener(BluetoothActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BluetoothDevice device = (BluetoothDevice) activity.deviceAdapter.devices.get(position);
        // commit() writes synchronously, so the address is stored before the activity finishes.
        PreferenceStore.getInstance(activity).prefs.edit().putString("mac_address", device.getAddress()).commit();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
