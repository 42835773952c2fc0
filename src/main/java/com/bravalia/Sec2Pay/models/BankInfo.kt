/*
 * Describes one operator entry with a required name and id, and a nullable logo, subheading and
 * three options that default to null.
 */
package com.bravalia.Sec2Pay.models

import com.google.gson.annotations.SerializedName as b

/**
 * Gson's SerializedName is imported as b, and each key given here matches its property name.
 */
data class BankInfo(
    @b("operatorName") val operatorName: String,
    @b("operatorId") val operatorId: String,
    @b("logo") val logo: String? = null,
    @b("subHeading") val subHeading: String? = null,
    @b("option1") val option1: String? = null,
    @b("option2") val option2: String? = null,
    @b("option3") val option3: String? = null
)
