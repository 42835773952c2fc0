/*
 * Runs one of four background jobs for the vendor verification activity, chosen by the mode fixed
 * at construction: posting a key verification request, fetching EMV AID parameters, reading the
 * connected reader's serial and stored MPOS keys, or fetching and opening an MPOS auth key. Each
 * network mode turns its request into JSON with the activity's Gson, posts it with the activity's
 * imei and merchant identifiers, parses the reply into result, and records failures in the shared
 * FingPayUtils.errorMessage, which onPostExecute hands to VendorVerifyActivity.showPendingError.
 * Mode 2 instead returns the stored keys, and onPostExecute compares their load date with today to
 * either start a KeyLoadTask or move the activity on by FingPayUtils.setupStage. State passes
 * between runs through the session prefs keys VERIFY_IPEK and EMV_AID_PARAMS_RESPMODEL, written by
 * modes 0 and 1 and read in later runs.
 */
package app.device;

import android.os.AsyncTask;

import com.fingpay.microatmsdk.R;
import com.fingpay.microatmsdk.VendorVerifyActivity;
import com.fingpay.microatmsdk.data.EmvAidParamsRespModel;
import com.fingpay.microatmsdk.data.EmvAidParamsResponse;
import com.fingpay.microatmsdk.data.FingPayUtils;
import com.fingpay.microatmsdk.data.GeneralResponse;
import com.fingpay.microatmsdk.data.GetKeyGenResponse;
import com.fingpay.microatmsdk.data.GetKeyRequestModel;
import com.fingpay.microatmsdk.data.KeyVerReqModel;
import com.fingpay.microatmsdk.data.KeysReqModel;
import com.fingpay.microatmsdk.data.MicroAtmManufacturerReqModel;
import com.fingpay.microatmsdk.data.MposKeysData;
import com.google.gson.Gson;

import garteto.HttpRequests;
import app.pairing.MessageDialog;
import com.dorvafen.comm.DeviceSession;
import com.mf.mpos.pub.MposCommands;
import util.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * Background task whose work is chosen by mode. Errors travel through FingPayUtils.errorMessage, where an empty string
 * means no error so far. result carries the request model in mode 2 and the parsed response in the
 * other modes.
 */
public final class VendorVerifyTask extends AsyncTask
{

    /**
     * Fixes mode 2 and prepares an empty KeysReqModel in result, which the mode 2 branch fills
     * with the reader serial and onPostExecute passes on to KeyLoadTask.
     */
    public VendorVerifyTask(VendorVerifyActivity vendorverifyactivity)
    {
super();
mode = 2;
activity = vendorverifyactivity;
result = new KeysReqModel();
    }
// mode 0: verify the loaded key, 1: fetch the EMV AID params,
// 2: check the stored MPOS keys, any other value: fetch the MPOS auth key

    @Override
    public final Object doInBackground(Object aobj[])
    {
        // Stays null unless the reader is connected and the DAO returns stored keys; a null here
        // makes mode 2's onPostExecute do nothing beyond the super call.
        MposKeysData mposkeysdata = null;
        VendorVerifyActivity vendorverifyactivity1;
        vendorverifyactivity1 = activity;
        String s;
        String s2;
        InputStream HttpResponse;
        switch (mode) {
            case 0:
                // The cast sits outside the try, so the caller must pass an array whose runtime
                // type is KeyVerReqModel[]; only its first element is sent.
                KeyVerReqModel[] pKeyVerReqModel = (KeyVerReqModel[]) aobj;
                try {
                    KeyVerReqModel keyVerRequest = pKeyVerReqModel[0];
                    s = vendorverifyactivity1.gson.toJson(keyVerRequest);
                    s2 = FingPayUtils.getKeyVerUrl();
                    // When the URL or JSON body has no text, no request is sent and errorMessage
                    // keeps the value onPreExecute gave it.
                    if (AppUtils.hasText(s2) && AppUtils.hasText(s)) {
                        HttpResponse = HttpRequests.postRequest(s2, s, vendorverifyactivity1, vendorverifyactivity1.imei, vendorverifyactivity1.superMerchantId, vendorverifyactivity1.merchantUserId);
                        if (HttpResponse != null) {
                            // A null from parseResponse falls to the generic something_went_wrong
                            // message below, the same one used when no response stream came back.
                            result = (GeneralResponse) AppUtils.parseResponse(HttpResponse, GeneralResponse.class, vendorverifyactivity1);
                            if (result != null) {
                                result.toString();
                                if (((GeneralResponse) result).isStatus()) {
                                    // VERIFY_IPEK is stored as the text "true" or "false"; mode
                                    // 2's onPostExecute reads it with Boolean.parseBoolean, so
                                    // only a successful verification lets that mode skip a key
                                    // load.
                                    vendorverifyactivity1.session.prefs.putString("VERIFY_IPEK", "true");
                                } else {
                                    vendorverifyactivity1.session.prefs.putString("VERIFY_IPEK", "false");
                                    FingPayUtils.errorMessage = ((GeneralResponse) result).getMessage();
                                }
                            } else {
                                FingPayUtils.errorMessage = vendorverifyactivity1.getString(R.string.something_went_wrong);
                            }
                        } else {
                            FingPayUtils.errorMessage = vendorverifyactivity1.getString(R.string.something_went_wrong);
                        }
                    }
                    // onPreExecute cleared FingPayUtils.errorMessage, so it is still empty here only if no step
                    // recorded a message. It also stays empty when the request was skipped because
                    // the URL or body was not a valid string, so that case continues too.
                    if (FingPayUtils.errorMessage.isEmpty() && FingPayUtils.errorMessage.length() == 0) {
                        FingPayUtils.errorMessage.getClass();
                        // EMV_AID_PARAMS_RESPMODEL is written by the mode 1 branch. If it is
                        // absent, fetchEmvParams() runs; otherwise loadEmvParams() runs.
                        s2 = vendorverifyactivity1.session.prefs.getString("EMV_AID_PARAMS_RESPMODEL");
                        "emvAIDParamsjsonString ".concat(String.valueOf(s2));
                        if (s2 == null || s2.isEmpty()) {
                            vendorverifyactivity1.fetchEmvParams();
                        } else {
                            vendorverifyactivity1.loadEmvParams();
                        }
                        // KEYS_VERIFY is saved only on this error-free path, after the EMV params
                        // were fetched or loaded.
                        AppUtils.savePreference(vendorverifyactivity1, "KEYS_VERIFY");
                    }
                } catch (Exception e) {
                    // An earlier, more specific message is kept; the exception text is used only
                    // when nothing was recorded yet.
                    if (!AppUtils.hasText(FingPayUtils.errorMessage)) {
                        FingPayUtils.errorMessage = e.toString();
                    }
                }
                break;
            case 1:
                try {
                    // The request body carries only the activity's merchantId.
                    MicroAtmManufacturerReqModel microatmmanufacturerreqmodel = new MicroAtmManufacturerReqModel();
                    int i = vendorverifyactivity1.merchantId;
                    microatmmanufacturerreqmodel.setMerchantId(i);
                    String s1 = vendorverifyactivity1.gson.toJson(microatmmanufacturerreqmodel);
                    String s3 = FingPayUtils.getMicroAtmEmvAidUrl();
                    if (AppUtils.hasText(s3) && AppUtils.hasText(s1)) {
                        HttpResponse = HttpRequests.postRequest(s3, s1, vendorverifyactivity1, vendorverifyactivity1.imei, vendorverifyactivity1.superMerchantId, vendorverifyactivity1.merchantUserId);
                        if (HttpResponse != null) {
                            result = (EmvAidParamsResponse) AppUtils.parseResponse(HttpResponse, EmvAidParamsResponse.class, vendorverifyactivity1);
                            if (result != null) {
                                result.toString();
                                if (((EmvAidParamsResponse) result).isStatus()) {
                                    EmvAidParamsRespModel emvaidparamsrespmodel = ((EmvAidParamsResponse) result).getData();
                                    if (emvaidparamsrespmodel != null) {
                                        // The AID data is stored as JSON under
                                        // EMV_AID_PARAMS_RESPMODEL, the key mode 0 checks to
                                        // choose between fetching and loading; a successful reply
                                        // with null data stores nothing and sets no error.
                                        vendorverifyactivity1.session.prefs.putString("EMV_AID_PARAMS_RESPMODEL", vendorverifyactivity1.gson.toJson(emvaidparamsrespmodel));
                                    }
                                } else {
                                    FingPayUtils.errorMessage = ((EmvAidParamsResponse) result).getMessage();
                                }
                            } else {
                                FingPayUtils.errorMessage = vendorverifyactivity1.getString(R.string.something_went_wrong);
                            }
                        } else {
                            FingPayUtils.errorMessage = vendorverifyactivity1.getString(R.string.something_went_wrong);
                        }
                    }
                    // loadEmvParams() runs after the request whether it succeeded or failed.
                    vendorverifyactivity1.loadEmvParams();
                } catch (Exception e1) {
                    if (!AppUtils.hasText(FingPayUtils.errorMessage)) {
                        FingPayUtils.errorMessage = e1.toString();
                    }
                }
                break;
            case 2:
                try {
                    Locale locale = MposCommands.defaultLocale;
                    // Mode 2 needs a connected reader on DeviceSession.currentReader; otherwise it
                    // shows "Device not connected" and returns null.
                    if (DeviceSession.currentReader.isConnected()) {
                        String obj = MposCommands.queryPosInfo().label;
                        // The serial from queryPosInfo is both published in
                        // FingPayUtils.readerSerialNumber and placed in the KeysReqModel, so a
                        // later KeyLoadTask request names this reader.
                        FingPayUtils.readerSerialNumber = obj;
                        ((KeysReqModel) result).setMposSerialNumber(obj);
                        "serialNumber ".concat(String.valueOf(obj));
                        Gson gson = AppUtils.gson;
                        // Stored keys are looked up by that serial, and whatever the DAO returns
                        // becomes the value handed to onPostExecute.
                        mposkeysdata = vendorverifyactivity1.session.dao.loadMposKeys(obj);
                        "mposKeysData ".concat(String.valueOf(mposkeysdata));
                    } else {
                        Gson gson = AppUtils.gson;
                        new MessageDialog(vendorverifyactivity1, 6);
                        AppUtils.showMessage(vendorverifyactivity1, "Device not connected");
                    }
                } catch (Exception ex) {
                    // Failures here are only printed; errorMessage is untouched, and mode 2's
                    // onPostExecute does not call showPendingError.
                    ex.printStackTrace();
                }
                // Mode 2 returns directly; every other branch leaves the switch and returns null.
                return mposkeysdata;
            default:
                try {
                    // As in mode 0, only the first element of the parameter array is used, and it
                    // must be a GetKeyRequestModel.
                    GetKeyRequestModel md = ((GetKeyRequestModel[]) aobj)[0];
                    String getKeyUrl = FingPayUtils.getMposAuthkeyUrl();
                    String obj = vendorverifyactivity1.gson.toJson(md);
                    // Holds the key from the reply; it stays null on every failure path, which
                    // blocks the unscrambling step below.
                    s2 = null;
                    if (AppUtils.hasText(getKeyUrl) && AppUtils.hasText(obj)) {
                        HttpResponse = HttpRequests.postRequest(getKeyUrl, obj, vendorverifyactivity1, vendorverifyactivity1.imei, vendorverifyactivity1.superMerchantId, vendorverifyactivity1.merchantUserId);
                        "HttpResponse : ".concat(String.valueOf(HttpResponse));
                        if (HttpResponse != null) {
                            result = (GetKeyGenResponse) AppUtils.parseResponse(HttpResponse, GetKeyGenResponse.class, vendorverifyactivity1);
                            Objects.toString(result);
                            if (result != null) {
                                if (((GetKeyGenResponse) result).isStatus()) {
                                    Objects.toString(((GetKeyGenResponse) result).getData());
                                    if (((GetKeyGenResponse) result).getData() != null) {
                                        s2 = ((GetKeyGenResponse) result).getData().getKey();
                                    } else {
                                        FingPayUtils.errorMessage = vendorverifyactivity1.getString(R.string.something_went_wrong);
                                    }
                                } else {
                                    FingPayUtils.errorMessage = ((GetKeyGenResponse) result).getMessage();
                                }
                            } else {
                                FingPayUtils.errorMessage = vendorverifyactivity1.getString(R.string.something_went_wrong);
                            }
                        } else {
                            FingPayUtils.errorMessage = vendorverifyactivity1.getString(R.string.something_went_wrong);
                        }
                        // The key-fetch path expects FingPayUtils.errorMessage to be empty at the start. onPreExecute
                        // clears it only for mode 3, so any other mode reaching this branch keeps
                        // its previous message.
                        if (FingPayUtils.errorMessage.isEmpty() && FingPayUtils.errorMessage.length() == 0 && AppUtils.hasText(s2)) {
                            try {
                                "General Response message : ".concat(String.valueOf(s2));
                                StringBuilder sb2 = new StringBuilder();
                                s2.getClass();

                                // swap every pair of adjacent characters of the key
                                for (int i = 0; i < s2.length(); i += 2) {
                                    sb2.append("" + s2.charAt(i + 1) + s2.charAt(i));
                                }
                                "stringBuilder after two consecutive characters : ".concat(String.valueOf(sb2));
                                Gson gson = AppUtils.gson;
                                sb2.length();

                                // openMposKeys receives the unscrambled key, not the one from the
                                // reply.
                                VendorVerifyActivity.openMposKeys(vendorverifyactivity1, sb2.toString());

                            } catch (IOException ioexception2) {
                                Gson gson = AppUtils.gson;
                                // The wrapped exception is also caught by the outer catch, so loadIpek()
                                // is skipped when openMposKeys() fails.
                                throw new RuntimeException(ioexception2);
                            }
                            // loadIpek runs only after openMposKeys returned normally.
                            vendorverifyactivity1.loadIpek();
                        }
                    }
                } catch (Exception ex) {
                    String.valueOf(ex);
                    Gson gson = AppUtils.gson;
                    // e.g. an odd key or keys it does not open: onPostExecute shows the error
                    if (!AppUtils.hasText(FingPayUtils.errorMessage)) {
                        FingPayUtils.errorMessage = ex.toString();
                    }
                }
                break;
        }
        // Modes 0, 1 and the default report only through result, the prefs and errorMessage.
        return null;
    }

    @Override
    public final void onPostExecute(Object obj) {
        VendorVerifyActivity vendorverifyactivity;
        vendorverifyactivity = activity;
        // Runs on the UI thread after doInBackground; modes 0, 1 and the default drop result and
        // let showPendingError report whatever message the background work recorded.
        switch (mode) {
            case 0:
                result = null;
                VendorVerifyActivity.showPendingError(vendorverifyactivity);
                super.onPostExecute(obj);
                break;
            case 1:
                VendorVerifyActivity.showPendingError(vendorverifyactivity);
                result = null;
                super.onPostExecute(obj);
                break;
            case 2:
                // obj is the MposKeysData returned by doInBackground; null, from no reader, no
                // stored keys or a failure, skips every step.
                if (obj != null) {
                    String s = ((MposKeysData) (obj)).getLoadedDate();
                    ((MposKeysData) (obj)).getLoadedDate();
                    Gson gson = AppUtils.gson;
                    VendorVerifyActivity vendorverifyactivity1 = vendorverifyactivity;
                    "TEST LOG - checkIfAPICalledToday, type = ".concat(String.valueOf(s));
                    "TEST LOG - checkIfAPICalledToday, date = ".concat(String.valueOf(s));
                    // A missing load date becomes "", which can never equal today's date, so it
                    // forces a key load.
                    if (!AppUtils.hasText(s)) {
                        "TEST LOG - checkIfAPICalledToday, in if (!isValidString(date)), date = ".concat("");
                        s = "";
                    }
                    // Today is formatted as yyyy-MM-dd in the default locale; the stored date must
                    // use that same form to count as today.
                    boolean flag = s.equals((new SimpleDateFormat("yyyy-MM-dd")).format(new Date()));
                    KeyLoadTask keyLoad;
                    if (!flag) {
                        // Keys not loaded today are reloaded by a new KeyLoadTask that gets the
                        // KeysReqModel holding the reader serial.
                        keyLoad = new KeyLoadTask(vendorverifyactivity);
                        KeysReqModel[] aobj = new KeysReqModel[1];
                        aobj[0] = (KeysReqModel) result;
                        keyLoad.execute(aobj);
                    } else {
                        boolean flag1 = Boolean.parseBoolean(((MposKeysData) (obj)).getLoaded());
                        boolean flag2 = Boolean.parseBoolean(vendorverifyactivity.session.prefs.getString("VERIFY_IPEK"));
                        "keyLoadSuccess ".concat(String.valueOf(flag1));
                        ((MposKeysData) (obj)).getResponseKeys();
                        // Even when loaded today, keys are reloaded unless response keys exist,
                        // the stored loaded flag parses as true, and VERIFY_IPEK from mode 0 is
                        // "true"; parseBoolean yields false for null or any other text.
                        if ((((MposKeysData) (obj)).getResponseKeys() == null || !flag1 || !flag2)) {
                            keyLoad = new KeyLoadTask(vendorverifyactivity);
                            KeysReqModel[] aobj = new KeysReqModel[1];
                            aobj[0] = (KeysReqModel) result;
                            keyLoad.execute(aobj);
                        } else {
                            // FingPayUtils.setupStage selects the next activity step. Value 4 and every unlisted
                            // value behave the same way, calling buildTransactionRequest() only when transactionType is not -1.
                            switch (FingPayUtils.setupStage) {
                                case 1:
                                    vendorverifyactivity.loadAids();
                                    break;

                                case 2:
                                    vendorverifyactivity.loadEmvTags();
                                    break;

                                case 3:
                                    vendorverifyactivity.loadPublicKeys();
                                    break;

                                case 4:
                                    // With transactionType -1 the stage ends here without building
                                    // a request.
                                    if (vendorverifyactivity.transactionType != -1) {
                                        vendorverifyactivity.buildTransactionRequest();
                                    }
                                    break;

                                default:
                                    if (vendorverifyactivity.transactionType != -1) {
                                        vendorverifyactivity.buildTransactionRequest();
                                    }
                                    break;
                            }
                        }
                    }
                }
                super.onPostExecute(obj);
                break;

            default:
                // doInBackground returns null in this branch, so s2 is null; the cast of null
                // succeeds.
                String s2 = (String) obj;
                result = null;
                VendorVerifyActivity.showPendingError(vendorverifyactivity);
                super.onPostExecute(s2);
                break;
        }
    }

    @Override
    public void onPreExecute()
    {
        // Mode 2 and any mode other than 0, 1 and 3 leave FingPayUtils.errorMessage as it was.
        switch (mode) {
            case 0:
                FingPayUtils.errorMessage = "";
                activity.isFinishing();
                break;
            case 1:
                FingPayUtils.errorMessage = "";
                break;
            case 3:
                FingPayUtils.errorMessage = "";
                break;
            default:
                super.onPreExecute();
                break;
        }
    }

    /**
     * Supplies the Gson, session prefs and DAO, the request identifiers, and every follow-up step
     * the modes trigger.
     */
    public final VendorVerifyActivity activity;
    /**
     * Selects the branch in all three callbacks; the one-argument constructor sets 2.
     */
    public final int mode;
    /**
     * Read back in onPostExecute, which passes it to KeyLoadTask in mode 2 and clears it in the
     * other modes.
     */
    public Object result;

    /**
     * result starts null here, while the mode 2 branch casts result to KeysReqModel and sets its
     * serial; only the one-argument constructor provides that object.
     */
    public VendorVerifyTask(VendorVerifyActivity vendorverifyactivity, int i)
    {
super();
mode = i;
activity = vendorverifyactivity;
    }

}
