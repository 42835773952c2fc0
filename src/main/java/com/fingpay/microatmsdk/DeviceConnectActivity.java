package com.fingpay.microatmsdk;

import androidx.appcompat.app.AppCompatActivity;

/** Connects the card reader, then runs VendorVerifyActivity and hands its result back. */
public class DeviceConnectActivity extends AppCompatActivity {
}
