package com.bravalia.Sec2Pay

/** A dialog button's action: 0 close the app screen, 1 the app's settings, 2 the location settings. */
class AlertAction(private val act: MainActivity, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> act.finish()
            1 -> act.openAppPermissions()
            2 -> act.openLocationSetting()
        }
    }
}
