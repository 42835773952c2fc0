package rdservice

import android.content.Intent
import android.content.pm.PackageManager
import android.util.Xml
import app.rd.device.RdDeviceCapture
import app.rd.device.RdDeviceInfo
import com.bravalia.Sec2Pay.utils.ScanningDevice
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader

/** Package of each vendor's RD service app, in ScanningDevice order. */
fun getDevicePackages(): Map<ScanningDevice, String> = linkedMapOf(
    ScanningDevice.MANTRA to "com.mantra.rdservice",
    ScanningDevice.MORPHO to "com.scl.rdservice",
    ScanningDevice.STARKET to "com.acpl.registersdk",
    ScanningDevice.TATVIK to "com.tatvik.bio.tmf20",
    ScanningDevice.SECUGEN to "com.secugen.rdservice",
    ScanningDevice.EVOLUTE to "com.evolute.rdservice",
    ScanningDevice.ARATEK to "co.aratek.asix_gms.rdservice",
    ScanningDevice.MANTRA_110 to "com.mantra.mfs110.rdservice",
    ScanningDevice.STARTEK_L1 to "com.acpl.registersdk_l1"
)

fun ScanningDevice.getCaptureIntent(): Intent =
    Intent("in.gov.uidai.rdservice.fp.CAPTURE").setPackage(getDevicePackages()[this])

fun PackageManager.isAppInstalled(packageName: String): Boolean = try {
    getPackageInfo(packageName, 0)
    true
} catch (e: PackageManager.NameNotFoundException) {
    false
}

/** Attributes of the first [tag] element in [xml] (with name=[name] when given), or null. */
private fun xmlAttrs(xml: String?, tag: String, name: String? = null): Map<String, String>? {
    if (xml == null) return null
    val p = Xml.newPullParser()
    p.setInput(StringReader(xml.trim()))
    while (p.next() != XmlPullParser.END_DOCUMENT) {
        if (p.eventType != XmlPullParser.START_TAG || p.name != tag) continue
        val attrs = (0 until p.attributeCount).associate { p.getAttributeName(it) to p.getAttributeValue(it) }
        if (name == null || attrs["name"] == name) return attrs
    }
    return null
}

/** PID_DATA of a CAPTURE answer: its Resp errCode/errInfo and the PID XML itself. */
fun parsePidData(data: Intent): RdDeviceCapture? {
    val pid = data.getStringExtra("PID_DATA") ?: return null
    val resp = xmlAttrs(pid, "Resp") ?: return null
    return RdDeviceCapture(resp["errCode"] ?: "", pid, resp["errInfo"] ?: "")
}

/** RD_SERVICE_INFO (status) and DEVICE_INFO (rdsVer, rdsId, srno) of an INFO answer; a CAPTURE answer's DeviceInfo. */
fun parseDeviceInfo(data: Intent): RdDeviceInfo? {
    val xml = data.getStringExtra("DEVICE_INFO") ?: data.getStringExtra("PID_DATA")
    val device = xmlAttrs(xml, "DeviceInfo") ?: return null
    val srno = xmlAttrs(xml, "Param", "srno")?.get("value") ?: ""
    return RdDeviceInfo(device["rdsVer"] ?: "", device["rdsId"] ?: "", srno).apply {
        xmlAttrs(data.getStringExtra("RD_SERVICE_INFO"), "RDService")?.get("status")?.let {
            status = it
            if (it == "READY") code = "0"
        }
    }
}
