/*
 * Runs one of three background jobs, chosen by kind, and hands the result to the UI. Kind 0
 * connects a bluetooth card reader and, on success, records its serial and firmware in
 * FingPayUtils; on failure it restarts discovery. Kind 1 posts a firmware check and stores the
 * reader's authorisation flag in prefs. Other kinds post a merchant login and cache merchant data.
 * For the login job, onPostExecute starts the reader connection only when no error is pending and
 * micro ATM permission is enabled. The FingPayUtils.errorMessage field is global and shared across
 * tasks.
 */
package app.device;

import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.os.AsyncTask;

import com.fingpay.microatmsdk.DeviceConnectActivity;
import com.fingpay.microatmsdk.MicroAtmLoginScreen;
import com.fingpay.microatmsdk.R;
import com.fingpay.microatmsdk.data.FingPayUtils;
import com.fingpay.microatmsdk.data.FwVersionResponse;
import com.fingpay.microatmsdk.data.GetFwVersionsReqModel;
import com.fingpay.microatmsdk.data.MerchantLoginData;
import com.fingpay.microatmsdk.data.MerchantMasterData;
import com.fingpay.microatmsdk.data.MerchantPermissionData;
import com.fingpay.microatmsdk.data.MerchantRegistrationData;
import com.fingpay.microatmsdk.data.MerchantRegistrationResponse;
import com.mf.mpos.pub.MposCommands;
import com.mf.mpos.pub.result.FlagResult;
import com.mf.mpos.pub.result.TextResult;
import garteto.HttpRequests;
import garteto.MessageDialog;
import prefs.PrefsStore;
import util.AppUtils;

import java.io.InputStream;
import java.util.Objects;

/**
 * Background task whose work depends on kind, and so does the type of target. Kind 0 takes a
 * DeviceBroadcastReceiver, kind 1 a DeviceConnectActivity, and any other kind a
 * MicroAtmLoginScreen. Errors travel from doInBackground to onPostExecute only through FingPayUtils.errorMessage.
 */
public final class ScreenTask extends AsyncTask {

    // 0: connect the bluetooth device, 1: firmware version check, otherwise: merchant login
    public final int kind;

    /**
     * Its type must match kind, as the class comment describes. A wrong type fails with
     * ClassCastException in the first method that casts it.
     */
    public final Object target;

    public ScreenTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 0 returns the connect result, kind 1 always returns 0, and the login kind always
     * returns null. The real outcome reaches onPostExecute through FingPayUtils.
     */
    @Override
    public final Object doInBackground(Object[] params) {
        switch (kind) {
            case 0: {
                BluetoothDevice device = (BluetoothDevice) params[0];
                FlagResult result = null;
                try {
                    ((DeviceConnectActivity) ((DeviceBroadcastReceiver) target).owner).bluetoothAdapter.cancelDiscovery();
                    // The device address comes from params[0], so execute must be given the
                    // BluetoothDevice first.
                    result = MposCommands.connect(device.getAddress());
                } catch (Exception ex) {
                    // Any failure is swallowed and result stays null, which onPostExecute treats
                    // as a failed connection.
                    ex.toString();
                }
                return result;
            }
            case 1: {
                // params must itself be a GetFwVersionsReqModel array. A plain Object array makes
                // this cast throw outside the try block.
                GetFwVersionsReqModel[] models = (GetFwVersionsReqModel[]) params;
                DeviceConnectActivity activity = (DeviceConnectActivity) target;
                try {
                    GetFwVersionsReqModel model = models[0];
                    String url = FingPayUtils.getFwVersionUrl();
                    String request = activity.gson.toJson(model);
                    // An empty URL or request body skips the call and sets no message, so
                    // onPostExecute shows no dialog.
                    if (AppUtils.hasText(url) && AppUtils.hasText(request)) {
                        InputStream is = HttpRequests.postRequest(url, request, activity, activity.imei, activity.superMerchantId, activity.merchantUserId);
                        "HttpResponse : ".concat(String.valueOf(is));
                        // A null stream also sets no message here; a message that HttpRequests may
                        // have set is still shown.
                        if (is != null) {
                            FwVersionResponse response = (FwVersionResponse) AppUtils.parseResponse(is, FwVersionResponse.class, activity);
                            "General Response : ".concat(String.valueOf(response));
                            if (response != null) {
                                if (response.isStatus()) {
                                    Objects.toString(response.getData());
                                    // Auth 1 stores "1" under the newDeviceSNO key and continues
                                    // with startVendorVerify(). Any other value stores "0" and calls readerNotAuthorised().
                                    if (response.getData().getAuth() == 1) {
                                        PrefsStore store = activity.session.prefs;
                                        String key = store.buildKey("newDeviceSNO");
                                        store.putString(key, "1");
                                        activity.startVendorVerify();
                                    } else {
                                        PrefsStore store = activity.session.prefs;
                                        String key = store.buildKey("newDeviceSNO");
                                        store.putString(key, "0");
                                        activity.readerNotAuthorised();
                                    }
                                } else {
                                    // status false puts the server's message in front of the user.
                                    FingPayUtils.errorMessage = response.getMessage();
                                }
                            } else {
                                // A response that could not be parsed becomes the generic error.
                                FingPayUtils.errorMessage = activity.getString(R.string.something_went_wrong);
                            }
                        }
                    }
                } catch (Exception ex) {
                    // e.g. a response without data; a message HttpRequests already set is kept
                    if (!AppUtils.hasText(FingPayUtils.errorMessage)) {
                        FingPayUtils.errorMessage = String.valueOf(ex);
                    }
                }
                // The return value carries nothing; onPostExecute reads only FingPayUtils.errorMessage.
                return 0;
            }
            default: {
                // Same precondition as kind 1: params must be a MerchantRegistrationData array.
                MerchantRegistrationData[] datas = (MerchantRegistrationData[]) params;
                MicroAtmLoginScreen screen = (MicroAtmLoginScreen) target;
                try {
                    String url = FingPayUtils.getLoginUrl();
                    MerchantRegistrationData data = datas[0];
                    "MerchantRegistrationData = ".concat(String.valueOf(data));
                    // These early returns leave errorMessage as onPreExecute set it, so
                    // onPostExecute goes on to the permission check.
                    if (!AppUtils.hasText(url) || data == null) {
                        return null;
                    }
                    String request = screen.gson.toJson(data);
                    if (!AppUtils.hasText(request)) {
                        return null;
                    }
                    // Unlike the firmware check, login uses postEncrypted, with the same identity
                    // fields taken from the screen.
                    InputStream is = HttpRequests.postEncrypted(url, request, screen, screen.imei, screen.superMerchantId, screen.merchantUserId);
                    if (is == null) {
                        return null;
                    }
                    MerchantRegistrationResponse registrationResponse = (MerchantRegistrationResponse) AppUtils.parseResponse(is, MerchantRegistrationResponse.class, screen);
                    "registrationResponse ".concat(String.valueOf(registrationResponse));
                    if (registrationResponse == null) {
                        // An earlier message in FingPayUtils.errorMessage is kept instead of the generic one.
                        if (AppUtils.hasText(FingPayUtils.errorMessage)) {
                            return null;
                        }
                        FingPayUtils.errorMessage = screen.getString(R.string.something_went_wrong);
                        return null;
                    } else if (!registrationResponse.isStatus() || registrationResponse.getData() == null) {
                        FingPayUtils.errorMessage = registrationResponse.getMessage();
                        return null;
                    } else {
                        MerchantLoginData loginData = registrationResponse.getData();
                        if (loginData == null) {
                            return null;
                        }
                        // Master data is cached in FingPayUtils and saved as JSON only when present;
                        // permission data is cached as it came (null when absent) and saved when present.
                        MerchantMasterData master = loginData.getMerchantMasterData();
                        if (master != null) {
                            FingPayUtils.merchantMasterData = master;
                            String json = screen.gson.toJson(master);
                            screen.session.prefs.putString("MERCHANT_DATA", json);
                        }
                        MerchantPermissionData permissionData = loginData.getMerchantPermissionData();
                        FingPayUtils.merchantPermissionData = permissionData;
                        if (permissionData != null) {
                            String json = screen.gson.toJson(permissionData);
                            screen.session.prefs.putString("MERCHANT_PERMISSION_DATA", json);
                        }
                        // USERNAME is taken from the request's merchant id, not from the response.
                        screen.session.prefs.putString("USERNAME", data.getMerchantId());
                        // without master data no merchant id is stored, so an earlier merchant's is not kept
                        screen.session.prefs.putString("MERCHANT_ID", master != null ? String.valueOf(master.getId()) : "");
                        return null;
                    }
                } catch (Exception ex) {
                    // Only the first message is kept: an exception writes FingPayUtils.errorMessage only when it is
                    // still empty.
                    if (!AppUtils.hasText(FingPayUtils.errorMessage)) {
                        FingPayUtils.errorMessage = ex.toString();
                        return null;
                    }
                    return null;
                }
            }
        }
    }

    /**
     * Kind 0 either reports the connected reader or restarts scanning. The other kinds show any
     * pending error in a non-cancelable alert, and login then continues when no alert was needed.
     */
    @Override
    public final void onPostExecute(Object result) {
        switch (kind) {
            case 0: {
                FlagResult res = (FlagResult) result;
                DeviceBroadcastReceiver receiver = (DeviceBroadcastReceiver) target;
                // res.enabled marks a successful connection.
                if (res != null && res.enabled) {
                    ((DeviceConnectActivity) receiver.owner).statusText.setText("Device Connected");
                    // The POS info is queried only after a successful connect. Its label is kept
                    // as the device serial and its value as the firmware version.
                    TextResult info = MposCommands.queryPosInfo();
                    DeviceConnectActivity activity = (DeviceConnectActivity) receiver.owner;
                    activity.showReader(info);
                    FingPayUtils.deviceSerialNumber = info.label;
                    String label = FingPayUtils.deviceSerialNumber;
                    FingPayUtils.deviceFirmwareVersion = info.value;
                    // checkReader() runs only when activity.checkCount is 0 or less and the device label from info.label
                    // has text.
                    if (activity.checkCount > 0 || !AppUtils.hasText(label)) {
                        return;
                    }
                    activity.checkReader();
                    return;
                }
                // On a failed or null connection, discovery restarts and a new
                // DeviceBroadcastReceiver (kind 0) is registered for device-found broadcasts to
                // pick the next device.
                try {
                    DeviceConnectActivity activity2 = (DeviceConnectActivity) receiver.owner;
                    activity2.restartDiscovery();
                    activity2.foundReceiver = new DeviceBroadcastReceiver(0, activity2);
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("android.bluetooth.device.action.FOUND");
                    activity2.registerReceiver(activity2.foundReceiver, filter);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return;
            }
            case 1: {
                DeviceConnectActivity activity = (DeviceConnectActivity) target;
                activity.getClass();
                try {
                    // No dialog when the activity is finishing or no message is pending.
                    if (activity.isFinishing() || FingPayUtils.errorMessage == null || FingPayUtils.errorMessage.length() <= 0) {
                        return;
                    }
                    // The message is passed to the dialog before it is cleared below.
                    activity.alertDialog = new MessageDialog(activity, FingPayUtils.errorMessage);
                    activity.alertDialog.setTitle(activity.getString(R.string.alert));
                    activity.alertDialog.setCancelable(false);
                    // Clearing it keeps the same message from being shown again by a later task.
                    FingPayUtils.errorMessage = "";
                    AppUtils.dismissProgress();
                    activity.alertDialog.show();
                    return;
                } catch (Exception ex) {
                    ex.toString();
                    return;
                }
            }
            default: {
                MicroAtmLoginScreen screen = (MicroAtmLoginScreen) target;
                screen.getClass();
                // true when no error dialog had to be shown, so the login can go on
                boolean localResult = false;
                try {
                    // Finishing screens and an empty message both count as success, so the
                    // permission check below still runs.
                    if (screen.isFinishing() || FingPayUtils.errorMessage == null || FingPayUtils.errorMessage.length() <= 0) {
                        localResult = true;
                    } else {
                        screen.alertDialog = new MessageDialog(screen, FingPayUtils.errorMessage);
                        screen.alertDialog.setTitle(screen.getString(R.string.alert));
                        screen.alertDialog.setCancelable(false);
                        FingPayUtils.errorMessage = "";
                        AppUtils.dismissProgress();
                        try {
                            // A failure to show the dialog is ignored, and localResult stays
                            // false.
                            screen.alertDialog.show();
                        } catch (Exception ex) {
                        }
                    }
                } catch (Exception ex) {
                    // Any exception while deciding also lets the login go on.
                    localResult = true;
                }
                // Permission data comes from doInBackground; without it nothing further happens
                // even when the login succeeded.
                if (localResult && FingPayUtils.merchantPermissionData != null) {
                    // Saves the screen's registration JSON under MDetail before the permission is
                    // checked.
                    screen.session.prefs.putString("MDetail", screen.registrationJson);
                    Integer enable = FingPayUtils.merchantPermissionData.getMicroAtmEnable();
                    // A null or any value other than 1 shows the permission-not-defined message
                    // instead of connecting.
                    if (enable != null && enable.intValue() == 1) {
                        screen.connectReader();
                    } else {
                        AppUtils.showMessage(screen, screen.getString(R.string.permission_not_defined));
                    }
                }
                super.onPostExecute(result);
            }
        }
    }

    /**
     * Runs before doInBackground. The firmware check and the login (kind 2) clear the shared
     * message; the login case also checks isFinishing, but both of its paths simply return.
     */
    @Override
    public void onPreExecute() {
        // Only kinds 1 and 2 clear FingPayUtils.errorMessage, so an older message cannot be mistaken for this run's.
        switch (kind) {
            case 1: {
                FingPayUtils.errorMessage = "";
                return;
            }
            case 2: {
                FingPayUtils.errorMessage = "";
                try {
                    if (((MicroAtmLoginScreen) target).isFinishing()) {
                        return;
                    }
                    return;
                } catch (Exception e) {
                    e.toString();
                    return;
                }
            }
            default:
                // Kind 0, and any kind other than 1 or 2, clears nothing.
                super.onPreExecute();
        }
    }
}
