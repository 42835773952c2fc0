/*
 * One mutable object holds the current session's values. It is shared through the static instance,
 * which getInstance also returns.
 */
package in.raltevik.payment.sdk;

import android.graphics.Bitmap;

import java.util.Date;

/** Values of the current SDK session, taken from the launch intent. */
public final class SessionData {
    public static SessionData instance = new SessionData();
    public Date transactionDate;
    public Bitmap logo;
    public boolean debugMode, production, active;
    /**
     * Milliseconds to wait before an approved transaction's screen finishes, as passed to
     * finishWithResult.
     */
    public long successDismissTimeout;
    public int transactionType;
    public String loginId, loginPassword, crnU;
    public String customField1, customField2, customField3, customField4, customField5,
            customField6, customField7, customField8, customField9, customField10;

    public static SessionData getInstance() {
        return instance;
    }
}
