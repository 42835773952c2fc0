package app.rd.device

import android.content.Intent
import com.bravalia.Sec2Pay.utils.ScanningDevice
import com.taldelio.app.rd.rd_service.RdApp
import rdservice.getCaptureIntent
import rdservice.getDevicePackages

/** The RD plugin's helpers over rdservice; RdApp and ScanningDevice list the vendors in the same order. */
object RdServiceApps {
    @JvmStatic fun devicePackages(): Map<RdApp, String> = getDevicePackages().mapKeys { RdApp.values()[it.key.ordinal] }
    @JvmStatic fun captureIntent(app: RdApp?): Intent = ScanningDevice.values()[app!!.ordinal].getCaptureIntent()
}
