/*
 * Reads and writes plain strings in the SF_STICKER preferences file. newInstance takes the context
 * from ContextUtils, so ContextUtils.init must run first. save writes with apply, without waiting
 * for the write to finish. getString returns defaultValue when a key is absent.
 */
package sources.main.utils.sp;

import android.content.Context;
import android.content.SharedPreferences;

import sources.main.utils.ContextUtils;

/**
 * Sticker bookkeeping (the LastModified of each downloaded sticker, keyed by its image URL).
 */
public class StickerSPUtils {

    private static final String NAME = "SF_STICKER";

    private final SharedPreferences sp;

    private StickerSPUtils(SharedPreferences sp) {
        this.sp = sp;
    }

    public static StickerSPUtils newInstance() {
        return new StickerSPUtils(ContextUtils.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE));
    }

    public String getString(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    public void save(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
