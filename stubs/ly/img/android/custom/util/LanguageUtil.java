// Stand-in for ly.img.android.custom.util.LanguageUtil (not served by any registry): keeps the locale
// the app chose for this module.
package ly.img.android.custom.util;

import java.util.Locale;

public class LanguageUtil {
    private static Locale locale = Locale.getDefault();

    public static void setLocale(Locale newLocale) {
        locale = newLocale;
        Locale.setDefault(newLocale);
    }
}
