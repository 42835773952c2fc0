/*
 * Describes one outgoing request as a URL and method string, with optional body and header maps
 * that default to null.
 */
package com.bravalia.Sec2Pay.models

data class ApiRequest(
    val url: String,
    val method: String,
    val data: Map<String, Any>? = null,
    val header: Map<String, String>? = null
)
