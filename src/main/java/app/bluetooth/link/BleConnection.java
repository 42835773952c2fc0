package app.bluetooth.link;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import com.fingpay.microatmsdk.DeviceConnectActivity;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class BleConnection {
    public BluetoothGatt gatt;
    public GattCallback gattCallback;
    public Integer status;
    public boolean connected;
    public byte[] lock;
    public ConcurrentLinkedQueue receivedData;
    public DeviceConnectActivity activity;
    public BluetoothDevice device;
    public String lastCommand;

    /**
     * Stores statusInt only when lastCommand is a substring of command. Example: lastCommand
     * "connect" matches "connect|disconnect". A null lastCommand stores nothing.
     */
    public static void updateStatus(BleConnection ble, String command, int statusInt) {
        synchronized(ble.lock) {
            Integer.toString(statusInt);
            if (ble.lastCommand != null) {
                int index = command.indexOf(ble.lastCommand);
                if (index != -1) {
                    ble.status = statusInt;
                }
            }
        }
    }

    /**
     * Formats bytes as uppercase hex pairs. Example: {0x0A, 0xFF} gives "[0AFF]". Null input
     * returns at once.
     */
    public static void logBytes(byte[] bytes) {
        if (bytes == null) {
            return;
        }
        final int length = bytes.length;
        final StringBuffer sb = new StringBuffer("[");
        for (int i = 0; i != length; ++i) {
            sb.append(String.format("%02X", bytes[i]));
        }
        sb.append("]");
    }

    /**
     * On the main thread this returns 0 without waiting. Elsewhere it polls every 100 ms, so
     * timeoutMs 1000 allows about 10 checks. A still-pending (null) status becomes -1 if
     * DeviceSession.cancelled is true, otherwise -3.
     */
    public final Object waitForResult(int timeoutMs) {
        if (Thread.currentThread().getId() == this.activity.getMainLooper().getThread().getId()) {
            this.status = 0;
        }
        else {
            long endTime = System.currentTimeMillis() + timeoutMs;

            // Comparing the difference rather than the raw times keeps the check correct if the
            // clock values wrap.
            while (System.currentTimeMillis() - endTime < 0L && this.status == null && !com.dorvafen.comm.DeviceSession.cancelled) {
                try {
                    Thread.sleep(100L);
                }
                catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
            if (this.status == null) {
                if (com.dorvafen.comm.DeviceSession.cancelled) {
                    synchronized (this.lock) {
                        this.status = -1;
                    }
                }
                else {
                    this.markTimedOut();
                }
            }
        }
        return this.status;
    }

    public final void markTimedOut() {
        synchronized (this.lock) {
            this.status = -3;
        }
    }

    // Records the calling operation so only its callback result is stored as the status.
    public final void beginCommand() {
        synchronized (this.lock) {
            this.status = null;
            final StackTraceElement[] stackTrace = new Exception().getStackTrace();
            this.lastCommand = new Exception().getStackTrace()[1].getMethodName();
            // When called from waitret, records that method's caller instead, so results are
            // matched to the real operation.
            if (this.lastCommand.compareTo("waitret") == 0) {
                this.lastCommand = stackTrace[2].getMethodName();
            }
        }
    }

    /**
     * beginCommand runs before disconnect() so the callback's result is not lost. The gatt is
     * closed after at most 1000 ms, whatever the result; a gatt that never connected is closed at once.
     */
    public final void disconnect2() {
        if (this.connected) {
            this.beginCommand();
            this.getGatt().disconnect();
            this.getGatt().getDevice().getAddress();
            this.waitForResult(1000);
            this.getGatt().close();
            this.gatt = null;
            this.connected = false;
        } else if (this.gatt != null) {
            // an attempt that never connected (e.g. timed out) keeps its auto-connecting client
            this.gatt.close();
            this.gatt = null;
        }
    }

    /**
     * Connects lazily with autoConnect true. Each new gatt gets a fresh GattCallback bound to this
     * connection.
     */
    public final BluetoothGatt getGatt() {
        if (this.gatt == null) {
            final GattCallback gattCallback = this.gattCallback = new GattCallback(this);
            this.gatt = this.device.connectGatt(this.activity,true,gattCallback);
        }
        return this.gatt;
    }

}
