/*
 * Sends an exception's text and stack trace to the error log under one tag.
 */
package errors;

import android.util.Log;

public final class ErrorLogger {
    public static void log(Throwable e) {
        Log.e("PaymentSDK", String.valueOf(e), e);
    }
}
