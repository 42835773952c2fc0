/*
 * Robolectric tests of SplashActivity's start-up choice, run against a local SplashServer whose
 * address reaches the activity through the sec2pay.backend.url system property. setUp grants
 * location permissions, turns location on, gives the package one signature and starts a server
 * from the stub settings; a test may restart it with extra settings lines or a path. launch
 * destroys earlier screens, starts a new one and sends it a GPS location, which the activity waits
 * for before it calls the server. waitFor, nextScreen and dialog then turn the main looper until a
 * started intent or the newest alert appears. tearDown destroys every launched screen, stops the
 * server and clears the property.
 */
package com.bravalia.Sec2Pay.startup

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.Signature
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import org.robolectric.RuntimeEnvironment
import com.bravalia.Sec2Pay.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import android.content.pm.PackageManager
import android.provider.Settings
import splash.SplashServer
import java.nio.file.Files
import java.nio.file.Paths

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Replaced by each startServer call, so it is null only before setUp's first start.
     */
    private var server: SplashServer? = null

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(true)
        // Gives the package exactly one signature; serverErrorsShowTheirMessageOrTheHttpCode sets
        // it to null to get the signature1 error and then puts this same value back.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature("3082a1b2c3d4"))
        // An empty extra string starts the server with the stub settings file as it stands.
        startServer("")
    }

    /**
     * Holds the controller of each launched screen so it can be destroyed before the next launch
     * and again in tearDown.
     */
    private val started = ArrayList<ActivityController<SplashActivity>>()

    @After
    fun tearDown() {
        // Each remaining screen goes through pause, stop and destroy so none outlives the test;
        // clearing the property afterwards keeps this server's address from reaching later tests.
        started.forEach { it.pause().stop().destroy() }
        server?.stop()
        System.clearProperty("sec2pay.backend.url")
    }

    /**
     * Writes the stub properties with extraSettings appended as raw text to a new temp file, and
     * appends path to the URL; for example "missing/" gives a base address where the server
     * answers 404.
     */
    private fun startServer(extraSettings: String, path: String = "") {
        // setUp has already started one server, so a test calling this again must stop that one
        // first.
        server?.stop()
        val settings = Files.createTempFile("splash", ".properties")
        Files.writeString(settings, Files.readString(Paths.get("stubs/splash/server.properties")) + extraSettings)
        server = SplashServer(settings)
        // The activity is launched only after this, so it always sees the current server's address
        // plus path.
        System.setProperty("sec2pay.backend.url", server!!.url() + path)
    }

    /** Starts the splash screen with [intent] and hands it a location fix, as the location service would. */
    private fun launch(intent: Intent = Intent(app, SplashActivity::class.java)): SplashActivity {
        // Destroying earlier screens and resetting ShadowAlertDialog first means nextScreen and
        // dialog only see what this launch produces.
        started.forEach { it.pause().stop().destroy() }
        started.clear()
        ShadowAlertDialog.reset()
        // setup() runs create, start and resume; the controller is kept so launch and tearDown can
        // destroy it.
        val act = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().also { started.add(it) }.get()
        // The location is simulated after setup, because only listeners the activity registered by
        // then receive it.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 28.61; longitude = 77.21 })
        return act
    }

    /**
     * Checks up to 750 times, idling the main looper before each check and sleeping 20 ms after a
     * miss, so it gives up after about 15 seconds; the real sleep gives the activity's background
     * requests to the server time to finish.
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(750) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /**
     * nextStartedActivity removes the intent from the shadow's queue, so a second call waits for a
     * later start rather than returning the same one.
     */
    private fun nextScreen(act: SplashActivity): Intent {
        var next: Intent? = null
        waitFor { next = shadowOf(act).nextStartedActivity; next != null }
        return next!!
    }

    /**
     * Idling after the click lets the button's handlers and anything they post run before the next
     * assertion.
     */
    private fun AlertDialog.click(which: Int) {
        getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Waits until the newest alert shown since the last ShadowAlertDialog.reset is showing, then
     * returns it.
     */
    private fun dialog(): AlertDialog {
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        return ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
    }

    @Test
    fun firstStartStoresBaseUrlAndOpensOnboarding() {
        val act = launch()
        // With no stored session the splash moves on to onboarding and finishes itself.
        assertEquals(StartupOnboardingActivity::class.java.name, nextScreen(act).component!!.className)
        assertTrue(act.isFinishing)
        // NA is only the fallback passed to the reader; the expected value shows base_url was
        // stored, encrypted, on this first start.
        assertEquals("merchant.sec2pay.test", AndroidKeystoreEncryptedPrefs(app).getEncryptedSharedPreferences("base_url", "NA"))
        assertEquals("v5.0.4", act.binding.versionText.text.toString())
    }

    @Test
    fun storedSessionOpensMainAndAppLinkIsPassedOn() {
        // A saved session makes the splash open MainActivity instead of onboarding; with neither a
        // link nor an extra, queryParameter stays absent.
        AndroidKeystoreEncryptedPrefs(app).putEncryptedSharedPreferences("session", "s-123")
        val main = nextScreen(launch())
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertNull(main.getStringExtra("queryParameter"))

        // A VIEW intent's data URI is passed on as ?appLink= followed by the whole URI, its own
        // query included.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://pay.example/upi?id=7"), app, SplashActivity::class.java)
        assertEquals("?appLink=https://pay.example/upi?id=7", nextScreen(launch(link)).getStringExtra("queryParameter"))
        // An incoming queryParameter extra is forwarded unchanged.
        val pushed = Intent(app, SplashActivity::class.java).putExtra("queryParameter", "?txn=9")
        assertEquals("?txn=9", nextScreen(launch(pushed)).getStringExtra("queryParameter"))
    }

    @Test
    fun mandatoryUpdateCancelFinishesAndDownloadOpensStore() {
        // Setting both the latest and the minimum version to 6.0.0, above the version shown as
        // v5.0.4, makes the update mandatory.
        startServer("latestversion=6.0.0\nminversion=6.0.0\n")
        var act = launch()
        var d = dialog()
        assertEquals("You need to download updated version to access app.", shadowOf(d).message.toString())
        // Cancelling a mandatory update finishes the splash instead of continuing.
        d.click(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(act.isFinishing)

        // A fresh launch shows the dialog again; its positive button starts a view intent on the
        // store's details URI for the package.
        act = launch()
        dialog().click(AlertDialog.BUTTON_POSITIVE)
        assertEquals("market://details?id=com.bravalia.reliab.pay", shadowOf(act).nextStartedActivity.dataString)
    }

    @Test
    fun optionalUpdateSkipGoesOn() {
        // Raising only latestversion gives the dialog titled Update Available instead of the
        // mandatory message.
        startServer("latestversion=5.1.0\n")
        val act = launch()
        val d = dialog()
        assertEquals("Update Available", shadowOf(d).title.toString())
        // a later location fix makes no second splash call
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5))
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 28.62; longitude = 77.22; time = 5000; elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() })
        // About half a second of looper turns gives any second request time to show a dialog;
        // exactly one shown dialog shows none appeared.
        repeat(25) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        // Declining an optional update carries on to onboarding.
        d.click(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(StartupOnboardingActivity::class.java.name, nextScreen(act).component!!.className)
    }

    @Test
    fun locationDeniedForGoodOpensTheAppSettings() {
        val act = launch()
        nextScreen(act)
        // The permission result is delivered by hand after the splash has already moved on; a
        // denied fine-location answer opens the app details settings screen.
        act.onRequestPermissionsResult(501, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(act).nextStartedActivity.action)
    }

    @Test
    fun offlineShowsAlertWhoseRetryChecksAgain() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Robolectric starts with an active network; it is kept so the retry can restore it.
        val online = cm.activeNetworkInfo
        // A null active network is what the activity reads as having no connection.
        shadowOf(cm).setActiveNetworkInfo(null)
        // Built directly instead of through launch, so no location reaches the activity before the
        // retry.
        val act = Robolectric.buildActivity(SplashActivity::class.java).setup().also { started.add(it) }.get()
        val d = dialog()
        assertEquals("Kindly Check Internet Connection.", shadowOf(d).message.toString())
        assertEquals("Retry", d.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        // The network comes back before Retry so the second check passes; the location is then
        // sent by hand, since this path skipped launch.
        shadowOf(cm).setActiveNetworkInfo(online)
        d.click(AlertDialog.BUTTON_POSITIVE)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 1.0; longitude = 2.0 })
        assertEquals(StartupOnboardingActivity::class.java.name, nextScreen(act).component!!.className)
    }

    @Test
    fun serverErrorsShowTheirMessageOrTheHttpCode() {
        // With no signatures the request lacks signature1, and the server's own message is what
        // the dialog shows.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = null
        launch()
        assertEquals("signature1 is required", shadowOf(dialog()).message.toString())

        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature("3082a1b2c3d4"))
        // Under the missing/ path the server answers 404, and the dialog shows the status code in
        // place of a message.
        startServer("", "missing/")
        val act = launch()
        val d = dialog()
        assertEquals("Something went wrong (404)", shadowOf(d).message.toString())
        // The negative button on this error dialog finishes the splash.
        d.click(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(act.isFinishing)
    }
}
