// Stand-in for com.akexorcist.localizationactivity.core.LocalizationActivityDelegate (localization
// 1.2.x, not served by any registry): applies the locale kept by LanguageSetting to an activity.
package com.akexorcist.localizationactivity.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

public class LocalizationActivityDelegate {
    private final Activity activity;

    public LocalizationActivityDelegate(Activity activity) {
        this.activity = activity;
    }

    /** Wraps the base context in one whose resources use the kept locale. */
    public Context attachBaseContext(Context context) {
        return context.createConfigurationContext(LanguageSetting.localizedConfiguration(context));
    }

    /** The configuration to pass to applyOverrideConfiguration: the context's one with the kept locale. */
    public Configuration updateConfigurationLocale(Context context) {
        return LanguageSetting.localizedConfiguration(context);
    }
}
