/*
 * Shows the signed-in merchant and the session's last transaction in one padded text view built in
 * code.
 */
package in.raltevik.payment.sdk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/** The home tab: the signed-in merchant and the last transaction of this session. */
public class HomeFragment extends Fragment {
    public TextView summary;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        summary = new TextView(inflater.getContext());
        summary.setPadding(32, 32, 32, 32);
        refresh();
        return summary;
    }

    public void refresh() {
        // refresh() may be called before the view exists; until onCreateView has built the text
        // view it does nothing.
        if (summary == null) {
            return;
        }
        TransactionRequest last = SessionManager.getInstance().transaction;
        // With no transaction it shows none; otherwise it shows the reference and whether the
        // request is completed or pending.
        summary.setText("Merchant: " + SessionData.getInstance().loginId + "\nLast transaction: "
                + (last == null ? "none" : last.reference + (last.completed ? " (completed)" : " (pending)")));
    }
}
