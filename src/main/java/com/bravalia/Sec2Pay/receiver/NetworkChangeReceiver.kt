package com.bravalia.Sec2Pay.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

import com.bravalia.Sec2Pay.MainActivity
import com.bravalia.Sec2Pay.MainActivityRunnable

class NetworkChangeReceiver : BroadcastReceiver() {
    /**
     * Stays null until assigned; with no activity set, every broadcast is ignored.
     */
    var activity: MainActivity? = null

    override fun onReceive(context: Context, intent: Intent?) {
        // Check if the active network is connected
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        val isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected

        // Wi-Fi is checked only when the active network reports no connection.
        if (!isConnected) {
            // Fall back to checking the Wi-Fi network
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            val isWifiConnected = networkInfo != null && networkInfo.isConnected

            // No connection at all: notify the activity on the UI thread
            if (!isWifiConnected) {
                activity?.let { it.runOnUiThread(MainActivityRunnable(it, 26)) }
                // Returning here means only the offline runnable is posted, never both.
                return
            }
        }

        // Connection available: notify the activity on the UI thread
        activity?.let { it.runOnUiThread(MainActivityRunnable(it, 3)) }
    }
}
