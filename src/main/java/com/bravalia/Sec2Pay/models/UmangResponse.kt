/*
 * Holds a message, a proceed flag and a status string.
 */
package com.bravalia.Sec2Pay.models

data class UmangResponse(
    val message: String,
    val proceed: Boolean,
    val status: String
)
