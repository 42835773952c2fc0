package protocol;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

/** One command frame's payload: the fields in order, each as bytes. */
public final class CommPacket {
   public static int sequence = -1;
   public int command;
   public ArrayList params = new ArrayList();
   public Object extras;
   public int offset;

   public CommPacket() {
   }

   public CommPacket(int command, int capacity) {
      this.command = command;
      this.params = new ArrayList(capacity);
   }

   public void addParam(Object key, int size, int flag) {
      ((HashMap) extras).put(key, new int[]{offset, size, flag});
      offset += size;
   }

   public void addByte(byte b) {
      params.add(new byte[]{b});
   }

   public void addShort(short s) {
      params.add(new byte[]{(byte) (s >> 8), (byte) s});
   }

   public void addBytes(byte[] data) {
      params.add(data == null ? new byte[0] : data);
   }

   /** Two BCD length bytes, then the bytes (the same form DeviceResponse.readLengthPrefixed reads). */
   public void addVarBytes(byte[] data) {
      int n = data == null ? 0 : data.length;
      params.add(new byte[]{(byte) ((n / 1000 << 4) + n / 100 % 10), (byte) ((n / 10 % 10 << 4) + n % 10)});
      addBytes(data);
   }

   public void addString(String s) {
      addVarBytes(s == null ? null : s.getBytes(Charset.forName("GBK")));
   }
}
