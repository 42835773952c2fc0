package com.bravalia.Sec2Pay

import android.webkit.CookieManager
import android.webkit.ValueCallback

/** After the cookies are removed, writes the empty cookie store to disk. */
class CookieRemovalCallback : ValueCallback<Boolean> {
    override fun onReceiveValue(value: Boolean?) {
        CookieManager.getInstance().flush()
    }
}
