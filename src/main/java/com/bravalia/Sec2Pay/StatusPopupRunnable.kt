/*
 * Builds one OK-only dialog from the status word and the optional texts the page sent.
 */
package com.bravalia.Sec2Pay

import androidx.core.content.ContextCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** showStatusPopup: a dialog with the status picture and the texts the page gave. */
class StatusPopupRunnable(
    private val act: MainActivity, private val status: String, private val title: String?,
    private val message: String?, private val info: String?, private val label: String?,
    private val footer: String?, private val value: String?, private val note: String?
) : Runnable {
    override fun run() {
        // "success" in any case shows the app logo, "pending" the not-found picture, and anything
        // else the server-down one.
        val icon = if (status.equals("success", true)) R.drawable.app_logo
        else if (status.equals("pending", true)) R.drawable.ic_not_found else R.drawable.ic_server_down
        // With both parts the row is "label: value", with one part it is that part alone, and with
        // neither it is dropped.
        val row = if (label != null || value != null) listOfNotNull(label, value).joinToString(": ") else null
        // Null parts are skipped, and the rest go one per line in this order; the title falls back
        // to the status word.
        MaterialAlertDialogBuilder(act)
            .setIcon(ContextCompat.getDrawable(act, icon))
            .setTitle(title ?: status)
            .setMessage(listOfNotNull(message, info, row, note, footer).joinToString("\n"))
            .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
            .show()
    }
}
