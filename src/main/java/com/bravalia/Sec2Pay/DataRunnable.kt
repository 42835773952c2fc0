package com.bravalia.Sec2Pay

import android.bluetooth.BluetoothManager
import android.content.Context
import android.media.MediaPlayer
import java.util.UUID

/** playSound(type) plays the sound of that type; printData (kind 0) sends the text to the default Bluetooth printer. */
class DataRunnable(private val act: MainActivity, private val data: String, private val kind: Int) : Runnable {
    constructor(act: MainActivity, type: String) : this(act, type, -1)

    override fun run() {
        if (kind != 0) {
            val index = when (data) { "success" -> 0; "failed", "failure" -> 1; else -> 2 }
            MediaPlayer.create(act, act.resourceIds[index])?.start()
            return
        }
        val address = MainActivityRunnable.printerPrefs(act).getString("address", null)
            ?: return MainActivityRunnable(act, 13).run()
        val adapter = (act.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        Thread {
            val printed = try {
                adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP).use {
                    it.connect()
                    it.outputStream.write(data.toByteArray())
                    it.outputStream.flush()
                }
                true
            } catch (e: Exception) {
                act.runOnUiThread { act.showToast("Printing failed: ${e.message}") }
                false
            }
            act.callPage("printResult", printed)
        }.start()
    }

    companion object {
        val SPP: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }
}
