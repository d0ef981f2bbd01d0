package sources.main.utils;

import android.content.Context;

/**
 * Screen metrics, read once at start-up.
 */
public class ScreenUtils {

    public static int widthPixels;

    public static void init(Context context) {
        // Stays 0 until init runs, then keeps the width read at that moment.
        widthPixels = context.getResources().getDisplayMetrics().widthPixels;
    }
}
