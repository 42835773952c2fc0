package com.bravalia.Sec2Pay

import androidx.activity.result.ActivityResultCallback
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/** MainActivity's activity-result callbacks 0-9 (see MainActivityResults) and the pull-to-refresh listener (10). */
class MainActivityCallback<T>(private val act: MainActivity, private val n: Int) :
    ActivityResultCallback<T>, SwipeRefreshLayout.OnRefreshListener {
    override fun onActivityResult(result: T) = MainActivityResults.handle(act, n, result)

    override fun onRefresh() {
        if (act.isCanRefresh) act.webView?.reload() else act.binding.swipeRefresh.isRefreshing = false
    }
}
