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
    public static int R0;
    public MicroAtmLoginScreen a;
    public SessionHolder b;
    public Gson c;
    public MessageDialog d;
    public String Z, v, w, q;
    public final String[] O0 = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"};
    public final String[] P0 = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a = this;
        b = new SessionHolder(this);
        c = new Gson();
        Intent in = getIntent();
        Z = in.getStringExtra("IMEI");
        v = in.getStringExtra("SUPER_MERCHANTID");
        w = in.getStringExtra("MERCHANT_USERID");
        String[] perms = Build.VERSION.SDK_INT >= 31 ? P0 : O0;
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
        login();
    }

    void login() {
        Intent in = getIntent();
        MerchantRegistrationData data = new MerchantRegistrationData();
        data.setMerchantId(w);
        data.setSuperMerchantId(v);
        data.setMobileNumber(in.getStringExtra("MOBILE_NUMBER"));
        data.setImei(Z);
        data.setLatitude(in.getDoubleExtra("LATITUDE", 0));
        data.setLongitude(in.getDoubleExtra("LONGITUDE", 0));
        q = c.toJson(data);
        data.setMerchantPin(in.getStringExtra("MERCHANT_PASSWORD"));
        new ScreenTask(2, this).execute(new MerchantRegistrationData[]{data});
    }

    /** Login done: connect the reader. */
    public void d() {
        Intent i = new Intent(this, DeviceConnectActivity.class);
        i.putExtras(getIntent());
        startActivityForResult(i, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        finish();
    }
}
