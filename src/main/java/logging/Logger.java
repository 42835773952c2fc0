package logging;

import android.util.Log;

/** Debug log; tag() sets the tag for the next message on this thread. */
public final class Logger {
    private static final ThreadLocal<String> nextTag = new ThreadLocal<>();
    private static final Logger INSTANCE = new Logger();

    public static Logger tag(String tag) {
        nextTag.set(tag);
        return INSTANCE;
    }

    public static void debug(String message, Object... args) {
        String tag = nextTag.get();
        nextTag.remove();
        Log.d(tag != null ? tag : "PaymentSDK", args.length == 0 ? message : String.format(message, args));
    }
}
