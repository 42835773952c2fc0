package startup;

import in.raltevik.payment.sdk.ResultListener;
import in.raltevik.payment.sdk.SdkBaseActivity;
import in.raltevik.payment.sdk.SdkServer;
import in.raltevik.payment.sdk.SessionData;

/** Signs the session's merchant in at the SDK server in the background; the result goes to the listener. */
public final class InitTask {
    private final SdkBaseActivity activity;
    private final ResultListener listener;

    public InitTask(SdkBaseActivity activity, ResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void execute() {
        StartupTasks.executor.execute(() -> {
            SessionData session = SessionData.getInstance();
            Object result;
            try {
                result = session.loginId == null ? null : SdkServer.login(session.loginId, session.loginPassword);
            } catch (Exception e) {
                result = e;
            }
            Object outcome = result;
            StartupTasks.executor.postToMain(() -> listener.onResult(activity, outcome));
        });
    }
}
