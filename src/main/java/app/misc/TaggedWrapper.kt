package app.misc

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import android.os.Parcel
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.camera.core.impl.M_2
import androidx.fragment.app.K_2
import app.DatabaseHelper
import c1.n_2
import com.fingpay.microatmsdk.data.MposKeysData
import com.google.android.gms.internal.fido.A_2
import com.google.android.gms.internal.fido.B_2
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Locale
import l.F_2
import l.l_2
import l.y
import o3.T_2
import o3.o_2
import s0.L_2
import s0.t_2
import s0.u_2
import u1.k_2
import util.GsonHolder

/**
 * Holds one backing object that the methods below work on; [kind] tells
 * some of them which request to send with it.
 */
open class TaggedWrapper(val kind: Int, val target: Any?) : y, l.j_2, n_2, L_2 {

    /**
     * Tries three lookups in order: TYPE_HINGE_ANGLE on API 30+, then a sensor name containing
     * "hinge angle", then a stringType containing "hinge_angle". Returns null if all fail.
     */
    open fun findHingeAngleSensor(): Sensor? {
        val sm = target as SensorManager
        var s: Sensor? = null
        if (Build.VERSION.SDK_INT >= 30) {
            s = sm.getDefaultSensor(Sensor.TYPE_HINGE_ANGLE)
        }
        if (s == null) {
            s = sm.getSensorList(Sensor.TYPE_ALL).firstOrNull { sensor ->
                val name = sensor.name ?: return@firstOrNull false
                // Locale.ROOT keeps lowercasing the same under every default locale.
                name.lowercase(Locale.ROOT).contains("hinge angle")
            }
            if (s == null) {
                for (sensor in sm.getSensorList(Sensor.TYPE_ALL)) {
                    if (sensor.stringType?.contains("hinge_angle") == true) {
                        s = sensor
                        break
                    }
                }
            }
        }
        return s
    }

    @Throws(IOException::class)
    open fun writeByte(b: Int) {
        (target as ByteArrayOutputStream).write(b)
    }

    open fun createOutputWriter(): T_2 {
        return T_2(target as ByteArrayOutputStream, 0)
    }

    // Tag numbers from 31 up use the high-tag-number form: 0x1f, then the number in base 128.
    @Throws(IOException::class)
    open fun writeTagAndLength(tag: Int, length: Int) {
        var len = length
        if (len < 31) {
            writeByte(tag or len)
        } else {
            writeByte(tag or 31)
            // Lengths from 31 to 127 fit in the single byte after 0x1f.
            if (len < 128) {
                writeByte(len)
                return
            }
            // Five 7-bit groups hold 35 bits, enough for any non-negative Int.
            val tmp = ByteArray(5)
            var index = 4
            tmp[4] = (len and 127).toByte()
            // Every byte but the last gets the 0x80 continuation bit. Example: 200 gives 0x81
            // 0x48, since 200 = 1*128 + 72.
            do {
                len = len shr 7
                index--
                tmp[index] = (len and 127 or 128).toByte()
            } while (len > 127)
            (target as ByteArrayOutputStream).write(tmp, index, 5 - index)
        }
    }

    // Values up to 127 take one byte; larger ones take 0x80 | byte count, then the bytes, high first.
    @Throws(IOException::class)
    open fun writeVarint(value: Int) {
        // Example: 300 (0x12C) needs two bytes, so it is written as 0x82, 0x01, 0x2C.
        if (value > 127) {
            var size = 1
            var tempValue = value
            while (true) {
                // Unsigned shifts count the significant bytes without sign extension.
                var tempValue2 = tempValue ushr 8
                if (tempValue2 == 0) {
                    break
                }
                size++
                tempValue = tempValue2
            }
            writeByte((size or 128).toByte().toInt())
            var shift = (size - 1) * 8
            while (shift >= 0) {
                writeByte((value shr shift).toByte().toInt())
                shift -= 8
            }
        } else {
            writeByte(value.toByte().toInt())
        }
    }

    @Throws(IOException::class)
    open fun writePrimitive(primitive: o_2) {
        val encoder = o3.n_2(4, target as ByteArrayOutputStream)
        encoder.c = true
        primitive.q(encoder)
    }

    @Throws(IOException::class)
    open fun writeMessage(`object`: o3.d_2?) {
        // A null object fails as an IOException, like the other write errors, rather than as a
        // NullPointerException.
        if (`object` == null) {
            throw IOException("null object detected")
        }
        `object`.h().q(this)
    }

    @Throws(IOException::class)
    open fun writeBytesField(tag: Int, data: ByteArray) {
        // Layout is the tag byte, then the length in writeVarint form, then the raw bytes; 3 bytes
        // give tag, 0x03, data.
        writeByte(tag)
        writeVarint(data.size)
        (target as ByteArrayOutputStream).write(data)
    }

    open fun createSizedWriter(): TaggedWrapper {
        return T_2(target as ByteArrayOutputStream, 1)
    }

    override fun k(): Int {
        val layoutManager = target as t_2
        return layoutManager.g - layoutManager.r()
    }
    override fun O(position: Int): View? = (target as t_2).o(position)
    override fun Q(): Int = (target as t_2).u()
    /**
     * Edge measured outward past the params' inset rect and top margin.
     */
    override fun u(v: View): Int {
        val mParams = (v.layoutParams as u_2)
        return v.top - mParams.a.top - mParams.topMargin
    }
    /**
     * Same as u, but for the bottom edge.
     */
    override fun V(v: View): Int {
        val mParams = (v.layoutParams as u_2)
        return v.bottom + mParams.a.bottom + mParams.bottomMargin
    }

    override fun s(menu: l_2?) {
        val toolbar = target as Toolbar
        val presenter = toolbar.a.R0
        if (presenter == null || !presenter.e()) {
            for (provider in toolbar.e1.b) {
                (provider as K_2).a.t()
            }
        }
        toolbar.m1?.s(menu)
    }
    override fun c(menu: l_2?, b: Boolean) {
        if (menu is F_2) {
            menu.A.k().c(false)
        }
        (target as m.i_2).q?.c(menu, b)
    }
    open fun wrapList(list: Any?): B1.l_2 {
        list as List<*>?
        val task = B1.l_2()
        task.i(list)
        return task
    }
    override fun x(subMenu: l_2?): Boolean {
        val presenter = target as m.i_2
        // The presenter's own menu is never forwarded and returns false.
        if (subMenu === presenter.c) {
            return false
        }
        (subMenu as F_2).B
        return presenter.q?.x(subMenu) ?: false
    }
    override fun f(menu: l_2?, item: MenuItem?): Boolean {
        (target as Toolbar).m1
        return false
    }

    /**
     * Kind 5 sends the FIDO request over the raw binder; every other kind goes through the
     * identity service.
     */
    override fun Y(client: Any?, completionSource: Any?) {
        when (kind) {
            5 -> {
                val fidoClient = client as A_2
                val source = completionSource as B1.f_2
                val callback = q1.b_2(source)
                val service = fidoClient.q() as B_2
                val data = Parcel.obtain()
                data.writeInterfaceToken(service.f)
                com.google.android.gms.internal.fido.f_2.a
                data.writeStrongBinder(callback)
                val options = target as com.google.android.gms.fido.fido2.api.common.b_2
                // Marks the parcelable that follows as present, ahead of writeToParcel.
                data.writeInt(1)
                options.writeToParcel(data, 0)
                val reply = Parcel.obtain()
                try {
                    service.e.transact(1, data, reply, 0)
                    // Rethrows any exception the remote side wrote into the reply.
                    reply.readException()
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    data.recycle()
                    reply.recycle()
                }
            }
            else -> {
                val identityClient = client as u1.c_2
                val source = completionSource as B1.f_2
                val callback = u1.a_2(1, source)
                val service = identityClient.q() as k_2
                val request = target as com.google.android.gms.auth.api.identity.e_2
                val data = service.d()
                u1.f_2.a
                data.writeStrongBinder(callback)
                u1.f_2.c(data, request)
                service.f(data, 1)
            }
        }
    }

    /**
     * Returns -1 when no row matches or the query throws.
     */
    open fun findKeysId(deviceFingerprint: String?): Int {
        val helper = target as DatabaseHelper
        helper.open()
        var cursor: Cursor? = null
        var keysId = -1
        try {
            val sql = "SELECT $KEYS_ID FROM $TABLE_MPOS_KEYS WHERE $KEYS_SERIAL = ?"
            // A null fingerprint becomes the string "null" and matches only that literal serial.
            // The value is bound as a parameter, not spliced into the SQL.
            cursor = (helper.database as SQLiteDatabase).rawQuery(sql, arrayOf(deviceFingerprint.toString()))
            if (cursor.moveToFirst()) {
                keysId = cursor.getInt(0)
            }
        } catch (e: Exception) {
            // Ignore
            GsonHolder.gson
        } finally {
            // The cursor and helper are closed on every path, including after an exception.
            cursor?.close()
            helper.close()
        }
        return keysId
    }

    open fun loadMposKeys(deviceFingerprint: String?): MposKeysData {
        "getValue method called and serial number is " + deviceFingerprint
        GsonHolder.gson
        val helper = target as DatabaseHelper
        helper.open()
        var cursor: Cursor? = null
        // When no row matches or the query fails, the caller gets a default MposKeysData.
        val mposKeysData = MposKeysData()
        try {
            val sql = "SELECT $KEYS_VALUE, $KEYS_LOADED, $KEYS_LOADED_DATE FROM $TABLE_MPOS_KEYS WHERE $KEYS_SERIAL = ?"
            val result = (helper.database as SQLiteDatabase).rawQuery(sql, arrayOf(deviceFingerprint.toString()))
            if (result.moveToFirst()) {
                mposKeysData.responseKeys = result.getString(0)
                mposKeysData.loaded = result.getString(1)
                mposKeysData.loadedDate = result.getString(2)
            }
            cursor = result
        } catch (e: Exception) {
            // Ignore
            GsonHolder.gson
        }
        cursor?.close()
        helper.close()
        " mposKeysData in getvalue method " + mposKeysData
        return mposKeysData
    }

    /**
     * api is not kept; source becomes the target.
     */
    constructor(api: com.google.android.gms.common.api.e_2, source: e1.a_2, kind: Int) : this(kind, source)

    /**
     * first and second are not kept; kind is always 0.
     */
    constructor(source: ListResultSource, first: Int, second: Int) : this(0, source)

    // Kind 9 keeps the quirk itself; any other kind keeps the value held by its quirk, or null.
    constructor(quirks: M_2, kind: Int) : this(
        kind,
        if (kind == 9) quirks.b(w.f_2::class.java) else quirks.b(w.a_2::class.java)?.a
    )

    /**
     * Table and column names used by the SQL in findKeysId and loadMposKeys.
     */
    companion object {
        private const val KEYS_SERIAL = "mpos_serial_number"
        private const val KEYS_ID = "mpos_keys_id"
        private const val KEYS_VALUE = "api_keys"
        private const val KEYS_LOADED = "keys_loaded"
        private const val KEYS_LOADED_DATE = "keys_loaded_date"
        private const val TABLE_MPOS_KEYS = "mpos_keys_table"
    }
}
