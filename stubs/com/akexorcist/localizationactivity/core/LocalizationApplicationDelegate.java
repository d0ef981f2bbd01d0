// Stand-in for com.akexorcist.localizationactivity.core.LocalizationApplicationDelegate (localization
// 1.2.x, not served by any registry): records the default locale and applies the kept one to the
// application's base context.
package com.akexorcist.localizationactivity.core;

import android.content.Context;

import java.util.Locale;

public class LocalizationApplicationDelegate {

    public void setDefaultLanguage(Context context, Locale locale) {
        LanguageSetting.setDefaultLanguage(context, locale);
    }

    public Context attachBaseContext(Context context) {
        return context.createConfigurationContext(LanguageSetting.localizedConfiguration(context));
    }
}
