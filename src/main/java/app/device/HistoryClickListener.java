/*
 * Routes clicks on the history screen by the action number fixed at construction. Actions 0 and 1
 * call pickDate with true and false, and action 2 reloads the history through loadHistory.
 */
package app.device;

import android.view.View;

import com.fingpay.microatmsdk.MATMHistoryScreen;

public final class HistoryClickListener
        implements View.OnClickListener {

    public final int action;

    public final MATMHistoryScreen screen;

    public HistoryClickListener(MATMHistoryScreen screen, int action) {
        this.action = action;
        this.screen = screen;
    }

    @Override
    public final void onClick(View view) {
        MATMHistoryScreen screen = this.screen;
        switch (action) {
            case 0:
                MATMHistoryScreen.pickDate(screen, true);
                return;
            case 1:
                MATMHistoryScreen.pickDate(screen, false);
                return;
            case 2:
                MATMHistoryScreen.loadHistory(screen);
                return;
            // Any other action returns from the detail view to the list by showing listPage and
            // hiding detailView.
            default:
                screen.listPage.setVisibility(View.VISIBLE);
                screen.detailView.setVisibility(View.GONE);
        }
    }
}
