/*
 * Three print alignments, each holding its numeric code 0 to 2.
 */
package in.raltevik.payment.sdk;

public enum PrinterManager$Align {
    LEFT(0),
    CENTER(1),
    RIGHT(2);

    private int mAlign;

    private PrinterManager$Align(int align) {
        this.mAlign = align;
    }
}
