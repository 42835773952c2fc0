package app.pairing;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;

import com.fingpay.microatmsdk.VendorVerifyActivity;

import app.device.DeviceBroadcastReceiver;

/**
 * Pairs the card reader again while a VendorVerifyActivity step waits: it listens for found
 * Bluetooth devices (DeviceBroadcastReceiver kind 3), which connects the reader and resumes the
 * step given by mode.
 */
public final class MessageDialog {
    public final Object adapter;
    public Object receiver;
    public final Context context;
    public final VendorVerifyActivity activity;
    public final int mode;

    public MessageDialog(VendorVerifyActivity activity, int mode) {
        this.activity = activity;
        this.context = activity;
        this.mode = mode;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        receiver = new DeviceBroadcastReceiver(3, this);
        activity.registerReceiver((DeviceBroadcastReceiver) receiver, new IntentFilter(android.bluetooth.BluetoothDevice.ACTION_FOUND));
        if (adapter != null) {
            ((BluetoothAdapter) adapter).startDiscovery();
        }
    }
}
