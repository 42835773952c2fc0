/*
 * Shows a multi-choice dialog of operators from one JSON array, with the entries whose label
 * matches one in the selected array already checked. OK sends the checked items to the page as a
 * JSON array, and Cancel sends nothing. Both shared lists on the activity are refilled on each
 * run.
 */
package com.bravalia.Sec2Pay

import androidx.appcompat.app.AlertDialog
import org.json.JSONArray

/** showOperatorList(dataJson, title, selected): pick several operators; the chosen ones go to the page. */
class OperatorSelectionRunnable(
    private val act: MainActivity, private val selected: String, private val dataJson: String,
    private val title: String, private val kind: Int
) : Runnable {
    override fun run() {
        // If either string is not a JSON array, JSONArray throws before any dialog opens.
        val items = JSONArray(dataJson)
        val chosen = JSONArray(selected)
        act.availableItems.clear()
        act.selectedItems.clear()
        for (i in 0 until items.length()) act.availableItems.add(items.get(i))
        val labels = act.availableItems.map(::operatorLabel)
        val chosenLabels = (0 until chosen.length()).map { operatorLabel(chosen.get(it)) }
        // Matching is by label, so every item sharing a label with a selected entry starts
        // checked, even if it is not the same object.
        val checked = BooleanArray(labels.size) { labels[it] in chosenLabels }
        AlertDialog.Builder(act).setTitle(title)
            .setMultiChoiceItems(labels.toTypedArray(), checked) { _, i, on -> checked[i] = on }
            .setPositiveButton("OK") { _, _ ->
                labels.indices.filter { checked[it] }.forEach { act.selectedItems.add(act.availableItems[it]) }
                act.callPage("operatorsSelected", JSONArray(act.selectedItems))
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
}
