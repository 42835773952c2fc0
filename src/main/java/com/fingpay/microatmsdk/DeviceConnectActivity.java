package com.fingpay.microatmsdk;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fingpay.microatmsdk.data.FingPayUtils;
import com.fingpay.microatmsdk.data.GetFwVersionsReqModel;
import com.google.gson.Gson;
import com.mf.mpos.pub.result.TextResult;

import app.device.DeviceBroadcastReceiver;
import app.device.ScreenTask;
import app.imaging.SessionHolder;
import garteto.MessageDialog;

/**
 * Finds and connects the card reader (DeviceBroadcastReceiver kind 0, ScreenTask 0), has the
 * server check it (ScreenTask 1), then runs VendorVerifyActivity and hands its result back.
 */
public class DeviceConnectActivity extends AppCompatActivity {
    public static int V0;
    public DeviceConnectActivity a;
    public BluetoothAdapter c;
    public DeviceBroadcastReceiver d;
    /** times the connected reader was sent for checking */
    public int v;
    public String I0, w, x;
    public Gson O0;
    public SessionHolder Q0;
    public TextView R0;
    public MessageDialog P0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_connect);
        a = this;
        O0 = new Gson();
        Q0 = new SessionHolder(this);
        R0 = findViewById(R.id.connect_status);
        I0 = getIntent().getStringExtra("IMEI");
        w = getIntent().getStringExtra("SUPER_MERCHANTID");
        x = getIntent().getStringExtra("MERCHANT_USERID");
        c = BluetoothAdapter.getDefaultAdapter();
        d = new DeviceBroadcastReceiver(0, this);
        registerReceiver(d, new IntentFilter("android.bluetooth.device.action.FOUND"));
        c.startDiscovery();
    }

    /** The connection failed: stops listening with this receiver and searches again. */
    public void a() {
        unregisterReceiver(d);
        c.startDiscovery();
    }

    /** Shows the connected reader. */
    public void b(TextResult info) {
        R0.setText("Device Connected\n" + info.label + (info.value == null ? "" : " " + info.value));
    }

    /** Has the server check the connected reader. */
    public void c() {
        v++;
        GetFwVersionsReqModel model = new GetFwVersionsReqModel();
        model.setMposSerialNumber(FingPayUtils.m);
        model.setFirmwareVersion(FingPayUtils.l);
        model.setMerchantId(x);
        new ScreenTask(1, this).execute(new GetFwVersionsReqModel[]{model});
    }

    /** The reader is authorised: gets it ready for the transaction. */
    public void d() {
        runOnUiThread(() -> {
            Intent i = new Intent(this, VendorVerifyActivity.class);
            i.putExtras(getIntent());
            startActivityForResult(i, 3);
        });
    }

    /** The reader is not authorised for this merchant. */
    public void e() {
        FingPayUtils.a = "This card reader is not authorised for the merchant";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(d);
        } catch (IllegalArgumentException e) {
            // already unregistered after a failed connection
        }
        super.onDestroy();
    }
}
