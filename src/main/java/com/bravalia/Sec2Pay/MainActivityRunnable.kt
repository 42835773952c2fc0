package com.bravalia.Sec2Pay

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.provider.ContactsContract
import android.view.View
import android.webkit.CookieManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import com.vmadalin.easypermissions.EasyPermissions
import org.json.JSONObject

/** Hands a result to the page: calls the page's JavaScript function [function] with [args]. */
fun MainActivity.callPage(function: String, vararg args: Any?) {
    val call = args.joinToString(",", "$function(", ")") { if (it is String) JSONObject.quote(it) else it.toString() }
    runOnUiThread { webView?.evaluateJavascript(call, null) }
}

/** The bridge's UI-thread jobs; [n] says which. */
class MainActivityRunnable(private val act: MainActivity, private val n: Int) : Runnable {
    override fun run() {
        val web = act.webView
        when (n) {
            0 -> act.showToast("Bluetooth permission is required for printing")
            1 -> act.startActivityForResult(
                Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 3000
            )
            2 -> web?.loadUrl("https://${act.baseUrl}/androidn", act.buildRequestParams())
            3 -> if (act.binding.errorLayout.visibility == View.VISIBLE) {
                act.showErrorState(0, false)
                web?.reload()
            }
            4 -> act.callPage("getBioDeviceResult", act.deviceData?.let { JSONObject(Gson().toJson(it)) })
            5 -> {
                CookieManager.getInstance().removeAllCookies(CookieRemovalCallback())
                web?.loadUrl("https://${act.baseUrl}/androidn", act.buildRequestParams())
            }
            6 -> web?.evaluateJavascript("${act.backPressFunction}()", null)
            7 -> if (web?.canGoBack() == true) web.goBack() else act.finish()
            8 -> web?.reload()
            9 -> web?.clearHistory()
            10, 12 -> LoaderRunnable(act, false, 0).run()
            11, 14 -> {
                val message = "${act.scanningDevice} RD Service is not installed"
                act.showToast(message)
                act.callPage("scanResult", JSONObject().put("status", "failed").put("message", message))
            }
            13 -> choosePrinter()
            15 -> {
                act.showErrorState(0, false)
                web?.reload()
            }
            16 -> MediaPlayer.create(act, act.resourceIds[0])?.start()
            17 -> {
                web?.clearCache(true)
                web?.reload()
            }
            18, 23, 29 -> MainActivity.showAlert(
                act, message = "Permission required. Please allow it in the app settings.",
                positiveBtnTxt = "Settings", negativeBtnTxt = "Cancel", positiveFunction = AlertAction(act, 1)
            )
            19, 24 -> EasyPermissions.requestPermissions(
                act, "Phone state permission is required", 0, Manifest.permission.READ_PHONE_STATE
            )
            21 -> act.callPage("getSessionTokenResult", getPreferenceOrNull("session"))
            22 -> MainActivity.showAlert(
                act, message = "Please turn on location services.", positiveBtnTxt = "Settings",
                negativeBtnTxt = "Cancel", positiveFunction = AlertAction(act, 2)
            )
            26 -> act.showErrorState(-2, true)
        }
    }

    private fun getPreferenceOrNull(key: String) = preferences.getPreference(act, key)

    /** Lists the paired Bluetooth devices; the one picked becomes the default printer. */
    private fun choosePrinter() {
        val adapter = (act.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        val devices = try { adapter?.bondedDevices?.toList() } catch (e: SecurityException) { null }
        if (devices.isNullOrEmpty()) {
            act.showToast("No paired printer found")
            return
        }
        val names = devices.map { (try { it.name } catch (e: SecurityException) { null }) ?: it.address }
        AlertDialog.Builder(act).setTitle("Select printer").setItems(names.toTypedArray()) { _, i ->
            printerPrefs(act).edit().putString("address", devices[i].address).putString("name", names[i]).apply()
            act.callPage("defaultPrinterChanged", names[i])
        }.show()
    }

    companion object {
        fun printerPrefs(context: Context) = context.getSharedPreferences("default_printer", Context.MODE_PRIVATE)
    }
}
