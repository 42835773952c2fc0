package app.bluetooth.link;

import com.fingpay.microatmsdk.DeviceConnectActivity;

/** A byte link to the card reader; DeviceSession frames commands over the current one. */
public interface DeviceReader {
   void init(DeviceConnectActivity activity);

   boolean connect(String device);

   boolean isConnected();

   int write(byte[] data, int offset, int length);

   int read(byte[] buffer, int offset, int length);

   int available();

   void clearQueue();

   void close();

   default void disconnect() {
      close();
   }

   default void onDisconnect() {
      close();
   }

   default void flush() {
   }
}
