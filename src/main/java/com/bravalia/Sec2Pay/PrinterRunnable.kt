/*
 * Shows a long toast on the app-wide context: for kind 0 the Bluetooth denial text, for any other
 * kind the saved default printer's name, or "none" when no name is stored.
 */
package com.bravalia.Sec2Pay

import android.widget.Toast
import appstate.AppState

/** Printer messages: 0 Bluetooth permissions denied for good, 1 the default printer. */
class PrinterRunnable(private val kind: Int) : Runnable {
    override fun run() {
        val context = AppState.context
        val text = if (kind == 0) "Bluetooth permissions are denied. Please allow them in the app settings."
        else "Default printer: " + (MainActivityRunnable.printerPrefs(context).getString("name", null) ?: "none")
        Toast.makeText(context, text, Toast.LENGTH_LONG).show()
    }
}
