/*
 * Defines an SQLite schema of four tables: key/value pairs, manufacturer id/name rows, mpos key
 * records, and merchant tokens with an expiry timestamp. SQLiteOpenHelper calls onCreate for a new
 * database and onUpgrade when the version passed in rises.
 */
package garteto;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import util.AppUtils;

public final class DatabaseHelper extends SQLiteOpenHelper {

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("create table sharedpreferences(SHARED_PREF_KEY_ID INTEGER PRIMARY KEY AUTOINCREMENT,KEY text not null, VALUE text not null);");
        db.execSQL("create table MICROATM_MANUFACTURER(MICROATM_MANUFACTURER_KEY_ID INTEGER PRIMARY KEY AUTOINCREMENT,MICROATM_MANUFACTURER_COLUMN_ID INTEGER, MICROATM_MANUFACTURER_COLUMN_NAME TEXT );");
        db.execSQL("CREATE TABLE IF NOT EXISTS mpos_keys_table(mpos_keys_id INTEGER PRIMARY KEY AUTOINCREMENT, mpos_serial_number TEXT , api_keys TEXT , keys_loaded TEXT , keys_loaded_date TEXT );");
        db.execSQL("CREATE TABLE IF NOT EXISTS login_and_token_handling(merchantid TEXT PRIMARY KEY, token TEXT, expiry_timestamp TEXT);");
        com.google.gson.Gson gson = AppUtils.gson;
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades keep no data: every table is dropped and rebuilt empty, so stored values and
        // tokens are lost on any version increase.
        db.execSQL("DROP TABLE IF EXISTS sharedpreferences");
        db.execSQL("DROP TABLE IF EXISTS MICROATM_MANUFACTURER");
        db.execSQL("DROP TABLE IF EXISTS mpos_keys_table");
        db.execSQL("DROP TABLE IF EXISTS login_and_token_handling");
        // Reusing onCreate after the drops keeps the upgraded schema identical to a fresh install.
        onCreate(db);
    }

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
        super(context, name, factory, version);
    }
}
