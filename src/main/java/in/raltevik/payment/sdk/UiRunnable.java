package in.raltevik.payment.sdk;

/** Status lines shown while the reader is brought up (0 processing, 1 connecting, 2 keys, 3 keys ready). */
public final class UiRunnable implements Runnable {
    private static final String[] TEXTS = {"Processing...", "Connecting to card reader...", "Checking keys...", "Keys ready"};
    private final SdkBaseActivity activity;
    private final int kind;

    public UiRunnable(SdkBaseActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        activity.statusText.setText(TEXTS[kind]);
    }
}
