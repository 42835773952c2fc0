package util;

import com.google.gson.Gson;

/** Helpers of the micro-ATM flow. */
public final class AppUtils {
    public static final Gson gson = new Gson();
}
