/*
 * Hosts a single WebView that loads the portal page from a host name kept in encrypted
 * preferences, sending session, native auth token, device identity and app signature as headers on
 * that first request. The page drives the native side through the methods marked
 * @JavascriptInterface, exposed under the JavaScript name "Android". Most of them post a runnable
 * to the UI thread with an integer code; the others start activities through launchers registered
 * as fields, and each launcher's MainActivityCallback carries its own code. Values such as
 * scanningDevice, pidOptions, isCaptureMode, transactionId, imageCaptureCallback and
 * backPressFunction are stored on the activity by a bridge call before its launcher or runnable
 * starts. USB and connectivity receivers are registered in onResume and unregistered in onPause,
 * and onDestroy clears cookies, history and cache before destroying the WebView.
 */
package com.bravalia.Sec2Pay

import android.Manifest
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Animatable
import android.graphics.drawable.BitmapDrawable
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Base64
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences.PrefKeyEncryptionScheme
import androidx.security.crypto.EncryptedSharedPreferences.PrefValueEncryptionScheme
import androidx.security.crypto.MasterKey
import androidx.security.crypto.MasterKey.KeyScheme

import backpress.BackPressCallback
import com.fingpay.microatmsdk.MicroAtmLoginScreen
import com.google.android.gms.location.LocationServices
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.bravalia.Sec2Pay.models.DeviceDataModel
import com.bravalia.Sec2Pay.receiver.NetworkChangeReceiver
import com.bravalia.Sec2Pay.startup.SplashActivity
import com.bravalia.Sec2Pay.utils.ScanningDevice
import com.bravalia.Sec2Pay.utils.UniqueTokenProvider
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import com.vmadalin.easypermissions.EasyPermissions
import databinding.ActivityMainBinding
import preferences.PREFS_FILE
import preferences.getPreference
import rdservice.getCaptureIntent
import rdservice.getDevicePackages
import rdservice.isAppInstalled
import usb.UsbReceiver

import `in`.raltevik.payment.sdk.PaymentActivity

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import kotlin.math.roundToInt
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Implements EasyPermissions.PermissionCallbacks so that onRequestPermissionsResult can hand
 * results to EasyPermissions, which then calls onPermissionsGranted or onPermissionsDenied on this
 * activity.
 */
class MainActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks {
    /**
     * Set in onCreate before any view is touched; every binding access elsewhere relies on
     * onCreate having run first.
     */
    lateinit var binding: ActivityMainBinding
    /**
     * Points at binding.webView after onCreate; it is nullable, so calls through it are skipped
     * rather than failing if it is unset.
     */
    var webView: WebView? = null
    var tat: String? = null
    var isCanRefresh = false

    /**
     * Static helpers shared by callers that hold a MainActivity, plus loading of the native
     * library behind getAuthorizationToken.
     */
    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun createImageFile(act: MainActivity): File {
            // The timestamp only goes down to the second, so two captures in the same second would
            // share a prefix; createTempFile below still keeps the names apart.
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            val imageFileName = "JPEG_${timeStamp}_"
            // Uses the public Pictures directory on shared external storage, not app-private
            // storage.
            val storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)

            // createTempFile inserts generated characters between prefix and suffix, giving a name
            // like JPEG_<stamp>_<random>.jpg; it throws IOException if the directory cannot be
            // written, which the @Throws annotation passes on to Java callers.
            return File.createTempFile(  /* prefix */
                imageFileName,  /* suffix */
                ".jpg",  /* directory */
                storageDir
            )
        }


        @JvmField
        val DEFAULT_FLAG = 0
        /**
         * Builds a two-button dialog that can only be closed through its buttons, because
         * setCancelable(false) blocks back-press and outside taps; posting through runOnUiThread
         * lets callers on the JavaScript bridge thread use it directly.
         */
        @JvmStatic
        fun showAlert(
            act: MainActivity,
            title: String = "Alert",
            message: String,
            positiveBtnTxt: String,
            negativeBtnTxt: String,
            positiveFunction: AlertAction? = null,
            negativeFunction: AlertAction? = null
        ) {
            act.runOnUiThread {
                MaterialAlertDialogBuilder(act)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(positiveBtnTxt) { dialog, _ ->
                        dialog.dismiss()
                        // The dialog is dismissed before the action runs, so an action that opens
                        // another dialog does not stack on top of this one; a null action only
                        // closes the dialog.
                        positiveFunction?.invoke()
                    }
                    .setNegativeButton(negativeBtnTxt) { dialog, _ ->
                        dialog.dismiss()
                        negativeFunction?.invoke()
                    }
                    .show()
            }
        }

        /**
         * A companion init block runs when the class is initialised, before any instance exists,
         * so the library is in place before the external getAuthorizationToken is first called.
         */
        init {
            System.loadLibrary("auth")
        }

    }


    /**
     * LOCATION_REQUEST_CODE is compared in onPermissionsGranted and BLUETOOTH_REQUEST_CODE is sent
     * with the printer permission request; a grant result under any other code is ignored.
     */
    val LOCATION_REQUEST_CODE = 105
    val CAMERA_REQUEST_CODE = 205
    val BLUETOOTH_REQUEST_CODE = 305
    var fileUploadCallback: ValueCallback<Array<Uri>>? = null


    /**
     * Builds the header map for the first page load. Each value is computed here, then
     * finishRequestParams adds build, version and WebView details. A missing session or a null
     * native token makes the !! throw, which aborts onCreate. The IMEI can be an empty string and
     * fcmToken falls back to "".
     */
    @SuppressLint("HardwareIds")
    fun buildRequestParams(): HashMap<String, String?> {
        val map = HashMap<String, String?>()
        map["platform"] = "ANDROID"
        val session = getPreference(this, "session")
        map["session"] = session!!
        // The token comes from the native "auth" library; a null result throws at the !! on the
        // next line rather than sending an empty header.
        val getAuthorizationToken = getAuthorizationToken()
        map["authentication"] = getAuthorizationToken!!
        val imei = getDeviceImei()
        map["imei"] = imei
        val fcmToken = getPreference(this, "fcmToken") ?: ""
        map["fcmToken"] = fcmToken
        // Hashes the first signing certificate with SHA-256. The 32-byte digest becomes 64
        // upper-case hex characters; any exception, such as a missing certificate, leaves the
        // header as an empty string.
        val appSignature = try {
            val packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            val md = MessageDigest.getInstance("SHA-256")
            md.update(packageInfo.signatures[0].toByteArray())
            val hash = md.digest()
            val hexString = StringBuilder()
            for (byte in hash) {
                // %02X on a signed byte prints its unsigned value padded to two digits: a byte of
                // -1 gives "FF" and a byte of 10 gives "0A", so every byte adds exactly two
                // characters.
                hexString.append(String.format("%02X", byte))
            }
            hexString.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        map["signature"] = appSignature
        return finishRequestParams(map)
    }

    /**
     * Adds device model and brand, a fixed app version, Build.SERIAL, a fixed package string, the
     * token from uniqueTokenProvider and the WebView provider's package and version, then returns
     * the same map it was given.
     */
    private fun finishRequestParams(
        map: HashMap<String, String?>
    ): HashMap<String, String?> {
        val deviceModel = Build.MODEL
        map["deviceModel"] = deviceModel
        val deviceBrand = Build.BRAND
        map["deviceBrand"] = deviceBrand
        // The version and package headers are string literals, so they do not follow the build's
        // versionName or the runtime packageName; the local val here shadows the activity's
        // packageName property.
        val appVersion = "5.0.4"
        map["appVersion"] = appVersion
        val deviceSerial = Build.SERIAL
        map["deviceSerial"] = deviceSerial
        // uniqueTokenProvider is read two lines below, so onCreate has to assign it before calling
        // buildRequestParams or the lateinit read throws.
        val packageName = "com.example.merchantpay"
        map["package"] = packageName
        val deviceToken = uniqueTokenProvider.deviceToken
        map["deviceIdentityToken"] = deviceToken

        // WebView.getCurrentWebViewPackage exists only from API 26; on older devices both WebView
        // headers are sent as empty strings.
        val webViewPackage = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WebView.getCurrentWebViewPackage()
        } else null

        val webViewPackageName = webViewPackage?.packageName ?: ""
        map["webViewPackage"] = webViewPackageName
        val webViewVersion = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WebView.getCurrentWebViewPackage()?.versionName ?: ""
        } else ""

        map["webViewVersion"] = webViewVersion

        return map
    }


    /**
     * Returns a device identifier only when READ_PHONE_STATE is granted. Without it, runnable code
     * 23 is posted if the permission is permanently denied and code 24 otherwise, and "" is
     * returned at once, so callers cannot tell a denied permission from a device without an
     * identifier.
     */
    fun getDeviceImei(): String {
        if (EasyPermissions.hasPermissions(
                this,
                Manifest.permission.READ_PHONE_STATE
            )
        ) {
            val telephonyManager = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
            try {
                // The condition is <= O, so API 26 still takes the deviceId branch and only API 27
                // and above call imei.
                val imeiCode: String = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                    telephonyManager.deviceId
                } else {
                    //API 26 getDeviceId() is Deprecated
                    telephonyManager.imei
                }
                return imeiCode
            } catch (e: SecurityException) {
                e.printStackTrace()
                // If the telephony call is refused with a SecurityException, the value falls back
                // to Settings.Secure.ANDROID_ID, so the returned value does not always have the
                // same kind or length.
                return Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            }
        } else if (EasyPermissions.permissionPermanentlyDenied(
                this,
                Manifest.permission.READ_PHONE_STATE
            )
        ) runOnUiThread(MainActivityRunnable(this, 23))
        else runOnUiThread(MainActivityRunnable(this, 24))
        return ""
    }

    /**
     * Matches USB attach and detach broadcasts; the filter is registered with usbReceiver in
     * onResume and removed in onPause.
     */
    val usbFilter = IntentFilter().apply {
        addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED")
        addAction("android.hardware.usb.action.USB_DEVICE_DETACHED")
    }

    /**
     * Built during field initialisation with this activity and the code 6, before onCreate has
     * run.
     */
    val usbReceiver = UsbReceiver(this, 6)

    var queryParameter = ""

    /**
     * Both are replaced with new instances on every onResume; onPause unregisters whichever
     * receiver is current.
     */
    var networkReceiver: NetworkChangeReceiver? = null
    var connectivityFilter: IntentFilter? = null


    /**
     * Order matters: the back callback is added, uniqueTokenProvider is set because
     * buildRequestParams reads it, WebView settings are applied, and only then is the page
     * requested with the header map.
     */
    @SuppressLint("JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        onBackPressedDispatcher.addCallback(this, backCallback)
        // Must be assigned before buildRequestParams further down, which reads its deviceToken
        // through finishRequestParams.
        uniqueTokenProvider = UniqueTokenProvider(this)
        queryParameter = intent.getStringExtra("queryParameter") ?: ""

        // The default is true, so the alert shows only when the launching intent sets umangStatus
        // to false; its "Exit" button runs AlertAction code 0 and "Okay" just closes it.
        val umangStatus = intent.getBooleanExtra("umangStatus", true)
        if (!umangStatus) {
            val message = intent.getStringExtra("umangMessage") ?: "Umang Response"
            showAlert(
                this,
                message = message,
                positiveBtnTxt = "Exit",
                negativeBtnTxt = "Okay",
                positiveFunction = AlertAction(this, 0)
            )
        }



        val web = binding.webView
        webView = web
        // Disk and memory cache are wiped on every creation, so LOAD_CACHE_ELSE_NETWORK below can
        // only reuse entries fetched during this activity instance.
        web.clearCache(true)
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.allowFileAccess = true
        webView?.settings?.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        // Exposes this activity to page JavaScript as "Android"; on API 17 and above only the
        // methods annotated @JavascriptInterface can be called through it, and those calls arrive
        // on a WebView background thread, not the UI thread.
        webView?.addJavascriptInterface(this, "Android")

        //Normal Config
        webView?.settings?.domStorageEnabled = true
        webView?.settings?.javaScriptEnabled = true

        // Scaling
        webView?.settings?.useWideViewPort = true
        webView?.settings?.loadWithOverviewMode = true
        webView?.settings?.setSupportZoom(false)
        webView?.settings?.textZoom = 100

        webView?.settings?.savePassword = false
        // The long-click listener returns true, which consumes the event, so the WebView shows no
        // text-selection or context menu.
        webView?.setOnLongClickListener { true }

        binding.swipeRefresh.setOnRefreshListener(MainActivityCallback<Any>(this, 10))
        webView?.settings?.setRenderPriority(WebSettings.RenderPriority.HIGH)

        webView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // The key scheme and encryption schemes here are the same ones used in logoutSession and
        // setSessionToken; all three must agree, or the same PREFS_FILE cannot be read back.
        val masterKeyBuilder = MasterKey.Builder(this)
        masterKeyBuilder.setKeyScheme(KeyScheme.AES256_GCM)

        val sharedPreferences = EncryptedSharedPreferences.create(
            this,
            PREFS_FILE,
            masterKeyBuilder.build(),
            PrefKeyEncryptionScheme.AES256_SIV,
            PrefValueEncryptionScheme.AES256_GCM
        )
        val baseUrl = sharedPreferences.getString("base_url", "NA")
        this.baseUrl = baseUrl
        // The headers map is attached only to this first request; later navigations and reloads
        // made inside the page do not carry these values.
        webView?.loadUrl("https://$baseUrl/androidn${queryParameter}", buildRequestParams())


        webView?.setHorizontalScrollBarEnabled(false)
        webView?.setVerticalScrollBarEnabled(false)

        binding.actionCard.setOnClickListener(MainClickListener(this, 0))
        binding.actionText.setOnClickListener(MainClickListener(this, 1))

        webView?.webViewClient = MainWebViewClient(this)
        webView?.webChromeClient = ChromeClient(this, 0)

    }

    /**
     * Handles request code 3000 only: it reads the "data1" column of the first row behind the
     * returned URI and shows it as a toast. The !! on data, uri and value throw if the result has
     * no URI or the column holds null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes fall through; the launchers registered as fields deliver their
        // results through their MainActivityCallback, not through this method.
        if (resultCode == RESULT_OK && requestCode == 3000) {
            val uri = data!!.data
            val projection = arrayOf("data1")
            // Show the first data column of the picked entry
            val cursor = contentResolver.query(uri!!, projection, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                val value = cursor.getString(cursor.getColumnIndex("data1"))
                showToast(value!!)
            }
            cursor?.close()
        }
    }

    /**
     * Hands the raw result to EasyPermissions, which works out granted and denied lists and calls
     * onPermissionsGranted or onPermissionsDenied on this activity.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * A location grant re-runs getCurrentLocation, closing the loop started when that method asked
     * for permission; grants under other codes do nothing here.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        if (requestCode == LOCATION_REQUEST_CODE) getCurrentLocation()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
    }

    /**
     * Opens this app's system details page, where the user can change permissions that were
     * permanently denied.
     */
    @JavascriptInterface
    fun openAppPermissions() {
        startActivity(
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null)
            )
        )
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK opens the location settings screen in its own task rather than on top
     * of this activity's stack.
     */
    @JavascriptInterface
    fun openLocationSetting() {
        startActivity(
            Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /**
     * The value is applied unchanged as requestedOrientation, so the page must send one of the
     * ActivityInfo screen-orientation constants.
     */
    @JavascriptInterface
    fun setOrientation(int: Int) {
        requestedOrientation = int
    }

    /**
     * The forceReload argument is not read; this overload posts runnable code 17, while
     * reloadPage() with no argument posts code 8.
     */
    @JavascriptInterface
    fun reloadPage(forceReload: Boolean) {
        runOnUiThread(MainActivityRunnable(this, 17))
    }

    /**
     * Hands the sound type string to DataRunnable on the UI thread; the overload with no argument
     * posts MainActivityRunnable code 16 instead.
     */
    @JavascriptInterface
    fun playSound(type: String) {
        runOnUiThread(DataRunnable(this, type))
    }


    @JavascriptInterface
    fun playSound() {
        runOnUiThread(MainActivityRunnable(this, 16))
    }


    /**
     * Places the text on the system clipboard under the label "Copied From ANDROID", replacing
     * whatever was there.
     */
    @JavascriptInterface
    fun copyToClipboard(text: String) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Copied From ANDROID", text)
        clipboard.setPrimaryClip(clip)
    }

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates it; field
     * initialisers run while the activity is being constructed on the main thread, so the delayed
     * runnables from loaderVisibility run there.
     */
    val handler = Handler()
    /**
     * Both start at 0.0 and nothing in this class assigns them, so startmAtm sends 0.0 for both
     * until something else sets a position.
     */
    var longitude = 0.0
    var latitude = 0.0

    val resourceIds = arrayOf(R.raw.beep_success, R.raw.beep_failure, R.raw.beep_notify)


    /**
     * Needs both fine and coarse location. With both granted and either the GPS or the network
     * provider enabled, it asks the fused client for the last known location and hands the result
     * to CurrentLocationCallback with code 2. With providers off it posts code 22; without
     * permission it posts PermissionRunnable when neither permission is permanently denied, and
     * code 29 otherwise.
     */
    @JavascriptInterface
    public fun getCurrentLocation() {
        if (EasyPermissions.hasPermissions(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        ) {
            val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
            // The name says GPS, but the network provider alone also counts as enabled.
            val isGPSEnabled: Boolean =
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            if (isGPSEnabled) {
                val locationClient = LocationServices.getFusedLocationProviderClient(this)
                // lastLocation returns the cached fix rather than asking for a new one, and the
                // task can complete with no location on a device that has not had one yet.
                locationClient.lastLocation.addOnCompleteListener(
                    CurrentLocationCallback(
                        2,
                        this,
                        locationClient
                    )
                )
            } else runOnUiThread(MainActivityRunnable(this, 22))
        } else if (!EasyPermissions.permissionPermanentlyDenied(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) && !EasyPermissions.permissionPermanentlyDenied(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        ) {
            runOnUiThread(PermissionRunnable(this, 0))
        } else runOnUiThread(MainActivityRunnable(this, 29))

    }

    /**
     * Posts runnable code 15 only when there is a connected active network; when offline nothing
     * is posted and the page gets no reply.
     */
    @JavascriptInterface
    fun checkInternetConnection() {
        var isConnected = false
        try {
            val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            // activeNetworkInfo is null when no network is active; the !! then throws, the empty
            // catch swallows it, and isConnected stays false.
            isConnected = connectivityManager.activeNetworkInfo!!.isConnected
        } catch (e: Exception) {
        }
        if (isConnected) {
            runOnUiThread(MainActivityRunnable(this, 15))
        }
    }


    /**
     * Runs on each return to the foreground: the location is refreshed and both receivers are
     * registered, matching the two unregister calls in onPause.
     */
    override fun onResume() {
        super.onResume()
        getCurrentLocation()


        // RECEIVER_NOT_EXPORTED keeps other apps from sending broadcasts to usbReceiver.
        registerReceiver(
            usbReceiver, usbFilter,
            RECEIVER_NOT_EXPORTED
        )


        // The receiver gets a reference to this activity so it can report connectivity changes
        // back to it.
        networkReceiver = NetworkChangeReceiver().apply {
            this.activity = this@MainActivity
        }
        connectivityFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(networkReceiver, connectivityFilter)
    }

    /**
     * Both receivers were registered by the onResume that always comes before onPause, so each
     * unregister call has a matching registration.
     */
    override fun onPause() {
        super.onPause()
        unregisterReceiver(usbReceiver)
        unregisterReceiver(networkReceiver)
    }

    /**
     * Shows or hides the loader with ToggleRunnable code 3 and starts or stops its animation. Each
     * show also posts runnable code 12 to run after 60000 ms (one minute); hiding does not remove
     * that pending runnable, so it still runs one minute after the show.
     */
    @JavascriptInterface
    fun loaderVisibility(visible: Boolean) {
        runOnUiThread(ToggleRunnable(3, this, visible))
        // the page calls this on the bridge's thread: the animation is run on the UI thread
        if (visible) {
            runOnUiThread { (binding.loaderAnimation.drawable as Animatable).start() }
            // The cast to Animatable throws ClassCastException if the loader image's drawable is
            // not animatable.
            handler.postDelayed(MainActivityRunnable(this, 12), 60000)
        } else {
            runOnUiThread { (binding.loaderAnimation.drawable as Animatable).stop() }
        }
    }

    /**
     * This overload hands the type to LoaderRunnable and, on show, posts runnable code 10 after
     * one minute rather than code 12.
     */
    @JavascriptInterface
    fun loaderVisibility(visible: Boolean, type: Int) {
        runOnUiThread(LoaderRunnable(this, visible, type))
        if (visible) {
            handler.postDelayed(MainActivityRunnable(this, 10), 60000)
        }
    }

    /**
     * Implemented in the native "auth" library loaded in the companion init block; its nullable
     * result is forced with !! in buildRequestParams.
     */
    external fun getAuthorizationToken(): String?




    var canGoBack = true

    //Page Load Error
    fun showErrorState(error: Int, show: Boolean) {
        // Chooses image, title and message from the error code: -2, which WebViewClient uses for
        // ERROR_HOST_LOOKUP, means no connection; 500 to 599 means a server error; 404, 403 and
        // 400 get their own texts; anything else is generic. For example, 503 shows "Server Error"
        // with the message ending " (503)".
        binding.errorCodeText.text = error.toString()
        if (show) {
            // When shown, the WebView is hidden and loaderVisibility(false) stops the loader
            // before the error layout appears; when hidden, the WebView returns and the layout
            // goes away.
            if (error == -2) {

                binding.errorImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_nointernet))
                binding.errorTitleText.text = "No Internet Connection"
                binding.errorMessageText.text =
                    "Please check your Internet Connection and try again"
            } else if (error in 500..599) {
                binding.errorImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_server_down))
                binding.errorTitleText.text = "Server Error"
                binding.errorMessageText.text =
                    "Facing some issue while processing your request, Please try again"

            } else if (error == 404) {
                binding.errorImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_not_found))
                binding.errorTitleText.text = "Not Found"
                binding.errorMessageText.text =
                    "Unable to find item, Please try again"

            } else if (error == 403) {
                binding.errorImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_server_down))
                binding.errorTitleText.text = "Unauthorized"
                binding.errorMessageText.text =
                    "Please contact admin"

            } else if (error == 400) {
                binding.errorImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_server_down))
                binding.errorTitleText.text = "Bad Request"
                binding.errorMessageText.text =
                    "Facing some issue while processing your request, Please try again"

            } else {
                binding.errorImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_server_down))
                binding.errorTitleText.text = "Something went wrong"
                binding.errorMessageText.text =
                    "Facing some issue while processing your request, Please try again"

            }
            webView?.visibility = View.GONE
            loaderVisibility(false)
            binding.errorLayout.visibility = View.VISIBLE

        } else {
            webView?.visibility = View.VISIBLE
            binding.errorLayout.visibility = View.GONE

        }
        // This runs on both branches, so each call adds another " (code)" to the message text that
        // is already there, including calls that hide the error.
        binding.errorMessageText.append(" ($error)")
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Passes null pidOptions, so the capture uses the built-in default options even if an earlier
     * call stored custom ones in the field.
     */
    @JavascriptInterface
    fun startScanning(device: String, isCaptureMode: Boolean) {
        startScanning(device, isCaptureMode, null)
    }

    /**
     * Maps the device string to a ScanningDevice and its capture intent, sets the capture action
     * and PID_OPTIONS, then launches it through scanLauncher if the device's service app is
     * installed, or posts runnable code 14 if it is not. An unknown string gives a null intent
     * while scanningDevice keeps its previous value, so the install check runs against the
     * previous device and either posts code 14 or launches nothing.
     */
    @SuppressLint("InlinedApi")
    @JavascriptInterface
    fun startScanning(
        device: String,
        isCaptureMode: Boolean,
        pidOptions: String?
    ) {
        // Update class-level properties
        if (pidOptions != null) {
            // The field is overwritten only by non-null options, so it can still hold a value from
            // an earlier call; the PID_OPTIONS extra further down reads the parameter, not the
            // field.
            this.pidOptions = pidOptions
        }
        this.isCaptureMode = isCaptureMode

        val intent: Intent? = when (device) {
            "MANTRA" -> {
                scanningDevice = ScanningDevice.MANTRA
                scanningDevice.getCaptureIntent()
            }

            "TATVIK" -> {
                scanningDevice = ScanningDevice.TATVIK
                scanningDevice.getCaptureIntent()
            }

            "SECUGEN" -> {
                scanningDevice = ScanningDevice.SECUGEN
                scanningDevice.getCaptureIntent()
            }

            "MANTRA_110" -> {
                scanningDevice = ScanningDevice.MANTRA_110
                scanningDevice.getCaptureIntent()
            }

            "STARTEK" -> {
                // "STARTEK" maps to the constant spelled STARKET, as ScanningDevice names it.
                scanningDevice = ScanningDevice.STARKET
                scanningDevice.getCaptureIntent()
            }

            "STARTEK_L1" -> {
                scanningDevice = ScanningDevice.STARTEK_L1
                scanningDevice.getCaptureIntent()
            }

            "MORPHO" -> {
                // This device first gets an INFO intent aimed at a fixed package through
                // morphoLauncher, and the method returns early, so no capture intent or
                // PID_OPTIONS is prepared here; runnable code 11 is posted when the app is
                // missing.
                scanningDevice = ScanningDevice.MORPHO
                val infoIntent = Intent("in.gov.uidai.rdservice.fp.INFO")
                infoIntent.setPackage("com.scl.rdservice")
                if (packageManager.isAppInstalled(getDevicePackages()[scanningDevice]!!)) {
                    morphoLauncher.launch(infoIntent)
                } else {
                    runOnUiThread(MainActivityRunnable(this, 11))
                }
                return
            }

            "EVOLUTE" -> {
                scanningDevice = ScanningDevice.EVOLUTE
                scanningDevice.getCaptureIntent()
            }

            "ARATEK" -> {
                scanningDevice = ScanningDevice.ARATEK
                scanningDevice.getCaptureIntent()
            }

            else -> null // Handle invalid device type
        }

        // The capture action is set on every non-null intent, whatever action getCaptureIntent
        // built it with.
        intent?.setAction("in.gov.uidai.rdservice.fp.CAPTURE")

        // In capture mode the caller's options are used, falling back to a default whose wadh
        // attribute is filled; otherwise a fixed default with an empty wadh is always sent and any
        // caller options are ignored.
        if (isCaptureMode) {
            intent?.putExtra(
                "PID_OPTIONS",
                pidOptions ?: "<?xml version=\"1.0\"?> <PidOptions ver=\"1.0\"> <Opts fCount=\"1\" fType=\"2\" iCount=\"0\" pCount=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"10000\" wadh=\"E0jzJ/P8UopUHAieZn8CKqS4WPMi5ZSYXgfnlfkWjrc=\" posh=\"UNKNOWN\" env=\"P\" /> <CustOpts><Param name=\"mantrakey\" value=\"\" /></CustOpts> </PidOptions>"
            )
        } else {
            intent?.putExtra(
                "PID_OPTIONS",
                "<?xml version=\"1.0\"?> <PidOptions ver=\"1.0\"> <Opts fCount=\"1\" fType=\"2\" iCount=\"0\" pCount=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"10000\" wadh=\"\" posh=\"UNKNOWN\" env=\"P\" /> <CustOpts><Param name=\"mantrakey\" value=\"\" /></CustOpts> </PidOptions>"
            )


        }

        // Check if device is available
        if (packageManager.isAppInstalled(getDevicePackages()[scanningDevice]!!)) {
            // The install check uses the package mapped to scanningDevice; a device missing from
            // getDevicePackages makes the !! on the line above throw, and a null intent launches
            // nothing.
            intent?.let {
                scanLauncher.launch(it)
            }
        } else {
            runOnUiThread(MainActivityRunnable(this, 14))
        }
    }


    /**
     * Launchers must be registered before the activity reaches STARTED, which field initialisers
     * satisfy; each one's MainActivityCallback code (0 for capture, 1 for the INFO request) is
     * what separates their results.
     */
    val scanLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MainActivityCallback(this, 0))
    val morphoLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MainActivityCallback(this, 1))
    /**
     * Posts runnable code 2 on the UI thread and returns nothing to the page.
     */
    @JavascriptInterface
    fun redirectToHomePage() {
        runOnUiThread(MainActivityRunnable(this, 2))
    }

    /**
     * Despite the name, nothing is returned to the caller; the work is posted as runnable code 21.
     */
    @JavascriptInterface
    fun getSessionToken( ) {
        runOnUiThread(MainActivityRunnable(this, 21))
    }



    /**
     * Results from the payment activity arrive on callback code 2 and micro ATM results on code 3;
     * the third launcher, code 4, is not launched anywhere in this class.
     */
    val paymentLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MainActivityCallback(this, 2))
    val microAtmLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MainActivityCallback(this, 3))
    val unusedLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MainActivityCallback(this, 4))



    var pendingBinding: Q1.l_2? = null

    var deviceData: DeviceDataModel? = null
    var isCaptureMode = false

    var pidOptions: String? = null

    /**
     * Stays at MANTRA until startScanning picks a device, so an unknown device string checks
     * installation against this value.
     */
    var scanningDevice: ScanningDevice = ScanningDevice.MANTRA


    /**
     * Posts runnable code 4; the page gets its answer, if any, from that runnable rather than as a
     * return value.
     */
    @JavascriptInterface
    fun getBioDevice() {
        runOnUiThread(MainActivityRunnable(this, 4))
    }

    /**
     * Assigned in onCreate; any read before that throws UninitializedPropertyAccessException.
     */
    lateinit var uniqueTokenProvider: UniqueTokenProvider

    /**
     * ToggleRunnable code 0 receives the includeDiskFiles flag on the UI thread, where WebView
     * calls have to be made.
     */
    @JavascriptInterface
    fun clearCache(includeDiskFiles: Boolean) {
        runOnUiThread(ToggleRunnable(0, this, includeDiskFiles))
    }

    /**
     * Posts runnable code 5 on the UI thread.
     */
    @JavascriptInterface
    fun redirectToLogin() {
        runOnUiThread(MainActivityRunnable(this, 5))
    }


    /**
     * A back-press function registered by the page takes priority and posts code 6; otherwise code
     * 7 is posted only while canGoBack is true, and when it is false the call does nothing.
     */
    @JavascriptInterface
    fun goBack() {
        if (backPressFunction != null) {
            runOnUiThread(MainActivityRunnable(this, 6))

        } else if (canGoBack) {
            runOnUiThread(MainActivityRunnable(this, 7))
        }
    }

    /**
     * Posts runnable code 9 for clearHistory; reloadPage() with no argument below posts code 8.
     */
    @JavascriptInterface
    fun clearHistory() {
        runOnUiThread(MainActivityRunnable(this, 9))
    }

    @JavascriptInterface
    fun reloadPage() {
        runOnUiThread(MainActivityRunnable(this, 8))
    }

    /**
     * Removes every WebView cookie, session cookies included; removeAllCookies works
     * asynchronously and reports to CookieRemovalCallback when done.
     */
    @SuppressLint("WrongConstant")
    @JavascriptInterface
    fun clearSession() {
        CookieSyncManager.createInstance(this)
        // onDestroy also calls clearSession, so cookies are cleared on every destruction of this
        // activity, a configuration-change recreation included.
        CookieManager.getInstance().removeAllCookies(CookieRemovalCallback())
    }

    /**
     * The literal is only a starting value; onCreate replaces it with the stored base_url or "NA",
     * and initUmang forwards the current value.
     */
    var baseUrl: String? = "app.merchant-portal.example"

    /**
     * onRestoreInstanceState runs after onStart, so restoreState is applied on top of the page
     * onCreate has already started loading; onSaveInstanceState stores the WebView's history in
     * the same bundle.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        webView?.restoreState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        webView?.saveState(outState)
    }

    /**
     * Cookies, history and cache are cleared while the WebView still exists; destroy is called
     * last because the WebView cannot be used after it.
     */
    override fun onDestroy() {
        clearSession()
        webView?.clearHistory()
        webView?.clearCache(true)
        webView?.destroy()
        super.onDestroy()
    }

    /**
     * Holds the JavaScript function name the page registered through runOnBackPress; while it is
     * non-null, goBack posts code 6. Nothing in this class resets it to null.
     */
    var backPressFunction: String? = null

    /**
     * The page passes the name of its own handler; each call replaces the previous name.
     */
    @JavascriptInterface
    fun runOnBackPress(funName: String) {
        backPressFunction = funName
    }

    /**
     * Added to onBackPressedDispatcher in onCreate, so system back presses go through
     * BackPressCallback code 2.
     */
    val backCallback = BackPressCallback(this, 2)

    /**
     * Result of the UPI app arrives on callback code 6.
     */
    val upiPaymentLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MainActivityCallback(this, 6))

    /**
     * Opens the given URI with ACTION_VIEW so any app that handles it can take the payment; if no
     * app does, launch throws ActivityNotFoundException and a failure object is passed to
     * UpiResultRunnable code 0 instead.
     */
    @JavascriptInterface
    fun startUPIPayment(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            upiPaymentLauncher.launch(intent)
        } catch (e: ActivityNotFoundException) {
            // The failure object is {"Status":"failed","message":"No UPI App Installed."}; note
            // the capital S in "Status" against the lower-case "message".
            val bundle = org.json.JSONObject()
            bundle.put("Status", "failed")
            bundle.put("message", "No UPI App Installed.")
            runOnUiThread(UpiResultRunnable(this, bundle, 0))
        }
    }

    @JavascriptInterface
    fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }


    /**
     * Set from txn_id in startmAtm and kept on the activity after the SDK activity is launched.
     */
    var transactionId = ""

    /**
     * Parses the JSON into a map, then builds an intent for the "FINGPAY" type or for "CTUB" and
     * "AEPS"; any other type does nothing. A missing key reads as the string "null", because
     * toString on a null Any? returns "null".
     */
    @JavascriptInterface
    fun startmAtm(type: String, json: String) {
        // LAZILY_PARSED_NUMBER keeps numbers in their JSON text, so 100 becomes "100" through
        // toString rather than "100.0" as with Gson's default doubles; a JSON literal null as
        // input makes the !! throw.
        val mapData = (GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER).create().fromJson(json, HashMap::class.java) as HashMap<*, *>?)!!
        // Stored on the activity as well as sent as TXN_ID in the first branch.
        transactionId = mapData["txn_id"].toString()
        val transactionType = mapData["txn_type"].toString()
        when (type) {

            "FINGPAY" -> {
                val i = Intent(this, MicroAtmLoginScreen::class.java)
                i.putExtra("MERCHANT_USERID",mapData["login_id"].toString());
                i.putExtra("MERCHANT_PASSWORD", mapData["login_pin"].toString());
                i.putExtra("REMARKS", "Demo");
                i.putExtra("MOBILE_NUMBER", mapData["mobile"].toString());
                i.putExtra("AMOUNT_EDITABLE", false);
                i.putExtra("TXN_ID", transactionId);
                i.putExtra("SUPER_MERCHANTID", "SUPER_MERCHANT_ID");
                i.putExtra("IMEI", getDeviceImei());
                i.putExtra("LATITUDE", latitude);
                i.putExtra("LONGITUDE", longitude);
                // Maps the transaction code to the integer TYPE the micro ATM screen expects; only
                // CD and CW also send AMOUNT, as a string. An unlisted code sends no TYPE at all.
                when (transactionType) {
                    "BE" -> {
                        i.putExtra("TYPE", 4);
                    }

                    "CA" -> {
                        i.putExtra("TYPE", 9);
                    }

                    "CD" -> {
                        i.putExtra("TYPE", 3);
                        i.putExtra("AMOUNT", mapData["amount"].toString());
                    }

                    "CP" -> {
                        i.putExtra("TYPE", 8);
                    }

                    "CW" -> {
                        i.putExtra("TYPE", 2);
                        i.putExtra("AMOUNT", mapData["amount"].toString());
                    }

                    "MS" -> {
                        i.putExtra("TYPE", 7);
                    }

                    "PR" -> {
                        i.putExtra("TYPE", 10);
                    }
                }
                i.putExtra("MICROATM_MANUFACTURER", 2);
                // A launch failure is only logged; the page gets no reply and the transaction is
                // not started.
                try {
                    microAtmLauncher.launch(i);

                } catch (e: Exception) {
                    e.printStackTrace()
                    if (e.message!=null){
                        e.toString()
                    }

                }
            }

            "CTUB",
            "AEPS" -> {
                // For BE the amount is 0; for CW and CCTXN the decimal amount is multiplied by 100
                // and rounded, so "12.5" becomes 1250 and 0.29, which multiplies to
                // 28.999999999999996, becomes 29. A non-numeric amount, including "null", throws
                // NumberFormatException.
                val intent = Intent(this, PaymentActivity::class.java)
                when (transactionType) {
                    "BE" -> {
                        intent.putExtra("AMOUNT", 0)
                        if (type == "AEPS") {
                            intent.putExtra("TRANSACTION_TYPE", 22)
                        } else {
                            intent.putExtra("TRANSACTION_TYPE", 8)
                        }
                    }

                    "CW" -> {
                        // AEPS and CTUB send different TRANSACTION_TYPE numbers for the same BE or
                        // CW code, while CCTXN sends 0 for both; an unlisted code sends neither
                        // AMOUNT nor TRANSACTION_TYPE.
                        intent.putExtra("AMOUNT", (mapData["amount"].toString().toDouble() * 100).roundToInt())
                        if (type == "AEPS") {
                            intent.putExtra("TRANSACTION_TYPE", 24)
                        } else {
                            intent.putExtra("TRANSACTION_TYPE", 5)
                        }
                    }

                    "CCTXN" -> {
                        intent.putExtra("AMOUNT", (mapData["amount"].toString().toDouble() * 100).roundToInt())
                        intent.putExtra("TRANSACTION_TYPE", 0)
                    }
                }
                // Passed as a Long because of the L suffix, so the receiver has to read it with
                // getLongExtra.
                intent.putExtra("SUCCESS_DISMISS_TIMEOUT", 1000L)
                intent.putExtra("PRINT_RECEIPT", false)
                intent.putExtra("DEBUG_MODE", false)
                intent.putExtra("PRODUCTION", true)
                intent.putExtra("CRN_U", mapData["txn_id"].toString())
                intent.putExtra("CUSTOM_FIELD1", mapData["txn_id"].toString())
                intent.putExtra("MOBILE_NUMBER", mapData["mobile"].toString())
                intent.putExtra("LOGIN_ID", mapData["login_id"].toString())
                intent.putExtra("LOGIN_PASSWORD", mapData["login_pin"].toString())
                // The logo is sent as PNG bytes; the cast to BitmapDrawable throws if app_logo is
                // a vector or another non-bitmap drawable.
                val drawable = ContextCompat.getDrawable(this, R.drawable.app_logo)
                val bitmap = (drawable as BitmapDrawable).bitmap
                val byteArrayOutputStream = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
                val byteArray = byteArrayOutputStream.toByteArray()
                intent.putExtra("LOGO", byteArray)
                paymentLauncher.launch(intent)
            }
        }
    }

    /**
     * Clears the stored session and restarts at SplashActivity in a new task, discarding this
     * activity's back stack.
     */
    @JavascriptInterface
    fun logoutSession() {
        val masterKeyBuilder = MasterKey.Builder(this)
        masterKeyBuilder.setKeyScheme(KeyScheme.AES256_GCM)

        val sharedPreferences = EncryptedSharedPreferences.create(
            this,
            PREFS_FILE,
            masterKeyBuilder.build(),
            PrefKeyEncryptionScheme.AES256_SIV,
            PrefValueEncryptionScheme.AES256_GCM
        )
        val editor = sharedPreferences.edit()
        val key = "session"
        val value = null
        // Putting null into SharedPreferences removes the key, so the session entry is deleted
        // rather than stored as null.
        editor.putString(key, value)
        editor.apply()
        val intent = Intent(this, SplashActivity::class.java)
        // NEW_TASK together with CLEAR_TASK ends every activity in the task before SplashActivity
        // starts, and finish then closes this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }

    /**
     * Writes the token to the same encrypted store onCreate reads; apply updates the in-memory
     * values at once and writes to disk in the background.
     */
    @JavascriptInterface
    fun setSessionToken(token: String) {
        val masterKeyBuilder = MasterKey.Builder(this)
        masterKeyBuilder.setKeyScheme(KeyScheme.AES256_GCM)

        val sharedPreferences = EncryptedSharedPreferences.create(
            this,
            PREFS_FILE,
            masterKeyBuilder.build(),
            PrefKeyEncryptionScheme.AES256_SIV,
            PrefValueEncryptionScheme.AES256_GCM
        )
        val editor = sharedPreferences.edit()
        editor.putString("session", token)
        editor.apply()
    }

    /**
     * Camera results arrive on callback code 5, and imageCaptureCallback holds the page function
     * name set just before launch.
     */
    val imageCaptureLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MainActivityCallback(this, 5))

    var imageCaptureCallback = ""

    /**
     * Stores the page callback name before launching the camera. Only "FRONT" adds the facing
     * hint, and that extra is a hint camera apps may ignore; any other value leaves the camera
     * app's default.
     */
    @JavascriptInterface
    fun captuerImage(camera: String, callback: String) {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (camera == "FRONT") {
            cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", 1)
        }
        imageCaptureCallback = callback
        imageCaptureLauncher.launch(cameraIntent)
    }

    /**
     * Starts UmangActivity with the page URL, the current baseUrl and the token; this uses
     * startActivity, so no result comes back here.
     */
    @JavascriptInterface
    fun initUmang(url: String, appToken: String) {
        val intent = Intent(this, UmangActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("baseUrl", baseUrl)
        intent.putExtra("token", appToken)
        startActivity(intent)
    }

    @JavascriptInterface
    fun openInBrowser(link: String) {
        val webpage = Uri.parse(link)
        val intent = Intent(Intent.ACTION_VIEW, webpage)
        startActivity(intent)
    }

    /**
     * ACTION_DIAL only fills in the dialer and does not place the call, so no call permission is
     * needed.
     */
    @JavascriptInterface
    fun openDialer(phoneNumber: String) {
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:$phoneNumber")
        startActivity(intent)
    }

    /**
     * The mailto: URI limits the chooser to email apps; the whole addresses string is sent as one
     * recipient, so several addresses need whatever separator the mail app accepts.
     */
    @JavascriptInterface
    fun openEmail(addresses: String, subject: String) {
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse("mailto:")
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(addresses))
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        startActivity(intent)
    }

    /**
     * Decodes the Base64 image, saves it to the device gallery titled "Transaction Receipt" and
     * shares its URI together with the text; any exception, such as a string that does not decode
     * to an image, is swallowed and nothing is shared.
     */
    @JavascriptInterface
    fun shareImageAndText(imageBase64: String, text: String) {
        try {
            val bytes = Base64.decode(imageBase64, Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            val stream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            val uri = Uri.parse(
                MediaStore.Images.Media.insertImage(contentResolver, bitmap, "Transaction Receipt", null)
            )
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, text)
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            startActivity(Intent.createChooser(intent, "Share via..."))
        } catch (e: Exception) {
        }
    }

    @JavascriptInterface
    fun shareText(title: String, message: String, footer: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        // The three parts are joined with newlines, so "A", "B", "C" are shared as three lines.
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + message + "\n" + footer)
        startActivity(Intent.createChooser(intent, "Share via"))
    }

    /**
     * ToggleRunnable code 2 applies the flag on the UI thread.
     */
    @JavascriptInterface
    fun canRefresh(enabled: Boolean) {
        runOnUiThread(ToggleRunnable(2, this, enabled))
    }

    val selectedItems = arrayListOf<Any>()
    val availableItems = arrayListOf<Any>()


    /**
     * Returns true at once when READ_PHONE_STATE is granted; otherwise it posts runnable code 18
     * if the permission is permanently denied or code 19 if not, and returns false to the page.
     */
    @JavascriptInterface
    fun checkForImeiPermission(): Boolean {
        return if (EasyPermissions.hasPermissions(
                this,
                Manifest.permission.READ_PHONE_STATE
            )
        ) true else {
            if (EasyPermissions.permissionPermanentlyDenied(
                    this,
                    Manifest.permission.READ_PHONE_STATE
                )
            ) runOnUiThread(MainActivityRunnable(this, 18))
            else runOnUiThread(MainActivityRunnable(this, 19))
            false
        }
    }

    /**
     * Posts runnable code 13; getDefaultPrinter below posts PrinterRunnable code 1 without passing
     * the activity.
     */
    @JavascriptInterface
    fun changeDefaultPrinter() {
        runOnUiThread(MainActivityRunnable(this, 13))
    }

    @JavascriptInterface
    fun getDefaultPrinter() {
        runOnUiThread(PrinterRunnable(1))
    }

    /**
     * Below API 31 the data goes to DataRunnable code 0 with no check. From API 31 all five
     * Bluetooth permissions must be granted; if all five are permanently denied PrinterRunnable
     * code 0 is posted, otherwise they are requested and runnable code 0 is posted.
     */
    @JavascriptInterface
    fun printData(data: String) {
        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt < 31 || EasyPermissions.hasPermissions(
                this,
                Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_CONNECT
            )
        ) {
            // The catch only covers posting the runnable; DataRunnable runs later on the UI
            // thread, so its own exceptions are not caught here.
            try {
                runOnUiThread(DataRunnable(this, data, 0))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (EasyPermissions.permissionPermanentlyDenied(this, Manifest.permission.BLUETOOTH_ADVERTISE)
            && EasyPermissions.permissionPermanentlyDenied(this, Manifest.permission.BLUETOOTH_SCAN)
            && EasyPermissions.permissionPermanentlyDenied(this, Manifest.permission.BLUETOOTH)
            && EasyPermissions.permissionPermanentlyDenied(this, Manifest.permission.BLUETOOTH_ADMIN)
            && EasyPermissions.permissionPermanentlyDenied(this, Manifest.permission.BLUETOOTH_CONNECT)
        ) {
            runOnUiThread(PrinterRunnable(0))
        } else {
            // Inside this branch sdkInt is always at least 31, because lower versions took the
            // first branch, so the request is always made.
            if (sdkInt >= 31) {
                EasyPermissions.requestPermissions(
                    this,
                    "Permission required for printing",
                    BLUETOOTH_REQUEST_CODE,
                    Manifest.permission.BLUETOOTH_ADVERTISE,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.BLUETOOTH_CONNECT
                )
            }
            runOnUiThread(MainActivityRunnable(this, 0))
        }
    }

    @JavascriptInterface
    fun pickContact() {
        runOnUiThread(MainActivityRunnable(this, 1))
    }

    /**
     * Both QR launchers use identical scan options and differ only in callback code, 7 for the raw
     * API result and 8 for openQrScanner.
     */
    val qrScannerRawLauncher =
        registerForActivityResult(ScanContract(), MainActivityCallback(this, 7))

    /**
     * Scans QR codes only, with the app's own QrScannerActivity, a beep on success and rotation
     * left unlocked; the result goes to callback code 7.
     */
    @JavascriptInterface
    fun openQrScannerForRawApi() {
        val options = ScanOptions()
        options.setCaptureActivity(QrScannerActivity::class.java)
        options.setDesiredBarcodeFormats("QR_CODE")
        options.addExtra("PROMPT_MESSAGE", "Scan a QR Code")
        options.addExtra("BEEP_ENABLED", true)
        options.addExtra("SCAN_ORIENTATION_LOCKED", false)
        qrScannerRawLauncher.launch(options)
    }


    /**
     * Results arrive on callback code 8, separate from the raw scanner's code 7.
     */
    val qrScannerLauncher =
        registerForActivityResult(ScanContract(), MainActivityCallback(this, 8))

    @JavascriptInterface
    fun openQrScanner() {
        val options = ScanOptions()
        options.setCaptureActivity(QrScannerActivity::class.java)
        options.setDesiredBarcodeFormats("QR_CODE")
        options.addExtra("PROMPT_MESSAGE", "Scan a QR Code")
        options.addExtra("BEEP_ENABLED", true)
        options.addExtra("SCAN_ORIENTATION_LOCKED", false)
        qrScannerLauncher.launch(options)
    }

    /**
     * ToggleRunnable code 1 shows or hides the pull-down loader on the UI thread.
     */
    @JavascriptInterface
    fun pullDownLoaderVisiblitiy(loader: Boolean) {
        runOnUiThread(ToggleRunnable(1, this, loader))
    }


    /**
     * Every openInSimpleWebView overload launches through this one launcher, so all their results
     * arrive on callback code 9; keys an overload does not set are simply absent from the intent.
     */
    val simpleWebViewLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MainActivityCallback(this, 9))

    @JavascriptInterface
    fun openInSimpleWebView(value: String) {
        val intent = Intent(this, SimpleWebViewActivity::class.java)
        intent.putExtra("url", value)
        simpleWebViewLauncher.launch(intent)
    }

    /**
     * Adds a message extra to the plain URL version.
     */
    @JavascriptInterface
    fun openInSimpleWebView(value: String, message: String) {
        val intent = Intent(this, SimpleWebViewActivity::class.java)
        intent.putExtra("url", value)
        intent.putExtra("message", message)
        simpleWebViewLauncher.launch(intent)
    }

    @JavascriptInterface
    fun openInSimpleWebView(value: String, message: String, heading: String) {
        val intent = Intent(this, SimpleWebViewActivity::class.java)
        intent.putExtra("url", value)
        intent.putExtra("message", message)
        intent.putExtra("heading", heading)
        simpleWebViewLauncher.launch(intent)
    }

    /**
     * Adds exitOn and onExit extras on top of url, message and heading.
     */
    @JavascriptInterface
    fun openInSimpleWebView(
        value: String,
        message: String,
        heading: String,
        exitOn: String,
        onExit: String
    ) {
        val intent = Intent(this, SimpleWebViewActivity::class.java)
        intent.putExtra("url", value)
        intent.putExtra("message", message)
        intent.putExtra("heading", heading)
        intent.putExtra("exitOn", exitOn)
        intent.putExtra("onExit", onExit)
        simpleWebViewLauncher.launch(intent)
    }

    /**
     * Sends method, whenKey and whenValue to SimpleWebViewActivity; the result still arrives
     * through callback code 9, like the other overloads.
     */
    @JavascriptInterface
    fun openInSimpleWebViewWithCallback(
        value: String,
        method: String,
        whenKey: String,
        whenValue: String,
        message: String,
        heading: String
    ) {
        val intent = Intent(this, SimpleWebViewActivity::class.java)
        intent.putExtra("url", value)
        intent.putExtra("method", method)
        intent.putExtra("whenKey", whenKey)
        intent.putExtra("whenValue", whenValue)
        intent.putExtra("message", message)
        intent.putExtra("heading", heading)
        simpleWebViewLauncher.launch(intent)
    }


    /**
     * @param dataJson json string to show in the popup
     * @param title title of the popup
     */
    @JavascriptInterface
    fun showOperatorList(dataJson: String, title: String) {
        // Parses nothing here; the raw JSON and title go to OperatorListRunnable code 0 on the UI
        // thread.
        runOnUiThread(OperatorListRunnable(this, dataJson, title, 0))
    }

    /**
     * @param dataJson json string to show in the popup
     * @param title title of the popup
     * @param selected selected items
     */
    @JavascriptInterface
    fun showOperatorList(dataJson: String, title: String, selected: String) {
        // OperatorSelectionRunnable receives selected before dataJson, the reverse of this
        // method's parameter order.
        runOnUiThread(OperatorSelectionRunnable(this, selected, dataJson, title, 0))
    }

    /**
     * Forwards every text to StatusPopupRunnable on the UI thread; each text except status may be
     * null.
     */
    @JavascriptInterface
    fun showStatusPopup(
        status: String,
        titleText: String?,
        messageText: String?,
        infoText: String?,
        valueText: String?,
        labelText: String?,
        noteText: String?,
        footerText: String?
    ) {
        // The arguments are not in parameter order: labelText and footerText come before valueText
        // and noteText, so a change to either signature has to keep this mapping.
        runOnUiThread(
            StatusPopupRunnable(
                this,
                status,
                titleText,
                messageText,
                infoText,
                labelText,
                footerText,
                valueText,
                noteText
            )
        )
    }

    /**
     * Sets canGoBack, which goBack checks only when the page has not registered a back-press
     * function.
     */
    @JavascriptInterface
    fun backButton(enabled: Boolean) {
        canGoBack = enabled
    }


}
