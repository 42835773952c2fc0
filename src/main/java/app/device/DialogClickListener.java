/*
 * Click handler whose action is chosen by the mode given at construction, with target cast to the
 * type that mode needs. In mode 0 the dialog is cancelled before permissions are requested, and
 * the login screen receives the request under code 100. Any other mode does nothing.
 */
package app.device;

import android.content.DialogInterface;
import android.os.Build;

import util.AppUtils;
import com.fingpay.microatmsdk.MicroAtmLoginScreen;
import androidx.core.app.ActivityCompat;
import com.google.gson.Gson;

/**
 * The login screen's permission-rationale dialog: cancels and asks again for bluetoothPermissions on API 31 and
 * above, or legacyPermissions below.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;

    /**
     * value is stored as target. For mode 0 it must be a MicroAtmLoginScreen, or the casts in
     * onClick throw ClassCastException.
     */
    public DialogClickListener(int mode, Object value) {
        this.mode = mode;
        this.target = value;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                Gson gson = AppUtils.gson;
                dialog.cancel();
                // API 31 is Android 12, the level at which the Bluetooth runtime permissions
                // apply. Older levels get the legacy array instead.
                if (Build.VERSION.SDK_INT >= 31) {
                    ActivityCompat.requestPermissions(((MicroAtmLoginScreen) this.target),
                            ((MicroAtmLoginScreen) this.target).bluetoothPermissions, 100);
                    return;
                } else {
                    ActivityCompat.requestPermissions(((MicroAtmLoginScreen) this.target),
                            ((MicroAtmLoginScreen) this.target).legacyPermissions, 100);
                    return;
                }
            }
            default:
                break;
        }
    }

    public final Object target;
}
