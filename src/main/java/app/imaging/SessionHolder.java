package app.imaging;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.misc.TaggedWrapper;
import garteto.DatabaseHelper;
import prefs.PrefsStore;
import repository.TokenRepository;

/** The micro-ATM flow's database (garteto.DatabaseHelper) with the settings, token and MPOS keys stores on it. */
public final class SessionHolder {
    public final DatabaseHelper helper;
    public SQLiteDatabase database;
    public final PrefsStore prefs;
    public final TokenRepository tokenRepository;
    public final TaggedWrapper dao;
    int opened;

    public SessionHolder(Context context) {
        helper = new DatabaseHelper(context, "microatm.db", null, 1);
        prefs = new PrefsStore(this);
        tokenRepository = new TokenRepository(this);
        dao = new TaggedWrapper(0, this);
    }

    /** Opens the database; nested opens share it until the outermost close. */
    public synchronized void open() {
        if (opened++ == 0) {
            database = helper.getWritableDatabase();
        }
    }

    public synchronized void close() {
        if (opened > 0 && --opened == 0) {
            helper.close();
        }
    }

    public void beginTransaction() {
        open();
        database.beginTransaction();
    }

    /** Commits what was written since beginTransaction. */
    public void endTransaction() {
        database.setTransactionSuccessful();
        database.endTransaction();
        close();
    }
}
