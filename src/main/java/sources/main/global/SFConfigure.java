/*
 * Holds process-wide app state in a lazily created singleton and stores language, session and user
 * data in the SFPF SharedPreferences file. Language is kept as one of the codes cn, pt or en:
 * initUserLanguage resolves it from the saved code or the device locale, applies it to app
 * resources and caches it in the singleton's language field, which getObject and getUrlLangKey
 * read later. Session data is written encrypted with a timestamp by saveUserInfo, restored at
 * startup by retrievalUserInfo and cleared from both stores by setUserLogout. The validity checks
 * compare stored timestamps in seconds with Predefine periods.
 */
package sources.main.global;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;

import ly.img.android.custom.util.LanguageUtil;

import org.apache.commons.lang3.StringUtils;

import sources.main.GCMIntentService;
import sources.main.entity.Country;
import sources.main.entity.MajorArea;
import sources.main.entity.MajorArea2;
import sources.main.entity.MiddleSchool;
import sources.main.entity.StudyLevel;
import sources.main.entity.University;
import sources.main.entity.User;
import sources.main.utility.SFHelper;

public class SFConfigure {
    private static final String TAG = "SFConfigure";
    /**
     * Created on the first getInstance call; callers read and write the public fields below
     * directly.
     */
    public static SFConfigure shareInstance = null;
    public static final Locale PT_LOCALE = new Locale("pt", "");
    /**
     * One of cn, pt or en after initUserLanguage has run; it is empty before that, and getObject
     * treats empty as English.
     */
    public String language = "";
    public User user = new User();
    public String sid = "";
    public boolean needUpdateCalendar = false;
    public boolean needUpdateEventDetail = false;
    public boolean needUpdateChatList = false;
    public boolean neeedUpdateMeDetail;
    public ArrayList<University> universityArray = new ArrayList<>();
    public ArrayList<MajorArea> majorAreaArray = new ArrayList<>();
    public ArrayList<MajorArea2> majorArea2Array = new ArrayList<>();
    public ArrayList<StudyLevel> studylevelArray = new ArrayList<>();
    public ArrayList<Country> countryArray = new ArrayList<>();
    public ArrayList<MiddleSchool> middleSchoolArray = new ArrayList<>();

    private SFConfigure() {  }

    public static SFConfigure getInstance() {
        if (shareInstance == null) {
            shareInstance = new SFConfigure();
        }
        return shareInstance;
    }

    /**
     * Returns an empty string if no device id has been stored yet.
     */
    public static String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SFPF", Context.MODE_PRIVATE);
        return prefs.getString("deviceIdKey", "");
    }

    public static String getUserLanguage(Context context){
        SharedPreferences prefs = context.getSharedPreferences("SFPF", Context.MODE_PRIVATE);
        return prefs.getString("UserLanguage", "");
    }

    /**
     * commit writes synchronously and returns whether the write succeeded.
     */
    public static boolean setUserLanguage(Context context, String languageCode) {
        SharedPreferences prefs = context.getSharedPreferences("SFPF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("UserLanguage", languageCode);
        return editor.commit();
    }

    /**
     * Ignores context and reads the default locale, which updateLanguage changes.
     */
    public static String getLocaleLanguage(Context context) {
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    /**
     * Resolves the language code, applies it and caches it. With no saved code it maps the default
     * locale string: zh_CN, zh_TW or plain zh give Traditional Chinese and the code cn, pt_BR
     * gives pt, and anything else, such as en_US, gives en. The result is saved, so later starts
     * take the saved-code branch.
     */
    public static void initUserLanguage(Context context) {
        String localLang = getUserLanguage(context);

        if (localLang.equals("")) {
            String lang = Locale.getDefault().toString();
            if (lang.startsWith("zh_") || lang.equals(Locale.TRADITIONAL_CHINESE.toString()) || lang.equals(Locale.TAIWAN.toString()) || lang.equals(Locale.CHINESE.toString())) {
                updateLanguage(Locale.TRADITIONAL_CHINESE);
                setUserLanguage(context, "cn");
                localLang = "cn";
            } else if (lang.startsWith("pt_")){
                updateLanguage(new Locale("pt"));
                setUserLanguage(context, "pt");
                localLang = "pt";
            } else {
                updateLanguage(Locale.ENGLISH);
                setUserLanguage(context, "en");
                localLang = "en";
            }
        } else if (localLang.equals("cn")) {
            updateLanguage(Locale.TRADITIONAL_CHINESE);
        } else if (localLang.equals("pt")) {
            updateLanguage(new Locale("pt"));
        } else {
            updateLanguage(Locale.ENGLISH);
        }

        SFConfigure.getInstance().language = localLang;
    }

    /**
     * Changes the app's resource locale through the context held by SFApplication, so onCreate
     * must already have stored that context.
     */
    private static void updateLanguage(Locale locale) {
        Resources res = SFApplication.getContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // setLocale exists from API 17; older versions assign the public locale field.
            conf.setLocale(locale);
        } else {
            conf.locale = locale;
        }

        // Also sets the default locale, so getLocaleLanguage and later Locale.getDefault calls
        // return it, and passes the locale to LanguageUtil.
        Locale.setDefault(conf.locale);
        res.updateConfiguration(conf, dm);
        LanguageUtil.setLocale(locale);
    }

    /**
     * From API 24 it returns a new context whose configuration uses the saved locale; earlier
     * versions get back the context they passed in.
     */
    public static Context attachBaseContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResources(context);
        }
        return context;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateResources(Context context) {
        Resources resources = context.getResources();
        Locale locale = getSetLocale(context);
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // The locale list is set too, because resource lookup from API 24 uses the list.
        configuration.setLocales(new LocaleList(locale));
        return context.createConfigurationContext(configuration);
    }

    /**
     * Uses the same mapping as initUserLanguage but neither saves nor applies anything.
     */
    private static Locale getSetLocale(Context context) {
        String setLang = getUserLanguage(context);
        if (setLang.equals("")) {
            String lang = Locale.getDefault().toString();
            if (lang.startsWith("zh_") || lang.equals(Locale.TRADITIONAL_CHINESE.toString()) || lang.equals(Locale.TAIWAN.toString()) || lang.equals(Locale.CHINESE.toString())) {
                return Locale.TRADITIONAL_CHINESE;
            } else if (lang.startsWith("pt_")) {
                return new Locale("pt");
            } else {
                return Locale.ENGLISH;
            }
        } else {
            if (setLang.equals("cn")) {
                return Locale.TRADITIONAL_CHINESE;
            } else if (setLang.equals("pt")) {
                return new Locale("pt");
            } else {
                return Locale.ENGLISH;
            }
        }
    }

   /**
    * Takes the first entry of the locale list on API 24 and later, and the single configuration
    * locale before that.
    */
   private static Locale getSystemDefaultLocale(Context context) {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else{
            locale = context.getResources().getConfiguration().locale;
        }
        return locale;
    }

    /**
     * Maps zh, en and pt to locales; any other value, including null and the stored code cn, gives
     * Traditional Chinese.
     */
    public static Locale getLocale(String lang){
        if("zh".equals(lang)){
            return Locale.TRADITIONAL_CHINESE;
        }else if("en".equals(lang)){
            return Locale.ENGLISH;
        }else if("pt".equals(lang)){
            return PT_LOCALE;
        } else {
            return Locale.TRADITIONAL_CHINESE;
        }
    }

    /**
     * SFApplication.attachBaseContext uses this as the localization default. Only the language
     * part of the system locale counts: en_US gives English, pt_BR the pt locale and zh_CN
     * Traditional Chinese. Any other language, or an exception, also gives Traditional Chinese.
     */
    public static Locale getAppDefaultLocale(Context context){
        Locale locale;
        try {
            locale = getSystemDefaultLocale(context);
            Log.d(TAG,"Country:"+locale.getCountry());
            Log.d(TAG,"Language:"+locale.getLanguage());
            if("zh".equals(locale.getLanguage())){
                return Locale.TRADITIONAL_CHINESE;
            }else if("en".equals(locale.getLanguage())){
                return Locale.ENGLISH;
            }else if("pt".equals(locale.getLanguage())){
                return PT_LOCALE;
            }
        } catch (Exception e) {
            return Locale.TRADITIONAL_CHINESE;
        }
        return Locale.TRADITIONAL_CHINESE;
    }

    /*First selection is English second selection is Chinese*/
    public static <T> T getObject(T en, T cn, T pt) {
        // An empty or unknown language picks en, so the en value is the fallback.
        final String language = getInstance().language;
        T object;
        if ("cn".equals(language)) {//zh
            object = cn;
        }else if("pt".equals(language)){//pt
            object = pt;
        } else {//en and others
            object = en;
        }
        return object;
    }

    /**
     * Language tag for URLs: cn gives zh-TW, pt gives pt, and every other value gives en-GB.
     */
    public static String getUrlLangKey() {
        final String language = getInstance().language;
        String langKey;

        if (language.equals("cn")) {//zh
            langKey = "zh-TW";
        }else if(language.equals("pt")){//pt
            langKey = "pt";
        } else {//en and others
            langKey = "en-GB";
        }
        return langKey;
    }

    /**
     * Returns false when sid is empty. Otherwise the session is valid while the seconds since
     * sessionIdLastUpdate do not exceed SDIValidPeriod: with a saved time of 1000 and a current
     * time of 4600 the interval is 3600, so it counts only if the period is at least 3600.
     */
    public static boolean isSessionIdValid(Context context) {
        if (StringUtils.isEmpty(SFConfigure.getInstance().sid)) {
            return false;
        }

        SharedPreferences prefs = context.getSharedPreferences("SFPF", Context.MODE_PRIVATE);
        long lastUpdate = prefs.getLong("sessionIdLastUpdate", 0);
        long timeIntervalSeconds = (System.currentTimeMillis() / 1000) - lastUpdate;
        return !(timeIntervalSeconds > Predefine.SDIValidPeriod);
    }

    /**
     * Clears the stored session and user data and resets the in-memory user and sid, so
     * isUserLogin and isSessionIdValid both return false afterwards.
     */
    public static void setUserLogout(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SFPF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("sessionIdLastUpdate", 0);
        editor.putString("sessionIdKey", "");
        editor.putString("userDataKey", "");
        editor.commit();

        SFConfigure.getInstance().user = new User();
        SFConfigure.getInstance().sid = "";
    }

    public static void registerPushNotificationService(Context context) {
        GCMIntentService.register(context);
    }

    /**
     * Counts as logged in only when username, password and sid are all non-empty.
     */
    public static boolean isUserLogin() {
        if (StringUtils.isNotEmpty(SFConfigure.getInstance().user.getUsername()) &&
                StringUtils.isNotEmpty(SFConfigure.getInstance().user.getPassword()) &&
                StringUtils.isNotEmpty(SFConfigure.getInstance().sid)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores the singleton's current sid and user, both encrypted with SFHelper, and stamps the
     * time in seconds that isSessionIdValid checks.
     */
    public static void saveUserInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SFPF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("sessionIdLastUpdate", System.currentTimeMillis() / 1000);
        editor.putString("sessionIdKey", SFHelper.encryptionString(SFConfigure.getInstance().sid));
        editor.putString("userDataKey", SFHelper.encryptionString(new Gson().toJson(SFConfigure.getInstance().user)));
        editor.commit();
    }

    /**
     * Restores sid first; the user is loaded only when the decrypted sid is non-empty, otherwise
     * the default User stays.
     */
    public static void retrievalUserInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SFPF", Context.MODE_PRIVATE);
        String sidEncode = prefs.getString("sessionIdKey", "");
        SFConfigure.getInstance().sid = StringUtils.isNotEmpty(sidEncode) ? SFHelper.decryptionString(sidEncode) : "";

        if (StringUtils.isNotEmpty(SFConfigure.getInstance().sid)) {
            String userDataStr = prefs.getString("userDataKey", "");
            if (StringUtils.isNotEmpty(userDataStr)) {
                userDataStr = SFHelper.decryptionString(userDataStr);
                Gson gson = new Gson();
                SFConfigure.getInstance().user = gson.fromJson(userDataStr, User.class);
            }
        }
    }

    /**
     * Runs the same seconds check as isSessionIdValid for any timestamp key, against
     * EDValidPeriod. A key that was never written reads as 0, so the interval equals the current
     * epoch seconds.
     */
    public static boolean isLastUpDateValid(Context context, String preName) {
        SharedPreferences prefs = context.getSharedPreferences("SFPF", Context.MODE_PRIVATE);
        long lastUpdate = prefs.getLong(preName, 0);
        long timeIntervalSeconds = (System.currentTimeMillis() / 1000) - lastUpdate;

        return !(timeIntervalSeconds > Predefine.EDValidPeriod);
    }
}
