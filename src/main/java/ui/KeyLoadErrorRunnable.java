package ui;

import com.fingpay.microatmsdk.VendorVerifyActivity;
import com.fingpay.microatmsdk.data.FingPayUtils;

import app.device.VendorVerifyTask2;

/** Kind 4: the reader refused the IPEK; the error is shown on the task's screen. */
public final class KeyLoadErrorRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public KeyLoadErrorRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        FingPayUtils.errorMessage = "Loading the key into the card reader failed";
        VendorVerifyActivity.showPendingError(((VendorVerifyTask2) target).activity);
    }
}
