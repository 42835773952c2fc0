/*
 * Reacts to the history screen's filter radio group by showing either the transaction-id input or
 * the date-based results.
 */
package app.device;

import android.view.View;
import android.widget.RadioGroup;

import com.fingpay.microatmsdk.MATMHistoryScreen;
import com.fingpay.microatmsdk.R;

public final class HistoryRadioListener
        implements RadioGroup.OnCheckedChangeListener {

    public final MATMHistoryScreen screen;

    public HistoryRadioListener(MATMHistoryScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        MATMHistoryScreen screen = this.screen;
        // Both date options hide txnIdView and reload the history. The transaction-id option shows
        // txnIdView and hides resultsView without loading. Any other id changes nothing.
        if (checkedId != R.id.radio_btn_date && checkedId != R.id.radio_btn_date_range) {
            if (checkedId == R.id.radio_btn_tran_id) {
                screen.txnIdView.setVisibility(View.VISIBLE);
                screen.resultsView.setVisibility(View.GONE);
            }
            return;
        }
        screen.txnIdView.setVisibility(View.GONE);
        MATMHistoryScreen.loadHistory(screen);
    }
}
