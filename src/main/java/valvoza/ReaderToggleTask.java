package valvoza;

import app.bluetooth.link.ServiceWorkerSettingsAdapter;
import app.bluetooth.link.UsbDeviceReader;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

// Applies the result of opening the USB device: mode 0 starts a new reader thread, any other mode marks the reader as not connected.

public final class ReaderToggleTask implements Runnable {

    public final int mode;
    public final UsbDeviceHandler owner;

    public ReaderToggleTask(UsbDeviceHandler usbDeviceHandler, int mode) {
        this.mode = mode;
        owner = usbDeviceHandler;
    }

    /**
     * Runs on the handler's thread after connect(). Whenever a request is present, each path
     * counts its latch down exactly once, so a waiter is released on success and failure alike.
     * With no request, nothing is signalled.
     */
    @Override
    public final void run() {
        switch (mode) {
            case 0:
                ServiceWorkerSettingsAdapter request = owner.openRequest;
                if (request != null) {
                    UsbDeviceReader reader = (UsbDeviceReader) request.boundaryInterface;
                    // An existing reader is stopped first. Clearing running ends its polling loop, and
                    // join waits for the thread to exit. If the join is interrupted, the old
                    // reference is dropped anyway.
                    if (reader.readerThread != null) {
                        reader.readerThread.running = false;
                        try {
                            reader.readerThread.thread.join();
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        reader.readerThread = null;
                    }
                    UsbReaderState readerThread = new UsbReaderState();
                    readerThread.handler = UsbDeviceReader.deviceHandle;
                    readerThread.queue = new ConcurrentLinkedQueue<>();
                    Thread thread = new ValvoZaThread(readerThread);
                    readerThread.thread = thread;
                    reader.readerThread = readerThread;
                    // running is set before start so the loop condition holds on the new thread's first
                    // check.
                    readerThread.running = true;
                    thread.start();
                    reader.con = true;
                    ((CountDownLatch) request.settings).countDown();
                }
                return;
            default:
                ServiceWorkerSettingsAdapter request2 = owner.openRequest;
                if (request2 != null) {
                    ((UsbDeviceReader) request2.boundaryInterface).con = false;
                    ((CountDownLatch) request2.settings).countDown();
                }
        }
    }
}
