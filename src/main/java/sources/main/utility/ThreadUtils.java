package sources.main.utility;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on a shared worker pool, and posts work to the main thread.
 */
public class ThreadUtils {

    /**
     * Threads are created on demand and reused when idle, so tasks never wait behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Posted work runs on the UI thread, whichever thread posts it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }
}
