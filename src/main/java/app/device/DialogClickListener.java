package app.device;

import android.content.DialogInterface;
import android.os.Build;

import util.AppUtils;
import com.fingpay.microatmsdk.MicroAtmLoginScreen;
import com.google.android.gms.internal.mlkit_vision_barcode.l0_2;
import com.google.gson.Gson;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import ui.ActivityHost;
import ui.ToggleCallback;

/**
 * One listener serves three dialogs, selected by mode. Mode 0 cancels and calls l0_2.d with P0 on
 * API 31 and above, or O0 below. Mode 1 toggles a weakly held ToggleCallback. Other modes toggle
 * the ActivityHost's callback.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;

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
                if (Build.VERSION.SDK_INT >= 31) {
                    l0_2.d(((MicroAtmLoginScreen) this.target),
                            ((MicroAtmLoginScreen) this.target).P0, 100);
                    return;
                } else {
                    l0_2.d(((MicroAtmLoginScreen) this.target),
                            ((MicroAtmLoginScreen) this.target).O0, 100);
                    return;
                }
            }
            case 1: {
                // The callback is held weakly and may already be collected. In that case the click
                // does nothing.
                if (((ToggleCallback) ((Reference) target).get()) != null) {
                    ((ToggleCallback) ((Reference) target).get()).setToggled(true);
                    break;
                } else {
                    break;
                }
            }
            default: {
                ((ActivityHost) target).toggleCallback.setToggled(true);
                break;
            }
        }
    }

    /**
     * Wrapping the callback in a WeakReference keeps this listener from holding it alive.
     */
    public DialogClickListener(ToggleCallback value) {
        this.mode = 1;
        this.target = new WeakReference<ToggleCallback>(value);
    }

    public final Object target;
}
