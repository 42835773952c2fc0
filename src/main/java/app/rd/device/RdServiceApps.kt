package app.rd.device

import android.content.Intent
import android.content.pm.PackageManager
import com.bravalia.Sec2Pay.utils.ScanningDevice
import com.taldelio.app.rd.rd_service.RdApp
import rdservice.getCaptureIntent
import rdservice.getDevicePackages
import rdservice.isAppInstalled
import rdservice.parseDeviceInfo
import rdservice.parsePidData

/** The RD plugin's helpers over rdservice; RdApp and ScanningDevice list the vendors in the same order. */
object RdServiceApps {
    @JvmStatic fun devicePackages(): Map<RdApp, String> = getDevicePackages().mapKeys { RdApp.values()[it.key.ordinal] }
    @JvmStatic fun captureIntent(app: RdApp?): Intent = ScanningDevice.values()[app!!.ordinal].getCaptureIntent()
    @JvmStatic fun isInstalled(pm: PackageManager, packageName: String) = pm.isAppInstalled(packageName)
    @JvmStatic fun pidData(data: Intent) = parsePidData(data)
    @JvmStatic fun deviceInfo(data: Intent) = parseDeviceInfo(data)
}
