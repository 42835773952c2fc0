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
     * CODENAME reads "REL" on release builds rather than a version number.
     */
    var buildversion: String? = Build.VERSION.CODENAME
    var srno: String? = Build.SERIAL
}
