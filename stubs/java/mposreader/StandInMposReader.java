// Stand-in for the mPOS card reader (the Bluetooth device MposCommands talks to). It attaches to the
// app's RFCOMM socket (Robolectric's socket pipes), parses the "MF" frames MposCommands builds and
// answers from its own state: serial/firmware, loaded work key (IPEK + KSN), AIDs, CA keys, EMV
// terminal parameters, clock, and the card held to it. PIN blocks are ISO-0 under the IPEK (3DES-ECB).
package mposreader;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StandInMposReader {
   /** A card presented to the reader: type 1 swipe, 2 insert, 3 tap. */
   public static final class Card {
      public int type = 2;
      public String pan = "6071940000000017";
      public String expiry = "2812";
      public String serviceCode = "620";
      public String panSeq = "01";
      public String pin = "1234";
      public byte[] tvr = new byte[5];
      public byte[] issuerScript;
   }

   static final Charset GBK = Charset.forName("GBK");
   public String serial = "M60M00012345";
   public String firmware = "M60M-READER-V1.07";
   public Card card = new Card();
   public String keyedAmount;
   /** Error modes: stay silent, or answer every command with this two-digit status. */
   public volatile boolean silent;
   public volatile String status = "00";
   public byte[] ipek;
   public byte[] ksn;
   public String clock;
   public final List<byte[]> aids = new ArrayList<>();
   public final List<byte[]> caKeys = new ArrayList<>();
   public final Map<String, byte[]> terminalParams = new LinkedHashMap<>();
   public final List<Integer> commands = new ArrayList<>();
   private int atc;
   private String replyStatus;
   private volatile boolean running = true;
   private Thread thread;

   /** Waits for the app to open its socket, then serves it. */
   public StandInMposReader watch(Supplier<BluetoothSocket> socket) {
      thread = new Thread(() -> {
         BluetoothSocket s;
         while ((s = socket.get()) == null && running) {
            sleep(20);
         }
         if (s != null) {
            serve(shadowOf(s).getOutputStreamSink(), shadowOf(s).getInputStreamFeeder());
         }
      }, "stand-in-reader");
      thread.start();
      return this;
   }

   public void stop() throws InterruptedException {
      running = false;
      if (thread != null) {
         thread.join(3000);
      }
   }

   private void serve(InputStream in, OutputStream out) {
      try {
         while (running) {
            if (in.available() < 1) {
               sleep(5);
               continue;
            }
            if (in.read() != 'M' || in.read() != 'F') {
               continue;
            }
            byte[] len = readN(in, 2);
            byte[] rest = readN(in, bcd(len, 0) + 2);
            int command = (rest[1] & 0xff) * 256 + (rest[2] & 0xff);
            int seq = rest[3];
            byte check = xor(len, 0, 2);
            if ((check ^ xor(rest, 0, rest.length - 1)) != rest[rest.length - 1] || rest[rest.length - 2] != 2) {
               continue;
            }
            commands.add(command);
            byte[] reply = handle(command, new Reader(Arrays.copyOfRange(rest, 4, rest.length - 2)));
            if (!silent) {
               out.write(frame(command, seq == 127 ? 0 : seq + 1, reply));
               out.flush();
            }
         }
      } catch (Exception e) {
         // the app closed the link
      }
   }

   private byte[] handle(int command, Reader req) throws Exception {
      Writer w = new Writer();
      replyStatus = status;
      switch (command) {
         case 7428: // set clock
            clock = new String(req.var(), GBK);
            w.b(clock.matches("\\d{14}") ? 0 : 1);
            break;
         case 32776: // device info
            w.str(serial).b(ipek == null ? 0 : 1).b(0).str(firmware).str(aids.size() + " AID").str(caKeys.size() + " CAPK");
            break;
         case 36928: { // load IPEK + KSN
            req.u8();
            req.u8();
            byte[] key = req.var();
            byte[] k = req.var();
            if (key.length != 16 || k.length != 10) {
               w.b(1).raw(new byte[4]);
               break;
            }
            ipek = key;
            ksn = k;
            w.b(0).raw(Arrays.copyOf(tdes(ipek, new byte[8]), 4));
            break;
         }
         case 6689: { // PIN entry for a PAN
            req.u8();
            req.u8();
            String pan = new String(req.var(), GBK);
            if (ipek == null) {
               return null;
            }
            if (card.pin == null) {
               w.b(6);
               break;
            }
            w.b(0).b(card.pin.length()).raw(pinBlock(pan)).raw(nextKsn());
            break;
         }
         case 7170:
         case 7169: { // AID / CA public key
            req.u8();
            (command == 7170 ? aids : caKeys).add(req.rest());
            w.var(new byte[]{(byte) (command == 7170 ? aids.size() : caKeys.size())});
            break;
         }
         case 7171: // EMV terminal parameters (BER-TLV)
            terminalParams.putAll(tlv(req.rest()));
            break;
         case 32781: // amount prompt
            req.u8();
            if (keyedAmount == null) {
               w.b(1);
            } else {
               w.b(0).raw(String.format("%12s", keyedAmount).replace(' ', '0').getBytes(GBK));
            }
            break;
         case 32777:
            return readCard(req.rest());
         case 7432: // cancel
            w.b(0);
            break;
         default:
            replyStatus = "01";
      }
      return w.out.toByteArray();
   }

   private byte[] readCard(byte[] p) throws Exception {
      Reader r = new Reader(p);
      r.u8();
      r.u8();
      r.u8();
      r.var();
      r.var();
      r.u8();
      byte[] amount = r.n(6);
      byte[] other = r.n(6);
      int transCode = r.u8();
      byte[] rest = r.rest();
      int split = splitTagList(rest);
      if (card == null || split < 0) {
         return new Writer().var(tlv3(1, new byte[]{0})).out.toByteArray();
      }
      Reader tail = new Reader(Arrays.copyOfRange(rest, split, rest.length));
      tail.n(7);
      tail.var();
      atc++;
      Map<String, byte[]> icc = new LinkedHashMap<>();
      icc.put("9F02", amount);
      icc.put("9F03", other);
      icc.put("9C", new byte[]{(byte) transCode});
      icc.put("5F2A", param("5F2A", "0356"));
      icc.put("9F1A", param("9F1A", "0356"));
      icc.put("9F33", param("9F33", "E0F8C8"));
      icc.put("9F35", param("9F35", "22"));
      icc.put("9A", hex(clock == null ? "000000" : clock.substring(2, 8)));
      icc.put("9F37", random(4));
      icc.put("95", card.tvr);
      icc.put("82", hex("3900"));
      icc.put("84", aids.isEmpty() ? hex("A0000005241010") : aids.get(0));
      icc.put("9F06", icc.get("84"));
      icc.put("9F09", param("9F09", "008C"));
      icc.put("9F07", hex("FF00"));
      icc.put("9F63", Arrays.copyOf(card.pan.getBytes(GBK), 16));
      icc.put("9F36", new byte[]{(byte) (atc >> 8), (byte) atc});
      icc.put("9F27", hex("80"));
      icc.put("9F10", hex("06010A03A00000"));
      icc.put("9F34", hex("420300"));
      icc.put("9F1E", Arrays.copyOf(serial.getBytes(GBK), 8));
      icc.put("9F41", hex(String.format("%08d", atc)));
      // An EMV card computes the application cryptogram 9F26 with its own key over its CDOL data;
      // here it is 3DES under the reader's IPEK of the amount joined to the unpredictable number,
      // cut to 8 bytes.
      icc.put("9F26", Arrays.copyOf(tdes(ipek == null ? new byte[16] : ipek, Arrays.copyOf(cat(amount, icc.get("9F37")), 8)), 8));
      if (card.issuerScript != null) {
         icc.put("DF31", card.issuerScript);
      }
      ByteArrayOutputStream ic = new ByteArrayOutputStream();
      Reader tags = new Reader(Arrays.copyOf(rest, split));
      while (tags.left() > 0) {
         String tag = tags.tag();
         if (icc.containsKey(tag)) {
            ic.write(berTlv(tag, icc.get(tag)));
         }
      }
      String t2 = card.pan + "D" + card.expiry + card.serviceCode + "0000000000";
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      body.write(tlv3(1, new byte[]{(byte) card.type}));
      body.write(tlv3(2, card.pan.getBytes(GBK)));
      body.write(tlv3(3, card.expiry.getBytes(GBK)));
      body.write(tlv3(4, card.serviceCode.getBytes(GBK)));
      body.write(tlv3(5, new byte[]{(byte) t2.length()}));
      body.write(tlv3(7, hex(t2.length() % 2 == 0 ? t2 : t2 + "F")));
      body.write(tlv3(15, hex(card.panSeq)));
      if (card.type != 1) {
         body.write(tlv3(11, ic.toByteArray()));
      }
      if (ipek != null && card.pin != null) {
         byte[] k = nextKsn();
         body.write(tlv3(13, new byte[]{(byte) card.pin.length()}));
         body.write(tlv3(14, pinBlock(card.pan)));
         body.write(tlv3(23, k));
         body.write(tlv3(25, k));
      }
      return new Writer().var(body.toByteArray()).out.toByteArray();
   }

   /** The request's tag list has no length: it ends where the fixed tail (7 bytes, trace, reference, 2 bytes) fits exactly. */
   private static int splitTagList(byte[] rest) {
      for (int k = 0; k <= rest.length - 13; k++) {
         Reader t = new Reader(Arrays.copyOfRange(rest, k, rest.length));
         try {
            t.n(7);
            t.var();
            t.var();
            t.n(2);
            Reader tags = new Reader(Arrays.copyOf(rest, k));
            while (tags.left() > 0) {
               tags.tag();
            }
            if (t.left() == 0 && tags.left() == 0) {
               return k;
            }
         } catch (RuntimeException ignored) {
         }
      }
      return -1;
   }

   private byte[] param(String tag, String dflt) {
      return terminalParams.containsKey(tag) ? terminalParams.get(tag) : hex(dflt);
   }

   private byte[] pinBlock(String pan) throws Exception {
      byte[] a = hex(String.format("%02d%-14s", card.pin.length(), card.pin).replace(' ', 'F'));
      String p12 = pan.substring(Math.max(0, pan.length() - 13), pan.length() - 1);
      byte[] b = hex("0000" + String.format("%12s", p12).replace(' ', '0'));
      for (int i = 0; i < 8; i++) {
         a[i] ^= b[i];
      }
      // DUKPT encrypts the PIN block under a key derived for the current KSN; this reader encrypts
      // under the IPEK itself, even though it advances the KSN.
      return tdes(ipek, a);
   }

   private byte[] nextKsn() {
      byte[] k = ksn.clone();
      int counter = ((k[7] & 0x1f) << 16 | (k[8] & 0xff) << 8 | (k[9] & 0xff)) + 1;
      k[7] = (byte) ((k[7] & 0xe0) | (counter >> 16 & 0x1f));
      k[8] = (byte) (counter >> 8);
      k[9] = (byte) counter;
      ksn = k;
      return k;
   }

   private byte[] frame(int command, int seq, byte[] reply) {
      byte[] body = reply == null ? new byte[0] : reply;
      int n = body.length + 6;
      byte[] f = new byte[n + 6];
      f[0] = 'M';
      f[1] = 'F';
      f[2] = (byte) ((n / 1000 << 4) + n / 100 % 10);
      f[3] = (byte) ((n / 10 % 10 << 4) + n % 10);
      f[4] = 0x2f;
      f[5] = (byte) (command >> 8);
      f[6] = (byte) command;
      f[7] = (byte) seq;
      byte[] st = (reply == null ? "02" : replyStatus).getBytes(GBK);
      f[8] = st[0];
      f[9] = st[1];
      System.arraycopy(body, 0, f, 10, body.length);
      f[f.length - 2] = 2;
      f[f.length - 1] = xor(f, 2, f.length - 3);
      return f;
   }

   static Map<String, byte[]> tlv(byte[] data) {
      Map<String, byte[]> map = new LinkedHashMap<>();
      Reader r = new Reader(data);
      while (r.left() > 1) {
         String tag = r.tag();
         int len = r.u8();
         if (len > 0x80) {
            int n = len & 0x7f;
            len = 0;
            for (int i = 0; i < n; i++) {
               len = len << 8 | r.u8();
            }
         }
         map.put(tag, r.n(len));
      }
      return map;
   }

   static byte[] berTlv(String tag, byte[] v) {
      Writer w = new Writer().raw(hex(tag));
      if (v.length < 128) {
         w.b(v.length);
      } else if (v.length < 256) {
         w.b(0x81).b(v.length);
      } else {
         w.b(0x82).b(v.length >> 8).b(v.length);
      }
      return w.raw(v).out.toByteArray();
   }

   static byte[] tlv3(int tag, byte[] v) {
      return new Writer().b(tag).b(v.length >> 8).b(v.length).raw(v).out.toByteArray();
   }

   static byte[] tdes(byte[] key16, byte[] block) throws Exception {
      Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
      c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(cat(key16, Arrays.copyOf(key16, 8)), "DESede"));
      return c.doFinal(block);
   }

   static byte[] cat(byte[] a, byte[] b) {
      byte[] r = Arrays.copyOf(a, a.length + b.length);
      System.arraycopy(b, 0, r, a.length, b.length);
      return r;
   }

   static byte[] hex(String s) {
      byte[] r = new byte[s.length() / 2];
      for (int i = 0; i < r.length; i++) {
         r[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
      }
      return r;
   }

   static int bcd(byte[] b, int off) {
      return Integer.parseInt(String.format("%02x%02x", b[off], b[off + 1]));
   }

   static byte xor(byte[] b, int from, int count) {
      byte x = 0;
      for (int i = from; i < from + count; i++) {
         x ^= b[i];
      }
      return x;
   }

   private static byte[] random(int n) {
      byte[] b = new byte[n];
      new SecureRandom().nextBytes(b);
      return b;
   }

   private static byte[] readN(InputStream in, int n) throws Exception {
      byte[] b = new byte[n];
      for (int got = 0; got < n; ) {
         int r = in.read(b, got, n - got);
         if (r < 0) {
            throw new java.io.EOFException();
         }
         got += r;
      }
      return b;
   }

   private static void sleep(long ms) {
      try {
         Thread.sleep(ms);
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
      }
   }

   static final class Reader {
      final byte[] d;
      int p;

      Reader(byte[] d) {
         this.d = d;
      }

      int left() {
         return d.length - p;
      }

      int u8() {
         if (p >= d.length) {
            throw new IndexOutOfBoundsException();
         }
         return d[p++] & 0xff;
      }

      byte[] n(int n) {
         if (n < 0 || n > left()) {
            throw new IndexOutOfBoundsException();
         }
         p += n;
         return Arrays.copyOfRange(d, p - n, p);
      }

      byte[] var() {
         return n(bcd(n(2), 0));
      }

      byte[] rest() {
         return n(left());
      }

      String tag() {
         int first = u8();
         return (first & 0x1f) == 0x1f ? String.format("%02X%02X", first, u8()) : String.format("%02X", first);
      }
   }

   static final class Writer {
      final ByteArrayOutputStream out = new ByteArrayOutputStream();

      Writer b(int v) {
         out.write(v);
         return this;
      }

      Writer raw(byte[] v) {
         out.write(v, 0, v.length);
         return this;
      }

      Writer var(byte[] v) {
         int n = v.length;
         return b((n / 1000 << 4) + n / 100 % 10).b((n / 10 % 10 << 4) + n % 10).raw(v);
      }

      Writer str(String s) {
         return var(s.getBytes(GBK));
      }
   }
}
