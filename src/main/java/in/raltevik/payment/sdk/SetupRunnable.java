package in.raltevik.payment.sdk;

import android.content.Intent;

/** Kind 3: the payment screen's reader setup and card detection, run on its own thread. */
public final class SetupRunnable implements Runnable {
    private final int kind;
    private final SdkBaseActivity activity;
    private final Intent intent;

    public SetupRunnable(int kind, SdkBaseActivity activity, Intent intent) {
        this.kind = kind;
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        if (kind == 3) {
            activity.startCardDetection();
        }
    }
}
