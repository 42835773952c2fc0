package in.raltevik.payment.sdk;

import org.json.JSONObject;

/** InitTask's outcome: the SDK sign-in stores the TMS type; a failure is shown. */
public final class ResultListener {
    public void onResult(SdkBaseActivity activity, Object result) {
        if (result instanceof JSONObject && "SUCCESS".equals(((JSONObject) result).optString("status"))) {
            PreferenceStore.getInstance().prefs.edit().putString("tms_type", ((JSONObject) result).optString("tmsType")).apply();
        } else if (result != null) {
            activity.statusText.setText(result instanceof JSONObject ? ((JSONObject) result).optString("message", "Sign-in failed") : "Sign-in failed");
        }
    }
}
