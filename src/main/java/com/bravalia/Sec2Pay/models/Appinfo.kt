/*
 * Holds app settings: colour values and status and update text kept as strings, plus one Boolean
 * update flag.
 */
package com.bravalia.Sec2Pay.models

data class Appinfo(
    val primarycolor: String,
    val primarycolorbg: String,
    val remark: String,
    val secondaryColor: String,
    val status: String,
    val updateavailable: Boolean,
    val updatestatus: String,
    val updatestring: String
)
