package com.bravalia.Sec2Pay.models

/** The biometric device its RD service last reported, handed to the page (getBioDevice, info-mode scans). */
data class DeviceDataModel(val device: String, val rdsId: String, val rdsVer: String, val srno: String, val status: String)
