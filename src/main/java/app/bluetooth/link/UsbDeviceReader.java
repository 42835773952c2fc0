/*
 * Implements DeviceReader over a USB device whose handle is kept in the static deviceHandle,
 * shared by every instance. connect picks the first device UsbDeviceHandler.findDevices returns
 * and hands it a request holding a latch and this reader. It then either asks for USB permission
 * or opens directly, and blocks until the latch is released; its result is whatever con holds
 * then. Incoming bytes sit in readerThread.queue, which available, read and clearQueue use. write
 * sends 64-byte bulk packets through the handle's out endpoint, and close stops the reader thread
 * before closing the connection.
 */
package app.bluetooth.link;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.util.Log;

import com.fingpay.microatmsdk.DeviceConnectActivity;

import org.bouncycastle.util.encoders.Hex;

import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

import valvoza.UsbDeviceHandler;
import valvoza.UsbReaderState;

public final class UsbDeviceReader implements DeviceReader {
    public static UsbDeviceHandler deviceHandle;
    public boolean con;
    public DeviceConnectActivity activity;
    public UsbReaderState readerThread;

    @Override
    public final void clearQueue() {
        // close() nulls readerThread: there is no queue then.
        ConcurrentLinkedQueue<Byte> queue = this.readerThread == null ? null : this.readerThread.queue;
        if (queue != null) {
            queue.clear();
        }
    }

    @Override
    public final void close() {
        // con is cleared first so isConnected() turns false at once. The ValvoZaThread is joined
        // before the USB connection closes, so it ends first. A NullPointerException during
        // shutdown is only printed.
        try {
            this.con = false;
            UsbReaderState reader = this.readerThread;
            if (reader != null) {
                reader.running = false;
                try {
                    // join has no timeout, so close waits until the reader thread sees running set
                    // to false and returns.
                    reader.thread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                this.readerThread = null;
            }

            UsbDeviceHandler handle = deviceHandle;
            if (handle != null) {
                handle.connection.close();
            }
            // Cleared even when it was already null; because the field is static, isConnected
            // turns false for every instance.
            deviceHandle = null;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void flush() {
    }

    @Override
    public final int write(byte[] data, int offset, int length) {
        UsbDeviceHandler handle = deviceHandle;
        int chunk = 0;
        if (handle != null) {
            // Data is sent in 64-byte packets.
            int chunkCount = length / 64;
            if (length % 64 != 0) {
                chunkCount++;
            }

            // Example: length 100 gives 2 packets (128 bytes). Packets are cut from padded, which
            // holds the length bytes from offset followed by zeros.
            byte[] padded = new byte[chunkCount * 64];
            Arrays.fill(padded, (byte)0);
            // offset plus length must lie within data, or arraycopy throws
            // IndexOutOfBoundsException before anything is sent.
            System.arraycopy(data, offset, padded, 0, length);

            while (chunk < chunkCount) {
                int from = chunk * 64;
                chunk++;
                // chunk is incremented first, so the range ends at the next boundary: the first
                // packet is padded[0..64), the second [64..128).
                byte[] packet = Arrays.copyOfRange(padded, from, chunk * 64);
                UsbDeviceHandler current = handle;
                Log.d("usb send", Hex.toHexString(packet));
                UsbEndpoint endpoint = current.outEndpoint;
                if (endpoint == null) {
                    continue;
                }
                // Each packet has a 1000 ms timeout.
                current.connection.bulkTransfer(endpoint, packet, 64, 1000);
            }

            return length;
        }

        return 0;
    }

    @Override
    public final int available() {
        ConcurrentLinkedQueue<Byte> queue = this.readerThread == null ? null : this.readerThread.queue;
        return queue != null ? queue.size() : 0;
    }

    @Override
    public final boolean isConnected() {
        if (deviceHandle != null) {
            boolean connected = this.con;
            if (connected) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final void init(DeviceConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean connect(String name) {
        // An existing connection is reused without searching for devices again.
        if (this.isConnected()) {
            return true;
        }

        UsbDeviceHandler found = null;
        // Cleared before the search so that a failed search, including one whose exception is only
        // printed, leaves no stale handle.
        deviceHandle = null;
        DeviceConnectActivity currentActivity = this.activity;

        try {
            UsbDeviceHandler[] handles = UsbDeviceHandler.findDevices(currentActivity);
            if (handles.length != 0) {
                found = handles[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        deviceHandle = found;
        if (found != null) {
            CountDownLatch latch = new CountDownLatch(1);
            UsbDeviceHandler handle = deviceHandle;
            Context context = this.activity;
            ServiceWorkerSettingsAdapter request = new ServiceWorkerSettingsAdapter();
            request.boundaryInterface = this;
            request.settings = latch;
            handle.openRequest = request;
            handle.handler = new Handler(context.getMainLooper());
            UsbManager usbManager = handle.usbManager;
            UsbDevice device = handle.device;
            // Without permission, handle.scheduler is registered for the permission broadcast and
            // the system dialog is requested; with it, the device is opened at once. Either path
            // has to end with the latch counted down, because the wait below has no time limit.
            if (!usbManager.hasPermission(device)) {
                PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.android.example.USB_PERMISSION"), 0);
                IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");
                context.registerReceiver(handle.scheduler, filter);
                usbManager.requestPermission(device, permissionIntent);
            } else {
                handle.connect();
            }

            // Blocks until the device handler reports the result of opening.
            try {
                // An interrupt only prints its trace, after which connect returns whatever con
                // holds.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return this.con;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) {
        UsbDeviceHandler handle = deviceHandle;
        int count = 0;
        if (handle != null) {
            // Copies at most length bytes and never waits: an empty queue ends the loop, so the
            // result can be less than length, or 0. Each byte is polled under the queue's lock.
            while (count < length && !this.readerThread.queue.isEmpty()) {
                synchronized (this.readerThread.queue) {
                    buffer[count + offset] = this.readerThread.queue.poll();
                    count++;
                }
            }
        }

        return count;
    }
}
