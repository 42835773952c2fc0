package com.bravalia.Sec2Pay

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.core.content.FileProvider
import java.io.IOException

class ChromeClient(private val activity: Activity, private val kind: Int) : WebChromeClient() {
    constructor(activity: SimpleWebViewActivity) : this(activity, 1)

    override fun onShowFileChooser(
        webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?
    ): Boolean {
        if (kind == 0) return chooseForMain(activity as MainActivity, filePathCallback, fileChooserParams)
        val act = activity as SimpleWebViewActivity
        act.fileChooserCallback?.onReceiveValue(null)
        act.fileChooserCallback = filePathCallback
        act.cameraPhotoPath = null
        val extra = ArrayList<Intent>()
        val photo = try { SimpleWebViewActivity.createImageFile(act) } catch (e: IOException) { null }
        if (photo != null) {
            val uri = FileProvider.getUriForFile(act, act.packageName + ".fileprovider", photo)
            act.cameraPhotoPath = uri.toString()
            extra.add(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION))
        }
        val content = fileChooserParams?.createIntent() ?: Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        content.addCategory(Intent.CATEGORY_OPENABLE)
        val chooser = Intent.createChooser(content, "Choose an image")
            .putExtra(Intent.EXTRA_INITIAL_INTENTS, extra.toTypedArray())
        act.pickImageLauncher.launch(chooser)
        return true
    }

    /** MainActivity (kind 0): the picked files reach fileUploadCallback through its launcher's callback 4. */
    private fun chooseForMain(
        act: MainActivity, callback: ValueCallback<Array<Uri>>?, params: FileChooserParams?
    ): Boolean {
        act.fileUploadCallback?.onReceiveValue(null)
        act.fileUploadCallback = callback
        act.unusedLauncher.launch(params?.createIntent() ?: Intent(Intent.ACTION_GET_CONTENT).setType("*/*"))
        return true
    }
}
