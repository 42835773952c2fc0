/*
 * Stores and reads single string values in the app's encrypted preferences file, with each call
 * going straight through a freshly built preferences object.
 */
package com.bravalia.Sec2Pay.startup

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import preferences.PREFS_FILE

/** The app's encrypted preferences (master key in the Android keystore), shared with MainActivity and the messaging service. */
class AndroidKeystoreEncryptedPrefs(private val context: Context) {
    /**
     * Rebuilt on every call, so each get or put fetches the keystore master key again. Keys are
     * encrypted with AES-256-SIV, which is deterministic so lookups work, and values with
     * AES-256-GCM.
     */
    private fun prefs(): SharedPreferences = EncryptedSharedPreferences.create(
        context, PREFS_FILE,
        MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    /**
     * For a missing key, the default is returned as given, including null.
     */
    fun getEncryptedSharedPreferences(key: String, default: String?): String? = prefs().getString(key, default)

    fun putEncryptedSharedPreferences(key: String, value: String?) = prefs().edit().putString(key, value).apply()
}
