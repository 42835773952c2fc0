/*
 * Prepares and starts a card payment on an external reader. onCreate copies the launch extras into
 * the shared SessionData and SessionManager singletons, then starts a setup thread and an
 * InitTask. startCardDetection runs the payment in three stages: it initialises the reader if
 * needed, makes sure keys are loaded, and then arms card detection. Reader exchanges build a
 * 2048-byte frame that starts with 0x02, set a command code, append a checksum and close with 0x03
 * before ReaderCommands.transceive sends it. Most exchanges then turn a positive reply length into
 * a status with readStatus, reading the reply from offset 5. Each stage has to finish before the
 * next one begins, and the last stage stores a TransactionRequest in SessionManager before a
 * CardDetectionThread starts.
 */
package in.raltevik.payment.sdk;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import callbacks.KeyExchangeCallback;
import codec.HexCodec;
import detection.CardDetectionThread;
import display.DisplayController;
import errors.ErrorLogger;
import executor.TaskExecutor;
import keys.KeyConfig;
import logging.Logger;
import reader.ReaderCommands;
import startup.InitTask;
import startup.StartupTasks;
import tasks.KeyExchangeTask;

public class PaymentActivity extends SdkBaseActivity {

    public final String className = this.getClass().getSimpleName();
    /**
     * Created with a count of zero, so await on it returns at once and countDown leaves it at
     * zero.
     */
    public final CountDownLatch cardDetectionLatch = new CountDownLatch(0);

    public static void displayMessage(String message, int lineNumber, boolean sendCommand) {
        DisplayController.setMode(lineNumber);
        DisplayController.clear();
        DisplayController.showLine(1, message);
        ReaderCommands.clearBuffer();
        if (sendCommand) {
            try {
                // The frame layout is byte 0 = 0x02, then the command code, then a checksum over
                // the 3 bytes starting at index 1. Byte 6 holds the 0x03 terminator, so 7 bytes
                // are sent. Across this file the terminator sits at 3 plus the checksum span, and
                // the sent length is one more than that.
                byte[] input = new byte[2048];
                byte[] output = new byte[2048];
                input[0] = 0x02;
                ReaderCommands.putCommand(190, input);
                ReaderCommands.appendChecksum(input, 1, 3);
                input[6] = 3;
                ReaderCommands.transceive(input, 7, output);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            DisplayController.refresh();
        }
    }

    @Override
    public final void startCardDetection() {
        Logger.debug("startCardDetection");
        System.out.println("checkDeviceInit");
        // When the session already records a successful init, all reader set-up is skipped and the
        // device counts as ready.
        boolean deviceInitialized = SessionManager.getInstance().deviceInitialized;
        CountDownLatch latch = cardDetectionLatch;
        // Stays -1 if the KSN increment throws before readStatus runs, and in that case it becomes
        // that step's logged result.
        int ksnStatus = -1;
        boolean deviceReady;
        if (!deviceInitialized) {
            Looper mainLooper = Looper.getMainLooper();
            new Handler(mainLooper).post(new UiRunnable(this, 1));
            SessionManager sessionManager = SessionManager.getInstance();
            boolean enabled = BluetoothAdapter.getDefaultAdapter().isEnabled();
            // Init is tried only when a reader MAC is stored in preferences and the Bluetooth
            // adapter is enabled. Otherwise result is -1 and BluetoothActivity is opened.
            String macAddress = ((SharedPreferences) PreferenceStore.getInstance().prefs).getString("mac_address", null);
            int result;
            if (macAddress != null && enabled) {
                DisplayController.macAddress = macAddress;
                // Save the reader address to PARAM.ini on external storage
                if ("mounted".equals(Environment.getExternalStorageState())) {
                    // A failure to create the directory or write the file only prints a stack
                    // trace and does not stop the init sequence.
                    File file = new File("/mnt/sdcard");
                    if (!file.exists() || !file.isDirectory()) {
                        file.mkdirs();
                    }
                    try {
                        // The second argument false truncates the file, so it holds only the
                        // latest address.
                        Writer writer = new FileWriter("/mnt/sdcard/PARAM.ini", false);
                        writer.write(macAddress);
                        writer.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    byte[] input = new byte[2048];
                    byte[] output = new byte[2048];
                    input[0] = 2;
                    ReaderCommands.putCommand(240, input);
                    ReaderCommands.appendChecksum(input, 1, 3);
                    input[6] = 3;
                    // The raw transceive length is kept when it is zero or negative. A positive
                    // length is replaced by the reader's status code.
                    result = ReaderCommands.transceive(input, 7, output);
                    if (result > 0) {
                        result = ReaderCommands.readStatus(java.util.Arrays.copyOfRange(output, 5, 2043));
                    }
                } catch (Exception e) {
                    System.out.println(e);
                    result = -1;
                }
                // The threshold applies only to command 240. A result of -1 still lets command 130
                // run, while -2000 skips it and, since that is not 0, also skips every later step.
                if (result > -1025) {
                    try {
                        byte[] input = new byte[2048];
                        byte[] output = new byte[2048];
                        input[0] = 2;
                        ReaderCommands.putCommand(130, input);
                        ReaderCommands.appendChecksum(input, 1, 3);
                        input[6] = 3;
                        result = ReaderCommands.transceive(input, 7, output);
                        if (result > 0) {
                            result = ReaderCommands.readStatus(java.util.Arrays.copyOfRange(output, 5, 2043));
                        }
                    } catch (Exception e) {
                        System.out.println(e);
                        result = -1;
                    }
                }
                // From here on, each step runs only while every earlier step returned exactly 0,
                // so the first non-zero result ends the chain.
                if (result == 0) {
                    try {
                        byte[] input = new byte[2048];
                        byte[] output = new byte[2048];
                        input[0] = 2;
                        ReaderCommands.putCommand(271, input);
                        ReaderCommands.appendChecksum(input, 1, 3);
                        input[6] = 3;
                        result = ReaderCommands.transceive(input, 7, output);
                        if (result > 0) {
                            result = ReaderCommands.readStatus(java.util.Arrays.copyOfRange(output, 5, 2043));
                        }
                    } catch (Exception e) {
                        System.out.println(e);
                        result = -1;
                    }
                }
                if (result == 0) {
                    try {
                        byte[] input = new byte[2048];
                        byte[] output = new byte[2048];
                        input[0] = 2;
                        ReaderCommands.putCommand(321, input);
                        ReaderCommands.appendChecksum(input, 1, 3);
                        input[6] = 3;
                        result = ReaderCommands.transceive(input, 7, output);
                        if (result > 0) {
                            result = ReaderCommands.readStatus(java.util.Arrays.copyOfRange(output, 5, 2043));
                        }
                    } catch (Exception e) {
                        System.out.println(e);
                        result = -1;
                    }
                }
                if (result == 0) {
                    try {
                        byte[] input = new byte[2048];
                        byte[] output = new byte[2048];
                        input[0] = 2;
                        ReaderCommands.putCommand(191, input);
                        // putValue adds a parameter to the frame, so the checksum spans 7 bytes,
                        // the terminator moves to byte 10 and 11 bytes are sent.
                        ReaderCommands.putValue(input, 120, 5);
                        ReaderCommands.appendChecksum(input, 1, 7);
                        input[10] = 3;
                        // This reply is neither stored nor checked, and an exception is only
                        // logged, so result stays 0 for the date step.
                        ReaderCommands.transceive(input, 11, output);
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
                // The clock is read even when the chain has already failed, but these values are
                // used only by the date command below.
                Calendar calendar = Calendar.getInstance();
                byte day = (byte) calendar.get(Calendar.DAY_OF_MONTH);
                byte month = (byte) (calendar.get(Calendar.MONTH) + 1);
                short year = (short) calendar.get(Calendar.YEAR);
                byte dayOfWeek = (byte) calendar.get(Calendar.DAY_OF_WEEK);
                byte hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
                byte minute = (byte) calendar.get(Calendar.MINUTE);
                byte second = (byte) calendar.get(Calendar.SECOND);
                if (result == 0) {
                    // Set the reader's date and time
                    try {
                        byte[] input = new byte[2048];
                        byte[] output = new byte[2048];
                        input[0] = 2;
                        // The payload fills bytes 5 to 12 with the date: the year low byte first,
                        // then the high byte, then the 1-based month, the day, Calendar's day of
                        // week (Sunday is 1) and three zero bytes. Bytes 13 to 16 hold the 24-hour
                        // hour, the minute, the second and a zero byte. For example, a year value
                        // of 513 is written as 0x01 then 0x02.
                        ReaderCommands.putCommand(71, input);
                        byte[] date = new byte[8];
                        String hexDigits = HexCodec.hexDigits;
                        byte[] yearBytes = new byte[2];
                        yearBytes[1] = (byte) (year >> 8 & 0xff);
                        yearBytes[0] = (byte) (year & 0xff);
                        System.arraycopy(yearBytes, 0, date, 0, 2);
                        System.arraycopy(new byte[]{month}, 0, date, 2, 1);
                        System.arraycopy(new byte[]{day}, 0, date, 3, 1);
                        System.arraycopy(new byte[]{dayOfWeek}, 0, date, 4, 1);
                        System.arraycopy(new byte[3], 0, date, 5, 3);
                        System.arraycopy(date, 0, input, 5, 8);
                        byte[] time = new byte[4];
                        System.arraycopy(new byte[]{hour}, 0, time, 0, 1);
                        System.arraycopy(new byte[]{minute}, 0, time, 1, 1);
                        System.arraycopy(new byte[]{second}, 0, time, 2, 1);
                        System.arraycopy(new byte[1], 0, time, 3, 1);
                        System.arraycopy(time, 0, input, 13, 4);
                        // The checksum covers the 15 bytes from index 1, the terminator goes at
                        // byte 18, and 19 bytes are sent.
                        ReaderCommands.appendChecksum(input, 1, 15);
                        input[18] = 3;
                        int length = ReaderCommands.transceive(input, 19, output);
                        result = length > 0 ? ReaderCommands.readStatus(java.util.Arrays.copyOfRange(output, 5, 2043)) : length;
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                        result = -1;
                    }
                }
                if (result == 0) {
                    // The flag is set only after every step returns 0, so later calls skip the
                    // init sequence.
                    sessionManager.deviceInitialized = true;
                }
            } else {
                result = -1;
            }
            if (result != 0) {
                // Request code 1200 and the connectivity_error extra go to BluetoothActivity. With
                // deviceReady false, the rest of this method is skipped.
                Intent intent = new Intent(this, BluetoothActivity.class);
                intent.putExtra("connectivity_error", "Failed to connect to the device");
                startActivityForResult(intent, 1200);
                latch.countDown();
                deviceReady = false;
            } else {
                latch.countDown();
                deviceReady = true;
            }
        } else {
            latch.countDown();
            deviceReady = true;
        }

        try {
            // An interrupt is only printed, and the flow continues with the deviceReady value
            // already chosen.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (deviceReady) {
            // A one-element array is used so that KeyExchangeCallback, which also gets
            // continueTxnLatch, can hold the flag. This method reads the flag only after that
            // latch reaches zero.
            final boolean[] keysReady = {false};

            Looper mainLooper = Looper.getMainLooper();
            new Handler(mainLooper).post(new UiRunnable(this, 2));

            // On the key-exchange path this method never counts this latch down itself, so the
            // wait below lasts until keyExchangeCallback counts it down.
            final CountDownLatch continueTxnLatch = new CountDownLatch(1);

            // A stored completion flag skips the whole key exchange and treats the keys as ready.
            if (!((SharedPreferences) PreferenceStore.getInstance().prefs).getBoolean("is_key_exchange_completed", false)) {
                runOnUiThread(() -> statusText.setText("Fetching Keys..."));
                SessionManager sessionManager = SessionManager.getInstance();
                KeyExchangeCallback keyExchangeCallback = new KeyExchangeCallback(this, continueTxnLatch, keysReady, 6, false);
                String tmsType = PreferenceStore.getInstance().getTmsType();
                RefreshAndResultListener.getInstance();
                boolean production = SessionData.getInstance().production;
                String tag = sessionManager.tag;
                byte[] key;
                if (production) {
                    // The configured key string holds two parts separated by "==". Only the first
                    // part, decoded from hex, becomes the key loaded into the reader.
                    key = HexUtils.hexToBytes(KeyConfig.getProdKey().split("==")[0]);
                    HexUtils.hexToBytes(KeyConfig.getProdKey().split("==")[1]);
                    Logger.tag(tag).debug("loading prod key");
                } else {
                    key = HexUtils.hexToBytes(KeyConfig.getUatKey().split("==")[0]);
                    HexUtils.hexToBytes(KeyConfig.getUatKey().split("==")[1]);
                    Logger.tag(tag).debug(tag, "loading uat key");
                }
                RefreshAndResultListener.getInstance();
                int result;
                // Load the terminal key into the reader
                try {
                    byte[] input = new byte[2048];
                    byte[] output = new byte[2048];
                    byte[] defaultKey = new byte[16];
                    System.arraycopy(HexCodec.decode("56414E53544F4E45"), 0, defaultKey, 0, 8);
                    System.arraycopy(HexCodec.decode("56414E53544F4E45"), 0, defaultKey, 8, 8);
                    input[0] = 2;
                    // Command 17 carries the values 1 and 3 in bytes 5 and 6, followed by 16 key
                    // bytes in bytes 7 to 22. The checksum spans 21 bytes, the terminator sits at
                    // byte 24, and 25 bytes are sent. A key shorter than 16 bytes makes arraycopy
                    // throw, which is caught and turned into -1.
                    ReaderCommands.putCommand(17, input);
                    input[5] = (byte) 1;
                    input[6] = (byte) 3;
                    System.arraycopy(key, 0, input, 7, 16);
                    ReaderCommands.appendChecksum(input, 1, 21);
                    input[24] = 3;
                    result = ReaderCommands.transceive(input, 25, output);
                    if (result > 0) {
                        // Key-load replies are parsed with readKeyStatus rather than the
                        // readStatus used elsewhere.
                        result = ReaderCommands.readKeyStatus(java.util.Arrays.copyOfRange(output, 5, 2043));
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    result = -1;
                }
                // Only a successful load starts the asynchronous KeyExchangeTask, whose listener
                // wraps the callback. Any other result reports failure straight to the callback.
                if (result == 0) {
                    Logger.tag(tag).debug(tag, "TLK loaded Successfully");
                    RefreshAndResultListener listener = new RefreshAndResultListener(keyExchangeCallback, 1);
                    KeyExchangeTask keyExchangeTask = new KeyExchangeTask(5);
                    keyExchangeTask.listener = listener;
                    keyExchangeTask.tmsType = tmsType;
                    keyExchangeTask.execute(new Void[0]);
                } else {
                    Logger.tag(tag).debug(tag, "TLK loading failed");
                    keyExchangeCallback.onFailure("TLK loading failed");
                }
            } else {
                // The latch is released here because no asynchronous work is needed when the keys
                // are already exchanged.
                continueTxnLatch.countDown();
                runOnUiThread(new UiRunnable(this, 3));
                keysReady[0] = true;
            }
            try {
                continueTxnLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (keysReady[0]) {
                DisplayController.refresh();

                final double amount = this.amount;
                // The cast truncates toward zero, so 1050.7 becomes 1050.
                final int intAmount = (int) amount;

                runOnUiThread(new UiRunnable(this, 0));

                String transactionName = "";
                SessionManager.getInstance();
                int transactionType = SessionManager.transactionType;
                // Maps the session's transaction type code to the label passed to ResultRunnable.
                // Codes not listed leave the label empty.
                switch (transactionType) {
                    case 0:
                        transactionName = "purchase amount";
                        break;
                    case 2:
                        transactionName = "purchase with cashback amount";
                        break;
                    case 4:
                        transactionName = "Refund";
                        break;
                    case 7:
                        transactionName = "preauth";
                        break;
                    case 6:
                        transactionName = "tip";
                        break;
                    case 3:
                        transactionName = "Void";
                        break;
                    case 9:
                        transactionName = "Money Add";
                        break;
                    case 1:
                        transactionName = "cash at pos amount";
                        break;
                    case 5:
                        transactionName = "Withdrawal amount";
                        break;
                    case 20:
                        transactionName = "UPI";
                        break;
                    case 8:
                        transactionName = "Balance Enquiry";
                        break;
                    case 11:
                        transactionName = "Balance Enquiry NCMC";
                        break;
                    case 10:
                        transactionName = "Balance Update";
                        break;

                }

                runOnUiThread(new ResultRunnable(this, transactionName, amount));
                final Date transactionDate = new Date();
                SessionData.getInstance().transactionDate = transactionDate;

                SessionManager sessionManager = SessionManager.getInstance();
                long amountValue = intAmount;
                String mobileNumber = this.mobileNumber;
                RefreshAndResultListener resultListener = new RefreshAndResultListener(this, 9);
                RefreshAndResultListener.getInstance();
                Logger.debug("KeyManager %s", "Increase KSN");
                int result;
                try {
                    byte[] input = new byte[2048];
                    byte[] output = new byte[2048];
                    input[0] = 2;
                    // Command 66 sends the value 1 in byte 5, a checksum over 4 bytes and the
                    // terminator at byte 7, so 8 bytes are sent. The outcome is only logged, and
                    // the transaction continues either way.
                    ReaderCommands.putCommand(66, input);
                    input[5] = (byte) 1;
                    ReaderCommands.appendChecksum(input, 1, 4);
                    input[7] = 3;
                    result = ReaderCommands.transceive(input, 8, output);
                    if (result > 0) {
                        ksnStatus = ReaderCommands.readStatus(java.util.Arrays.copyOfRange(output, 5, 2043));
                        result = ksnStatus;
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    result = ksnStatus;
                }
                if (result == 0) {
                    Logger.debug("KeyManager %s", "Increase KSN SUCCESS");
                } else {
                    Logger.debug("KeyManager %s",
                            "Increase KSN Fail" + result);
                }
                RefreshAndResultListener.getInstance();
                // Read the current KSN from the reader
                byte[] ksn = new byte[10];
                try {
                    byte[] input = new byte[2048];
                    byte[] output = new byte[2048];
                    input[0] = 2;
                    ReaderCommands.putCommand(70, input);
                    input[5] = (byte) 1;
                    ReaderCommands.appendChecksum(input, 1, 4);
                    input[7] = 3;
                    // readData(10, ...) takes ten bytes from the reply, and they are copied only
                    // when the reply status is 0.
                    if (ReaderCommands.transceive(input, 8, output) > 0) {
                        byte[] response = java.util.Arrays.copyOfRange(output, 5, 2043);
                        if (ReaderCommands.readStatus(response) == 0) {
                            System.arraycopy(ReaderCommands.readData(10, response), 0, ksn, 0, 10);
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
                String ksnHex = HexUtils.bytesToHex(ksn);
                // The failure message, the result callback and a new TransactionRequest are stored
                // on the shared SessionManager before CardDetectionThread receives it.
                sessionManager.failureMessage = "Transaction Failed!";
                sessionManager.callback = resultListener;
                (sessionManager.transaction = new TransactionRequest()).reference = SessionManager.createReference(3);
                TransactionRequest request = sessionManager.transaction;
                request.started = true;
                request.transactionType = SessionManager.transactionType;
                request.mobileNumber = mobileNumber;
                request.amount = amountValue;
                request.completed = false;
                request.ksn = ksnHex;
                DisplayController.refresh();
                DisplayController.setMode(1);
                ReaderCommands.clearBuffer();
                DisplayController.clear();
                int currentType = SessionManager.transactionType;
                // Balance enquiry (8), void (3) and balance update (10) show a title and the card
                // prompt only. Every other type also shows the amount.
                if (currentType == 8) {
                    DisplayController.showLine(0, "Balance Enquiry:");
                    DisplayController.showLine(1, "Swipe/Insert/Tap card");
                } else if (currentType == 3) {
                    DisplayController.showLine(0, "VOID Transaction:");
                    DisplayController.showLine(1, "Swipe/Insert/Tap card");
                } else if (currentType == 10) {
                    DisplayController.showLine(0, "Balance Update:");
                    DisplayController.showLine(1, "Swipe/Insert/Tap card");
                } else {
                    DisplayController.showLine(0, "Transaction Amount:");
                    // The amount is treated as minor units: 123456 is shown as 1,234.56 with
                    // grouping and two decimals.
                    DisplayController.showLine(1, String.format("%,.2f", Float.valueOf(amountValue / 100.0F)));
                    DisplayController.showLine(2, "Swipe/Insert/Tap card");
                }
                // Started last, after the TransactionRequest and callback are in place on
                // sessionManager.
                new CardDetectionThread(sessionManager, 3).start();
            } else {
                Logger.debug("startCardDetection: else");
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Publishes this activity through the instance field before any background work starts.
        instance = this;

        Intent intentView = getIntent();

        Bundle extras = intentView.getExtras();
        if (extras != null) {
            boolean debugMode = intentView.getBooleanExtra("DEBUG_MODE", false);
            boolean isProd = intentView.getBooleanExtra("PRODUCTION", false);

            intentView.getBooleanExtra("RETRY_TXN", false);
            // Falls back to 15000 when the caller gives no timeout.
            long successDismissTimeout = intentView.getLongExtra("SUCCESS_DISMISS_TIMEOUT", 15000L);
            // The default of -1 means no amount, mode, credentials or custom fields are copied
            // into the session.
            int txnType = intentView.getIntExtra("TRANSACTION_TYPE", -1);
            intentView.getBooleanExtra("PRINT_RECEIPT", false);
            intentView.getBooleanExtra("REPRINT_RECEIPT", false);

            byte[] logoData = extras.getByteArray("LOGO");
            this.logoBytes = logoData;
            if (logoData != null) {
                // decodeByteArray returns null for bytes it cannot decode, and that null is then
                // stored and shown.
                Bitmap logoBitmap = BitmapFactory.decodeByteArray(logoData, 0, logoData.length);
                SessionData.getInstance().logo = logoBitmap;
                logoView.setImageBitmap(logoBitmap);
            }

            String loginId = intentView.getStringExtra("LOGIN_ID");
            String loginPassword = intentView.getStringExtra("LOGIN_PASSWORD");
            String customField1 = intentView.getStringExtra("CUSTOM_FIELD1");
            String customField2 = intentView.getStringExtra("CUSTOM_FIELD2");
            String customField3 = intentView.getStringExtra("CUSTOM_FIELD3");
            String customField4 = intentView.getStringExtra("CUSTOM_FIELD4");
            String customField5 = intentView.getStringExtra("CUSTOM_FIELD5");
            String customField6 = intentView.getStringExtra("CUSTOM_FIELD6");
            String customField7 = intentView.getStringExtra("CUSTOM_FIELD7");
            String customField8 = intentView.getStringExtra("CUSTOM_FIELD8");
            String customField9 = intentView.getStringExtra("CUSTOM_FIELD9");
            String customField10 = intentView.getStringExtra("CUSTOM_FIELD10");
            String crnU = intentView.getStringExtra("CRN_U");


            if (txnType > -1) {
                // The amount arrives as an int, so startCardDetection's later int cast leaves it
                // unchanged.
                amount = intentView.getIntExtra("AMOUNT", 0);
                mobileNumber = intentView.getStringExtra("MOBILE_NUMBER");

                SessionData.getInstance().debugMode = debugMode;

                SessionData instance = SessionData.instance;
                instance.production = isProd;
                instance.active = true;
                instance.successDismissTimeout = successDismissTimeout;
                // The type is written to both the static SessionManager field and SessionData, and
                // startCardDetection reads the static one.
                instance.transactionType = SessionManager.transactionType = txnType;
                // Credentials are stored only when both are non-empty, so a partial pair leaves
                // any earlier values in place.
                if (loginId != null && !loginId.isEmpty()
                        && loginPassword != null && !loginPassword.isEmpty()) {
                    instance.loginId = loginId;
                    instance.loginPassword = loginPassword;
                }

                Bundle bundle = intentView.getExtras();
                if (bundle != null) {
                    Set<String> keys = bundle.keySet();
                    for (String key : keys) {
                        Objects.toString(bundle.get(key));
                    }
                }

                // Each custom field and CRN_U is copied only when non-empty, so a missing or empty
                // extra keeps whatever SessionData already held.
                SessionData data = SessionData.instance;
                if (customField1 != null && !customField1.isEmpty()) {
                    data.customField1 = customField1;
                }
                data = SessionData.instance;
                if (customField2 != null && !customField2.isEmpty()) {
                    data.customField2 = customField2;
                }
                data = SessionData.instance;
                if (customField3 != null && !customField3.isEmpty()) {
                    data.customField3 = customField3;
                }
                data = SessionData.instance;
                if (customField4 != null && !customField4.isEmpty()) {
                    data.customField4 = customField4;
                }
                data = SessionData.instance;
                if (customField5 != null && !customField5.isEmpty()) {
                    data.customField5 = customField5;
                }
                data = SessionData.instance;
                if (customField6 != null && !customField6.isEmpty()) {
                    data.customField6 = customField6;
                }
                data = SessionData.instance;
                if (customField7 != null && !customField7.isEmpty()) {
                    data.customField7 = customField7;
                }
                data = SessionData.instance;
                if (customField8 != null && !customField8.isEmpty()) {
                    data.customField8 = customField8;
                }
                data = SessionData.instance;
                if (customField9 != null && !customField9.isEmpty()) {
                    data.customField9 = customField9;
                }
                data = SessionData.instance;
                if (customField10 != null && !customField10.isEmpty()) {
                    data.customField10 = customField10;
                }
                data = SessionData.instance;
                if (crnU != null && !crnU.isEmpty()) {
                    data.crnU = crnU;
                }
            }
        }

        // SetupRunnable runs on its own thread, alongside the InitTask started below.
        Thread setupThread = new Thread(new SetupRunnable(3, this, intentView));
        setupThread.start();

        ResultListener resultListener = new ResultListener();
        TaskExecutor executor = StartupTasks.executor;
        // Fails unless onCreate is running on the main thread, which executing InitTask requires
        // here.
        com.google.android.gms.common.internal.Preconditions.checkMainThread("Must be called on the UI thread");

        InitTask initTask = new InitTask(this, resultListener);
        initTask.execute();
    }
}
