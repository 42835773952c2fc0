package usb

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import com.bravalia.Sec2Pay.MainActivity
import com.bravalia.Sec2Pay.callPage
import org.json.JSONObject

/** USB attach/detach while MainActivity runs (kind 6): tells the page which device came or went. */
class UsbReceiver(private val act: MainActivity, private val kind: Int) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val device = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
        val attached = intent.action == UsbManager.ACTION_USB_DEVICE_ATTACHED
        val json = JSONObject().put("attached", attached)
            .put("type", if (device?.vendorId == CARD_READER_VENDOR) "card" else "biometric")
            .put("vendorId", device?.vendorId).put("productId", device?.productId).put("name", device?.productName)
        act.callPage("usbDeviceChanged", json)
    }

    companion object {
        /** The card reader's USB vendor id (the one the reader stack accepts); other devices are fingerprint scanners. */
        const val CARD_READER_VENDOR = 0x15B0
    }
}
