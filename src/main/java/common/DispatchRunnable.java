package common;

import in.raltevik.payment.sdk.LoginActivity;
import in.raltevik.payment.sdk.SdkServer;

/** Kind 17: the login call at the SDK server, off the UI thread; the result goes to the login handler. */
public final class DispatchRunnable implements Runnable {
    private final LoginActivity activity;
    private final int kind;
    private final String username, password;

    public DispatchRunnable(LoginActivity activity, int kind, String username, String password) {
        this.activity = activity;
        this.kind = kind;
        this.username = username;
        this.password = password;
    }

    @Override
    public void run() {
        if (kind != 17) {
            return;
        }
        Object result;
        try {
            result = SdkServer.login(username, password);
        } catch (Exception e) {
            result = e;
        }
        Object outcome = result;
        activity.runOnUiThread(() -> activity.loginClickHandler.onResult(outcome));
    }
}
