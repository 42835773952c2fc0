package com.bravalia.Sec2Pay

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.util.Base64
import androidx.activity.result.ActivityResult
import com.bravalia.Sec2Pay.models.DeviceDataModel
import com.google.gson.Gson
import com.journeyapps.barcodescanner.ScanIntentResult
import org.json.JSONObject
import rdservice.getCaptureIntent
import rdservice.parseDeviceInfo
import rdservice.parsePidData
import java.io.ByteArrayOutputStream

/** What each of MainActivity's launchers hands to the page when its activity returns. */
object MainActivityResults {
    private fun extras(result: ActivityResult): JSONObject {
        val json = JSONObject().put("resultCode", result.resultCode)
        result.data?.extras?.let { b -> b.keySet().forEach { json.put(it, JSONObject.wrap(b.get(it))) } }
        return json
    }

    @JvmStatic
    fun handle(act: MainActivity, n: Int, result: Any?) {
        if (result is ScanIntentResult) {
            if (result.contents == null) act.showToast("Scan cancelled")
            return act.callPage(if (n == 7) "qrRawResult" else "qrScanResult", result.contents)
        }
        val r = result as ActivityResult
        val ok = r.resultCode == Activity.RESULT_OK
        val data: Intent? = r.data
        when (n) {
            0 -> {
                val capture = if (ok && data != null) parsePidData(data) else null
                val json = JSONObject().put("device", act.scanningDevice.name)
                if (capture == null || capture.code != "0") return act.callPage("scanResult", json.put("status", "failed")
                    .put("errCode", capture?.code).put("message", capture?.message ?: "Capture failed or cancelled"))
                act.deviceData = parseDeviceInfo(data!!)?.let { DeviceDataModel(act.scanningDevice.name, it.rdsId, it.rdsVer, it.srno, "READY") }
                if (act.isCaptureMode) act.callPage("scanResult", json.put("status", "success").put("pidData", capture.pidData))
                else act.callPage("scanResult", json.put("status", "success").put("deviceInfo", JSONObject(Gson().toJson(act.deviceData))))
            }
            1 -> {
                val info = if (data != null) parseDeviceInfo(data) else null
                act.deviceData = info?.let { DeviceDataModel(act.scanningDevice.name, it.rdsId, it.rdsVer, it.srno, it.status) }
                if (ok && info?.status == "READY") {
                    val pidOptions = if (act.isCaptureMode) act.pidOptions else null
                    act.scanLauncher.launch(act.scanningDevice.getCaptureIntent().putExtra("PID_OPTIONS", pidOptions ?: DEFAULT_PID_OPTIONS))
                } else act.callPage(
                    "scanResult", JSONObject().put("device", act.scanningDevice.name).put("status", "failed")
                        .put("message", "Device not ready (${info?.status ?: "no answer"})")
                )
            }
            2 -> act.callPage("paymentResult", extras(r))
            3 -> act.callPage("microAtmResult", extras(r).put("txn_id", act.transactionId))
            4 -> {
                act.fileUploadCallback?.onReceiveValue(if (ok) data?.data?.let { arrayOf(it) } else null)
                act.fileUploadCallback = null
            }
            5 -> {
                val bitmap = data?.extras?.get("data") as? Bitmap
                val image = if (ok && bitmap != null) ByteArrayOutputStream().let {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
                    Base64.encodeToString(it.toByteArray(), Base64.NO_WRAP)
                } else null
                act.callPage(act.imageCaptureCallback, image)
            }
            6 -> {
                val bundle = JSONObject()
                val response = data?.getStringExtra("response")
                if (response == null) bundle.put("Status", "failed").put("message", "Payment cancelled")
                else response.split("&").map { it.split("=", limit = 2) }.forEach { bundle.put(it[0], it.getOrElse(1) { "" }) }
                UpiResultRunnable(act, bundle, 0).run()
            }
            9 -> {
                val method = data?.getStringExtra("method")
                if (ok && !method.isNullOrEmpty()) act.callPage(method, data.getStringExtra("result"))
            }
        }
    }

    private const val DEFAULT_PID_OPTIONS = "<?xml version=\"1.0\"?> <PidOptions ver=\"1.0\"> <Opts fCount=\"1\" fType=\"2\" " +
        "iCount=\"0\" pCount=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"10000\" wadh=\"\" posh=\"UNKNOWN\" env=\"P\" /> </PidOptions>"
}
