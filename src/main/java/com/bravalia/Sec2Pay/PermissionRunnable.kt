/*
 * For kind 0 only, requests fine and coarse location with a rationale text; the answer comes back
 * under the activity's LOCATION_REQUEST_CODE.
 */
package com.bravalia.Sec2Pay

import android.Manifest
import com.vmadalin.easypermissions.EasyPermissions

/** Asks for the location permissions (kind 0). */
class PermissionRunnable(private val act: MainActivity, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 0) EasyPermissions.requestPermissions(
            act, "Location permission is required", act.LOCATION_REQUEST_CODE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }
}
