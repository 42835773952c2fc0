/*
 * Top-level response: a nested Data payload plus message and status strings.
 */
package com.bravalia.Sec2Pay.models

data class SplashResponse(
    val data: Data,
    val message: String,
    val status: String
)
