/*
 * Gets the location and Bluetooth permissions needed to find the card reader, then signs the
 * merchant in with a ScreenTask of kind 2 built from the intent extras. connectReader starts
 * DeviceConnectActivity with the same extras. Its result is handed straight back to this screen's
 * caller, and this screen then closes.
 */
package com.fingpay.microatmsdk;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import androidx.appcompat.app.AlertDialog;

import com.fingpay.microatmsdk.data.MerchantRegistrationData;
import com.google.gson.Gson;

import app.device.CancelClickListener;
import app.device.DialogClickListener;
import app.device.ScreenTask;
import app.imaging.SessionHolder;
import garteto.MessageDialog;

/** Signs the merchant in (ScreenTask), then runs DeviceConnectActivity and hands its result to the caller. */
public class MicroAtmLoginScreen extends AppCompatActivity {
    public SessionHolder session;
    public Gson gson;
    public MessageDialog alertDialog;
    public String imei, superMerchantId, merchantUserId, registrationJson;
    /**
     * Used below API 31.
     */
    public final String[] legacyPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"};
    /**
     * Used from API 31, where scanning and connecting each need their own runtime permission.
     */
    public final String[] bluetoothPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionHolder(this);
        gson = new Gson();
        Intent in = getIntent();
        imei = in.getStringExtra("IMEI");
        superMerchantId = in.getStringExtra("SUPER_MERCHANTID");
        merchantUserId = in.getStringExtra("MERCHANT_USERID");
        String[] perms = Build.VERSION.SDK_INT >= 31 ? bluetoothPermissions : legacyPermissions;
        // The loop stops at the first missing permission. It then either explains why, when the
        // system says a rationale is due, or asks for the whole set at once, and returns so that
        // login waits. When all permissions are granted, login runs straight away.
        for (String p : perms) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, p)) {
                    new AlertDialog.Builder(this).setMessage("Location and Bluetooth are needed to find the card reader.")
                            .setPositiveButton("OK", new DialogClickListener(0, this))
                            .setNegativeButton("Cancel", new CancelClickListener()).show();
                } else {
                    ActivityCompat.requestPermissions(this, perms, 100);
                }
                return;
            }
        }
        login();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // login runs for any request code, whether the permissions were granted or denied.
        login();
    }

    void login() {
        Intent in = getIntent();
        MerchantRegistrationData data = new MerchantRegistrationData();
        data.setMerchantId(merchantUserId);
        data.setSuperMerchantId(superMerchantId);
        data.setMobileNumber(in.getStringExtra("MOBILE_NUMBER"));
        data.setImei(imei);
        // Missing coordinates default to 0.
        data.setLatitude(in.getDoubleExtra("LATITUDE", 0));
        data.setLongitude(in.getDoubleExtra("LONGITUDE", 0));
        // The JSON is made before the PIN is added, so registrationJson never holds it; the task
        // itself gets the full data.
        registrationJson = gson.toJson(data);
        data.setMerchantPin(in.getStringExtra("MERCHANT_PASSWORD"));
        new ScreenTask(2, this).execute(new MerchantRegistrationData[]{data});
    }

    /** Login done: connect the reader. */
    public void connectReader() {
        Intent i = new Intent(this, DeviceConnectActivity.class);
        i.putExtras(getIntent());
        // Request code 1, although onActivityResult below does not check it.
        startActivityForResult(i, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code and data are passed up unchanged, then this screen closes.
        setResult(resultCode, data);
        finish();
    }
}
