package executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Runs work in the background and hands results back on the main thread. */
public final class TaskExecutor {
    private final Executor background = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());

    public void execute(Runnable work) {
        background.execute(work);
    }

    public void postToMain(Runnable work) {
        main.post(work);
    }
}
