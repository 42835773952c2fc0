/*
 * Robolectric tests of the micro-ATM screens run as one chain: MicroAtmLoginScreen starts
 * DeviceConnectActivity, which after a Bluetooth find starts VendorVerifyActivity, which starts
 * PostDataActivity. Robolectric only records each start for a result, so started takes the
 * recorded intent, next builds the activity from it, and back hands each finished screen's result
 * to its parent, innermost first. run drives the whole chain against MatmTest's server and a
 * StandInMposReader watching DeviceSession's socket; fromThePage does the same starting from
 * MainActivity and reads the JavaScript it evaluates. Other tests stop partway to check each
 * failure.
 */
package com.fingpay.microatmsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.bravalia.Sec2Pay.MainActivity;
import com.dorvafen.comm.DeviceSession;

import app.device.DeviceBroadcastReceiver;

import mposreader.StandInMposReader;

/** startmAtm("FINGPAY") as MainActivity starts it: login, reader, keys, card, transaction, result. */
@RunWith(RobolectricTestRunner.class)
public class MicroAtmFlowTest extends MatmTest {

    /**
     * Created in grant and stopped in stopReader, so each test has its own.
     */
    StandInMposReader reader;

    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
        // A supplier is passed because the socket only exists once a screen has connected to the
        // reader.
        reader = new StandInMposReader().watch(() -> DeviceSession.connectionConfig.socket);
    }

    @After
    public void stopReader() throws InterruptedException {
        // DeviceSession is used through static fields, so disconnecting here keeps one test's link
        // from carrying into the next.
        reader.stop();
        DeviceSession.disconnect();
    }

    /** The Intent MainActivity.startmAtm builds. */
    static Intent launch(String password, int type, String amount) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MicroAtmLoginScreen.class);
        i.putExtra("MERCHANT_USERID", "merchant1");
        i.putExtra("MERCHANT_PASSWORD", password);
        i.putExtra("REMARKS", "Demo");
        i.putExtra("MOBILE_NUMBER", "9876543210");
        i.putExtra("AMOUNT_EDITABLE", false);
        i.putExtra("TXN_ID", "TXN" + type);
        i.putExtra("SUPER_MERCHANTID", "SUPER_MERCHANT_ID");
        i.putExtra("IMEI", "358240051111110");
        i.putExtra("LATITUDE", 12.97);
        i.putExtra("LONGITUDE", 77.59);
        i.putExtra("TYPE", type);
        if (amount != null) i.putExtra("AMOUNT", amount);
        i.putExtra("MICROATM_MANUFACTURER", 2);
        return i;
    }

    /**
     * Controllers built by start; run destroys them newest first and empties the list.
     */
    final List<ActivityController<?>> screens = new ArrayList<>();

    <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** Starts the activity that from started for a result, once it has. */
    <T extends Activity> T next(Activity from, Class<T> cls) throws InterruptedException {
        // Waits until from has started cls for a result, then builds that activity from the same
        // intent.
        return start(cls, started(from, cls));
    }

    /**
     * peek waits without consuming; once an intent is queued, getNext removes it so a later call
     * sees the following start, and the target class is checked; the one-element array lets the
     * lambda keep the peeked value.
     */
    static Intent started(Activity from, Class<?> cls) throws InterruptedException {
        ShadowActivity s = shadowOf(from);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        await(() -> (started[0] = s.peekNextStartedActivityForResult()) != null);
        s.getNextStartedActivityForResult();
        assertEquals(cls.getName(), started[0].intent.getComponent().getClassName());
        return started[0].intent;
    }

    /** Hands a finished activity's result to the one that started it. */
    static void back(Activity child, Activity parent) {
        ShadowActivity c = shadowOf(child);
        // The parent receives the result by hand, matched by the child's own starting intent,
        // since the screens were each built separately.
        shadowOf(parent).receiveResult(child.getIntent(), c.getResultCode(), c.getResultIntent());
    }

    /** Runs the whole flow; returns what MicroAtmLoginScreen hands back to MainActivity. */
    Intent run(int type, String amount) throws Exception {
        // 1234 is the password MatmTest registers for merchant1, so login passes.
        return shadowOf(run(launch("1234", type, amount))).getResultIntent();
    }

    MicroAtmLoginScreen run(Intent launch) throws Exception {
        MicroAtmLoginScreen login = start(MicroAtmLoginScreen.class, launch);
        DeviceConnectActivity connect = next(login, DeviceConnectActivity.class);
        // The connect screen waits for a Bluetooth find before starting verification.
        findReader(connect);
        VendorVerifyActivity verify = next(connect, VendorVerifyActivity.class);
        PostDataActivity post = next(verify, PostDataActivity.class);
        // a failure is shown in a dialog; the user's OK closes the screen
        await(() -> post.isFinishing() || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // A successful transaction finishes the screen itself; otherwise the dialog's OK button is
        // what closes it.
        if (!post.isFinishing()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        }
        // Results go back from the innermost screen outward, so each parent has its child's result
        // before it returns its own.
        back(post, verify);
        back(verify, connect);
        back(connect, login);
        // Destroyed newest first and then cleared, so a second run in the same test starts from an
        // empty list.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        screens.clear();
        // Even a failed transaction ends with the login screen finishing with RESULT_OK; success
        // or failure is carried in TRANS_STATUS.
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        return login;
    }

    /** The reader shows up in the Bluetooth search. */
    void findReader(Activity searching) {
        // Broadcasts a device at READER_ADDRESS as found, as Bluetooth discovery would.
        BluetoothDevice reader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(READER_ADDRESS);
        searching.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, reader));
    }

    static final String READER_ADDRESS = "04:23:11:22:33:44";

    @Test
    public void cashWithdrawal() throws Exception {
        // Type 2 with amount 100 takes 100 off the card's 5000.0, so both the result extra and the
        // server's balance read 4900.0.
        Intent r = run(2, "100");
        assertTrue(r.getBooleanExtra("TRANS_STATUS", false));
        assertEquals(100.0, r.getDoubleExtra("TRANS_AMOUNT", 0), 0);
        assertEquals(4900.0, r.getDoubleExtra("BALANCE_AMOUNT", 0), 0);
        assertEquals("TXN2", r.getStringExtra("TRANS_ID"));
        assertEquals(4900.0, server.balances.get(CARD), 0);
    }

    /** The page's startmAtm("FINGPAY", json) run through MainActivity; returns what reaches the page. */
    String fromThePage(String json) throws Exception {
        // the user granted MainActivity's permissions and location is on, so it shows no prompts
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_PHONE_STATE");
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei("358240051111110");
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // startmAtm reads the page's JSON and starts the login screen for a result; the chain then
        // runs as in run.
        main.startmAtm("FINGPAY", json);
        MicroAtmLoginScreen login = run(started(main, MicroAtmLoginScreen.class));
        // Handing login's result back makes MainActivity call microAtmResult in its WebView;
        // resultCode -1 is the value of Activity.RESULT_OK.
        back(login, main);
        String js = shadowOf(main.getWebView()).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("microAtmResult({\"resultCode\":-1,"));
        return js;
    }

    @Test
    public void mainActivityWithdrawalReachesThePage() throws Exception {
        // The page's txn_id T1 comes back both as TRANS_ID and as txn_id in the script.
        String js = fromThePage("{\"txn_id\":\"T1\",\"txn_type\":\"CW\",\"amount\":100,\"mobile\":\"9000000001\",\"login_id\":\"merchant1\",\"login_pin\":\"1234\"}");
        assertTrue(js, js.contains("\"TRANS_STATUS\":true") && js.contains("\"TRANS_ID\":\"T1\"") && js.contains("\"txn_id\":\"T1\""));
        assertEquals(4900.0, server.balances.get(CARD), 0);
    }

    @Test
    public void mainActivityCashDepositReachesThePage() throws Exception {
        // A CD of 700 raises the card from 5000.0 to 5700.0.
        String js = fromThePage("{\"txn_id\":\"T2\",\"txn_type\":\"CD\",\"amount\":700,\"mobile\":\"9000000001\",\"login_id\":\"merchant1\",\"login_pin\":\"1234\"}");
        assertTrue(js, js.contains("\"TRANS_STATUS\":true") && js.contains("\"TRANS_AMOUNT\":700,") && js.contains("\"TRANS_ID\":\"T2\""));
        assertEquals(5700.0, server.balances.get(CARD), 0);
    }

    @Test
    public void balanceEnquiry() throws Exception {
        // A balance enquiry leaves 5000.0 in place yet still adds one entry to the server's
        // history.
        Intent r = run(4, null);
        assertTrue(r.getBooleanExtra("TRANS_STATUS", false));
        assertEquals(5000.0, r.getDoubleExtra("BALANCE_AMOUNT", 0), 0);
        assertEquals(1, server.history.size());
    }

    @Test
    public void keysLoadedTodayAreNotLoadedAgain() throws Exception {
        // The second run finds keys already loaded today and skips ma/device/keys, while
        // ma/merchant/login is called on every run; the enquiry sees the 4900.0 left by the
        // withdrawal.
        run(2, "100");
        Intent r = run(4, null);
        assertEquals(4900.0, r.getDoubleExtra("BALANCE_AMOUNT", 0), 0);
        assertEquals(1, server.calls.stream().filter(c -> c.equals("ma/device/keys")).count());
        assertEquals(2, server.calls.stream().filter(c -> c.equals("ma/merchant/login")).count());
    }

    @Test
    public void serverErrorIsReturnedAsAFailedTransaction() throws Exception {
        // A failing ma/cw comes back as TRANS_STATUS false with the app's server_err text, and the
        // balance stays at 5000.0.
        server.failing.add("ma/cw");
        Intent r = run(2, "100");
        assertFalse(r.getBooleanExtra("TRANS_STATUS", true));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.server_err), r.getStringExtra("MESSAGE"));
        assertEquals(5000.0, server.balances.get(CARD), 0);
    }

    @Test
    public void readerLostBeforeVerificationStopsAndWaitsForPairing() throws Exception {
        MicroAtmLoginScreen login = Robolectric.buildActivity(MicroAtmLoginScreen.class, launch("1234", 4, null)).setup().get();
        DeviceConnectActivity connect = next(login, DeviceConnectActivity.class);
        findReader(connect);
        // The verification intent is taken but not built yet, so the link can be closed before
        // verification begins.
        Intent verifyIntent = started(connect, VendorVerifyActivity.class);
        DeviceSession.connectionConfig.close();
        Robolectric.buildActivity(VendorVerifyActivity.class, verifyIntent).setup();
        // With the link closed, verification shows Device not connected and never asks the server
        // for device keys.
        await(() -> "Device not connected".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.calls.stream().noneMatch(c -> c.startsWith("ma/device/keys")));
        // a pairing receiver waits for the reader to be found again, also after another device is found
        java.util.function.BooleanSupplier waiting = () -> shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(BluetoothDevice.ACTION_FOUND))
                .stream().anyMatch(r -> r instanceof DeviceBroadcastReceiver && ((DeviceBroadcastReceiver) r).kind == 3);
        // The kind 3 receiver is checked before and after another device is found, so finding an
        // unrelated address does not remove it.
        assertTrue(waiting.getAsBoolean());
        connect.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE,
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:1A:7D:DA:71:13")));
        // With an always-true condition, await only idles the looper once, letting the broadcast
        // be handled.
        await(() -> true);
        assertTrue(waiting.getAsBoolean());
    }

    @Test
    public void lostConnectionDuringTheTransactionIsReturnedAsAFailure() throws Exception {
        MicroAtmLoginScreen login = start(MicroAtmLoginScreen.class, launch("1234", 2, "100"));
        DeviceConnectActivity connect = next(login, DeviceConnectActivity.class);
        findReader(connect);
        VendorVerifyActivity verify = next(connect, VendorVerifyActivity.class);
        // The intent is taken, the server is stopped and only then is the activity built, so its
        // request cannot reach the server.
        Intent post = started(verify, PostDataActivity.class);
        server.stop();
        PostDataActivity p = start(PostDataActivity.class, post);
        // The screen both sets a failed result and keeps a dialog showing.
        await(() -> shadowOf(p).getResultIntent() != null);
        assertFalse(shadowOf(p).getResultIntent().getBooleanExtra("TRANS_STATUS", true));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void readerUnknownToTheServerIsRefused() throws Exception {
        // With no authorised reader serials, the found reader is refused in connect's alertDialog
        // and no verification screen is started.
        server.readers.clear();
        MicroAtmLoginScreen login = Robolectric.buildActivity(MicroAtmLoginScreen.class, launch("1234", 4, null)).setup().get();
        DeviceConnectActivity connect = next(login, DeviceConnectActivity.class);
        findReader(connect);
        await(() -> connect.alertDialog != null && connect.alertDialog.isShowing());
        assertEquals("This card reader is not authorised for the merchant", connect.alertDialog.message);
        assertNull(shadowOf(connect).getNextStartedActivityForResult());
    }

    @Test
    public void wrongCredentialsStopAtLogin() throws Exception {
        // 0000 is not merchant1's password: the server's message is shown, nothing is started, and
        // OK finishes the login screen.
        MicroAtmLoginScreen login = Robolectric.buildActivity(MicroAtmLoginScreen.class, launch("0000", 2, "100")).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Invalid merchant login id or password",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textMessage)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        assertTrue(login.isFinishing());
    }

}
