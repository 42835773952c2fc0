package in.raltevik.payment.sdk;

import android.content.DialogInterface;

/** The "Exit" button of the no-Bluetooth alert. */
public final class ExitDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        System.exit(0);
    }
}
