package com.bravalia.Sec2Pay

import androidx.appcompat.app.AlertDialog
import org.json.JSONArray
import org.json.JSONObject

/** The item's label: its "name" (or "title"/"label") field, else the item itself. */
fun operatorLabel(item: Any?): String =
    if (item is JSONObject) item.optString("name", item.optString("title", item.optString("label", item.toString())))
    else item.toString()

/** showOperatorList(dataJson, title): a list to pick one operator; the pick goes to the page. */
class OperatorListRunnable(
    private val act: MainActivity, private val dataJson: String, private val title: String, private val kind: Int
) : Runnable {
    override fun run() {
        val items = JSONArray(dataJson)
        act.availableItems.clear()
        for (i in 0 until items.length()) act.availableItems.add(items.get(i))
        AlertDialog.Builder(act).setTitle(title)
            .setItems(act.availableItems.map(::operatorLabel).toTypedArray()) { _, i ->
                act.callPage("operatorSelected", act.availableItems[i])
            }.show()
    }
}
