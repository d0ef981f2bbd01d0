package sources.main.utils.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.bj.utls.CodeUtils;

import java.io.Serializable;

import sources.main.utils.ContextUtils;

/**
 * Serializable values kept in SharedPreferences as Base64 of their Java serialization.
 */
public class SPUtils {

    /**
     * This is the preferences file name; changing it leaves every value already stored behind in
     * the old file.
     */
    private static final String NAME = "SF_SP_UTILS";

    private final SharedPreferences sp;

    private SPUtils(SharedPreferences sp) {
        this.sp = sp;
    }

    public static SPUtils newInstance() {
        // Each call makes a new wrapper, but Android caches SharedPreferences per name, so all
        // wrappers share the same data.
        return new SPUtils(ContextUtils.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE));
    }

    /**
     * Returns defaultValue when nothing is stored under key or the stored value cannot be read.
     */
    public Serializable getSerializable(String key, Serializable defaultValue) {
        Serializable value = CodeUtils.getSerializable(sp, key);
        return value != null ? value : defaultValue;
    }

    public void save(String key, Serializable value) {
        CodeUtils.putSerializable(sp, key, value);
    }
}
