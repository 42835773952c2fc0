package appstate;

import android.content.Context;

/** Holds the application context, set by B2BApplication.onCreate. */
public final class AppState {
    public static Context context;

    private AppState() {
    }
}
