/*
 * Pairs one Appinfo with one Companydata; SplashResponse nests it as its data field.
 */
package com.bravalia.Sec2Pay.models

data class Data(
    val appinfo: Appinfo,
    val companydata: Companydata
)
