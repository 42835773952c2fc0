/*
 * Serves a SimpleWebViewActivity in two ways: pull-to-refresh reloads its WebView and drops the
 * spinner at once, and a file-chooser result becomes URIs for the page's pending callback.
 */
package com.bravalia.Sec2Pay

import android.app.Activity
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class RefreshAndResultListener(private val activity: SimpleWebViewActivity) :
    SwipeRefreshLayout.OnRefreshListener, ActivityResultCallback<ActivityResult> {

    override fun onRefresh() {
        activity.webView?.reload()
        activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
    }

    override fun onActivityResult(result: ActivityResult) {
        val callback = activity.fileChooserCallback ?: return
        var uris: Array<Uri>? = null
        if (result.resultCode == Activity.RESULT_OK) {
            // A picked file's data URI comes first; with no data, the stored camera photo path is
            // used.
            val picked = result.data?.dataString ?: activity.cameraPhotoPath
            if (picked != null) uris = arrayOf(Uri.parse(picked))
        }
        // The callback gets null on cancel or when nothing was picked, and both fields are cleared
        // afterwards so a later result cannot answer it again.
        callback.onReceiveValue(uris)
        activity.fileChooserCallback = null
        activity.cameraPhotoPath = null
    }
}
