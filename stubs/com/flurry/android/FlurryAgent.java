// Stand-in for com.flurry.android.FlurryAgent (the served Flurry versions lack init(Context, String)):
// the analytics service is not rebuilt; events are only written to the log when logging is enabled.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static boolean logEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * The key is ignored here, unlike in the real agent.
     */
    public static void init(Context context, String apiKey) {
        if (logEnabled) Log.i(TAG, "init");
    }

    public static void logEvent(String eventId) {
        if (logEnabled) Log.i(TAG, "event: " + eventId);
    }
}
