/*
 * Lazily builds one shared PrefsStore and returns it on every later call; locking on INSTANCE
 * stops concurrent first calls from building two.
 */
package app.net;

import storage.PrefsStore;

import android.content.Context;

public final class ClientProvider {

    public static final ClientProvider INSTANCE = new ClientProvider();

    public static PrefsStore getClient(android.content.Context context) {
        synchronized (INSTANCE) {
            if (INSTANCE.client == null) {
               // Prefers the application context, so the long-lived store holds no reference to an
               // Activity.
               INSTANCE.client = new PrefsStore(27, context.getApplicationContext() != null ? context.getApplicationContext() : context);
            }
            return INSTANCE.client;
        }
    }

    public PrefsStore client;

    public ClientProvider() {
        client = null;
    }
}
