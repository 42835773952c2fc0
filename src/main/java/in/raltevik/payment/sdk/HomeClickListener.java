/*
 * Sends a home screen click to openPayment only when the listener was built with kind 1; any other
 * kind ignores the click.
 */
package in.raltevik.payment.sdk;

import android.view.View;

/** Kind 1: the home screen's pay button. */
public final class HomeClickListener implements View.OnClickListener {
    private final HomeActivity activity;
    private final int kind;

    public HomeClickListener(HomeActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 1) {
            activity.openPayment();
        }
    }
}
