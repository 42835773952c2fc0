package prefs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.imaging.SessionHolder;

/** Key/value settings of the micro-ATM flow, kept in the sharedpreferences table of garteto.DatabaseHelper. */
public final class PrefsStore {
    public final SessionHolder db;

    public PrefsStore(SessionHolder db) {
        this.db = db;
    }

    public String buildKey(String name) {
        return name;
    }

    public void putString(String key, String value) {
        db.open();
        try {
            SQLiteDatabase d = db.database;
            ContentValues values = new ContentValues();
            values.put("VALUE", value == null ? "" : value);
            if (d.update("sharedpreferences", values, "KEY = ?", new String[]{key}) == 0) {
                values.put("KEY", key);
                d.insert("sharedpreferences", null, values);
            }
        } finally {
            db.close();
        }
    }

    public String getString(String key) {
        db.open();
        try (Cursor c = db.database.rawQuery("SELECT VALUE FROM sharedpreferences WHERE KEY = ?", new String[]{key})) {
            return c.moveToFirst() ? c.getString(0) : "";
        } finally {
            db.close();
        }
    }
}
