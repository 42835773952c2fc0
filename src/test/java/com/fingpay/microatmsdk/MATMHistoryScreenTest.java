/*
 * Robolectric tests of MATMHistoryScreen, the transaction history list, against the MicroAtmServer
 * that MatmTest starts. record posts one transaction on CARD for merchant1 with the server's clock
 * held at a chosen time, open launches the screen with merchant credentials, and times reads each
 * adapter row's shown time. The tests cover the default range, a range widened to yesterday,
 * opening a row's details, the order kept by the static timeComparator and the dialog for a wrong
 * password.
 */
package com.fingpay.microatmsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fingpay.microatmsdk.data.TransactionInfoHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MATMHistoryScreenTest extends MatmTest {
    /**
     * Milliseconds in one day, used to place records on earlier days.
     */
    static final long DAY = 86_400_000L;

    /**
     * The server's PIN table is emptied and its clock set to return at, so the recorded
     * transaction is stamped with that time.
     */
    void record(String kind, double amount, Date at) throws Exception {
        server.pins.clear();
        server.clock = () -> at;
        JsonObject card = new JsonObject();
        card.addProperty("cardNumber", CARD);
        JsonObject in = new JsonObject();
        in.addProperty("amount", amount);
        in.add("cardDetails", card);
        server.transaction(kind, in, "merchant1");
    }

    /**
     * The password is a parameter so a test can give one that merchant1, registered with 1234,
     * does not have.
     */
    MATMHistoryScreen open(String password) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MATMHistoryScreen.class)
                .putExtra("MERCHANT_USERID", "merchant1").putExtra("MERCHANT_PASSWORD", password)
                .putExtra("SUPER_MERCHANTID", "SUPER_MERCHANT_ID").putExtra("IMEI", "358240051111110");
        return Robolectric.buildActivity(MATMHistoryScreen.class, i).setup().get();
    }

    /**
     * Builds each row's view with a null convertView and reads its time text, so the list follows
     * the adapter's order.
     */
    static List<String> times(MATMHistoryScreen s) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < s.adapter.getCount(); i++) {
            out.add(((TextView) s.adapter.getView(i, null, s.historyList).findViewById(R.id.timetextview)).getText().toString());
        }
        return out;
    }

    @Test
    public void listsRecordedTransactionsNewestFirstForTheRange() throws Exception {
        // Formatting now as a date and parsing it back leaves midnight today in the default time
        // zone; records are placed at hours after it, or whole days before it.
        long today = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).parse(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date())).getTime();
        record("cw", 500, new Date(today + 9 * 3600_000L));
        record("cw", 9000, new Date(today + 10 * 3600_000L));   // fails: more than the balance
        record("bi", 0, new Date(today + 11 * 3600_000L));
        record("cw", 200, new Date(today - DAY + 3600_000L));
        record("cw", 100, new Date(today - 3 * DAY));
        MATMHistoryScreen s = open("1234");
        // The screen loads today's range by itself; the results view turns visible once the reply
        // is in.
        await(() -> s.resultsView.getVisibility() == View.VISIBLE);
        String d = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date(today));
        // Only today's three records appear, newest first; the total 500.00 counts just the 500
        // withdrawal, with nothing from the 9000 attempt or the balance enquiry.
        assertEquals(List.of(d + " 11:00:00", d + " 10:00:00", d + " 09:00:00"), times(s));
        assertEquals("Total: 500.00", s.totalText.getText().toString());

        // fromDate takes the unpadded d-M-yyyy form; moving it to yesterday adds the 01:00 record
        // of 200, so four rows and 500 + 200 = 700.00, while the record three days back stays out.
        s.fromDate = new SimpleDateFormat("d-M-yyyy", Locale.ENGLISH).format(new Date(today - DAY));
        s.findViewById(R.id.history_search).performClick();
        await(() -> !s.loading && s.adapter.getCount() == 4);
        assertTrue(times(s).get(3).endsWith(" 01:00:00"));
        assertEquals("Total: 700.00", s.totalText.getText().toString());

        // Row 3 is the oldest in the newest-first list, the 200 withdrawal; clicking it shows the
        // detail view with that amount.
        s.historyList.performItemClick(null, 3, 0);
        assertEquals(View.VISIBLE, s.detailView.getVisibility());
        assertEquals("200.00", s.amountText.getText().toString());
    }

    @Test
    public void equalOrUnreadableTimesKeepTheSortOrderRules() {
        // Each item holds only a timestamp; equal times compare as 0, and a time not in dd-MM-yyyy
        // HH:mm:ss form sorts after every readable one, which go newest first.
        Gson gson = new Gson();
        String item = "{\"transactionTimestamp\":\"%s\"}";
        TransactionInfoHistory nine = gson.fromJson(String.format(item, "17-12-2026 09:00:00"), TransactionInfoHistory.class);
        TransactionInfoHistory nineToo = gson.fromJson(String.format(item, "17-12-2026 09:00:00"), TransactionInfoHistory.class);
        TransactionInfoHistory ten = gson.fromJson(String.format(item, "17-12-2026 10:00:00"), TransactionInfoHistory.class);
        TransactionInfoHistory unread = gson.fromJson(String.format(item, "2026-12-17T11:00"), TransactionInfoHistory.class);
        assertEquals(0, MATMHistoryScreen.timeComparator.compare(nine, nineToo));
        List<TransactionInfoHistory> list = new ArrayList<>(List.of(unread, nine, ten));
        Collections.sort(list, MATMHistoryScreen.timeComparator);
        assertEquals(List.of(ten, nine, unread), list);
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() throws Exception {
        MATMHistoryScreen s = open("9999");
        // The wait ends only on a showing dialog that has a textMessage view, where the server's
        // message for the rejected 9999 is expected.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.textMessage) != null);
        assertEquals("Invalid merchant login id or password",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textMessage)).getText().toString());
    }
}
