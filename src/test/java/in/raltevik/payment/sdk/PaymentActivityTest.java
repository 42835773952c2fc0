package in.raltevik.payment.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import com.bravalia.Sec2Pay.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest extends SdkTest {

    /**
     * setup() runs create, start and resume, so the payment flow has already begun on return.
     */
    private PaymentActivity start(Intent intent) {
        return Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
    }

    @Test
    public void paymentRunsReaderSetupKeysKsnAndCardReadAndReturnsResult() throws Exception {
        // With an address stored, the Bluetooth picker is skipped and the reader is used at once.
        storeReaderAddress();
        PaymentActivity activity = start(mainActivityIntent(100));
        await(activity::isFinishing);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(1, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals("APPROVED", result.getStringExtra("STATUS"));
        assertEquals("411111XXXXXX1111", result.getStringExtra("CARD_NUMBER"));
        // mainActivityIntent(100) sends 100 × 100 = 10000, and the result echoes that amount.
        assertEquals(10000L, result.getLongExtra("AMOUNT", 0));
        assertEquals("TXN42", result.getStringExtra("CRN_U"));
        // The card began with 500000, so an approved 10000 leaves 490000.
        assertEquals(490000L, (long) server.balances.get(PAN));
        // The first payment advances the reader's KSN counter once.
        assertEquals(1, reader.ksnCounter());
        assertEquals(120, reader.idleTimeout);
        // The reader displays the amount as 10000 / 100 = "100.00".
        assertTrue(reader.displayed.contains("Transaction Amount:\n100.00\nSwipe/Insert/Tap card"));
        // The key exchange flag is stored in the "payment_sdk" preferences, which the second
        // payment shares.
        assertTrue(app.getSharedPreferences("payment_sdk", 0).getBoolean("is_key_exchange_completed", false));

        // The next payment of the session skips reader setup and key loading, and advances the KSN again.
        PaymentActivity second = start(mainActivityIntent(50));
        await(second::isFinishing);
        assertEquals(1, shadowOf(second).getResultCode());
        assertEquals(2, reader.ksnCounter());
        // Counted over the reader's whole log for both payments, so a single occurrence shows the
        // second payment did not send these commands again.
        assertEquals(1, java.util.Collections.frequency(reader.commands, 240));
        assertEquals(1, java.util.Collections.frequency(reader.commands, 17));
        // 490000 less the second payment of 50 × 100 = 5000 gives 485000.
        assertEquals(485000L, (long) server.balances.get(PAN));
    }

    @Test
    public void mainActivityCardPaymentReachesThePage() throws Exception {
        storeReaderAddress();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity only starts PaymentActivity for a result. The test takes that Intent, runs
        // it as its own activity and passes the outcome back by hand with receiveResult.
        main.startmAtm("AEPS", "{\"txn_id\":\"T1\",\"txn_type\":\"CW\",\"amount\":100,\"mobile\":\"9000000001\",\"login_id\":\"merchant1\",\"login_pin\":\"pin1\"}");
        Intent pay = shadowOf(main).getNextStartedActivityForResult().intent;
        PaymentActivity activity = start(pay);
        await(activity::isFinishing);
        shadowOf(main).receiveResult(pay, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        String js = shadowOf(main.getWebView()).getLastEvaluatedJavascript();
        // The result reaches the page as a paymentResult(...) JavaScript call carrying the result
        // code and the extras as JSON.
        assertTrue(js, js.startsWith("paymentResult({\"resultCode\":1,"));
        // CRN_U carries the txn_id "T1" from the JSON rather than the "TXN42" used by
        // mainActivityIntent.
        assertTrue(js, js.contains("\"STATUS\":\"APPROVED\"") && js.contains("\"CRN_U\":\"T1\""));
        assertEquals(490000L, (long) server.balances.get(PAN));
    }

    @Test
    public void declinedTransactionReturnsAtOnceWithTheServersReason() throws Exception {
        storeReaderAddress();
        // 10000 × 100 = 1000000 is more than the 500000 balance, so the server declines and its
        // message comes back with code 2.
        PaymentActivity activity = start(mainActivityIntent(10000));
        await(activity::isFinishing);
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals("Insufficient funds", shadowOf(activity).getResultIntent().getStringExtra("MESSAGE"));
    }

    @Test
    public void withoutReaderAddressBluetoothScreenListsPairedReadersStoresChoiceAndPaymentGoesOn() throws Exception {
        PaymentActivity activity = start(mainActivityIntent(100));
        Intent[] next = new Intent[1];
        // Peeks first so an Intent is taken only once one has been started; a null keeps await
        // polling.
        await(() -> (next[0] = shadowOf(activity).peekNextStartedActivityForResult() == null ? null
                : shadowOf(activity).getNextStartedActivityForResult().intent) != null);
        assertEquals(BluetoothActivity.class.getName(), next[0].getComponent().getClassName());

        Set<BluetoothDevice> bonded = new HashSet<>();
        BluetoothDevice vm30 = ShadowBluetoothDevice.newInstance(MAC);
        shadowOf(vm30).setName("VM30-0042");
        BluetoothDevice headset = ShadowBluetoothDevice.newInstance("66:55:44:33:22:11");
        shadowOf(headset).setName("Headset");
        bonded.add(vm30);
        bonded.add(headset);
        // Only the device named "VM30-0042" of the three is expected in the list; the headset and
        // the device with no name are left out.
        bonded.add(ShadowBluetoothDevice.newInstance("77:66:55:44:33:22")); // its name is not known yet
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
        BluetoothActivity bluetooth = Robolectric.buildActivity(BluetoothActivity.class, next[0]).setup().get();
        ListView list = bluetooth.findViewById(2131361923);
        assertEquals(1, list.getAdapter().getCount());
        // Picking the entry returns RESULT_OK and stores the chosen MAC as the reader address.
        list.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(bluetooth).getResultCode());
        assertEquals(MAC, app.getSharedPreferences("payment_sdk", 0).getString("mac_address", null));

        // BluetoothActivity's result is handed back by hand with no data Intent, and the payment
        // then goes on using the stored address.
        shadowOf(activity).receiveResult(next[0], Activity.RESULT_OK, null);
        await(activity::isFinishing);
        assertEquals(1, shadowOf(activity).getResultCode());
    }

    @Test
    public void readerThatCannotBeReachedOpensBluetoothScreen() throws Exception {
        storeReaderAddress();
        btSocket.close(); // the link to the reader is down
        assertBluetoothScreenOpens(start(mainActivityIntent(100)));
    }

    @Test
    public void readerRepliesWithBadChecksumOpenBluetoothScreen() throws Exception {
        storeReaderAddress();
        reader.noisyLine = true;
        assertBluetoothScreenOpens(start(mainActivityIntent(100)));
        // Command 130 was still sent before the failure led to the Bluetooth screen.
        assertTrue(reader.commands.contains(130));
    }

    private void assertBluetoothScreenOpens(PaymentActivity activity) throws Exception {
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        // A reader failure starts BluetoothActivity with request code 1200 and an error text in
        // the extras.
        assertEquals(1200, next.requestCode);
        assertEquals("Failed to connect to the device", next.intent.getStringExtra("connectivity_error"));
    }

    @Test
    public void terminalKeyTooShortFailsTheTransaction() throws Exception {
        // Overrides the key set in setUp. Its 16 hex digits give 8 bytes instead of 16, so loading
        // fails and command 91 is never sent; tearDown clears the property.
        System.setProperty("raltevik.sdk.prod_key", "0123456789ABCDEF==000000");
        storeReaderAddress();
        PaymentActivity activity = start(mainActivityIntent(100));
        await(activity::isFinishing);
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals("TLK loading failed", shadowOf(activity).getResultIntent().getStringExtra("MESSAGE"));
        assertEquals(false, reader.commands.contains(91));
    }
}
