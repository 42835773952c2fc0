/*
 * Runs UmangActivity against a local UmangServer and follows its polling until it hands a result
 * back to MainActivity. The activity first opens the login URL in a browser, then calls the server
 * with the token. run() alternates between waiting in real time for each server call and for its
 * answer to reach the main looper, and moving the looper's clock on to the next scheduled poll.
 * onCall lets a test change the server's state after a given number of calls. Every case ends with
 * MainActivity started with umangStatus false and a message, except that a destroyed screen leaves
 * no poll scheduled.
 */
package com.bravalia.Sec2Pay

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import umang.UmangServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UmangActivityTest {
    private val server = UmangServer()
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Set before each test so API calls use http, which the local server answers; cleared
     * afterwards along with stopping the server.
     */
    @Before fun scheme() { System.setProperty("sec2pay.api.scheme", "http") }
    @After fun stop() { server.stop(); System.clearProperty("sec2pay.api.scheme") }

    // starts UmangActivity with the Intent MainActivity.initUmang builds; returns the Intent it sends to MainActivity
    private fun run(token: String, onCall: (Int) -> Unit = {}): Intent {
        val intent = Intent(app, UmangActivity::class.java).putExtra("url", "https://umang.example/login")
            .putExtra("baseUrl", server.host()).putExtra("token", token)
        Robolectric.buildActivity(UmangActivity::class.java, intent).create().start().resume()
        val browser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://umang.example/login", browser.dataString)
        val looper = shadowOf(Looper.getMainLooper())
        var handled = 0
        // Up to 20 rounds, each waiting up to 5 s of real time for a new server call and then up
        // to 5 s for its answer to be posted to the main looper, since the network work runs on
        // another thread.
        repeat(20) {
            looper.idle()
            val deadline = System.currentTimeMillis() + 5000
            while (server.calls(token) == handled && System.currentTimeMillis() < deadline) Thread.sleep(10)
            handled = server.calls(token)
            val answered = System.currentTimeMillis() + 5000 // until the answer is posted to the main thread
            while (looper.nextScheduledTaskTime.toMillis() > SystemClock.uptimeMillis() && System.currentTimeMillis() < answered) Thread.sleep(10)
            looper.idle()
            // The first Intent started after the browser is the one sent to MainActivity, so it is
            // returned at once.
            shadowOf(app).nextStartedActivity?.let { return it }
            onCall(handled)
            // Moves the looper's virtual clock straight to the next poll instead of sleeping
            // through the delay.
            looper.idleFor(looper.nextScheduledTaskTime.minusMillis(SystemClock.uptimeMillis()))
        }
        throw AssertionError("MainActivity never started; calls=" + server.calls(token))
    }

    private fun assertResult(i: Intent, message: String) {
        assertEquals(MainActivity::class.java.name, i.component?.className)
        assertFalse(i.getBooleanExtra("umangStatus", true))
        assertEquals(message, i.getStringExtra("umangMessage"))
    }

    @Test fun proceedPollsAgainUntilTheSessionEnds() {
        server.open("tok-1")
        val start = SystemClock.uptimeMillis()
        // The session is completed after the second call, so the third call reports its end and
        // exactly 3 calls are made.
        val i = run("tok-1") { n -> if (n == 2) server.complete("tok-1", "Consent given") }
        assertResult(i, "Consent given")
        assertEquals(3, server.calls("tok-1"))
        assertTrue(SystemClock.uptimeMillis() - start >= 60000) // each proceed waits 30 s, one poll chain
    }

    @Test fun failureStatusReturnsItsMessage() {
        server.open("tok-2"); server.reject("tok-2", "Session expired")
        assertResult(run("tok-2"), "Session expired")
    }

    @Test fun failedCallsAreRetriedThenReported() {
        // The server answers Not Found for an unknown token; the first call and three retries make
        // 4 calls before the error is reported.
        assertResult(run("unknown"), "Unable to fetch response: Not Found")
        assertEquals(4, server.calls("unknown"))
    }

    @Test fun unreachableServerIsRetriedThenReported() {
        // Binding port 0 and closing at once leaves a port that nothing listens on.
        val closedPort = java.net.ServerSocket(0).use { it.localPort }
        val intent = Intent(app, UmangActivity::class.java).putExtra("url", "https://umang.example/login")
            .putExtra("baseUrl", "127.0.0.1:$closedPort").putExtra("token", "tok-4")
        Robolectric.buildActivity(UmangActivity::class.java, intent).create().start().resume()
        shadowOf(app).nextStartedActivity // the browser
        val looper = shadowOf(Looper.getMainLooper())
        // Up to 100 rounds of short real waits and 2 s virtual jumps, since failed connections are
        // retried after delays before no response is reported.
        repeat(100) {
            repeat(10) { looper.idle(); Thread.sleep(10) }
            shadowOf(app).nextStartedActivity?.let { return assertResult(it, "Unable to fetch response: no response") }
            looper.idleFor(Duration.ofSeconds(2))
        }
        throw AssertionError("MainActivity never started")
    }

    @Test fun destroyedScreenStopsPolling() {
        server.open("tok-5")
        val intent = Intent(app, UmangActivity::class.java).putExtra("url", "https://umang.example/login")
            .putExtra("baseUrl", server.host()).putExtra("token", "tok-5")
        // The lifecycle runs through to destroy at once, so no poll may still be scheduled even
        // after 60 s of virtual time.
        Robolectric.buildActivity(UmangActivity::class.java, intent).create().start().resume().pause().stop().destroy()
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofSeconds(60))
        // Duration.ZERO from nextScheduledTaskTime means the main looper has nothing queued.
        assertEquals(Duration.ZERO, looper.nextScheduledTaskTime)
    }
}
