package com.bravalia.Sec2Pay

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient

class ExitWebViewClient(private val activity: SimpleWebViewActivity, private val exitOn: String?) : WebViewClient() {
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        if (!exitOn.isNullOrEmpty() && url != null && url.startsWith(exitOn)) {
            activity.closeActivity(activity.intent.getStringExtra("onExit") ?: "", url)
        }
    }
}
