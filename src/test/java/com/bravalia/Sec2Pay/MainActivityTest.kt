/*
 * Drives MainActivity under Robolectric and checks each bridge between the hosted web page and the
 * device. Each test starts the activity, triggers a bridge method, a broadcast or a WebView
 * callback, and then reads the JavaScript the activity last evaluated. Every test shares the
 * encrypted preferences written before it, which give the activity its base URL and session.
 * Activities launched for a result are caught with next() and completed with answer(), which is
 * how camera, scanner, payment and browser results are fed back. Dialogs are reached as the latest
 * shown AlertDialog, and the main looper is idled wherever work is posted rather than run at once.
 */
package com.bravalia.Sec2Pay

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.bluetooth.BluetoothManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Animatable
import android.hardware.usb.UsbDevice
import android.location.Location
import android.location.LocationManager
import android.hardware.usb.UsbManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.fingpay.microatmsdk.MicroAtmLoginScreen
import com.bravalia.Sec2Pay.startup.SplashActivity
import `in`.raltevik.payment.sdk.PaymentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothSocket
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import preferences.PREFS_FILE
import preferences.getPreference

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * A getter, so each use reads the application Robolectric set up for the current test.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private lateinit var act: MainActivity
    /**
     * Holds only the latest script the activity evaluated, so each check must come before the next
     * bridge call overwrites it.
     */
    private val js get() = shadowOf(act.webView).lastEvaluatedJavascript
    /**
     * Throws ClassCastException when the latest dialog shown is not an AppCompat AlertDialog.
     */
    private val dialog get() = ShadowDialog.getLatestDialog() as AlertDialog

    @Before
    fun storeBaseUrlAndSession() {
        val key = MasterKey.Builder(app).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
        // Written with commit(), which is synchronous, so the base URL and session are stored
        // before setup() lets the activity read them.
        EncryptedSharedPreferences.create(
            app, PREFS_FILE, key, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        ).edit().putString("base_url", "merchant.test").putString("session", "s-1").commit()
    }

    /**
     * setup() runs create, start, post-create, resume and visible, so the onResume prompts and the
     * first page load have already happened when it returns; the activity is also kept in act for
     * the helpers.
     */
    private fun start(intent: Intent = Intent(app, MainActivity::class.java)) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { act = it }

    /**
     * Takes the next activity started for a result off Robolectric's record, or null when none is
     * waiting.
     */
    private fun next() = shadowOf(act).nextStartedActivityForResult

    /**
     * Delivers a result as if the started activity had finished; the request must be the Intent
     * that was started, because Robolectric looks up its request code by that Intent.
     */
    private fun answer(request: Intent, data: Intent?, code: Int = Activity.RESULT_OK) =
        shadowOf(act).receiveResult(request, code, data)

    private fun clickOk(d: AlertDialog) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The button click posts the listener and dismissal to the main looper, so the looper is
        // idled before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Throws if the dialog has no view with this id, because findViewById then returns null.
     */
    private fun text(d: Dialog, id: Int) = d.findViewById<TextView>(id).text.toString()

    @Test
    fun loadsStoredBaseUrlWithHeaders() {
        start(Intent(app, MainActivity::class.java).putExtra("queryParameter", "?appLink=x"))
        val web = shadowOf(act.webView)
        assertEquals("https://merchant.test/androidn?appLink=x", web.lastLoadedUrl)
        val headers = web.lastAdditionalHttpHeaders
        assertEquals("ANDROID", headers["platform"])
        assertEquals("s-1", headers["session"])
        assertEquals("standin-unsigned", headers["authentication"])
        // the auth check refuses, so the device token is built from the device's identifiers
        val androidId = Settings.Secure.getString(app.contentResolver, "android_id")
        // The parts are joined with no separators, in the order android_id, serial, model, brand,
        // build id.
        assertEquals(androidId + Build.SERIAL + Build.MODEL + Build.BRAND + Build.ID, headers["deviceIdentityToken"])
        // A pinned literal, so it has to change together with the version the activity reports.
        assertEquals("5.0.4", headers["appVersion"])
    }

    @Test
    fun loadErrorsShowTheirScreen() {
        start()
        // The client is taken from the WebView, so the activity's own error handling runs.
        val client = shadowOf(act.webView).webViewClient
        // Marked as the main frame, which is the case the error screen is tested for.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://merchant.test/androidn")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // Error code -2 is WebViewClient.ERROR_HOST_LOOKUP, the failure that maps to the No
        // Internet Connection title.
        client.onReceivedError(act.webView, request, object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        })
        assertEquals("No Internet Connection", act.binding.errorTitleText.text.toString())
        assertEquals(View.VISIBLE, act.binding.errorLayout.visibility)
        assertEquals(View.GONE, act.webView!!.visibility)
        // Each HTTP status gets its own title and a message ending in the code in parentheses; for
        // example, 404 gives Not Found and a message ending (404).
        for ((code, title) in listOf(404 to "Not Found", 403 to "Unauthorized", 400 to "Bad Request", 503 to "Server Error")) {
            client.onReceivedHttpError(act.webView, request, WebResourceResponse("text/html", "utf-8", code, "x", null, null))
            assertEquals(title, act.binding.errorTitleText.text.toString())
            assertTrue(act.binding.errorMessageText.text.endsWith("($code)"))
        }
        // A fresh start and finish of the page is what hides the error screen and shows the
        // WebView again.
        client.onPageStarted(act.webView, "https://merchant.test/androidn", null)
        client.onPageFinished(act.webView, "https://merchant.test/androidn")
        assertEquals(View.GONE, act.binding.errorLayout.visibility)
        assertEquals(View.VISIBLE, act.webView!!.visibility)
    }

    @Test
    fun networkLossShowsNoInternetAndItsReturnReloads() {
        start()
        // The shadow lets the test remove every network before sending the CONNECTIVITY_ACTION
        // broadcast the activity's receiver reacts to.
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        cm.setActiveNetworkInfo(null)
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // sendBroadcast only queues the delivery; idling the main looper is what runs the
        // receiver.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, act.binding.errorLayout.visibility)
        assertEquals("No Internet Connection", act.binding.errorTitleText.text.toString())
        // Restoring a connected Wi-Fi network and broadcasting again hides the error and reloads
        // exactly once, so a second reload would fail the count.
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED
        ))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, act.binding.errorLayout.visibility)
        assertEquals(1, shadowOf(act.webView).reloadInvocations)
    }

    @Test
    fun usbAttachTellsThePage() {
        start()
        // UsbDevice has no public constructor, so a shadow instance is made and its ids are set by
        // reflection on its private fields.
        val device = Shadow.newInstanceOf(UsbDevice::class.java)
        ReflectionHelpers.setField(device, "mVendorId", 0x15B0)
        ReflectionHelpers.setField(device, "mProductId", 0xA500)
        app.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device))
        shadowOf(Looper.getMainLooper()).idle()
        // The vendor id 0x15B0 appears as decimal 5552 in the JSON, and a device with these ids is
        // reported with type card.
        assertTrue(js, js.startsWith("usbDeviceChanged({\"attached\":true,\"type\":\"card\",\"vendorId\":5552"))
    }

    @Test
    fun fingerprintCaptureAndUninstalledVendor() {
        start()
        // Installing the package makes that vendor's RD service count as present; without it the
        // activity reports it as not installed, as the third call shows.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.mantra.rdservice" })
        // With true the activity goes straight to a capture request; with false, as the next test
        // shows, it first asks the service for its info.
        act.startScanning("MANTRA", true)
        val capture = next().intent
        assertEquals("in.gov.uidai.rdservice.fp.CAPTURE", capture.action)
        // Only the start of the wadh attribute in the PID options is checked.
        assertTrue(capture.getStringExtra("PID_OPTIONS")!!.contains("wadh=\"E0jz"))
        val pid = "<PidData><Resp errCode=\"0\" errInfo=\"Success\"/><DeviceInfo rdsId=\"M1\" rdsVer=\"1.0\"/></PidData>"
        // errCode 0 counts as success, and the whole PID XML is passed on in pidData.
        answer(capture, Intent().putExtra("PID_DATA", pid))
        assertTrue(js, js.startsWith("scanResult({\"device\":\"MANTRA\",\"status\":\"success\",\"pidData\":\"<PidData>"))
        act.startScanning("MANTRA", true)
        // A non-zero errCode becomes a failed status that carries the errCode, with errInfo as the
        // message.
        answer(next().intent, Intent().putExtra("PID_DATA", "<PidData><Resp errCode=\"720\" errInfo=\"Device not connected\"/></PidData>"))
        assertTrue(js, js.contains("\"status\":\"failed\",\"errCode\":\"720\",\"message\":\"Device not connected\""))
        act.startScanning("TATVIK", true)
        // No capture request is started when the vendor's package is missing; the page gets the
        // not-installed message instead.
        assertNull(next())
        assertTrue(js, js.contains("TATVIK RD Service is not installed"))
    }

    @Test
    fun morphoInfoThenCaptureGivesTheDeviceInfo() {
        start()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.scl.rdservice" })
        act.startScanning("MORPHO", false)
        val info = next().intent
        assertEquals("in.gov.uidai.rdservice.fp.INFO", info.action)
        // The INFO answer alone starts the capture, addressed explicitly to the same package.
        answer(info, Intent().putExtra("RD_SERVICE_INFO", "<RDService status=\"READY\" info=\"Morpho\"/>")
            .putExtra("DEVICE_INFO", "<DeviceInfo rdsId=\"SCL\" rdsVer=\"2.0\"/>"))
        val capture = next().intent
        assertEquals("com.scl.rdservice", capture.`package`)
        answer(capture, Intent().putExtra("PID_DATA",
            "<PidData><Resp errCode=\"0\"/><DeviceInfo rdsId=\"SCL\" rdsVer=\"2.0\"><additional_info>" +
                "<Param name=\"srno\" value=\"77\"/></additional_info></DeviceInfo></PidData>"))
        // Params inside additional_info are flattened into deviceInfo next to rdsId and rdsVer, so
        // srno 77 arrives as "srno":"77".
        assertTrue(js, js.contains("\"deviceInfo\":{\"device\":\"MORPHO\",\"rdsId\":\"SCL\",\"rdsVer\":\"2.0\",\"srno\":\"77\""))
        // The device chosen by the last scan is remembered and reported by getBioDevice.
        act.getBioDevice()
        assertTrue(js, js.startsWith("getBioDeviceResult({\"device\":\"MORPHO\""))
    }

    @Test
    fun cardAndMicroAtmPaymentsReturnTheirResults() {
        start()
        // One JSON string feeds both payment paths; amount is a number here, not a string.
        val json = "{\"txn_id\":\"T1\",\"txn_type\":\"CW\",\"amount\":100,\"mobile\":\"9000000001\",\"login_id\":\"L\",\"login_pin\":\"P\"}"
        act.startmAtm("AEPS", json)
        val pay = next().intent
        assertEquals(PaymentActivity::class.java.name, pay.component!!.className)
        // AMOUNT is the JSON amount times 100 as an int: 100 gives 10000, and 250.75 below gives
        // 25075, so the decimals are kept.
        assertEquals(10000, pay.getIntExtra("AMOUNT", 0))
        assertEquals(24, pay.getIntExtra("TRANSACTION_TYPE", 0))
        // A logo is attached as bytes and must not be empty.
        assertTrue(pay.getByteArrayExtra("LOGO")!!.isNotEmpty())
        // The request for this second launch is left unanswered; the result below goes back to the
        // first launch.
        act.startmAtm("AEPS", json.replace("100", "250.75"))
        assertEquals(25075, next().intent.getIntExtra("AMOUNT", 0))
        // The result is reported as resultCode -1, which is RESULT_OK, followed by the returned
        // extras.
        answer(pay, Intent().putExtra("STATUS", "SUCCESS"))
        assertEquals("paymentResult({\"resultCode\":-1,\"STATUS\":\"SUCCESS\"})", js)
        // The other provider launches MicroAtmLoginScreen instead, with TYPE 2 and the amount kept
        // as the string 100.
        act.startmAtm("FINGPAY", json)
        val matm = next().intent
        assertEquals(MicroAtmLoginScreen::class.java.name, matm.component!!.className)
        assertEquals(2, matm.getIntExtra("TYPE", 0))
        assertEquals("100", matm.getStringExtra("AMOUNT"))
        // A cancelled result with no data is still reported, with resultCode 0 and the txn_id
        // taken from the request JSON.
        answer(matm, null, Activity.RESULT_CANCELED)
        assertEquals("microAtmResult({\"resultCode\":0,\"txn_id\":\"T1\"})", js)
    }

    @Test
    fun upiPaymentWithAndWithoutAnApp() {
        start()
        // checkActivities(true) makes startActivity throw when nothing can resolve the Intent,
        // which produces the no-UPI-app case.
        shadowOf(app).checkActivities(true)
        act.startUPIPayment("upi://pay?pa=shop@bank&am=1")
        assertEquals("upiPaymentResult({\"Status\":\"failed\",\"message\":\"No UPI App Installed.\"})", js)
        shadowOf(app).checkActivities(false)
        act.startUPIPayment("upi://pay?pa=shop@bank&am=1")
        // The response string is split on & and = into a JSON object, with the keys in their given
        // order.
        answer(next().intent, Intent().putExtra("response", "txnId=9&responseCode=00&Status=SUCCESS"))
        assertEquals("upiPaymentResult({\"txnId\":\"9\",\"responseCode\":\"00\",\"Status\":\"SUCCESS\"})", js)
    }

    @Test
    fun qrScansReachThePage() {
        start()
        act.openQrScanner()
        val scan = next().intent
        assertEquals(QrScannerActivity::class.java.name, scan.component!!.className)
        answer(scan, Intent().putExtra("SCAN_RESULT", "upi://pay?pa=a@b"))
        // The scanned text is JSON-encoded, so its slashes come back escaped as \/.
        assertEquals("qrScanResult(\"upi:\\/\\/pay?pa=a@b\")", js)
        act.openQrScannerForRawApi()
        // A cancel gives qrRawResult(null) and a Scan cancelled toast, not an empty string.
        answer(next().intent, null, Activity.RESULT_CANCELED)
        assertEquals("qrRawResult(null)", js)
        assertEquals("Scan cancelled", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun simpleWebViewImageAndFileResultsReachThePage() {
        start()
        // The callback name onKyc travels to SimpleWebViewActivity and back, and the page is then
        // called with the returned result string.
        act.openInSimpleWebViewWithCallback("https://kyc.test", "onKyc", "status", "done", "Verify", "KYC")
        val web = next().intent
        assertEquals(SimpleWebViewActivity::class.java.name, web.component!!.className)
        answer(web, Intent().putExtra("method", "onKyc").putExtra("result", "done"))
        assertEquals("onKyc(\"done\")", js)
        // FRONT selects the front camera, passed as the CAMERA_FACING extra value 1.
        act.captuerImage("FRONT", "onPhoto")
        val camera = next().intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        assertEquals(1, camera.getIntExtra("android.intent.extras.CAMERA_FACING", 0))
        answer(camera, Intent().putExtra("data", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)))
        // The thumbnail Bitmap from the data extra is sent as a string, and the escaped /9j/
        // prefix shows it is Base64 JPEG data.
        assertTrue(js, js.startsWith("onPhoto(\"\\/9j\\/"))
        var picked: Array<Uri>? = null
        // The chooser's answer goes to this ValueCallback, which receives the picked Uri as a
        // one-element array.
        shadowOf(act.webView).webChromeClient.onShowFileChooser(act.webView, ValueCallback { picked = it }, null)
        answer(next().intent, Intent().setData(Uri.parse("content://docs/1")))
        assertEquals(Uri.parse("content://docs/1"), picked!!.single())
    }

    @Test
    fun navigationAndSessionBridge() {
        start()
        // runOnBackPress registers a page function, and the next back press calls it instead of
        // navigating.
        act.runOnBackPress("closeModal")
        act.onBackPressedDispatcher.onBackPressed()
        assertEquals("closeModal()", js)
        act.reloadPage()
        act.clearHistory()
        // reloadPage and clearHistory act on the WebView directly, and exactly one reload is
        // counted.
        assertEquals(1, shadowOf(act.webView).reloadInvocations)
        assertTrue(shadowOf(act.webView).wasClearHistoryCalled())
        // The token set here is what getSessionToken hands back, so the page sees tok-2.
        act.setSessionToken("tok-2")
        act.getSessionToken()
        assertEquals("getSessionTokenResult(\"tok-2\")", js)
        // Logout clears the stored session to an empty string, starts the splash screen in a fresh
        // task and finishes this activity.
        act.logoutSession()
        val splash = shadowOf(act).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, splash.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.flags)
        assertEquals("", getPreference(app, "session"))
        assertTrue(act.isFinishing)
    }

    @Test
    fun backButtonSwitchesTheBackKey() {
        start()
        // backButton(false) keeps back presses inside the activity; true lets the next press
        // finish it.
        act.backButton(false)
        act.onBackPressedDispatcher.onBackPressed()
        assertFalse(act.isFinishing)
        act.backButton(true)
        act.onBackPressedDispatcher.onBackPressed()
        assertTrue(act.isFinishing)
    }

    @Test
    fun loaderAndRefreshSwitches() {
        start()
        // Showing the loader starts its animation, and after 60 s of idled main looper it is
        // hidden again without another call.
        act.loaderVisibility(true)
        assertEquals(View.VISIBLE, act.binding.loaderLayout.visibility)
        assertTrue((act.binding.loaderAnimation.drawable as Animatable).isRunning)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60))
        assertEquals(View.GONE, act.binding.loaderLayout.visibility)
        // canRefresh(false) disables swipe-to-refresh, yet loaderVisibility with the second
        // argument 1 still sets the refresh spinner running.
        act.canRefresh(false)
        assertFalse(act.binding.swipeRefresh.isEnabled)
        act.loaderVisibility(true, 1)
        assertTrue(act.binding.swipeRefresh.isRefreshing)
    }

    @Test
    fun operatorListsAndStatusPopup() {
        start()
        act.showOperatorList("[{\"name\":\"Airtel\"},{\"name\":\"Jio\"}]", "Operators")
        // With no preselection, a single tap picks one item and the page gets that object;
        // position 1 is Jio.
        dialog.listView.performItemClick(null, 1, 1)
        assertEquals("operatorSelected({\"name\":\"Jio\"})", js)
        // Passing a preselected list gives a multiple-choice list, and OK returns the checked
        // items as an array.
        act.showOperatorList("[{\"name\":\"Airtel\"},{\"name\":\"Jio\"}]", "Operators", "[{\"name\":\"Airtel\"}]")
        clickOk(dialog)
        assertEquals("operatorsSelected([{\"name\":\"Airtel\"}])", js)
        act.showStatusPopup("success", "Paid", "Payment done", null, "1.00", "Amount", null, "Thank you")
        // Null arguments are left out, the amount follows its label as Amount: 1.00, and the parts
        // are joined with newlines.
        assertEquals("Payment done\nAmount: 1.00\nThank you", text(dialog, android.R.id.message))
    }

    @Test
    fun deniedPermissionsLeadToSettings() {
        start()
        // onResume asked for the location: the permission was never granted
        clickOk(dialog)
        // Confirming the permission dialog opens this app's details settings screen, where the
        // denied permission can be granted.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(act).nextStartedActivity.action)
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        val locationManager = shadowOf(app.getSystemService(android.location.LocationManager::class.java))
        locationManager.setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, false)
        locationManager.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false)
        // With both providers off, getCurrentLocation asks the user to turn location on, and OK
        // opens the location source settings.
        act.getCurrentLocation()
        clickOk(dialog)
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(act).nextStartedActivity.action)
        // Stays false because only location permissions were granted in this test.
        assertFalse(act.checkForImeiPermission())
    }

    @Test
    fun soundsAndPrinting() {
        start()
        val played = ArrayList<ShadowMediaPlayer>()
        // Giving MediaInfo for any source lets the shadow player prepare and start; the create
        // listener records each player the activity builds.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        ShadowMediaPlayer.setCreateListener { _, shadow -> played.add(shadow) }
        act.playSound("failed")
        assertEquals(ShadowMediaPlayer.State.STARTED, played.single().state)
        // The sound is loaded by its numeric raw resource id, so this literal must change whenever
        // the resource ids change.
        assertEquals(DataSource.toDataSource(app, Uri.parse("android.resource://${app.packageName}/2131886093")), played.single().dataSource)
        // every permission the manifest declares, and no other, is granted
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        // A bonded device named Printer-1 is the only printer the picker can list.
        val printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")
        shadowOf(printer).setName("Printer-1")
        shadowOf(app.getSystemService(BluetoothManager::class.java).adapter).setBondedDevices(setOf(printer))
        act.printData("Receipt 1")
        // Choosing the first printer makes it the default and tells the page its name.
        dialog.listView.performItemClick(null, 0, 0)
        assertEquals("defaultPrinterChanged(\"Printer-1\")", js)
        act.getDefaultPrinter()
        assertEquals("Default printer: Printer-1", ShadowToast.getTextOfLatestToast())
        // The second print uses the default printer without a picker and finishes off the main
        // thread, so the test polls up to 100 times, 20 ms apart, for printResult(true).
        act.printData("Receipt 1")
        for (i in 0 until 100) if (js != "printResult(true)") { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals("printResult(true)", js)
        // Reads exactly the 9 bytes of Receipt 1 from what was written to the printer's socket for
        // DataRunnable.SPP.
        val socket = Shadow.extract<ShadowBluetoothSocket>(printer.createRfcommSocketToServiceRecord(DataRunnable.SPP))
        assertEquals("Receipt 1", String(socket.outputStreamSink.readNBytes(9)))
    }

    @Test
    fun outsideAppsAndContactPick() {
        start()
        act.openDialer("1800")
        // The dialer is opened with a tel: Uri that holds the number as given.
        assertEquals(Uri.parse("tel:1800"), shadowOf(act).nextStartedActivity.data)
        act.shareText("Receipt", "Paid 1.00", "Thanks")
        // The three parts are joined with newlines inside the Intent that the chooser wraps as
        // EXTRA_INTENT.
        assertEquals("Receipt\nPaid 1.00\nThanks",
            shadowOf(act).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        act.initUmang("https://umang.test/link", "app-token")
        val umang = shadowOf(act).nextStartedActivity
        assertEquals(UmangActivity::class.java.name, umang.component!!.className)
        // The base URL passed to UmangActivity is the stored one, merchant.test, not the link
        // given here.
        assertEquals("merchant.test", umang.getStringExtra("baseUrl"))
        assertEquals("app-token", umang.getStringExtra("token"))
        act.pickContact()
        val pick = shadowOf(act).nextStartedActivityForResult
        // Contacts are picked with request code 3000, which the result handling must match.
        assertEquals(3000, pick.requestCode)
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
    }

    @Test
    fun locationFixReachesThePage() {
        // Permissions and a network provider are set before start, so onResume asks for a location
        // at once.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        start()
        // no fix known yet: the next one is asked for and handed on
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(app.getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 12.5; longitude = 77.25 })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("setCurrentLocation(12.5,77.25)", js)
        assertEquals(77.25, act.longitude, 0.0)
        act.getCurrentLocation()
        assertEquals(12.5, act.latitude, 0.0)
    }

    @Test
    fun umangFailureOffersExit() {
        // umangStatus false with a message, as UmangActivity sends back, shows that message in an
        // alert.
        start(Intent(app, MainActivity::class.java).putExtra("umangStatus", false).putExtra("umangMessage", "Unable to fetch response"))
        // Other dialogs can also be shown at start, so the alert is found by its message rather
        // than taken as the latest.
        val alert = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
            .first { it.findViewById<TextView>(android.R.id.message)?.text == "Unable to fetch response" }
        // OK on this alert finishes the activity.
        clickOk(alert)
        assertTrue(act.isFinishing)
    }
}
