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
        // Actions 0 and 1 call a with true and false, and 2 calls b. Any other value shows the
        // list c1 and hides the detail view Z.
        switch (action) {
            case 0:
                MATMHistoryScreen.a(screen, true);
                return;
            case 1:
                MATMHistoryScreen.a(screen, false);
                return;
            case 2:
                MATMHistoryScreen.b(screen);
                return;
            default:
                screen.c1.setVisibility(View.VISIBLE);
                screen.Z.setVisibility(View.GONE);
        }
    }
}
