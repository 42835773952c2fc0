package com.bravalia.Sec2Pay

import org.json.JSONObject

/** Hands a UPI payment's outcome to the page. */
class UpiResultRunnable(private val act: MainActivity, private val result: JSONObject, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 0) act.callPage("upiPaymentResult", result)
    }
}
