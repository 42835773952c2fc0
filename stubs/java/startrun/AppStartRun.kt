// The README's start run (not a stand-in): the app started on Robolectric (this app's host here) against the splash
// stand-in server, printing what each screen shows and which screen comes next, through MainActivity loading
// https://<base_url>/androidn with its request headers; first as a new user, then as one whose web app stored a session.
package startrun

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.Signature
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import com.bravalia.Sec2Pay.MainActivity
import com.bravalia.Sec2Pay.startup.SplashActivity
import com.bravalia.Sec2Pay.startup.StartupOnboardingActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import splash.SplashServer
import java.nio.file.Paths

@RunWith(RobolectricTestRunner::class)
class AppStartRun {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun shows(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is WebView -> listOf("web page")
        v is TextView -> listOfNotNull(v.text?.toString()?.takeIf { it.isNotBlank() }?.let { "\"$it\"" })
        v is ProgressBar && !v.isIndeterminate -> listOf("progress ${v.progress}%")
        v is ViewGroup -> (0 until v.childCount).flatMap { shows(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Runs [activity], prints what it shows, lets it work until it starts the next screen, and returns that Intent. */
    private fun screen(intent: Intent, work: (Activity) -> Unit): Intent? {
        val dialogsBefore = ShadowDialog.getShownDialogs().size
        val act = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        println("== ${act.javaClass.simpleName} shows: ${shows(act.window.decorView).joinToString(", ")}")
        work(act)
        var next: Intent? = null
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idle()
            next = shadowOf(act).nextStartedActivity ?: run { Thread.sleep(50); null }
            if (next != null || act is MainActivity) break
        }
        ShadowDialog.getShownDialogs().drop(dialogsBefore).filter { it.isShowing }.forEach { println("   dialog shows: ${shows(it.window!!.decorView).joinToString(", ")}") }
        if (act is MainActivity) {
            val web = shadowOf(act.webView)
            println("   loads ${web.lastLoadedUrl}")
            web.lastAdditionalHttpHeaders.toSortedMap().forEach { (k, v) -> println("     $k: $v") }
        } else println("   next: ${next?.component?.shortClassName}${next?.extras?.let { " $it" } ?: ""}")
        return next
    }

    @Test
    fun run() {
        val server = SplashServer(Paths.get("stubs/splash/server.properties"))
        System.setProperty("sec2pay.backend.url", server.url())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // the installed app's signing certificate (Robolectric's package has none) and location switched on
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature("3082a1b2c3d4"))
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setLocationEnabled(true)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 28.6139; longitude = 77.209 }
        val atSplash: (Activity) -> Unit = { shadowOf(Looper.getMainLooper()).idle(); shadowOf(lm).simulateLocation(fix) }
        try {
            println("---- first start (no session stored)")
            var next = screen(Intent(app, SplashActivity::class.java), atSplash)
            next = screen(next!!) { (it as StartupOnboardingActivity).findViewById<View>(com.bravalia.Sec2Pay.R.id.tv_skip).performClick() }
            screen(next!!) { (it as MainActivity).setSessionToken("session-from-web-app") }
            println("---- next start (the web app stored a session)")
            screen(screen(Intent(app, SplashActivity::class.java), atSplash)!!) {}
        } finally {
            server.stop()
        }
    }
}
