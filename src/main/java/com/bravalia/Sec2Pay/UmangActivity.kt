package com.bravalia.Sec2Pay

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bravalia.Sec2Pay.models.UmangResponse
import com.bravalia.Sec2Pay.services.BackgroundService
import kotlinx.coroutines.launch
import network.ApiClient
import retrofit2.Response
import java.io.IOException

class UmangActivity : AppCompatActivity() {
    private var wasResumed = false
    private var token: String? = null
    private var baseUrl: String? = null
    private var retryCount = 0
    private val mainHandler = Handler(Looper.getMainLooper())

    private val umangReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
        }
    }

    // Define the periodic task
    private val apiCallRunnable: Runnable = object : Runnable {
        override fun run() {
            // Make the API call
            lifecycleScope.launch {
                periodicApiCall()
            }
            // Repeat every 2 seconds
            mainHandler.postDelayed(apiCallRunnable, 2000) // Delay in milliseconds
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_umang)
        val link = intent.getStringExtra("url")
        token = intent.getStringExtra("token")
        baseUrl = intent.getStringExtra("baseUrl")
        val serviceIntent = Intent(this, BackgroundService::class.java)
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        mainHandler.post(apiCallRunnable)
    }
    override fun onDestroy() {
        mainHandler.removeCallbacks(apiCallRunnable)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(umangReceiver)
        super.onDestroy()
    }
    override fun onResume() {
        super.onResume()
        if (wasResumed) {
            finish()
        }
        wasResumed = true
    }

    private suspend fun periodicApiCall() {
        val requestBody = linkedMapOf("token" to (token ?: ""))
        // no answer at all (timeout, no connection) is handled as an unsuccessful response
        val response: Response<UmangResponse>? = try {
            ApiClient.getInstance(baseUrl!! + "/").callAction(requestBody)
        } catch (e: IOException) {
            null
        }
        response.let {
            val responseBody = it?.body()
            if (it != null && it.isSuccessful && responseBody != null) {
                if (responseBody.status == "success") {
                    if (responseBody.proceed) {
                        mainHandler.removeCallbacks(apiCallRunnable)
                        mainHandler.postDelayed(apiCallRunnable, 30000)
                    } else {
                        val resultIntent = Intent(this, MainActivity::class.java).apply {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                            putExtra("umangStatus", false)
                            putExtra("umangMessage", responseBody.message ?:"")
                        }
                        startActivity(resultIntent)
                    }
                } else {
                    val resultIntent = Intent(this, MainActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        putExtra("umangStatus", false)
                        putExtra("umangMessage", responseBody.message ?:"")
                    }
                    startActivity(resultIntent)
                }
            } else {
                // Handle unsuccessful response
                if (retryCount >= 3) {
                    // Start MainActivity with a failure status
                    val resultIntent = Intent(this, MainActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        putExtra("umangStatus", false)
                        putExtra("umangMessage", "Unable to fetch response: ${it?.raw()?.message ?: "no response"}")
                    }
                    startActivity(resultIntent)
                } else {
                    retryCount++
                }
            }
        }


    }
}
