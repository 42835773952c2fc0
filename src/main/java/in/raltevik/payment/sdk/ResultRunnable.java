/*
 * Formats an amount given in hundredths for the payment screen's transaction line, with the name
 * in front when one is given.
 */
package in.raltevik.payment.sdk;

/** Shows the transaction name and amount (hundredths) on the payment screen. */
public final class ResultRunnable implements Runnable {
    private final SdkBaseActivity activity;
    private final String name;
    private final double amount;

    public ResultRunnable(SdkBaseActivity activity, String name, double amount) {
        this.activity = activity;
        this.name = name;
        this.amount = amount;
    }

    @Override
    public void run() {
        // Uses the default locale: 123456 gives 1,234.56 in English.
        String value = String.format("%,.2f", amount / 100);
        activity.transactionText.setText(name.isEmpty() ? value : name + ": " + value);
    }
}
