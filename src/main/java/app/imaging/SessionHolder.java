package app.imaging;

import android.content.Context;

import garteto.DatabaseHelper;
import prefs.PrefsStore;
import repository.TokenRepository;

/** The micro-ATM flow's database (garteto.DatabaseHelper) with the settings and token stores on it. */
public final class SessionHolder {
    public final DatabaseHelper helper;
    public Object database;
    public final Object prefs;
    public final Object tokenRepository;

    public SessionHolder(Context context) {
        helper = new DatabaseHelper(context, "microatm.db", null, 1);
        prefs = new PrefsStore(this);
        tokenRepository = new TokenRepository(this);
    }

    public void open() {
        database = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }
}
