/*
 * Wraps the SDK's private shared preferences file, payment_sdk, behind a static instance.
 */
package in.raltevik.payment.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's stored settings: the chosen reader (mac_address), key exchange state, TMS type. */
public final class PreferenceStore {
    private static PreferenceStore instance;
    public final SharedPreferences prefs;

    private PreferenceStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static synchronized PreferenceStore getInstance(Context context) {
        // Each call replaces the stored instance. It is built from the application context, so no
        // activity is held.
        instance = new PreferenceStore(context.getApplicationContext().getSharedPreferences("payment_sdk", 0));
        return instance;
    }

    public static synchronized PreferenceStore getInstance() {
        // Returns null until the Context overload has run at least once.
        return instance;
    }

    public String getTmsType() {
        return prefs.getString("tms_type", "");
    }
}
