package com.bravalia.Sec2Pay.models

import android.os.Build

class RequestData {
    var lat: String? = null
    var lon: String? = null
    var signature1: String? = null
    var signature2: String? = null
    var packagename: String = "com.bravalia.reliab.pay"
    var appversion: String = "5.0.4"
    var devicename: String? = Build.DEVICE
    var devicebrand: String? = Build.BRAND
    /**
     * The OS version, e.g. "15" (CODENAME would read "REL" on release builds).
     */
    var buildversion: String? = Build.VERSION.RELEASE
    var srno: String? = Build.SERIAL
}
