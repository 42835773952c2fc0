/*
 * Checks SimpleWebViewActivity under Robolectric. It loads the url extra, shows the heading, and
 * finishes with a result once a page for the exitOn URL starts loading. The result Intent carries
 * the onExit name as method and the reached URL as result, which MainActivity passes on to the
 * page. The file chooser test points external storage at a temporary directory so a camera photo
 * file can be made, then checks the camera path and the picked-file path.
 */
package com.bravalia.Sec2Pay

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class SimpleWebViewActivityTest {
    // the Intent MainActivity.openInSimpleWebView(value, message, heading, exitOn, onExit) builds
    private fun start(): SimpleWebViewActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SimpleWebViewActivity::class.java)
            .putExtra("url", "https://pay.example/start").putExtra("message", "Do not press back")
            .putExtra("heading", "Checkout").putExtra("exitOn", "https://shop.example/done").putExtra("onExit", "paymentDone")
        // setup() runs the lifecycle through resume, so the first URL has already been loaded when
        // the activity is returned.
        return Robolectric.buildActivity(SimpleWebViewActivity::class.java, intent).setup().get()
    }

    @Test fun reachingExitOnClosesWithTheResult() {
        val act = start()
        val web = act.webView!!
        assertEquals("Checkout", act.findViewById<TextView>(R.id.heading).text)
        assertEquals("https://pay.example/start", shadowOf(web).lastLoadedUrl)
        // A page on another host does not finish the screen; the exitOn URL does, even with
        // ?txn=42 added.
        shadowOf(web).webViewClient.onPageStarted(web, "https://pay.example/otp", null)
        assertFalse(act.isFinishing)
        shadowOf(web).webViewClient.onPageStarted(web, "https://shop.example/done?txn=42", null)
        assertTrue(act.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(act).resultCode)
        assertEquals("paymentDone", shadowOf(act).resultIntent.getStringExtra("method"))
        assertEquals("https://shop.example/done?txn=42", shadowOf(act).resultIntent.getStringExtra("result"))
    }

    @Test fun fileChooserHandsThePhotoOrPickedImageToThePage() {
        // A photo file needs a Pictures directory on external storage, so a temporary one is
        // created and made both the storage root and the public directory.
        val sdcard = Files.createTempDirectory("sdcard")
        Files.createDirectories(sdcard.resolve(Environment.DIRECTORY_PICTURES))
        ShadowEnvironment.setExternalStorageDirectory(sdcard)
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard)
        val act = start()
        val web = act.webView!!
        var got: List<Uri>? = null
        shadowOf(web).webChromeClient.onShowFileChooser(web, { got = it?.toList() }, null)
        var chooser = shadowOf(act).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The camera Intent is the chooser's first initial intent, and its EXTRA_OUTPUT is the
        // content Uri of the file the photo is written to.
        val camera = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!![0] as Intent
        val photo = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("content", photo.scheme)
        // An OK result with empty data means the camera was used, so the page receives the photo
        // Uri.
        shadowOf(act).receiveResult(chooser, Activity.RESULT_OK, Intent())
        assertEquals(listOf(photo), got)

        shadowOf(web).webChromeClient.onShowFileChooser(web, { got = it?.toList() }, null)
        chooser = shadowOf(act).nextStartedActivityForResult.intent
        // When the data carries a Uri, that picked file is returned instead of a photo.
        shadowOf(act).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/7")))
        assertEquals(listOf(Uri.parse("content://media/7")), got)
    }

    @Test fun backButtonAsksBeforeLeaving() {
        val act = start()
        act.findViewById<android.view.View>(R.id.backButton).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick() // "No"
        // Button clicks run their listeners through the main looper, so it is idled before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(act.isFinishing)
        act.findViewById<android.view.View>(R.id.backButton).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick() // "Yes"
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(act.isFinishing)
    }
}
