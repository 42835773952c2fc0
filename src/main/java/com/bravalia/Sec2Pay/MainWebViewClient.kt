/*
 * Drives the error screen from WebView load events: onPageStarted clears the failed flag, either
 * error callback sets it and shows the error screen with a code, and onPageFinished stops the
 * pull-down spinner and hides the error screen only when nothing failed during that load.
 */
package com.bravalia.Sec2Pay

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

/** Page load errors of the main frame show the error screen; a clean load hides it. */
class MainWebViewClient(private val act: MainActivity) : WebViewClient() {
    private var failed = false

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        failed = false
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        act.binding.swipeRefresh.isRefreshing = false
        if (!failed) act.showErrorState(0, false)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // `!= false` also holds for a null request, so an error with no known request counts as
        // main-frame; a missing error object gives ERROR_UNKNOWN.
        if (request?.isForMainFrame != false) fail(error?.errorCode ?: ERROR_UNKNOWN)
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        // A missing response reports code 0.
        if (request?.isForMainFrame != false) fail(errorResponse?.statusCode ?: 0)
    }

    private fun fail(code: Int) {
        failed = true
        act.showErrorState(code, true)
    }
}
