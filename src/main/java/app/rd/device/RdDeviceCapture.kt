/*
 * Holds a capture outcome: a code, pidData that may be null, and a message.
 */
package app.rd.device

data class RdDeviceCapture(val code: String, val pidData: String?, val message: String)
