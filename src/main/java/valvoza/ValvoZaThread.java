package valvoza;

import android.util.Log;

import org.bouncycastle.util.encoders.Hex;

import java.util.concurrent.ConcurrentLinkedQueue;

// handle data transfers via a local queue

public final class ValvoZaThread extends Thread {

    public final UsbReaderState state;

    public ValvoZaThread(UsbReaderState state) {
        super();
        this.state = state;
    }

    // worker thread executing a polling loop

    @Override
    public final void run() {
        UsbReaderState state = this.state;
        ConcurrentLinkedQueue<Byte> queue = state.queue;
        queue.clear();
        // Polls until another thread clears running. Each pass waits at most 1000 ms in bulkTransfer,
        // which bounds how long a join on this thread can take.
        while (state.running) {
            UsbDeviceHandler usbDeviceHandler = state.handler;
            if (usbDeviceHandler != null) {
                try {
                    byte[] data = null;
                    try {
                        if (usbDeviceHandler.inEndpoint != null) {
                            byte[] buffer = new byte[64];
                            // Only a count above zero counts as a read, and only that many bytes are
                            // queued. A timeout or error result leaves data null.
                            int count = usbDeviceHandler.connection.bulkTransfer(usbDeviceHandler.inEndpoint, buffer, 64, 1000);
                            if (count > 0) {
                                data = java.util.Arrays.copyOf(buffer, count);
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    if (data != null) {
                        Log.d("usb recv", Hex.toHexString(data));
                        for (byte b : data) {
                            queue.add(b);
                        }
                    }

                } catch (NullPointerException e) {
                    // A null connection ends up here, and the loop keeps polling instead of the
                    // thread dying.
                    e.printStackTrace();
                }
            }
        }
    }
}
