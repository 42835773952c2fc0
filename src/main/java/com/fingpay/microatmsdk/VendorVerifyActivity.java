/*
 * Prepares the connected card reader and reads a card for one transaction. onCreate starts a
 * VendorVerifyTask, and each step method here starts one further task. Per their comments, the
 * keys, IPEK, EMV parameters, AIDs, tags and public keys come before the request is built and the
 * card and PIN are read. processCardData passes the card to PostDataActivity through shared static
 * state. Errors wait as a shared message until showPendingError turns them into a failed result.
 */
package com.fingpay.microatmsdk;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fingpay.microatmsdk.data.CardDetails;
import com.fingpay.microatmsdk.data.EmvAidParamsRespModel;
import com.fingpay.microatmsdk.data.FingPayUtils;
import com.fingpay.microatmsdk.data.GetKeyRequestModel;
import com.fingpay.microatmsdk.data.IpekData;
import com.fingpay.microatmsdk.data.KeysReqModel;
import com.google.gson.Gson;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

import java.io.IOException;

import app.device.KeyLoadTask;
import app.device.VendorVerifyTask;
import app.device.VendorVerifyTask2;
import app.imaging.SessionHolder;
import garteto.MessageDialog;
import transaction.TransactionRequest;
import util.AppUtils;

/**
 * Gets the reader ready (MPOS keys, IPEK, EMV parameters, AIDs, public keys: VendorVerifyTask/2),
 * reads the card and PIN, then runs PostDataActivity and hands its result back.
 */
public class VendorVerifyActivity extends AppCompatActivity {
    public Gson gson;
    public SessionHolder session;
    public String imei, superMerchantId, merchantUserId, serialNumber, amountText, pinKsn, pan, encryptedPan;
    public int merchantId, transactionType;
    /**
     * Starts empty rather than null, so a parameter set without public keys leaves a zero-length
     * list.
     */
    public String[] publicKeyList = {};
    public TransactionRequest transactionRequest = new TransactionRequest();
    public CardDetails cardDetails;
    public boolean cardReading;
    public ImageView statusIcon;
    public TextView statusTitle, statusMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_verify);
        gson = new Gson();
        session = new SessionHolder(this);
        statusIcon = findViewById(R.id.verify_icon);
        statusTitle = findViewById(R.id.verify_title);
        statusMessage = findViewById(R.id.verify_message);
        Intent in = getIntent();
        imei = in.getStringExtra("IMEI");
        superMerchantId = in.getStringExtra("SUPER_MERCHANTID");
        merchantUserId = in.getStringExtra("MERCHANT_USERID");
        // TYPE defaults to -1 here when absent, unlike PostDataActivity's 0.
        transactionType = in.getIntExtra("TYPE", -1);
        amountText = in.getStringExtra("AMOUNT");
        // The serial number is copied once at creation, and every key request below uses this
        // copy.
        serialNumber = FingPayUtils.deviceSerialNumber;
        String merchantId = session.prefs.getString("MERCHANT_ID");
        // The stored merchant id becomes an int, or 0 when empty; a non-numeric value throws
        // NumberFormatException here.
        this.merchantId = AppUtils.hasText(merchantId) ? Integer.parseInt(merchantId) : 0;
        new VendorVerifyTask(this).execute();
    }

    /** Fetches new MPOS keys for the reader. */
    public void loadKeys() {
        KeysReqModel req = new KeysReqModel();
        req.setMposSerialNumber(serialNumber);
        // The request is built on the calling thread, but here and in the later step methods the
        // task is started on the UI thread.
        runOnUiThread(() -> new KeyLoadTask(this).execute(new KeysReqModel[]{req}));
    }

    /** Fetches the key that opens the stored MPOS keys. */
    public void fetchAuthKey() {
        GetKeyRequestModel req = new GetKeyRequestModel();
        req.setMposSerialNumber(serialNumber);
        req.setMerchantId(merchantUserId);
        runOnUiThread(() -> new VendorVerifyTask(this, 3).execute(new GetKeyRequestModel[]{req}));
    }

    /** Opens the stored MPOS keys with the auth key: the reader's IPEK and KSN. */
    public static void openMposKeys(VendorVerifyActivity activity, String authKey) throws IOException {
        // The stored value is base64 text encrypted under the auth key.
        String keys = activity.session.dao.loadMposKeys(activity.serialNumber).getResponseKeys();
        if (!AppUtils.hasText(keys)) {
            throw new IOException("no MPOS keys stored for " + activity.serialNumber);
        }
        try {
            PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(AESEngine.newInstance(), new PKCS7Padding());
            // false selects decryption. The hex auth key is used directly as the AES key, so 32
            // hex digits give a 128-bit key and 64 give a 256-bit one.
            cipher.init(false, new KeyParameter(Hex.decode(authKey)));
            byte[] in = Base64.decode(keys);
            // getOutputSize leaves room for the whole input, while n counts the bytes actually
            // kept once doFinal strips the PKCS7 padding. For example, 48 input bytes whose last
            // block ends in five padding bytes give n = 43.
            byte[] out = new byte[cipher.getOutputSize(in.length)];
            int n = cipher.processBytes(in, 0, in.length, out, 0);
            n += cipher.doFinal(out, n);
            // The decrypted text must be IpekData JSON; the result is kept in shared static state
            // for the IPEK load.
            FingPayUtils.ipekData = activity.gson.fromJson(new String(out, 0, n, "UTF-8"), IpekData.class);
        } catch (Exception e) {
            // A failure anywhere in decoding, decryption, padding or JSON parsing surfaces as one
            // IOException that keeps the cause.
            throw new IOException(e);
        }
    }

    /** Loads the IPEK into the reader. */
    public void loadIpek() {
        runOnUiThread(() -> new VendorVerifyTask2(this, 4).execute());
    }

    /** Fetches the EMV/AID parameters. */
    public void fetchEmvParams() {
        runOnUiThread(() -> new VendorVerifyTask(this, 1).execute());
    }

    /** Loads the stored EMV/AID parameters into the reader, EMV parameters first. */
    public void loadEmvParams() {
        // Gson gives null for null or empty JSON, and then the chain stops here without starting a
        // task.
        FingPayUtils.emvAidParams = gson.fromJson(session.prefs.getString("EMV_AID_PARAMS_RESPMODEL"), EmvAidParamsRespModel.class);
        if (FingPayUtils.emvAidParams == null) {
            return;
        }
        if (FingPayUtils.emvAidParams.getPublicKeys() != null) {
            publicKeyList = FingPayUtils.emvAidParams.getPublicKeys().toArray(new String[0]);
        }
        runOnUiThread(() -> new VendorVerifyTask2(this, 6).execute());
    }

    /** EMV parameters loaded: the AIDs next. */
    public void loadAids() {
        runOnUiThread(() -> new VendorVerifyTask2(this, 1).execute());
    }

    /** AIDs loaded: the EMV tags next. */
    public void loadEmvTags() {
        runOnUiThread(() -> new VendorVerifyTask2(this, 0).execute());
    }

    /** EMV tags loaded: the public keys next. */
    public void loadPublicKeys() {
        runOnUiThread(() -> new VendorVerifyTask2(this, 2).execute());
    }

    /** The reader is ready: builds the transaction request. */
    public void buildTransactionRequest() {
        runOnUiThread(() -> new VendorVerifyTask2(this, 7).execute());
    }

    /** Reads the card. */
    public void restartFlow() {
        // Unlike the steps above, this method and startCardRead start their task from whichever
        // thread calls them.
        new VendorVerifyTask2(this, 5).execute();
    }

    /** Takes the PIN for the card read. */
    public void startCardRead() {
        new VendorVerifyTask2(this, 3).execute();
    }

    /** Shows a pending error; its OK closes the screen. */
    public static void showPendingError(VendorVerifyActivity activity) {
        // Acts only when a message is pending and the screen is still open; the message is cleared
        // first, so it is shown once.
        if (AppUtils.hasText(FingPayUtils.errorMessage) && !activity.isFinishing()) {
            String message = FingPayUtils.errorMessage;
            FingPayUtils.errorMessage = "";
            AppUtils.dismissProgress();
            // The failed result is stored before the dialog opens, so it is already in place when
            // the screen closes.
            activity.setResult(RESULT_OK, new Intent().putExtra("TRANS_STATUS", false).putExtra("MESSAGE", message));
            new MessageDialog(activity, message).show();
        }
    }

    /** Goes on to the card read unless building the request failed. */
    public static boolean shouldRetry(VendorVerifyActivity activity) {
        // A pending message is shown and gives false; with no message, an open activity gives true
        // and a closing one gives false.
        if (AppUtils.hasText(FingPayUtils.errorMessage)) {
            showPendingError(activity);
            return false;
        }
        return !activity.isFinishing();
    }

    /** The card was read: posts the transaction. */
    public static void processCardData(VendorVerifyActivity activity, String ksn, String encryptedPan) {
        // cardDetails must be non-null here.
        activity.cardDetails.setKsn(ksn);
        activity.cardDetails.setEncryptedPan(encryptedPan);
        // This is set before PostDataActivity starts, because its onCreate reads it to build the
        // payment request.
        FingPayUtils.cardDetails = activity.cardDetails;
        Intent i = new Intent(activity, PostDataActivity.class);
        // Passing on the extras gives the next screen the same merchant and transaction fields.
        i.putExtras(activity.getIntent());
        activity.startActivityForResult(i, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code and result code are passed up unchanged, so the payment result moves
        // back through each screen to the first caller.
        setResult(resultCode, data);
        finish();
    }
}
