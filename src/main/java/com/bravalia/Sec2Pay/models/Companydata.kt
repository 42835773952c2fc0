/*
 * Carries the base URL, company email and company name, all as required strings.
 */
package com.bravalia.Sec2Pay.models

data class Companydata(
    val baseurl: String,
    val companyemail: String,
    val companyname: String
)
