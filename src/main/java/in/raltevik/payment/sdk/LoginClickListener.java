/*
 * Shows a help dialog when the login screen's help link is tapped, for kind 0 only.
 */
package in.raltevik.payment.sdk;

import android.app.AlertDialog;
import android.view.View;

/** Kind 0: the login screen's help link. */
public final class LoginClickListener implements View.OnClickListener {
    private final LoginActivity activity;
    private final int kind;

    public LoginClickListener(LoginActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            // The dialog is kept in the activity's firstDialog field; its OK button has no
            // listener, so it only dismisses the dialog.
            activity.firstDialog = new AlertDialog.Builder(activity).setTitle("Need help?")
                    .setMessage("Your username and password come from your acquirer's merchant support.")
                    .setPositiveButton("OK", null).show();
        }
    }
}
