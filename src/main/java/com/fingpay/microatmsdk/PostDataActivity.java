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
    public static int N0;
    public PostDataActivity a;
    public String y, d, q, x;
    public int Y;
    public Gson Z;
    public StatusPollTimer M0;
    public TextView b;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_data);
        a = this;
        Z = new Gson();
        b = findViewById(R.id.post_status);
        Intent in = getIntent();
        y = in.getStringExtra("IMEI");
        d = in.getStringExtra("SUPER_MERCHANTID");
        q = in.getStringExtra("MERCHANT_USERID");
        x = in.getStringExtra("TXN_ID");
        Y = in.getIntExtra("TYPE", 0);
        MicroAtmPaymentReqModel req = new MicroAtmPaymentReqModel();
        req.setMerchantLoginId(q);
        req.setSuperMerchantId(d);
        req.setMerchantTranId(x);
        req.setMobileNumber(in.getStringExtra("MOBILE_NUMBER"));
        req.setImei(y);
        req.setLatitude(in.getDoubleExtra("LATITUDE", 0));
        req.setLongitude(in.getDoubleExtra("LONGITUDE", 0));
        req.setTransactionType(Y);
        req.setRemarks(in.getStringExtra("REMARKS"));
        req.setMposSerialNumber(FingPayUtils.h);
        req.setCardDetails(FingPayUtils.j);
        if (FingPayUtils.j != null) {
            req.setAmount(FingPayUtils.j.getAmount());
        }
        new TransactionTask(this, 1).execute(new MicroAtmPaymentReqModel[]{req});
    }

    /** The transaction failed with this message: shown, and returned to the caller. */
    public void a(String message) {
        runOnUiThread(() -> {
            FingPayUtils.a = "";
            setResult(RESULT_OK, new Intent().putExtra("TRANS_STATUS", false).putExtra("MESSAGE", message)
                    .putExtra("TYPE", Y).putExtra("TRANS_ID", x));
            if (!isFinishing()) {
                new MessageDialog(this, message).show();
            }
        });
    }

    /** The server answered (FingPayUtils.d): its result goes back to the caller. */
    public static void b(PostDataActivity activity) {
        activity.runOnUiThread(() -> {
            MicroAtmTransactionResponse r = FingPayUtils.d;
            Intent out = new Intent().putExtra("TRANS_STATUS", r.isStatus()).putExtra("MESSAGE", r.getMessage())
                    .putExtra("TYPE", activity.Y).putExtra("TRANS_ID", activity.x);
            MicroAtmTransactionData data = r.getData();
            if (data != null) {
                out.putExtra("TRANS_AMOUNT", data.getTransactionAmount()).putExtra("BALANCE_AMOUNT", data.getBalanceAmount())
                        .putExtra("BANK_RRN", data.getBankRrn()).putExtra("FP_TRANS_ID", data.getFpTransactionId())
                        .putExtra("CARD_NUM", data.getCardNumber()).putExtra("BANK_NAME", data.getBankName())
                        .putExtra("CARD_TYPE", data.getCardType()).putExtra("TERMINAL_ID", data.getTerminalId())
                        .putExtra("MINI_STATEMENT", data.getMiniStatement());
            }
            AppUtils.dismissProgress();
            activity.setResult(RESULT_OK, out);
            activity.finish();
        });
    }
}
