package app.device;

import android.view.View;

import garteto.ConfirmDialog;
import garteto.MessageDialog;

/** OK button of the flow's dialogs: kind 4 MessageDialog, 5 ConfirmDialog (a cancelable one also closes its screen). */
public final class ClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        if (kind == 4) {
            ((MessageDialog) target).dismiss();
            ((MessageDialog) target).activity.finish();
        } else {
            ConfirmDialog dialog = (ConfirmDialog) target;
            dialog.dismiss();
            if (dialog.cancelable) {
                dialog.activity.finish();
            }
        }
    }
}
