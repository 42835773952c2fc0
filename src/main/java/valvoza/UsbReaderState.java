package valvoza;

import java.util.concurrent.ConcurrentLinkedQueue;

/** USB reader-thread state: the running flag, the thread, the device handler and the byte queue. */
public final class UsbReaderState {
   public volatile boolean running;
   public Thread thread;
   public UsbDeviceHandler handler;
   public ConcurrentLinkedQueue<Byte> queue;
}
