package callbacks;

import android.content.Intent;

import java.util.concurrent.CountDownLatch;

import in.raltevik.payment.sdk.PreferenceStore;
import in.raltevik.payment.sdk.SdkBaseActivity;

/** Key exchange outcome for the waiting setup thread: keysReady and the stored flag on success, the caller told on failure. */
public final class KeyExchangeCallback {
    private final SdkBaseActivity activity;
    private final CountDownLatch latch;
    private final boolean[] keysReady;
    private final int failureResultCode;
    private final boolean retry;

    public KeyExchangeCallback(SdkBaseActivity activity, CountDownLatch latch, boolean[] keysReady, int failureResultCode, boolean retry) {
        this.activity = activity;
        this.latch = latch;
        this.keysReady = keysReady;
        this.failureResultCode = failureResultCode;
        this.retry = retry;
    }

    public void onSuccess() {
        PreferenceStore.getInstance().prefs.edit().putBoolean("is_key_exchange_completed", true).apply();
        keysReady[0] = true;
        latch.countDown();
    }

    public void onFailure(String message) {
        keysReady[0] = false;
        latch.countDown();
        if (!retry) {
            activity.finishWithResult(2, new Intent().putExtra("STATUS", "FAILED").putExtra("MESSAGE", message)
                    .putExtra("ERROR_CODE", failureResultCode));
        }
    }
}
