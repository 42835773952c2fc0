package in.raltevik.payment.sdk;

import java.util.concurrent.atomic.AtomicInteger;

/** Reader and transaction state shared by the SDK's screens and tasks. */
public final class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();
    private static final AtomicInteger sequence = new AtomicInteger();
    public static int transactionType;
    public volatile boolean deviceInitialized;
    public String tag = "PaymentSDK";
    public String failureMessage;
    public RefreshAndResultListener callback;
    public TransactionRequest transaction;

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    /** A 12-digit reference: kind, time of day in seconds, then a running number. */
    public static String createReference(int kind) {
        long seconds = System.currentTimeMillis() / 1000 % 100000;
        return String.format("%d%05d%06d", kind % 10, seconds, sequence.incrementAndGet() % 1000000);
    }
}
