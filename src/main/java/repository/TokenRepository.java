package repository;

import android.database.Cursor;

import app.imaging.SessionHolder;
import com.fingpay.microatmsdk.data.LoginTokenData;

/** Login tokens per merchant in login_and_token_handling; an expired token is not handed out. */
public final class TokenRepository {
    public final SessionHolder dbHolder;

    public TokenRepository(SessionHolder dbHolder) {
        this.dbHolder = dbHolder;
    }

    public LoginTokenData findByMerchant(String merchantId) {
        SessionHolder h = dbHolder;
        LoginTokenData data = new LoginTokenData();
        h.open();
        try (Cursor c = h.database.rawQuery("SELECT token, expiry_timestamp FROM login_and_token_handling WHERE merchantid = ?", new String[]{String.valueOf(merchantId)})) {
            if (c.moveToFirst() && Long.parseLong(c.getString(1)) > System.currentTimeMillis()) {
                data.setToken(c.getString(0));
            }
        } finally {
            h.close();
        }
        return data;
    }

    public int indexOfMerchant(String merchantId) {
        SessionHolder h = dbHolder;
        try (Cursor c = h.database.rawQuery("SELECT rowid FROM login_and_token_handling WHERE merchantid = ?", new String[]{merchantId})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }
}
