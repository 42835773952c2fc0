/*
 * Starts the spinner animation of a circular progress button.
 */
package in.raltevik.payment.sdk;

import in.raltevik.payment.sdk.custom_views.circular_button.CircularProgressButton;

public final class HexUtil {
    public static void startProgress(CircularProgressButton button) {
        button.startAnimation();
    }
}
