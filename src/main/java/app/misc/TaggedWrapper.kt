/*
 * Reads rows of an MPOS keys table keyed by a serial-number column, using [target] cast to
 * SessionHolder as the database access. Each method opens the holder, runs a parameterized
 * rawQuery, reads only the first matching row, then closes the cursor and the holder. Any
 * exception during the query is swallowed, so callers get the default result instead of an error.
 */
package app.misc

import android.database.Cursor
import app.imaging.SessionHolder
import com.fingpay.microatmsdk.data.MposKeysData

/**
 * The micro-ATM flow's MPOS keys DAO over [target], a SessionHolder.
 */
open class TaggedWrapper(@JvmField val kind: Int, @JvmField val target: Any?) {

    /**
     * Returns the id column of the first row whose serial equals the argument, or -1 when no row
     * matches or the query throws.
     */
    open fun findKeysId(deviceFingerprint: String?): Int {
        val helper = target as SessionHolder
        helper.open()
        var cursor: Cursor? = null
        var keysId = -1
        try {
            val sql = "SELECT $KEYS_ID FROM $TABLE_MPOS_KEYS WHERE $KEYS_SERIAL = ?"
            // A null fingerprint is bound as the literal string "null", since Kotlin's toString on
            // a null receiver yields that text.
            cursor = helper.database.rawQuery(sql, arrayOf(deviceFingerprint.toString()))
            if (cursor.moveToFirst()) {
                keysId = cursor.getInt(0)
            }
        } catch (e: Exception) {
            // Ignore
        } finally {
            cursor?.close()
            helper.close()
        }
        return keysId
    }

    /**
     * The returned object always exists; its fields keep their defaults when no row matches or the
     * query fails.
     */
    open fun loadMposKeys(deviceFingerprint: String?): MposKeysData {
        "getValue method called and serial number is " + deviceFingerprint
        val helper = target as SessionHolder
        helper.open()
        var cursor: Cursor? = null
        val mposKeysData = MposKeysData()
        try {
            val sql = "SELECT $KEYS_VALUE, $KEYS_LOADED, $KEYS_LOADED_DATE FROM $TABLE_MPOS_KEYS WHERE $KEYS_SERIAL = ?"
            val result = helper.database.rawQuery(sql, arrayOf(deviceFingerprint.toString()))
            if (result.moveToFirst()) {
                // Column indexes 0 to 2 follow the SELECT order: keys value, loaded flag, loaded
                // date.
                mposKeysData.responseKeys = result.getString(0)
                mposKeysData.loaded = result.getString(1)
                mposKeysData.loadedDate = result.getString(2)
            }
            cursor = result
        } catch (e: Exception) {
            // Ignore
        }
        cursor?.close()
        helper.close()
        " mposKeysData in getvalue method " + mposKeysData
        return mposKeysData
    }

    companion object {
        private const val KEYS_SERIAL = "mpos_serial_number"
        private const val KEYS_ID = "mpos_keys_id"
        private const val KEYS_VALUE = "api_keys"
        private const val KEYS_LOADED = "keys_loaded"
        private const val KEYS_LOADED_DATE = "keys_loaded_date"
        private const val TABLE_MPOS_KEYS = "mpos_keys_table"
    }
}
