/*
 * Reacts to system broadcasts for several device flows, chosen by kind. Kind 0 updates a
 * DeviceConnectActivity when a card reader is connected, or starts a task when a Bluetooth device
 * with a given address prefix is found. Kind 3 connects a MessageDialog to such a found device,
 * stores its serial and firmware in FingPayUtils and unregisters the receiver. It then runs the
 * step chosen by the dialog's mode on a VendorVerifyActivity. Kind 4 reports USB attach and detach
 * to an RdServicePlugin event sink, kind 5 tracks found and disconnected Bluetooth devices in a
 * ConnectionConfig, and any other kind handles a USB permission reply.
 */
package app.device

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import com.fingpay.microatmsdk.DeviceConnectActivity
import com.fingpay.microatmsdk.VendorVerifyActivity
import com.fingpay.microatmsdk.data.KekVerificationRequestModel
import com.fingpay.microatmsdk.data.FingPayUtils
import androidx.core.content.ContextCompat
import com.dorvafen.comm.DeviceSession
import com.mf.mpos.pub.MposCommands
import com.mf.mpos.pub.`CommEnum$COMMRET`
import com.mf.mpos.pub.`CommEnum$KEKTYPE`
import app.rd.device.RdServicePlugin
import app.bluetooth.link.ConnectionConfig
import app.compat.IntentCompatHelper
import protocol.CommPacket
import app.pairing.MessageDialog
import java.util.Arrays
import util.AppUtils
import valvoza.ReaderToggleTask
import valvoza.UsbDeviceHandler

/** Broadcast receiver whose handling is selected by [kind]. */
class DeviceBroadcastReceiver(
    @JvmField val kind: Int,
    @JvmField val owner: Any?
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent) {
        when (kind) {
            0 -> {
                val deviceConnectActivity = owner as DeviceConnectActivity
                // Any exception in kind 0 is caught and discarded, so a failing reader query
                // leaves the status text as last set and onReceive returns normally.
                try {
                    deviceConnectActivity.statusText.text = "Detecting and Pairing Device...."
                    // Only checkCount <= 0 and checkCount > 1 are handled here. With checkCount == 1, a connected device
                    // falls through to the FOUND check.
                    if (DeviceSession.currentReader.isConnected() && deviceConnectActivity.checkCount <= 0) {
                        deviceConnectActivity.statusText.text = "Device Connected"
                        // The query's label is stored as the device serial number and its value as
                        // the firmware version.
                        val receiptInfo = MposCommands.queryPosInfo()
                        deviceConnectActivity.showReader(receiptInfo)
                        val label = receiptInfo.label
                        FingPayUtils.deviceSerialNumber = label
                        FingPayUtils.deviceFirmwareVersion = receiptInfo.value
                        // Only the first branch calls checkReader(), and only when the label passes
                        // hasValue.
                        if (AppUtils.hasText(label)) {
                            deviceConnectActivity.checkReader()
                        }
                    } else if (DeviceSession.currentReader.isConnected() && deviceConnectActivity.checkCount > 1) {
                        deviceConnectActivity.statusText.text = "Device Connected"
                        val receiptInfo = MposCommands.queryPosInfo()
                        deviceConnectActivity.showReader(receiptInfo)
                        FingPayUtils.deviceSerialNumber = receiptInfo.label
                        FingPayUtils.deviceFirmwareVersion = receiptInfo.value
                    } else if ("android.bluetooth.device.action.FOUND" == intent.action) {
                        val bluetoothDevice = intent.getParcelableExtra<BluetoothDevice>("android.bluetooth.device.extra.DEVICE")
                        AppUtils.gson.toJson(bluetoothDevice)
                        if (bluetoothDevice != null) {
                            bluetoothDevice.address
                            bluetoothDevice.name
                            // Only a device whose address starts with 04:23 starts a ScreenTask
                            // bound to this receiver; other devices are ignored.
                            if (bluetoothDevice.address.startsWith("04:23")) {
                                val screenTask = ScreenTask(0, this)
                                screenTask.execute(bluetoothDevice)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.toString()
                }
            }

            3 -> {
                // Reading the action is guarded, so a failure there returns before owner is cast.
                val equals = try {
                    "android.bluetooth.device.action.FOUND" == intent.action
                } catch (e: Exception) {
                    e.toString()
                    return
                }
                val messageDialog = owner as MessageDialog
                // Set only when the reader was found and connected.
                var connected = false
                try {
                    // Any action other than FOUND skips the connect step, leaves connected false
                    // and goes straight to the unregister block at the end.
                    if (equals) {
                        val bluetoothDevice = intent.getParcelableExtra<BluetoothDevice>("android.bluetooth.device.extra.DEVICE")
                        if (bluetoothDevice != null) {
                            // When checkSelfPermission reports anything but 0 for BLUETOOTH_CONNECT, this
                            // returns before the device is touched or discovery is cancelled.
                            if (ContextCompat.checkSelfPermission(context!!, "android.permission.BLUETOOTH_CONNECT") != 0) {
                                return
                            }
                            bluetoothDevice.address
                            bluetoothDevice.name
                            if (bluetoothDevice.address.startsWith("04:23")) {
                                val bluetoothAdapter = messageDialog.adapter as BluetoothAdapter
                                bluetoothAdapter.cancelDiscovery()
                                // MposCommands.connect takes the found address, and its enabled
                                // flag decides whether the reader counts as connected.
                                val setAddress = MposCommands.connect(bluetoothDevice.address)
                                // If enabled is false, connected stays false and no mode step
                                // runs, but the final block still unregisters the receiver.
                                if (setAddress.enabled) {
                                    val infoResult = MposCommands.queryPosInfo()
                                    FingPayUtils.deviceSerialNumber = infoResult.label
                                    FingPayUtils.deviceFirmwareVersion = infoResult.value
                                    val deviceBroadcastReceiver = messageDialog.receiver as DeviceBroadcastReceiver?
                                    if (deviceBroadcastReceiver != null) {
                                        // This unregister uses the dialog's stored context, not
                                        // the context passed to onReceive. Clearing receiver means
                                        // the final block then finds null and does nothing.
                                        val context2 = messageDialog.context as Context
                                        context2.unregisterReceiver(deviceBroadcastReceiver)
                                        messageDialog.receiver = null
                                    }
                                    connected = true
                                }
                            } else {
                                // another nearby device: the receiver keeps waiting for the reader
                                return
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.toString()
                    return
                }
                if (connected) {
                    // The activity may be null; every mode step checks for that and does nothing
                    // when it is.
                    val vendorVerifyActivity = messageDialog.activity as VendorVerifyActivity?
                    val mode = messageDialog.mode
                    try {
                        if (mode == 1) {
                            if (vendorVerifyActivity != null) {
                                vendorVerifyActivity.buildTransactionRequest()
                            }
                        }
                        if (mode == 2) {
                            if (vendorVerifyActivity != null) {
                                vendorVerifyActivity.loadEmvTags()
                            }
                        }
                        if (mode == 3) {
                            if (vendorVerifyActivity != null) {
                                if (DeviceSession.currentReader.isConnected()) {
                                    // The packet appends the type byte, then fields of 16, 16 and
                                    // 6 bytes taken at offsets 0, 16 and 32.
                                    val key = Arrays.copyOfRange(null as ByteArray?, 0, 16)
                                    val key2 = Arrays.copyOfRange(null as ByteArray?, 16, 32)
                                    val data = Arrays.copyOfRange(null as ByteArray?, 32, 38)
                                    val typeOfCre = `CommEnum$KEKTYPE`.DOUBLE
                                    val commPack = CommPacket(14881, 4)
                                    commPack.addByte(typeOfCre.toByte())
                                    commPack.addBytes(key)
                                    commPack.addBytes(key2)
                                    commPack.addBytes(data)
                                    // The packet is sent with a 5000 ms wait, and the reply byte
                                    // is read only when the result is NOERROR.
                                    val session = DeviceSession.send(commPack, 5000)
                                    if (session.getCommResult() === `CommEnum$COMMRET`.NOERROR) {
                                        session.readByte()
                                    }
                                    KekVerificationRequestModel()
                                    // This path always fails; the handler below swallows it.
                                    throw NullPointerException()
                                } else {
                                    // Without a connected reader, mode 3 builds a MessageDialog,
                                    // shows a message and finishes the activity.
                                    MessageDialog(vendorVerifyActivity, 3)
                                    AppUtils.showMessage(vendorVerifyActivity, "Device not connected")
                                    vendorVerifyActivity.finish()
                                }
                            }
                        }
                        if (mode == 4) {
                            if (vendorVerifyActivity != null) {
                                vendorVerifyActivity.loadAids()
                            }
                        }
                        if (mode == 5) {
                            if (vendorVerifyActivity != null) {
                                vendorVerifyActivity.loadPublicKeys()
                            }
                        }
                        if (mode == 6) {
                            if (vendorVerifyActivity != null) {
                                VendorVerifyTask(vendorVerifyActivity).execute(*arrayOf<Void>())
                            }
                        }
                        if (mode == 7) {
                            if (vendorVerifyActivity != null) {
                                vendorVerifyActivity.restartFlow()
                            }
                        }
                        if (mode == 8) {
                            if (vendorVerifyActivity != null) {
                                vendorVerifyActivity.startCardRead()
                            }
                        }
                        if (mode == 9) {
                            if (vendorVerifyActivity != null) {
                                vendorVerifyActivity.loadIpek()
                            }
                        }
                        if (mode == 11) {
                            if (vendorVerifyActivity != null) {
                                vendorVerifyActivity.loadEmvParams()
                            }
                        }
                        if (mode == 12) {
                            if (vendorVerifyActivity != null) {
                                vendorVerifyActivity.loadKeys()
                            }
                        }
                        if (mode == 13) {
                            if (vendorVerifyActivity != null) {
                                vendorVerifyActivity.fetchAuthKey()
                            }
                        }
                        if (mode == 15 && vendorVerifyActivity != null) {
                            vendorVerifyActivity.fetchEmvParams()
                        }
                    } catch (e: Exception) {
                        // A failing mode step returns here and skips the final unregister block.
                        e.toString()
                        return
                    }
                }
                try {
                    // Reached when the action is not FOUND, the device extra is null, connect was
                    // not enabled, or a mode step finished. Clearing receiver keeps a later pass
                    // from unregistering it twice.
                    val deviceBroadcastReceiver = messageDialog.receiver as DeviceBroadcastReceiver?
                    if (deviceBroadcastReceiver != null) {
                        context!!.unregisterReceiver(deviceBroadcastReceiver)
                        messageDialog.receiver = null
                    }
                } catch (e: Exception) {
                    e.toString()
                }
            }

            4 -> {
                // An intent with no action is dropped before owner is cast.
                if (intent.action == null) {
                    return
                }
                handleUsbIntent(owner as RdServicePlugin, intent)
            }

            5 -> {
                val equals = try {
                    "android.bluetooth.device.action.FOUND" == intent.action
                } catch (e: Exception) {
                    e.printStackTrace()
                    return
                }
                val s = ""
                val connectionConfig = owner as ConnectionConfig
                try {
                    if (equals) {
                        val bluetoothDevice = intent.getParcelableExtra<BluetoothDevice>("android.bluetooth.device.extra.DEVICE")
                        if (bluetoothDevice != null) {
                            bluetoothDevice.name
                            bluetoothDevice.address
                            // Each found device's name and address are stored before it is
                            // compared with the configured device.
                            connectionConfig.deviceNames.put(bluetoothDevice.name, bluetoothDevice.address)
                            val device = connectionConfig.device
                            val address = if (device != null) device.address else s
                            if (bluetoothDevice.address == address) {
                                bluetoothDevice.address
                            }
                        }
                        // FOUND handling ends here, whatever the address comparison gave.
                        return
                    }
                    // ACL_DISCONNECTED is checked only when the action is not FOUND, because FOUND
                    // always returns above.
                    if ("android.bluetooth.device.action.ACL_DISCONNECTED" == intent.action) {
                        val bd = intent
                            .getParcelableExtra<BluetoothDevice>("android.bluetooth.device.extra.DEVICE")
                        val device = connectionConfig.device
                        val address = if (device != null) device.address else s
                        // A missing device extra throws at bd!!, and the catch below prints the
                        // exception.
                        bd!!.address
                        if (bd.address == address) {
                            // Only a disconnect of the configured device's address sets
                            // disconnected; disconnects of other devices change nothing.
                            connectionConfig.disconnected = true
                            bd.address
                            return
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            else -> {
                if ("com.android.example.USB_PERMISSION" == intent.action) {
                    // The receiver unregisters itself on the first permission reply, so it handles
                    // one reply at most.
                    context!!.unregisterReceiver(this)
                    synchronized(this) {
                        val device = intent.getParcelableExtra<UsbDevice>("device")
                        // connect runs only when permission was granted and the device extra is
                        // present; otherwise ReaderToggleTask(…, 1) is posted to the handler's
                        // thread.
                        if (intent.getBooleanExtra("permission", false) && device != null) {
                            (owner as UsbDeviceHandler).connect()
                        } else {
                            val usbDeviceHandler = owner as UsbDeviceHandler
                            val h = usbDeviceHandler.handler
                            h.post(ReaderToggleTask(usbDeviceHandler, 1))
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Attach and detach follow the same steps. The UsbDevice is read through
         * IntentCompatHelper from API 33 and through getParcelableExtra before that. It is turned
         * into a map by deviceToMap, the action is added under the key event, and the map is sent
         * to the event sink. Nothing is sent when no sink is set or the device extra is missing,
         * and other actions are ignored.
         */
        private fun handleUsbIntent(plugin: RdServicePlugin, intent: Intent) {
            val action = intent.action ?: return
            when (action) {
                UsbManager.ACTION_USB_DEVICE_ATTACHED -> if (plugin.eventSink != null) {
                    val device: UsbDevice? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        IntentCompatHelper.getUsbDevice(intent) as UsbDevice?
                    } else {
                        @Suppress("DEPRECATION")
                        intent
                            .getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                    }
                    if (device != null) {
                        val deviceData = plugin.deviceToMap(device)
                        deviceData["event"] = UsbManager.ACTION_USB_DEVICE_ATTACHED
                        plugin.eventSink!!.success(deviceData)
                    }
                }

                UsbManager.ACTION_USB_DEVICE_DETACHED -> if (plugin.eventSink != null) {
                    val device: UsbDevice? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        IntentCompatHelper.getUsbDevice(intent) as UsbDevice?
                    } else {
                        @Suppress("DEPRECATION")
                        intent
                            .getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                    }
                    if (device != null) {
                        val deviceData = plugin.deviceToMap(device)
                        deviceData["event"] = UsbManager.ACTION_USB_DEVICE_DETACHED
                        plugin.eventSink!!.success(deviceData)
                    }
                }

                else -> {}
            }
        }
    }
}
