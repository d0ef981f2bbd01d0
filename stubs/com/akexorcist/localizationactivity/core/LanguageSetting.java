// Stand-in for com.akexorcist.localizationactivity.core.LanguageSetting (localization 1.2.x, not served
// by any registry): keeps the chosen and the default locale in SharedPreferences of its own.
package com.akexorcist.localizationactivity.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class LanguageSetting {
    private static final String PREFERENCE_NAME = "localization_language";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_DEFAULT_LANGUAGE = "default_language";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static void setDefaultLanguage(Context context, Locale locale) {
        prefs(context).edit().putString(KEY_DEFAULT_LANGUAGE, locale.toLanguageTag()).apply();
    }

    public static Locale getDefaultLanguage(Context context) {
        String tag = prefs(context).getString(KEY_DEFAULT_LANGUAGE, null);
        return tag != null ? Locale.forLanguageTag(tag) : Locale.getDefault();
    }

    public static void setLanguage(Context context, Locale locale) {
        prefs(context).edit().putString(KEY_LANGUAGE, locale.toLanguageTag()).apply();
    }

    /** The chosen locale, or the default one while none has been chosen. */
    public static Locale getLanguage(Context context) {
        String tag = prefs(context).getString(KEY_LANGUAGE, null);
        return tag != null ? Locale.forLanguageTag(tag) : getDefaultLanguage(context);
    }

    /** A copy of the context's configuration carrying the kept locale. */
    static android.content.res.Configuration localizedConfiguration(Context context) {
        android.content.res.Configuration config =
                new android.content.res.Configuration(context.getResources().getConfiguration());
        config.setLocale(getLanguage(context));
        return config;
    }
}
