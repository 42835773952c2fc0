/*
 * A started-only service: onBind returns null, so no client can bind.
 */
package com.bravalia.Sec2Pay.services

import android.app.Service
import android.content.Intent
import android.os.IBinder

class BackgroundService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
