/*
 * Applies one on/off setting from the page to the activity; an unknown kind does nothing.
 */
package com.bravalia.Sec2Pay

import android.view.View

/** Bridge switches: 0 clear the WebView cache, 1 pull-down spinner, 2 pull-to-refresh allowed, 3 loader overlay. */
class ToggleRunnable(private val kind: Int, private val act: MainActivity, private val on: Boolean) : Runnable {
    override fun run() {
        when (kind) {
            // The flag decides whether disk files are cleared too; false clears only the in-memory
            // cache.
            0 -> act.webView?.clearCache(on)
            1 -> act.binding.swipeRefresh.isRefreshing = on
            2 -> {
                // The flag is stored on the activity as well as applied to the layout.
                act.isCanRefresh = on
                act.binding.swipeRefresh.isEnabled = on
            }
            3 -> act.binding.loaderLayout.visibility = if (on) View.VISIBLE else View.GONE
        }
    }
}
