/*
 * Runs the splash flow: each resume checks connectivity, location permission and the location
 * setting, then asks the fused provider for location updates. The first fix stops the updates and
 * calls callSplashAPI, which posts device and app details plus two signature hashes to the backend
 * on an IO coroutine. A successful reply stores the base URL, may show an update prompt, and then
 * launchNextScreen picks MainActivity or onboarding. The progress bar, the location client and the
 * dialogs are shared across these steps, and onCreate must set up the binding and both location
 * services before onResume uses them.
 */
package com.bravalia.Sec2Pay.startup

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import base.KeyExchangeCallback
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.bravalia.Sec2Pay.MainActivity
import com.bravalia.Sec2Pay.models.SplashResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import network.callApiService
import org.json.JSONObject
import retrofit2.Response
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class SplashActivity : BaseActivity() {

    companion object {
        /**
         * Every branch finishes the splash so Back can't return to it. A "queryParameter" extra or
         * app-link data goes straight to MainActivity. With no extra, the query is built as
         * "?appLink=" plus the link URI's string form. Otherwise the stored session decides
         * between MainActivity and onboarding.
         */
        fun launchNextScreen(act: SplashActivity) {
            val appLinkData = act.intent.data

            if (act.intent?.hasExtra("queryParameter") == true || appLinkData != null) {
                var query: String? = act.intent?.extras?.getString("queryParameter")
                if (query == null) query = "?appLink=$appLinkData"
                val intent = Intent(act, MainActivity::class.java)
                intent.putExtra("queryParameter", query)
                act.startActivity(intent)
                act.finish()
            } else {
                AndroidKeystoreEncryptedPrefs(act).apply {
                    // "NA" is the default returned when no "session" value is stored, so matching
                    // it means no saved session and the user goes to onboarding.
                    if (getEncryptedSharedPreferences("session", "NA") == "NA") {
                        act.startActivity(Intent(act, StartupOnboardingActivity::class.java))
                        act.finish()
                    } else {
                        val intent = Intent(act, MainActivity::class.java)
                        act.startActivity(intent)
                        act.finish()
                    }
                }
            }
        }
    }

    private var fusedLocationClient: FusedLocationProviderClient? = null
    private var locationManager: LocationManager? = null
    /**
     * High accuracy, a 3000 ms interval, batching delayed by at most 5000 ms, and no updates
     * faster than 1000 ms apart.
     */
    private val locationRequest: LocationRequest =
        LocationRequest.Builder(com.google.android.gms.location.Priority.PRIORITY_HIGH_ACCURACY, 3000)
            .apply {
                setMaxUpdateDelayMillis(5000)
                setMinUpdateIntervalMillis(1000)
            }.build()

    /**
     * Written by the location callback. callSplashAPI takes its coordinates as arguments, not from
     * these fields.
     */
    private var latitude: Double? = null
    private var longitude: Double? = null
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationAvailability: LocationResult) {
            locationAvailability?.let {
                // Only the first location of the first result is used: updates stop here, so one
                // splash call is made (onResume asks for updates again).
                fusedLocationClient?.removeLocationUpdates(this)
                for (location in it.locations) {
                    latitude = location.latitude
                    longitude = location.longitude
                    binding.progressBar.setProgress(33, true)
                    // launchWhenStarted holds the call until the activity is at least STARTED.
                    // callSplashAPI then moves the network work onto Dispatchers.IO itself.
                    lifecycleScope.launchWhenStarted {
                        callSplashAPI(
                            latitude = location.latitude,
                            longitude = location.longitude
                        )
                    }
                    break
                }
            }
        }
    }

    /**
     * Set in onCreate. The callback, the progress updates and the dialog flow all read it, so none
     * of them may run before onCreate.
     */
    lateinit var binding: KeyExchangeCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = KeyExchangeCallback.inflate(layoutInflater)
        setContentView(binding.root)
        // Progress goes 20 here, 30 after the checks, 33 on a location fix and 90 once the server
        // answers.
        binding.progressBar.setProgress(20, true)
        // Shown label. callSplashAPI sends "5.0.4" separately as appversion, so the two must be
        // kept in step by hand.
        binding.versionText.text = "v5.0.4"

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // Later methods use !! on both of these, which depends on onCreate having run first.
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        if (SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // ✅ Check permission for notifications
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Custom rationale check
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                }
            }
        }
    }

    override fun onDestroy() {
        // Stops the callback from firing after the activity is gone.
        fusedLocationClient!!.removeLocationUpdates(locationCallback)
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // index walks permissions in step with grantResults, because forEach gives only the result
        // value.
        var index = 0
        grantResults.forEach {
            if (it == PackageManager.PERMISSION_DENIED) {
                // Example: fine location denied with "don't ask again" gives no rationale, so the
                // app settings page opens and the other results are skipped.
                val permission = permissions[index]
                // A permission denied for good (no rationale left) opens the app details settings
                // and stops handling the other results.
                if (!shouldShowRequestPermissionRationale(
                        permission
                    )
                ) {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    // The same package name string is used for the store link and for the
                    // signature hash input.
                    val uri: Uri = Uri.fromParts("package", "com.bravalia.reliab.pay", null)
                    intent.setData(uri)
                    startActivity(intent)
                    return
                }
            } else {
                // Each granted entry re-runs the whole check, which goes on to request location
                // updates.
                checkConnectivityAndLocation()
            }
            index++
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs each time the activity comes to the front, so returning from the settings screens
        // or the permission dialog picks the flow up again.
        checkConnectivityAndLocation()
    }

    /**
     * Posts to the UI thread so it can be called from the IO coroutine. The negative button runs
     * action1 (default "Cancel") and the positive button runs action2 (default "Retry"), each
     * after dismissing the dialog. The default message is the internet warning.
     */
    fun showAlertDialog(
        title: String? = null,
        message: String? = "Kindly Check Internet Connection.",
        action1Name: String? = null,
        action2Name: String? = null,
        action1: () -> Unit?,
        action2: () -> Unit?
    ) = runOnUiThread(Runnable {
        android.app.AlertDialog.Builder(this).apply {
            title?.let { setTitle(it) }
            message?.let { setMessage(it) }
            setNegativeButton(action1Name ?: "Cancel") { dialogInterface, _ ->
                dialogInterface.dismiss()
                action1.invoke()
            }
            setPositiveButton(action2Name ?: "Retry") { dialogInterface, _ ->
                dialogInterface.dismiss()
                action2.invoke()
            }
        }.create().show()
    })

    /**
     * Checks in order: network, then location permission, then the location setting, and only then
     * requests updates. Each failed step either shows a dialog, opens a settings screen or
     * requests permission, and returns.
     */
    private fun checkConnectivityAndLocation() {

        val isConnected: Boolean = try {
            val connManager =
                getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // activeNetworkInfo is null with no network, so the !! throws and the catch turns that
            // into false.
            connManager.activeNetworkInfo!!.isConnected
        } catch (_: Exception) {
            false
        }

        if (isConnected.not()) {

            // Retry runs this check again. Cancel closes the splash.
            showAlertDialog(
                title = "Alert",
                action1Name = "Cancel",
                action2 = {
                    checkConnectivityAndLocation()
                },
                action1 = { // Negative Driver Cancel is clicked
                    finish()
                },
                action2Name = "Retry"
            )
            return
        }

        // Both fine and coarse permission must be granted for the location-setting check to run.
        if ((ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
                    == PackageManager.PERMISSION_GRANTED)
        ) {
            // API 28+ asks whether location is on at all. Older versions check only the GPS
            // provider.
            val isLocationEnabled = if (SDK_INT >= Build.VERSION_CODES.P)
                locationManager!!.isLocationEnabled
            else locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
            if (isLocationEnabled.not()) {
                Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).also {
                    startActivity(
                        it.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK
                        )
                    )
                }
                // onResume runs the check again when the user comes back from the settings screen.
                return
            }
        } else {
            // The request is asynchronous: its answer arrives in onRequestPermissionsResult under
            // code 501, while this method carries on to the check below.
            requestPermissions(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ),
                501
            )
        }

        binding.progressBar.setProgress(30, true)

        // Returns only when both permissions are missing. Example: with only coarse granted, the
        // block above requests permissions and this check still lets updates be requested.
        if ((ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
                    != PackageManager.PERMISSION_GRANTED)
        ) {
            return
        }

        // Looper.myLooper() is the main looper here, because lifecycle and permission callbacks
        // run on the main thread, so onLocationResult can touch the views.
        fusedLocationClient!!.requestLocationUpdates(
            locationRequest,
            locationCallback,
            Looper.myLooper()
        )
    }

    /**
     * The market: scheme opens the store app. When no app handles it, ActivityNotFoundException
     * falls back to the store's web page.
     */
    fun downloadUpdatedApp() {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=${"com.bravalia.reliab.pay"}"),
                )
            )
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=${"com.bravalia.reliab.pay"}"),
                )
            )
        }
    }

    /**
     * Hashes the first signing certificate with SHA-256 and writes it as uppercase hex: 32 bytes
     * give 64 characters, and a byte of 10 gives "0A". Any exception returns an empty string.
     */
    fun getAppSignatureHash(act: SplashActivity): String {
        return try {
            val packageManager: PackageManager = act.packageManager
            val packageInfo: PackageInfo =
                packageManager.getPackageInfo(act.packageName, PackageManager.GET_SIGNATURES)

            val signatureArr = packageInfo.signatures
            val digest = MessageDigest.getInstance("SHA-256")
            digest.update(signatureArr[0].toByteArray())
            val data = digest.digest()
            val details = StringBuilder()
            for (b in data) {
                details.append(String.format("%02X", b))
            }
            details.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Builds the form map and sends it on Dispatchers.IO. UI work goes through runOnUiThread or
     * showAlertDialog.
     */
    fun callSplashAPI(latitude: Double, longitude: Double) {
        lifecycleScope.launch(Dispatchers.IO) {
            var data = mutableMapOf<String, String>()

            data["lat"] = latitude.toString()
            data["lon"] = longitude.toString()

            data["signature1"] = getAppSignatureHash(this@SplashActivity)

            // The second signature is the SHA-512 of signature1 + "#" + the package name, written
            // as 128 lowercase hex characters.
            val toHash =
                getAppSignatureHash(this@SplashActivity) + "#" + "com.bravalia.reliab.pay"
            var sha512Str: String?
            sha512Str = try {
                val digest: MessageDigest = MessageDigest.getInstance("SHA-512")
                val string = toHash
                var hexString: String?
                hexString = try {
                    val hash = digest.digest(string.toByteArray(Charsets.UTF_8))
                    val hexString = StringBuilder()
                    for (h in hash) {
                        // Masking with 0xff makes negative bytes unsigned: a byte of -1 becomes
                        // 255, giving "ff". Single digits get a leading zero, so 5 becomes "05".
                        val hex = Integer.toHexString(0xff and h.toInt())
                        if (hex.length == 1) hexString.append('0')
                        hexString.append(hex)
                    }
                    hexString.toString()
                } catch (e: NoSuchAlgorithmException) {
                    e.printStackTrace()
                    null
                }
                hexString
            } catch (ex: NoSuchAlgorithmException) {
                ex.printStackTrace()
                null
            }

            data["signature2"] = sha512Str!!

            data["packagename"] = "com.bravalia.reliab.pay"

            data["appversion"] = "5.0.4"

            data["devicename"] = Build.DEVICE

            data["devicebrand"] = Build.BRAND

            data["platform"] = "ANDROID"

            data["srno"] = Build.SERIAL

            data["apkNo"] = "1"

            data["buildversion"] = SDK_INT.toString()

            try {
                val service = (callApiService("app.backend.example"))
                val response: Response<SplashResponse> = service.getSplashData(data)

                runOnUiThread {
                    binding.progressBar.setProgress(90, true)
                }

                // Retrofit gives a null body for non-2xx replies, which routes those to the
                // error-body branch below.
                val netResponse = response.body()
                // A 2xx reply with a status other than "success" only shows the server's message
                // as a toast.
                if (netResponse != null) if (netResponse.status == "success") {
                    val appBaseURL = netResponse.data.companydata.baseurl

                    // The base URL is stored encrypted under "base_url" before any next screen
                    // opens.
                    AndroidKeystoreEncryptedPrefs(this@SplashActivity).apply {
                        putEncryptedSharedPreferences("base_url", appBaseURL)
                    }

                    // checkUpdate
                    if (netResponse.data.appinfo.updateavailable) {
                        // The status is compared exactly as spelled. Any other value counts as an
                        // optional update, where Skip moves on and Cancel is not offered.
                        if (netResponse.data.appinfo.updatestatus == "mandetory") {
                            showAlertDialog(
                                title = "Update Required",
                                message = "You need to download updated version to access app.",
                                action1Name = "Cancel",
                                action2Name = "Download",
                                action1 = {
                                    finish()
                                },
                                action2 = this@SplashActivity::downloadUpdatedApp,
                            )
                        } else {
                            showAlertDialog(
                                title = "Update Available",
                                message = "You can download updated app for better experience.",
                                action1Name = "Skip",
                                action2Name = "Download",
                                action1 = {
                                    launchNextScreen(this@SplashActivity)
                                },
                                action2 = this@SplashActivity::downloadUpdatedApp,
                            )
                        }
                    } else {
                        // With no update pending, the flow moves straight on.
                        launchNextScreen(this@SplashActivity)
                    }
                } else {
                    runOnUiThread {
                        // Stuff that updates the UI
                        Toast.makeText(this@SplashActivity, netResponse.message, Toast.LENGTH_SHORT).show()
                    }
                } else runOnUiThread {
                    // Show the server's error message, or the HTTP code if the error body can't be read
                    try {
                        // A null or non-JSON error body makes JSONObject throw, which lands in the
                        // catch. Example: a 500 reply with an HTML body shows "Something went
                        // wrong (500)".
                        val myJsonResponseObject = JSONObject(response.errorBody()?.string())
                        // A JSON error body without a "message" key shows generic text.
                        val message = if (myJsonResponseObject.has("message"))
                            myJsonResponseObject.getString("message")
                        else "Something went wrong"
                        showAlertDialog(
                            title = "Alert",
                            message = message,
                            action1Name = "Cancel",
                            action2Name = "Retry",
                            action1 = {
                                finish()
                            },
                            action2 = {
                                checkConnectivityAndLocation()
                            }
                        )
                    } catch (_: Exception) {
                        showAlertDialog(
                            title = "Alert",
                            message = "Something went wrong (" + response.code() + ")",
                            action1Name = "Cancel",
                            action2Name = "Retry",
                            action1 = {
                                finish()
                            },
                            action2 = {
                                checkConnectivityAndLocation()
                            }
                        )
                    }
                }
            } catch (ex: Exception) {
                // A network failure or parsing error shows the default internet message. Retry
                // re-runs the whole check, starting from connectivity.
                ex.message
                ex.printStackTrace()

                showAlertDialog(
                    title = "Alert",
                    action1Name = "Cancel",
                    action2Name = "Retry",
                    action1 = { // Negative Driver Cancel is clicked
                        finish()
                    },
                    action2 = {
                        checkConnectivityAndLocation()
                    }
                )
            }
        }
    }
}
