package in.raltevik.payment.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import reader.ReaderCommands;
import sdkstub.SdkStandInServer;
import sdkstub.StandInReader;

/** A paired reader (the stand-in) at MAC behind Robolectric's Bluetooth socket, the stand-in SDK server, a terminal key setting. */
public abstract class SdkTest {
    static final String MAC = "00:11:22:33:44:55";
    static final String PAN = "4111111111111111";
    /**
     * A new server and reader are made for each test, and tearDown stops and closes them.
     */
    protected SdkStandInServer server;
    protected StandInReader reader;
    protected ShadowBluetoothSocket socket;
    protected BluetoothSocket btSocket;
    protected Application app;

    @Before
    public void setUpReaderAndServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN");
        // External storage is reported as removed, so code that checks it sees it as unavailable.
        ShadowEnvironment.setExternalStorageState("removed");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        server = new SdkStandInServer();
        server.merchants.put("merchant1", "pin1");
        server.balances.put(PAN, 500000L);
        // The SDK reads the server address from this property; the next setUp replaces it.
        System.setProperty("raltevik.sdk.server", server.url());
        byte[] tlk = new byte[16];
        new SecureRandom().nextBytes(tlk);
        // 16 random bytes give 32 hex digits, followed by "==000000"; a new key for each test.
        System.setProperty("raltevik.sdk.prod_key", HexUtils.bytesToHex(tlk) + "==000000");
        // These statics outlive a single test, so a socket or initialized state left by an earlier
        // test is cleared here.
        ReaderCommands.socket = null;
        ReaderCommands.timeoutMs = 3000;
        SessionManager.getInstance().deviceInitialized = false;
        // The reader is joined to this socket's streams, using the standard serial port profile
        // UUID.
        BluetoothSocket s = adapter.getRemoteDevice(MAC).createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        btSocket = s;
        socket = Shadow.extract(s);
        // The reader receives what the SDK writes through the sink and answers through the feeder.
        reader = new StandInReader(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        reader.cardNumber = PAN;
    }

    @After
    public void tearDownReaderAndServer() {
        reader.close();
        server.stop();
        // Clears the key property so a key set inside a test does not carry over to the next one.
        System.clearProperty("raltevik.sdk.prod_key");
    }

    void storeReaderAddress() {
        // commit() writes at once, so a PaymentActivity started right after already sees the
        // address.
        app.getSharedPreferences("payment_sdk", 0).edit().putString("mac_address", MAC).commit();
    }

    /** The Intent MainActivity.startmAtm("CTUB", {txn_type: CW, amount: 100, ...}) builds. */
    static Intent mainActivityIntent(int rupees) {
        // A 4×4 PNG is enough to fill the LOGO extra with real image bytes.
        Bitmap logo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        logo.compress(Bitmap.CompressFormat.PNG, 100, png);
        // AMOUNT is rupees × 100, so mainActivityIntent(100) puts 10000.
        return new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class)
                .putExtra("AMOUNT", rupees * 100).putExtra("TRANSACTION_TYPE", 5)
                .putExtra("SUCCESS_DISMISS_TIMEOUT", 1000L).putExtra("PRINT_RECEIPT", false).putExtra("DEBUG_MODE", false)
                .putExtra("PRODUCTION", true).putExtra("CRN_U", "TXN42").putExtra("CUSTOM_FIELD1", "TXN42")
                .putExtra("MOBILE_NUMBER", "9876543210").putExtra("LOGIN_ID", "merchant1").putExtra("LOGIN_PASSWORD", "pin1")
                .putExtra("LOGO", png.toByteArray());
    }

    /**
     * Polls for up to 20 s of wall time and throws AssertionError on timeout. Each round advances
     * the main looper by 50 ms so posted callbacks and delayed messages run, then sleeps 10 ms so
     * the reader and server threads can make progress.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
