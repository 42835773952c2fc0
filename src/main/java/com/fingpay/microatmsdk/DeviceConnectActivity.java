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
    public BluetoothAdapter bluetoothAdapter;
    public DeviceBroadcastReceiver foundReceiver;
    /** times the connected reader was sent for checking */
    public int checkCount;
    public String imei, superMerchantId, merchantUserId;
    public Gson gson;
    public SessionHolder session;
    public TextView statusText;
    public MessageDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_connect);
        gson = new Gson();
        session = new SessionHolder(this);
        statusText = findViewById(R.id.connect_status);
        imei = getIntent().getStringExtra("IMEI");
        superMerchantId = getIntent().getStringExtra("SUPER_MERCHANTID");
        merchantUserId = getIntent().getStringExtra("MERCHANT_USERID");
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        foundReceiver = new DeviceBroadcastReceiver(0, this);
        registerReceiver(foundReceiver, new IntentFilter("android.bluetooth.device.action.FOUND"));
        bluetoothAdapter.startDiscovery();
    }

    /** The connection failed: stops listening with this receiver and searches again. */
    public void restartDiscovery() {
        unregisterReceiver(foundReceiver);
        bluetoothAdapter.startDiscovery();
    }

    /** Shows the connected reader. */
    public void showReader(TextResult info) {
        statusText.setText("Device Connected\n" + info.label + (info.value == null ? "" : " " + info.value));
    }

    /** Has the server check the connected reader. */
    public void checkReader() {
        checkCount++;
        GetFwVersionsReqModel model = new GetFwVersionsReqModel();
        model.setMposSerialNumber(FingPayUtils.deviceSerialNumber);
        model.setFirmwareVersion(FingPayUtils.deviceFirmwareVersion);
        model.setMerchantId(merchantUserId);
        new ScreenTask(1, this).execute(new GetFwVersionsReqModel[]{model});
    }

    /** The reader is authorised: gets it ready for the transaction. */
    public void startVendorVerify() {
        runOnUiThread(() -> {
            Intent i = new Intent(this, VendorVerifyActivity.class);
            i.putExtras(getIntent());
            startActivityForResult(i, 3);
        });
    }

    /** The reader is not authorised for this merchant. */
    public void readerNotAuthorised() {
        FingPayUtils.errorMessage = "This card reader is not authorised for the merchant";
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
            unregisterReceiver(foundReceiver);
        } catch (IllegalArgumentException e) {
            // already unregistered after a failed connection
        }
        super.onDestroy();
    }
}
