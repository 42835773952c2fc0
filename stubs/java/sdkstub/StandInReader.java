// Stand-in for the Bluetooth card reader the payment SDK drives through reader.ReaderCommands (replaces
// the real reader at the end of the RFCOMM socket). It reads frames 0x02, command(2), length(2), payload,
// XOR checksum, 0x03 from the app's stream, checks them, and answers each command from its own state:
// status 0 or an error status first, then the data. Keys: 17 loads the terminal loading key (TLK), 18 the
// initial key sent under the TLK plus the KSN; 66 advances the KSN, 70 reads it; 91 reads the card set
// in the run and returns its number encrypted under the initial key. 81 shows text on its display.
package sdkstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StandInReader implements Runnable {
    public static final int BAD_CHECKSUM = -2, UNKNOWN_COMMAND = -3, BAD_LENGTH = -4, NO_KEY = -5, NO_CARD = -6;
    public final List<Integer> commands = Collections.synchronizedList(new ArrayList<>());
    public final List<String> displayed = Collections.synchronizedList(new ArrayList<>());
    public volatile boolean noisyLine;
    public volatile String cardNumber;
    public volatile String cardExpiry = "2812";
    public volatile byte[] tlk, ipek, ksn, clock;
    public volatile int idleTimeout;
    private final InputStream in;
    private final OutputStream out;
    private volatile boolean running = true;

    public StandInReader(InputStream fromApp, OutputStream toApp) {
        in = fromApp;
        out = toApp;
        Thread thread = new Thread(this, "stand-in-reader");
        thread.setDaemon(true);
        thread.start();
    }

    public void close() {
        running = false;
    }

    /** The KSN's 21-bit transaction counter. */
    public int ksnCounter() {
        return ksn == null ? -1 : (ksn[7] & 0x1f) << 16 | (ksn[8] & 0xff) << 8 | ksn[9] & 0xff;
    }

    @Override
    public void run() {
        try {
            while (running) {
                if (read() != 2) {
                    continue;
                }
                byte[] header = {0, (byte) read(), (byte) read(), (byte) read(), (byte) read()};
                int command = (header[1] & 0xff) << 8 | header[2] & 0xff;
                int length = (header[3] & 0xff) << 8 | header[4] & 0xff;
                byte[] payload = new byte[length];
                byte sum = 0;
                for (int i = 1; i < 5; i++) {
                    sum ^= header[i];
                }
                for (int i = 0; i < length; i++) {
                    payload[i] = (byte) read();
                    sum ^= payload[i];
                }
                boolean valid = (byte) read() == sum & read() == 3;
                commands.add(command);
                reply(command, valid ? handle(command, payload) : status(BAD_CHECKSUM));
            }
        } catch (IOException | InterruptedException ignored) {
        }
    }

    private int read() throws IOException, InterruptedException {
        while (in.available() == 0) {
            if (!running) {
                throw new InterruptedException();
            }
            Thread.sleep(1);
        }
        return in.read();
    }

    private byte[] handle(int command, byte[] p) {
        try {
            switch (command) {
                case 240: case 130: case 271: case 321: case 190:
                    return status(0);
                case 191:
                    if (p.length != 4) return status(BAD_LENGTH);
                    idleTimeout = (p[0] & 0xff) << 24 | (p[1] & 0xff) << 16 | (p[2] & 0xff) << 8 | p[3] & 0xff;
                    return status(0);
                case 71:
                    if (p.length != 12) return status(BAD_LENGTH);
                    clock = p;
                    return status(0);
                case 81:
                    displayed.add(new String(p, 1, p.length - 1, StandardCharsets.US_ASCII).trim());
                    return status(0);
                case 17:
                    if (p.length != 18) return status(BAD_LENGTH);
                    tlk = Arrays.copyOfRange(p, 2, 18);
                    return status(0, 1);
                case 18:
                    if (p.length != 27) return status(BAD_LENGTH);
                    if (tlk == null) return status(NO_KEY);
                    ipek = aes(Cipher.DECRYPT_MODE, "AES/ECB/NoPadding", tlk, Arrays.copyOfRange(p, 1, 17));
                    ksn = Arrays.copyOfRange(p, 17, 27);
                    return status(0, 1);
                case 66:
                    if (ksn == null) return status(NO_KEY);
                    int counter = ksnCounter() + 1;
                    ksn[7] = (byte) (ksn[7] & 0xe0 | counter >> 16 & 0x1f);
                    ksn[8] = (byte) (counter >> 8);
                    ksn[9] = (byte) counter;
                    return status(0);
                case 70:
                    if (ksn == null) return status(NO_KEY);
                    return concat(status(0), ksn);
                case 91:
                    if (ipek == null) return status(NO_KEY);
                    if (cardNumber == null) return status(NO_CARD);
                    byte[] block = aes(Cipher.ENCRYPT_MODE, "AES/ECB/PKCS5Padding", ipek, cardNumber.getBytes(StandardCharsets.US_ASCII));
                    return concat(status(0, p.length > 0 && (p[0] & 2) != 0 ? 2 : 1, block.length), block,
                            cardExpiry.getBytes(StandardCharsets.US_ASCII));
                default:
                    return status(UNKNOWN_COMMAND);
            }
        } catch (Exception e) {
            return status(BAD_LENGTH);
        }
    }

    private static byte[] aes(int mode, String transformation, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    private static byte[] status(int status, int... data) {
        byte[] out = new byte[2 + data.length];
        out[0] = (byte) (status >> 8);
        out[1] = (byte) status;
        for (int i = 0; i < data.length; i++) {
            out[2 + i] = (byte) data[i];
        }
        return out;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            all.write(part, 0, part.length);
        }
        return all.toByteArray();
    }

    private void reply(int command, byte[] payload) throws IOException {
        byte[] frame = new byte[payload.length + 7];
        frame[0] = 2;
        frame[1] = (byte) (command >> 8);
        frame[2] = (byte) command;
        frame[3] = (byte) (payload.length >> 8);
        frame[4] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 5, payload.length);
        byte sum = 0;
        for (int i = 1; i < payload.length + 5; i++) {
            sum ^= frame[i];
        }
        frame[payload.length + 5] = (byte) (noisyLine ? sum ^ 0x5a : sum);
        frame[payload.length + 6] = 3;
        out.write(frame);
        out.flush();
    }
}
