package sources.main.utils;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own.
 */
public class ContextUtils {

    private static Context context;

    /**
     * Must run before the first getContext call; until then getContext returns null.
     */
    public static void init(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    public static Context getContext() {
        return context;
    }
}
