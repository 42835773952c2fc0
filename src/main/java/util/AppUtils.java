package util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.provider.Settings;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.imaging.SessionHolder;

/** Helpers of the micro-ATM flow. */
public final class AppUtils {
    public static final Gson gson = new Gson();
    static ProgressDialog progress;

    public static boolean hasText(String s) {
        return s != null && !s.trim().isEmpty();
    }

    public static boolean hasItems(List list) {
        return list != null && !list.isEmpty();
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    public static Object parseResponse(InputStream is, Class cls, Context context) {
        try (InputStreamReader reader = new InputStreamReader(is, "UTF-8")) {
            return gson.fromJson(reader, cls);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getDeviceMac(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void savePreference(Context context, String key) {
        new SessionHolder(context).prefs.putString(key, "true");
    }

    public static void showMessage(Context context, String message) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
        }
    }

    public static void showProgress(Context context) {
        progress = ProgressDialog.show(context, null, "Please wait...", true, false);
    }

    public static void dismissProgress() {
        ProgressDialog p = progress;
        progress = null;
        if (p != null && p.isShowing()) {
            p.getWindow().getDecorView().post(p::dismiss);
        }
    }
}
