/*
 * Fills the history screen's detail panel from the tapped list item and then swaps the list page
 * for the detail view. The item comes from the adapter at the tapped position. Each text field is
 * written only when its value has text. Only the remarks field is cleared when its value is empty,
 * so the other fields keep whatever an earlier item put there. The amount is always written.
 */
package app.device;

import android.view.View;
import android.widget.AdapterView;

import com.fingpay.microatmsdk.MATMHistoryScreen;
import com.fingpay.microatmsdk.R;
import com.fingpay.microatmsdk.data.TransactionInfoHistory;

import java.text.DecimalFormat;

import util.AppUtils;

/**
 * Action 0 shows details of a history item.
 */
public final class ItemClickListener
        implements AdapterView.OnItemClickListener {

    /**
     * Chooses the behaviour in onItemClick. Only 0 does anything; every other value is ignored.
     */
    public final int action;

    /**
     * For action 0 this must be the MATMHistoryScreen whose views are filled, or the cast throws
     * ClassCastException.
     */
    public final Object target;

    public ItemClickListener(int action, Object obj) {
        this.action = action;
        this.target = obj;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (action) {
            case 0: {
                MATMHistoryScreen screen = (MATMHistoryScreen) target;
                // The adapter must hold TransactionInfoHistory items. A null item leaves the
                // screen unchanged.
                TransactionInfoHistory item = (TransactionInfoHistory) parent.getAdapter().getItem(position);
                if (item != null) {
                    String transactionId = item.getTransactionId();
                    double balance = item.getAmount();
                    String status = item.getTransactionStatus();
                    String timestamp = item.getTransactionTimestamp();
                    String remarks = item.getRemarks();
                    String cardType = item.getCardType();
                    String bankName = item.getBankName();
                    String cardNumber = item.getCardNumber();
                    String terminalId = item.getTerminalId();
                    String merchantTxnId = item.getMerchantTransactionId();
                    String responseCode = item.getResponseCode();
                    // AppUtils.hasText gates every optional field, so a missing response code
                    // leaves the previous item's response text showing.
                    if (AppUtils.hasText(responseCode)) {
                        screen.responseText.setText(responseCode);
                    }
                    if (AppUtils.hasText(transactionId)) {
                        screen.txnIdText.setText(transactionId);
                    }
                    // Always two decimal places: an amount of 500 becomes "500.00".
                    DecimalFormat df = new DecimalFormat("#,##,##,##0.00");
                    screen.amountText.setText(df.format(balance));
                    if (AppUtils.hasText(status)) {
                        screen.statusText.setText(status);
                    }
                    if (AppUtils.hasText(timestamp)) {
                        screen.timeText.setText(timestamp);
                    }
                    // Remarks alone are reset to empty, so no earlier item's remarks remain beside
                    // this one.
                    if (AppUtils.hasText(remarks)) {
                        screen.remarksText.setText(remarks);
                    } else {
                        screen.remarksText.setText("");
                    }
                    if (AppUtils.hasText(cardType)) {
                        screen.cardTypeText.setText(cardType);
                    }
                    if (AppUtils.hasText(cardNumber)) {
                        screen.cardNumberText.setText(cardNumber);
                    }
                    if (AppUtils.hasText(bankName)) {
                        screen.bankText.setText(bankName);
                    }
                    if (AppUtils.hasText(terminalId)) {
                        screen.terminalText.setText(terminalId);
                    }
                    if (AppUtils.hasText(merchantTxnId)) {
                        screen.merchantTxnText.setText(merchantTxnId);
                    }
                    String bankRrn = item.getBankRrn();
                    if (AppUtils.hasText(bankRrn)) {
                        screen.rrnText.setText(bankRrn);
                    }
                    int txnType = item.getTransactionType();
                    // Type 1 labels codeLabelText as batch id and type 2 as auth code, and both show codeRow.
                    // Other types hide codeRow and leave codeLabelText's text as it was.
                    if (txnType == 1) {
                        String label = screen.getString(R.string.batch_id);
                        screen.codeLabelText.setText(label);
                        screen.codeRow.setVisibility(View.VISIBLE);
                    } else if (txnType != 2) {
                        screen.codeRow.setVisibility(View.GONE);
                    } else {
                        String label = screen.getString(R.string.auth_code);
                        screen.codeLabelText.setText(label);
                        screen.codeRow.setVisibility(View.VISIBLE);
                    }
                    // The swap happens only after every field is set, so the detail view never
                    // shows half-filled.
                    screen.listPage.setVisibility(View.GONE);
                    screen.detailView.setVisibility(View.VISIBLE);
                }
                return;
            }
            // Any action other than 0 ignores the tap.
            default:
                break;
        }
    }
}
