/*
 * Orders transaction history items by their parsed timestamps for sorting.
 */
package app.device;

import com.fingpay.microatmsdk.data.TransactionInfoHistory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public final class TransactionTimeComparator implements Comparator {

    /**
     * Must be set before the first compare, or parsing throws NullPointerException. Its pattern
     * must match the items' timestamp strings.
     */
    public SimpleDateFormat dateFormat;

    // newest transactions first; a timestamp that does not parse sorts last
    @Override
    public final int compare(Object obj1, Object obj2) {
        TransactionInfoHistory a = (TransactionInfoHistory) obj1;
        TransactionInfoHistory b = (TransactionInfoHistory) obj2;
        Date aDate = null;
        Date bDate = null;
        try {
            aDate = dateFormat.parse(a.getTransactionTimestamp());
        } catch (ParseException e) {
        }
        try {
            bDate = dateFormat.parse(b.getTransactionTimestamp());
        } catch (ParseException e) {
        }
        // The arguments are swapped for descending order: a at time 10 and b at time 20 give
        // compare(20, 10) = 1, so b sorts first. A failed parse counts as Long.MIN_VALUE.
        return Long.compare(bDate == null ? Long.MIN_VALUE : bDate.getTime(), aDate == null ? Long.MIN_VALUE : aDate.getTime());
    }
}
