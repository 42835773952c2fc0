package in.raltevik.payment.sdk;

/** The card transaction being run in this session. */
public final class TransactionRequest {
    public String reference;
    public boolean started, completed;
    public int transactionType;
    public String mobileNumber;
    public long amount;
    public String ksn;
}
