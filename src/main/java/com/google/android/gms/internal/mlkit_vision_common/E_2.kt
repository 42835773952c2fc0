package com.google.android.gms.internal.mlkit_vision_common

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
object E_2 {
    @JvmStatic fun a(): Map<RdApp, String> = getDevicePackages().mapKeys { RdApp.values()[it.key.ordinal] }
    @JvmStatic fun b(app: RdApp?): Intent = ScanningDevice.values()[app!!.ordinal].getCaptureIntent()
    @JvmStatic fun c(pm: PackageManager, packageName: String) = pm.isAppInstalled(packageName)
    @JvmStatic fun d(data: Intent) = parsePidData(data)
    @JvmStatic fun e(data: Intent) = parseDeviceInfo(data)
}
