/*
 * Runs one step of a card reader flow for VendorVerifyActivity on a background thread, with
 * taskType choosing the branch in doInBackground, onPreExecute and onPostExecute. Setup types 6,
 * 1, 0 and 2 send EMV parameters, AIDs and public keys to the reader, setting
 * FingPayUtils.setupStage to 1, 2, 3 and 4 and each calling the activity's next loader. Type 4
 * loads the work key and records it, the default type fills FingPayUtils.transactionRequest, type
 * 5 reads the card and type 3 reads the PIN result. Static FingPayUtils fields carry data between
 * steps, so the request must be built before type 5 runs, and type 5's result must be handled
 * before type 3's.
 */
package app.device;

import android.content.ContentValues;
import android.os.AsyncTask;


import com.fingpay.microatmsdk.R;
import com.fingpay.microatmsdk.VendorVerifyActivity;
import com.fingpay.microatmsdk.data.CardDetails;
import com.fingpay.microatmsdk.data.KeyVerReqModel;
import com.fingpay.microatmsdk.data.FingPayUtils;
import com.google.gson.Gson;
import com.mf.mpos.pub.CommEnum$COMMRET;
import com.mf.mpos.pub.CommEnum$ICAIDACTION;
import com.mf.mpos.pub.CommEnum$ICPUBLICKEYACTION;
import com.mf.mpos.pub.CommEnum$KEYINDEX;
import com.mf.mpos.pub.CommEnum$POSKEYTYPE;
import com.mf.mpos.pub.CommEnum$TRANSTYPE;
import com.mf.mpos.pub.EmvTagConstants;
import com.mf.mpos.pub.MposCommands;
import com.mf.mpos.pub.result.CardReadResult;
import com.mf.mpos.pub.result.PinResult;
import com.mf.mpos.pub.result.PosKeyResult;
import com.dorvafen.comm.DeviceSession;
import org.bouncycastle.util.encoders.Hex;
import app.imaging.SessionHolder;
import transaction.TransactionRequest;
import app.misc.TaggedWrapper;
import ui.KeyLoadErrorRunnable;
import util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Raw AsyncTask types let each branch return its own result type (null, PosKeyResult,
 * KeyVerReqModel or CardReadResult), which onPostExecute casts back according to taskType.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class VendorVerifyTask2 extends AsyncTask {
    // Selects the branch in all three callbacks; any value other than 0 to 6, such as 7, takes the
    // default branch in doInBackground and onPostExecute.
    public final int taskType;
    // Source of the inputs each step reads (amount text, transaction type, key list, PAN, KSN) and
    // target of the callbacks that move the flow to its next step.
    public final VendorVerifyActivity activity;

    public VendorVerifyTask2(VendorVerifyActivity activity, int taskType) {
        this.taskType = taskType;
        this.activity = activity;
    }

    // Makes at most three passes in all, across the retries. An empty AID list just moves on to the
    // next pass, so after three empty lists retryCount is 3 and the finally block does not call again.
    private int retryCount;

    // Sends every AID from FingPayUtils.emvAidParams to the reader and, once a non-empty list has
    // been sent, moves setup on to EMV tags. It is called only from type 1, and because retryCount
    // is a field, the three-pass limit spans every call on the same task instance.
    public void downloadAidsWithRetry() {
        boolean aidLoaded = false;
        try {
            // The condition allows passes with retryCount 1, 2 and 3; a successful pass ends the
            // loop through aidLoaded.
            while ((retryCount <= 2) && (!aidLoaded)) {
                ++retryCount;
                Gson gson = AppUtils.gson;
                "retryCount in while loop ".concat(String.valueOf(retryCount));
                // The list is fetched again on each pass, so a list that is empty at first can
                // still be picked up on a later pass.
                List<String> strAIDList = FingPayUtils.emvAidParams.getAids();
                // The cast means a List that is not an ArrayList throws ClassCastException, which
                // the catch block takes like any other failure, so the finally block retries.
                if (AppUtils.hasItems((ArrayList<String>) strAIDList)) {
                    // The status of each add is converted to text and dropped, so a rejected AID
                    // does not stop the loop or the stage change. If Hex.decode throws partway
                    // through, the next pass starts again from the first AID and re-adds those
                    // already sent.
                    for (int i = 0; i < strAIDList.size(); i++) {
                        String aid = strAIDList.get(i);
                        Gson aidGson = AppUtils.gson;
                        ((CommEnum$COMMRET) MposCommands.updateIcAid(CommEnum$ICAIDACTION.ADD, Hex.decode(aid)).status).toString();
                    }
                    // The stage changes only after the whole list has been sent, not after each
                    // AID.
                    FingPayUtils.setupStage = 2;
                    aidLoaded = true;
                    AppUtils.savePreference(activity, "DOWNLOAD_AID_PREF");
                    // Hands control to the activity only on success; after three failed passes
                    // nothing is called and the flow stops here.
                    activity.loadEmvTags();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Gson gson = AppUtils.gson;
            // an exception before the AIDs were loaded starts the download again, within the three passes
            if (!aidLoaded && retryCount <= 2) downloadAidsWithRetry();
        }
    }

    // Runs on AsyncTask's worker thread. Each branch catches its own exceptions, so a failure
    // never reaches onPostExecute as an exception; it shows up as a null or partial result, or as
    // text in FingPayUtils.errorMessage.
    @Override
    public final Object doInBackground(Object[] objects) {
        Object obj = null;
        switch (taskType) {
            case 0:
                try {
                    // Cases 0 and 6 load the same EMV parameters and differ only in the FingPayUtils.setupStage value
                    // and the activity callback. An empty parameter string does nothing: no
                    // callback and no finish.
                    String emvData = FingPayUtils.emvAidParams.getEmvParams();
                    // The parameter string is sent through sendDisplayText, and its boolean result
                    // decides between moving on and finishing the activity.
                    if (AppUtils.hasText(emvData)) {
                        boolean emvLoaded = MposCommands.sendDisplayText(emvData);
                        "Emv : ".concat(String.valueOf(emvLoaded));
                        if (emvLoaded) {
                            AppUtils.savePreference(activity, "EMV_TAG_PREF");
                            FingPayUtils.setupStage = 3;
                            activity.loadPublicKeys();
                        } else
                            activity.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            // Type 1 wraps the AID download, whose own retries and catch normally keep any
            // exception from reaching this handler.
            case 1:
                try {
                    downloadAidsWithRetry();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            // Type 2 sends each public key; its result is always null.
            case 2:
                try {
                    Gson gson = AppUtils.gson;
                    // Each key is added whatever the previous result was, and FingPayUtils.setupStage becomes 4 even
                    // if some adds failed.
                    for (String key : activity.publicKeyList) {
                        // An exception from Hex.decode leaves the loop, so the remaining keys are
                        // not sent, setupStage stays as it was and buildTransactionRequest is
                        // never called.
                        int keyCount = activity.publicKeyList.length;
                        Gson keyGson = AppUtils.gson;
                        byte[] publicKeyData = Hex.decode(key);
                        ((CommEnum$COMMRET) MposCommands.updateIcPublicKey(CommEnum$ICPUBLICKEYACTION.ADD, publicKeyData).status).toString();
                    }
                    FingPayUtils.setupStage = 4;
                    // A transactionType of -1 means setup ends here with the keys loaded and no
                    // request built.
                    if (activity.transactionType != -1) {
                        activity.buildTransactionRequest();
                    } else {
                        Gson idleGson = AppUtils.gson;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            // Type 3 reads the PIN result for activity.pan. That field is assigned in type 5's
            // result handling when the transaction type is 8 or 10.
            case 3: {
                Gson gson = AppUtils.gson;
                String pinKsn = activity.pinKsn;
                try {
                    // FingPayUtils.pinKsn must hold the PIN KSN before the call below.
                    FingPayUtils.pinKsn = pinKsn;
                    // A PosKeyResult is returned even when its status reports a failure;
                    // onPostExecute tells the cases apart. A null result means the call threw.
                    obj = MposCommands.readPosKey(activity.pan);
                } catch (Exception e2) {
                    // Only the first error of a run is kept. onPreExecute clears FingPayUtils.errorMessage for types 3,
                    // 5 and 7.
                    if (!AppUtils.hasText(FingPayUtils.errorMessage)) {
                        FingPayUtils.errorMessage = e2.toString();
                    }
                }
                return obj;
            }
            // Type 4 loads the IPEK and its KSN into key index 0, records the load against the
            // terminal serial number and builds the key verification request.
            case 4: {
                KeyVerReqModel req = new KeyVerReqModel();
                try {
                    Gson gson = AppUtils.gson;
                    // Both values are hex strings. If one fails to decode, the catch block returns
                    // an empty req, which onPostExecute still sends on because it is not null.
                    String ipek = FingPayUtils.ipekData.getIpek();
                    byte[] ipekData = Hex.decode(ipek);
                    String ksn = FingPayUtils.ipekData.getIpekKsn();
                    byte[] ksnData = Hex.decode(ksn);
                    "ipek :".concat(ipek);
                    "ksn :".concat(ksn);
                    // A failed IPEK load returns null (its error is shown by KeyLoadErrorRunnable),
                    // so onPostExecute sends no key verification; every other path returns req.
                    PinResult result = MposCommands.loadWorkKey(CommEnum$KEYINDEX.INDEX0, ipekData, ksnData);
                    final boolean ipekSuccess = result.success;
                    if (!ipekSuccess) {
                        // runOnUiThread is used because this code runs on the worker thread, and
                        // the error runnable touches the UI.
                        activity.runOnUiThread(new KeyLoadErrorRunnable(4, this));
                        return null;
                    }
                    "LoadIPEKSuccess ".concat(String.valueOf(ipekSuccess));
                    // activity.serialNumber keys the stored row, while the request below carries
                    // FingPayUtils.readerSerialNumber; the two come from different sources.
                    String machineSerialNumber = activity.serialNumber;
                    TaggedWrapper dao = activity.session.dao;
                    // Always the text "true" here, because a failed load has already returned.
                    String keysLoadedStatus = String.valueOf(ipekSuccess);
                    SessionHolder db = (SessionHolder) dao.target;
                    // The insert or update runs between begin and end so that the lookup and the
                    // write form one unit. Without a serial number the transaction opens and
                    // closes with no write.
                    db.beginTransaction();
                    if (AppUtils.hasText(machineSerialNumber)) {
                        try {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("keys_loaded", keysLoadedStatus);
                            // -1 means no row exists for this serial number yet, so one is
                            // inserted with the serial number; otherwise only keys_loaded is
                            // updated on the matching row.
                            int id = dao.findKeysId(machineSerialNumber);
                            if (id == -1) {
                                contentValues.put("mpos_serial_number", machineSerialNumber);
                                db.database.insert("mpos_keys_table", null, contentValues);
                            } else {
                                db.database.update("mpos_keys_table", contentValues,
                                        "mpos_serial_number = ?",
                                        new String[]{machineSerialNumber});
                            }
                        } catch (Exception e6) {
                            // A database error here is absorbed, and the request is still
                            // completed below, so key verification does not depend on the local
                            // record.
                            Gson errorGson = AppUtils.gson;
                        }
                    }
                    db.endTransaction();
                    // The data returned by the key load is sent as the IPEK check value in hex.
                    String kcv = Hex.toHexString(result.data);
                    req.setIpek(ipek);
                    req.setIpekKcv(kcv);
                    req.setMposSerialNumber(FingPayUtils.readerSerialNumber);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return req;
            }
            // Type 5 reads the card with the request built by the default type. Any non-NOERROR
            // status, or an exception, returns null, which onPostExecute takes as a failed read
            // and uses to disconnect the reader.
            case 5: {
                Gson gson = AppUtils.gson;
                try {
                    // Set before the blocking read starts, so the activity can tell that a card
                    // read is in progress.
                    activity.cardReading = true;
                    CardReadResult cardReadResult = MposCommands.readCard(FingPayUtils.transactionRequest);
                    CommEnum$COMMRET commresult = cardReadResult.status;
                    if (!commresult.equals(CommEnum$COMMRET.NOERROR)) {
                        return obj;
                    }
                    obj = cardReadResult;
                } catch (Exception e2) {
                    if (!AppUtils.hasText(FingPayUtils.errorMessage)) {
                        FingPayUtils.errorMessage = e2.toString();
                    }
                }
                return obj;
            }
            // Type 6 is the first setup step; unlike type 0, on success it sets stage 1 and moves
            // on to the AIDs.
            case 6:
                try {
                    String emvData = FingPayUtils.emvAidParams.getEmvParams();
                    if (AppUtils.hasText(emvData)) {
                        boolean emvLoaded = MposCommands.sendDisplayText(emvData);
                        "Emv : ".concat(String.valueOf(emvLoaded));
                        if (emvLoaded) {
                            AppUtils.savePreference(activity, "EMV_TAG_PREF");
                            FingPayUtils.setupStage = 1;
                            activity.loadAids();
                        } else
                            activity.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            // Builds the transaction request for type 7 and any other type outside 0 to 6. It
            // returns null, so the result is seen only through FingPayUtils.transactionRequest and
            // FingPayUtils.errorMessage.
            default: {
                Gson gson = AppUtils.gson;
                try {
                    // The activity's own request object is filled in place, so the same object
                    // ends up in FingPayUtils.transactionRequest.
                    TransactionRequest transactionRequest = activity.transactionRequest;
                    transactionRequest.enabled = true;
                    int i = activity.transactionType;
                    // Transaction types 2 and 3 make a sale with an amount; every other type makes
                    // a balance request with amount 0.
                    if (i == 2 || i == 3) {
                        // amountText must be a whole number; it is scaled by 100. For example,
                        // "250" gives 25000, and the label reads "Amount : 25000". Text such as
                        // "2.50" throws NumberFormatException, which is recorded in FingPayUtils.errorMessage, and FingPayUtils.transactionRequest
                        // keeps its old value.
                        long amount = Long.parseLong(activity.amountText) * 100;
                        transactionRequest.amount = amount;
                        transactionRequest.amountLabel = "Amount : " + amount;
                        transactionRequest.transType = CommEnum$TRANSTYPE.FUNC_SALE;
                        transactionRequest.message = "";
                    } else {
                        transactionRequest.transType = CommEnum$TRANSTYPE.FUNC_BALANCE;
                        transactionRequest.message = "Get card number";
                        transactionRequest.amount = 0;
                    }
                    // These settings apply to both branches: timeout 30, PIN length from 1 to 6
                    // digits and PIN mode 1.
                    transactionRequest.timeout = 30;
                    transactionRequest.pinMaxLength = 6;
                    transactionRequest.pinMinLength = 1;
                    transactionRequest.pinMode = 1;
                    // Clears the message for both branches, so the "Get card number" text set for
                    // non-sale types does not remain on the request.
                    transactionRequest.message = "";
                    i = activity.transactionType;
                    // The card mode depends only on the transaction type: 2 gives 1, 4 gives 49
                    // and every other type gives 0.
                    if (i == 2) {
                        transactionRequest.cardMode = 1;
                    } else if (i == 4) {
                        transactionRequest.cardMode = 49;
                    } else {
                        transactionRequest.cardMode = 0;
                    }
                    // The request carries 23 EMV tag constants, replacing whatever tagList held
                    // before.
                    ArrayList emvTagList = new ArrayList<>();
                    emvTagList.add(EmvTagConstants.amountAuthorizedTag);
                    emvTagList.add(EmvTagConstants.applicationCryptogramTag);
                    emvTagList.add(EmvTagConstants.cryptogramInformationDataTag);
                    emvTagList.add(EmvTagConstants.issuerApplicationDataTag);
                    emvTagList.add(EmvTagConstants.unpredictableNumberTag);
                    emvTagList.add(EmvTagConstants.applicationTransactionCounterTag);
                    emvTagList.add(EmvTagConstants.terminalVerificationResultsTag);
                    emvTagList.add(EmvTagConstants.transactionDateTag);
                    emvTagList.add(EmvTagConstants.transactionTypeTag);
                    emvTagList.add(EmvTagConstants.transactionCurrencyCodeTag);
                    emvTagList.add(EmvTagConstants.applicationInterchangeProfileTag);
                    emvTagList.add(EmvTagConstants.terminalCountryCodeTag);
                    emvTagList.add(EmvTagConstants.amountOtherTag);
                    emvTagList.add(EmvTagConstants.terminalCapabilitiesTag);
                    emvTagList.add(EmvTagConstants.cvmResultsTag);
                    emvTagList.add(EmvTagConstants.terminalTypeTag);
                    emvTagList.add(EmvTagConstants.ifdSerialNumberTag);
                    emvTagList.add(EmvTagConstants.dfNameTag);
                    emvTagList.add(EmvTagConstants.applicationVersionTag);
                    emvTagList.add(EmvTagConstants.cardProductTag);
                    emvTagList.add(EmvTagConstants.transactionSequenceCounterTag);
                    emvTagList.add(EmvTagConstants.usageControlTag);
                    emvTagList.add(EmvTagConstants.terminalAidTag);
                    transactionRequest.tagList = emvTagList;
                    // Assigned only after every field is set, because task 5 passes FingPayUtils.transactionRequest straight
                    // to the reader.
                    FingPayUtils.transactionRequest = transactionRequest;
                } catch (Exception e4) {
                    if (!AppUtils.hasText(FingPayUtils.errorMessage)) {
                        FingPayUtils.errorMessage = e4.toString();
                    }
                }
                return null;
            }
        }
    }

    // Runs on the UI thread before doInBackground. Types 3, 5 and 7 clear
    // FingPayUtils.errorMessage so that the first-error-only rule in doInBackground applies to
    // each run on its own.
    @Override
    public void onPreExecute() {
        switch (taskType) {
            case 3: {
                Gson gson = AppUtils.gson;
                FingPayUtils.errorMessage = "";
                activity.isFinishing();
                break;
            }
            case 5: {
                Gson gson = AppUtils.gson;
                FingPayUtils.errorMessage = "";
                // Type 5 alone updates the status views, telling the user to insert the card and
                // enter the PIN before the blocking read starts.
                activity.statusIcon.setImageResource(R.drawable.ic_baseline_credit_card_24);
                activity.statusTitle.setText("Insert your card and enter the pin");
                activity.statusMessage.setText("Do not press back button or close the app");
                activity.isFinishing();
                break;
            }
            case 7: {
                Gson gson = AppUtils.gson;
                FingPayUtils.errorMessage = "";
                activity.isFinishing();
                break;
            }
            default:
                super.onPreExecute();
                break;
        }
    }

    // Runs on the UI thread with doInBackground's return value and starts the next step for types
    // 3, 4, 5 and the default branch.
    @Override
    public final void onPostExecute(Object response) {
        switch (taskType) {
            case 0:
            case 1:
                super.onPostExecute(response);
                break;
            case 2:
                // Type 2 has no result to act on; the check only skips the superclass call once
                // the activity is finishing.
                if (!activity.isFinishing()) {
                    super.onPostExecute(response);
                }
                break;
            case 3:
                // On OK, the PIN data is stored into FingPayUtils.cardDetails, which task 5 set from cardDetails.
                // CANCEL and TIMEOUT only look up their message strings; a failed call shows its error.
                PosKeyResult posKeyResult = (PosKeyResult) response;
                if (posKeyResult == null) {
                    // the reader call threw: its error, kept in FingPayUtils.errorMessage, is shown
                    VendorVerifyActivity.showPendingError(activity);
                } else if (posKeyResult.status == CommEnum$COMMRET.NOERROR) {
                    // Only OK goes on to card processing, with the hex key check value and
                    // activity.encryptedPan from type 5. CANCEL and TIMEOUT end here without any
                    // further call.
                    if (posKeyResult.keyType.equals(CommEnum$POSKEYTYPE.OK)) {
                        String pinData = Hex.toHexString(posKeyResult.keyData);
                        FingPayUtils.cardDetails.setNewPin(pinData);
                        String decryptedMac = Hex.toHexString(posKeyResult.keyCheck);
                        Gson gson = AppUtils.gson;
                        VendorVerifyActivity.processCardData(activity, decryptedMac, activity.encryptedPan);
                    } else if (posKeyResult.keyType.equals(CommEnum$POSKEYTYPE.CANCEL)) {
                        activity.getString(R.string.transaction_canceled);
                        Gson gson = AppUtils.gson;
                    } else if (posKeyResult.keyType.equals(CommEnum$POSKEYTYPE.TIMEOUT)) {
                        activity.getString(R.string.transaction_timeout);
                        Gson gson = AppUtils.gson;
                    }
                } else if (posKeyResult.status == CommEnum$COMMRET.TIMEOUT) {
                    activity.getString(R.string.transaction_timeout);
                    Gson gson = AppUtils.gson;
                }
                // Reached on every branch, including a null result and statuses other than NOERROR
                // and TIMEOUT, which get no specific handling.
                super.onPostExecute(posKeyResult);
                break;
            case 4:
                KeyVerReqModel keyVerReqModel = (KeyVerReqModel) response;
                // A null request means the IPEK load failed and its error was already posted from
                // doInBackground, so no verification is started.
                if (keyVerReqModel != null) {
                    // The built request goes to VendorVerifyTask with type 0.
                    new VendorVerifyTask(activity, 0).execute(new KeyVerReqModel[]{keyVerReqModel});
                }
                super.onPostExecute(keyVerReqModel);
                break;
            case 5:
                CardReadResult result = (CardReadResult) response;
                // While the activity is finishing, the whole result is ignored, including the
                // disconnect on a null result.
                if (!activity.isFinishing()) {
                    if (result != null) {
                        Gson gson = AppUtils.gson;
                        // Card types 1 to 3 fill the card details, while 0 and 4 show a message
                        // and finish the activity. Any other value does nothing but reach the
                        // superclass call.
                        switch (result.cardType) {
                            case 0:
                                AppUtils.showMessage(activity, activity.getString(R.string.transaction_canceled));
                                activity.finish();
                                break;
                            case 1:
                            case 2:
                            case 3: {
                                // An existing CardDetails is reused, and each field below is
                                // copied only when the reader gave text, so earlier values survive
                                // for fields that come back empty.
                                if (activity.cardDetails == null) {
                                    activity.cardDetails = new CardDetails();
                                }
                                if (AppUtils.hasText(result.pan)) {
                                    activity.cardDetails.setCardNumber(result.pan);
                                }
                                if (AppUtils.hasText(result.cardSerialNo)) {
                                    activity.cardDetails.setPansn(result.cardSerialNo);
                                }
                                if (AppUtils.hasText(result.track2)) {
                                    activity.cardDetails.setTrack2Data(result.track2);
                                }
                                if (AppUtils.hasText(result.icData)) {
                                    activity.cardDetails.setChipData(result.icData);
                                }
                                // The entry mode is set only for types 1 and 2; type 3 keeps any
                                // value already in cardDetails.
                                if (result.cardType == 1) {
                                    activity.cardDetails.setPosEntryMode("801");
                                } else if (result.cardType == 2) {
                                    activity.cardDetails.setPosEntryMode("051");
                                }
                                if (AppUtils.hasText(result.expiryDate)) {
                                    activity.cardDetails.setExpiryDate(result.expiryDate);
                                }
                                if (activity.transactionType == 2 || activity.transactionType == 3) {
                                    // The amount is parsed unscaled here, unlike the request: for
                                    // "250" the card details hold 250.0 while the request amount
                                    // was 25000.
                                    double amount = Double.parseDouble(activity.amountText);
                                    activity.cardDetails.setAmount(amount);
                                }
                                if (AppUtils.hasText(result.pinCiphertext)) {
                                    activity.cardDetails.setPin(result.pinCiphertext);
                                }
                                activity.encryptedPan = result.encryptedPan;
                                // The reader's macRandom value becomes the PIN KSN. Type 3 later
                                // copies it into FingPayUtils.pinKsn before reading the PIN
                                // result.
                                activity.pinKsn = result.macRandom;
                                // With an empty KSN, neither card processing nor a second read
                                // starts, and the flow rests after the details are stored.
                                if (AppUtils.hasText(activity.pinKsn)) {
                                    // Transaction types 8 and 10 store the PAN and start another
                                    // read, which leads to the PIN result step; every other type
                                    // processes the card data at once.
                                    if (activity.transactionType != 8 && activity.transactionType != 10) {
                                        VendorVerifyActivity.processCardData(activity, activity.pinKsn, activity.encryptedPan);
                                    } else {
                                        activity.pan = result.pan;
                                        activity.startCardRead();
                                    }
                                }
                                StringBuilder sb = new StringBuilder();
                                sb.append("\npan:");
                                sb.append(result.pan);
                                StringBuilder sb2 = new StringBuilder();
                                sb2.append("\npansn:");
                                sb2.append(result.cardSerialNo);
                                StringBuilder sb3 = new StringBuilder();
                                sb3.append("\npinBlock:");
                                sb3.append(result.pinCiphertext);
                                StringBuilder sb4 = new StringBuilder();
                                sb4.append("\ntrack2:");
                                sb4.append(result.track2);
                                StringBuilder sb5 = new StringBuilder();
                                sb5.append("\ntrack3:");
                                sb5.append(result.track3);
                                StringBuilder sb6 = new StringBuilder();
                                sb6.append("\nicData:");
                                sb6.append(result.icData);
                                StringBuilder sb7 = new StringBuilder();
                                sb7.append("\nexpData:");
                                sb7.append(result.expiryDate);
                                StringBuilder sb8 = new StringBuilder();
                                sb8.append("\nksn:");
                                sb8.append(result.macData);
                                StringBuilder sb9 = new StringBuilder();
                                sb9.append("\nmac_ksn:");
                                sb9.append(result.signData);
                                StringBuilder sb10 = new StringBuilder();
                                sb10.append("\nmag_ksn:");
                                sb10.append(result.encryptedPan);
                                StringBuilder sb11 = new StringBuilder();
                                sb11.append("\npin_ksn:");
                                sb11.append(result.macRandom);
                                // Must be set before task 3 completes, because its success path
                                // writes the PIN into FingPayUtils.cardDetails.
                                FingPayUtils.cardDetails = activity.cardDetails;
                                break;
                            }
                            case 4:
                                AppUtils.showMessage(activity, activity.getString(R.string.cannot_process_rf_card));
                                activity.finish();
                                break;
                        }
                    } else {
                        // A null result means the read failed or threw. The session is marked
                        // cancelled and the reader disconnected before the activity finishes.
                        Locale locale = MposCommands.defaultLocale;
                        DeviceSession.cancelled = true;
                        Gson gson = AppUtils.gson;
                        DeviceSession.currentReader.disconnect();
                        activity.finish();
                    }
                }
                // Reached for every card type and for a null result, after any activity changes
                // above.
                super.onPostExecute(result);
                break;
            case 6:
                super.onPostExecute(response);
                break;
            default:
                // The default type always returns null, so only the activity's retry check decides
                // whether the flow restarts.
                if (VendorVerifyActivity.shouldRetry(activity))
                    activity.restartFlow();
                super.onPostExecute(response);
                break;
        }
    }
}
