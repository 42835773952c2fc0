package app.compat

import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import androidx.annotation.RequiresApi

object IntentCompatHelper {
    /** The typed read of a USB broadcast's device extra (API 33 and later). */
    @JvmStatic
    @RequiresApi(33)
    fun getUsbDevice(intent: Intent): UsbDevice? = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE, UsbDevice::class.java)
}
