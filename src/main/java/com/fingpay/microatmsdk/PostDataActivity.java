/*
 * Builds one payment request from the intent extras and the card details that VendorVerifyActivity
 * left in shared static state, then sends it with a TransactionTask of kind 1. The outcome returns
 * through showFailure or returnResult. Both run on the UI thread and set RESULT_OK, and the
 * TRANS_STATUS extra tells success from failure.
 */
package com.fingpay.microatmsdk;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fingpay.microatmsdk.data.FingPayUtils;
import com.fingpay.microatmsdk.data.MicroAtmPaymentReqModel;
import com.fingpay.microatmsdk.data.MicroAtmTransactionData;
import com.fingpay.microatmsdk.data.MicroAtmTransactionResponse;
import com.google.gson.Gson;

import app.device.StatusPollTimer;
import app.device.TransactionTask;
import garteto.MessageDialog;
import util.AppUtils;

/** Posts the card transaction (TransactionTask) and returns its result to the caller. */
public class PostDataActivity extends AppCompatActivity {
    public String imei, superMerchantId, merchantUserId, merchantTranId;
    public int transactionType;
    public Gson gson;
    public StatusPollTimer statusPollTimer;
    public TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_data);
        gson = new Gson();
        statusText = findViewById(R.id.post_status);
        Intent in = getIntent();
        imei = in.getStringExtra("IMEI");
        superMerchantId = in.getStringExtra("SUPER_MERCHANTID");
        merchantUserId = in.getStringExtra("MERCHANT_USERID");
        merchantTranId = in.getStringExtra("TXN_ID");
        // TYPE defaults to 0 when absent, and this same number is echoed back in every result.
        transactionType = in.getIntExtra("TYPE", 0);
        MicroAtmPaymentReqModel req = new MicroAtmPaymentReqModel();
        req.setMerchantLoginId(merchantUserId);
        req.setSuperMerchantId(superMerchantId);
        req.setMerchantTranId(merchantTranId);
        req.setMobileNumber(in.getStringExtra("MOBILE_NUMBER"));
        req.setImei(imei);
        // Missing coordinates are sent as 0.
        req.setLatitude(in.getDoubleExtra("LATITUDE", 0));
        req.setLongitude(in.getDoubleExtra("LONGITUDE", 0));
        req.setTransactionType(transactionType);
        req.setRemarks(in.getStringExtra("REMARKS"));
        req.setMposSerialNumber(FingPayUtils.readerSerialNumber);
        req.setCardDetails(FingPayUtils.cardDetails);
        // The amount comes from the card details, not from the intent; with no card details it
        // stays unset.
        if (FingPayUtils.cardDetails != null) {
            req.setAmount(FingPayUtils.cardDetails.getAmount());
        }
        new TransactionTask(this, 1).execute(new MicroAtmPaymentReqModel[]{req});
    }

    /** The transaction failed with this message: shown, and returned to the caller. */
    public void showFailure(String message) {
        runOnUiThread(() -> {
            // Cleared so a later check of the shared message does not show it a second time.
            FingPayUtils.errorMessage = "";
            // RESULT_OK is set even on failure, so callers must read TRANS_STATUS false and
            // MESSAGE rather than the result code.
            setResult(RESULT_OK, new Intent().putExtra("TRANS_STATUS", false).putExtra("MESSAGE", message)
                    .putExtra("TYPE", transactionType).putExtra("TRANS_ID", merchantTranId));
            // No dialog is opened on an activity that is already closing.
            if (!isFinishing()) {
                new MessageDialog(this, message).show();
            }
        });
    }

    /** The server answered (FingPayUtils.transactionResponse): its result goes back to the caller. */
    public static void returnResult(PostDataActivity activity) {
        activity.runOnUiThread(() -> {
            // The response must already be stored when this runs, because a null here throws
            // inside the UI-thread block.
            MicroAtmTransactionResponse r = FingPayUtils.transactionResponse;
            Intent out = new Intent().putExtra("TRANS_STATUS", r.isStatus()).putExtra("MESSAGE", r.getMessage())
                    .putExtra("TYPE", activity.transactionType).putExtra("TRANS_ID", activity.merchantTranId);
            MicroAtmTransactionData data = r.getData();
            // Without data, only status, message, type and transaction id are returned.
            if (data != null) {
                out.putExtra("TRANS_AMOUNT", data.getTransactionAmount()).putExtra("BALANCE_AMOUNT", data.getBalanceAmount())
                        .putExtra("BANK_RRN", data.getBankRrn()).putExtra("FP_TRANS_ID", data.getFpTransactionId())
                        .putExtra("CARD_NUM", data.getCardNumber()).putExtra("BANK_NAME", data.getBankName())
                        .putExtra("CARD_TYPE", data.getCardType()).putExtra("TERMINAL_ID", data.getTerminalId())
                        .putExtra("MINI_STATEMENT", data.getMiniStatement());
            }
            // The progress indicator is closed before leaving the screen.
            AppUtils.dismissProgress();
            // The result is set before finish, so it reaches the caller.
            activity.setResult(RESULT_OK, out);
            activity.finish();
        });
    }
}
