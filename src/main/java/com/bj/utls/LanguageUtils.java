/*
 * Keeps a static table from short language keys to Locales and converts between keys, system
 * Locales and the app's saved choice. initLanguage fills the table from an array of {key, enabled}
 * pairs, and each pair's position fixes its Locale: 0 simplified Chinese, 1 traditional Chinese, 2
 * Portugal Portuguese, 3 English. getKeyByLocale maps a system Locale to an enabled key, and
 * getLanguageByKey maps a key back to a Locale; both fall back to the configured defaults. The
 * chosen key is stored in default shared preferences under "setLanguage", and changeAppLanguage
 * applies a key's Locale to the process and to a context's resources. initLanguage has to run
 * before any lookup, because languageMap starts empty.
 */
package com.bj.utls;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LanguageUtils {

	/**
	 * initLanguage overwrites each of these with the key configured for its slot, so code reading
	 * them later gets the configured keys.
	 */
	public static class Language{
		public static String CN = "cn";
		public static String TC = "tc";
		public static String PT = "pt";
		public static String EN = "en";
	}
	
	public static String defaultCNLanguage = Language.CN;
	public static String defaultLanguage = Language.EN;
	public static String  LanguageKey = null;
	
	public static final Locale PT_LOCALE = new Locale("pt", "PT");
	
	/**
	 * Holds only the enabled languages and is shared by every lookup method. Entries are never
	 * removed, so a second initLanguage call adds to the first one's entries.
	 */
	public static  Map<String, Locale> languageMap = new HashMap<String, Locale>();
	/**
	 * 
	 * 初始化语言包 如果你不想要某一种语言 ,在语言数组中它的值改为false 
	 * 
	 * defaultLanguage 如果系统语言,取不到语言时,默认是哪一个显示
	 * 
	 * defaultCNLanguage 如果有中包 但是语言文件不能识别地区的,显示默认的哪一种中文
	 * 
	 * */
	public static void initLanguage(Object[] language,String defaultLanguage,String defaultCNLanguage) {
		// Each element must be an Object[] of {String key, Boolean enabled}; any other shape
		// throws ClassCastException, and a null flag throws NullPointerException on unboxing.
		// Slots past index 3 are read but ignored, and a disabled slot leaves its Language field
		// unchanged and adds no map entry.
		for (int i = 0; i < language.length; i++) {
			String key = (String) ((Object[]) language[i])[0] ;
			if ((Boolean)((Object[]) language[i])[1]) {
				if (i == 0) {
					Language.CN = key;
					languageMap.put(Language.CN, Locale.SIMPLIFIED_CHINESE);
				} else if(i==1){
					Language.TC = key;
					languageMap.put(Language.TC, Locale.TRADITIONAL_CHINESE);
				} else if(i==2){
					Language.PT = key;
					languageMap.put(Language.PT, PT_LOCALE);
				} else if(i==3){
					Language.EN = key;
					languageMap.put(Language.EN, Locale.ENGLISH);
				}
			}
		}
		// Both defaults are stored as given and are not checked against languageMap.
		LanguageUtils.defaultLanguage = defaultLanguage;
		LanguageUtils.defaultCNLanguage = defaultCNLanguage;
		System.out.println(" Language.TC " + Language.TC);
		System.out.println(" Language.EN " + Language.EN);
		System.out.println(" Language.PT " + Language.PT);
		System.out.println(" Language.CN " + Language.CN);
		System.out.println(" Language.defaultLanguage " + defaultLanguage);
		System.out.println(" Language.defaultCNLanguage " + defaultCNLanguage);
	}
	/**
	 * 
	 * 初始化语言包 如果你不想要某一种语言 ,在语言数组中它的值改为false 
	 * 
	 * defaultLanguage 在语言数组中，哪个默认为选中值
	 * 
	 * */
	public static void initLanguage(Object[] language,Integer defaultLanguage) {
		for (int i = 0; i < language.length; i++) {
			String key = (String) ((Object[]) language[i])[0] ;
			if ((Boolean)((Object[]) language[i])[1]) {
				if (i == 0) {
					Language.CN = key;
					languageMap.put(Language.CN, Locale.SIMPLIFIED_CHINESE);
				} else if(i==1){
					Language.TC = key;
					languageMap.put(Language.TC, Locale.TRADITIONAL_CHINESE);
				} else if(i==2){
					Language.PT = key;
					languageMap.put(Language.PT, PT_LOCALE);
				} else if(i==3){
					Language.EN = key;
					languageMap.put(Language.EN, Locale.ENGLISH);
				}
			}
		}
		// Here the default is an index into the array, e.g. 3 picks the English slot's key even if
		// that slot is disabled; an index outside the array throws, and null keeps the current
		// default.
		if (defaultLanguage!=null) {
			LanguageUtils.defaultLanguage = (String)((Object[])language[defaultLanguage])[0];
		}
		System.out.println(" Language.TC " + Language.TC);
		System.out.println(" Language.EN " + Language.EN);
		System.out.println(" Language.PT " + Language.PT);
		System.out.println(" Language.CN " + Language.CN);
		System.out.println(" Language.de " + LanguageUtils.defaultLanguage );
	}
	
	/**
	 *
	 * 切换语言环境
	 *
	 * */
	public static void changeAppLanguage(String key,Context context) {
		System.out.println(" LanguageUtils changeAppLanguage " + key);
		// Either key or defaultLanguage must be in languageMap; otherwise loc is null and the next
		// line throws NullPointerException.
		Locale loc = getLanguageByKey(key);
		System.out.println(" LanguageUtils locale " + loc.toString());
		changeAppLanguage(loc, context);
		// LanguageKey is set only after the configuration update returns.
		LanguageKey = key;
	} 

	/**
	 * Sets both the JVM-wide default Locale and the locale of the context's resources; the new
	 * Configuration carries only the locale.
	 */
	private static void changeAppLanguage(Locale locale,Context context) {
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale; 
		context.getResources().updateConfiguration(config,
				context.getResources().getDisplayMetrics());
	}
	
	/**
	 * Falls back to defaultLanguage when no key is saved, and then to defaultLanguage's Locale
	 * when the saved key isn't enabled.
	 */
	public static Locale getLanguageByContent(Context context) {
		return getLanguageByKey(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("setLanguage",defaultLanguage));
	}
	
	/**
	 * 得到语言的key 如: tc ,cn, en, pt
	 * */
	public static String getLanguageKey(Context context) {
		// Returns null when nothing has been saved, unlike getLanguageByContent.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("setLanguage",null);
	}
	
	/**
	 * 保存语言的key
	 * */
	public static void setLanguageKey(Context context,String key) {
		// commit() writes synchronously; its boolean result is ignored.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("setLanguage",key).commit();
	}
	
	/**
	 * 得到语言的key 如: tc ,cn, en, pt
	 * */
	public static String getKeyByLocale(Locale locale) {
		System.out.println(" Language.locale " + locale);
		if (locale == null)
			return defaultLanguage;
		// Matching is by prefix of Locale.toString(), so "pt_PT" and "en_US" match, but a bare
		// "pt" or "en" with no region falls through to defaultLanguage.
		if (locale.toString().startsWith("pt_")) {
			if (languageMap.containsKey(Language.PT)) {
				return Language.PT;
			} else {
				return defaultLanguage;
			}
		} else if (locale.toString().startsWith("en_")) {
			if (languageMap.containsKey(Language.EN)) {
				return Language.EN;
			} else {
				return defaultLanguage;
			}
		} else if (locale.toString().startsWith("zh")) {
			if (locale.toString().startsWith("zh_HK") || locale.toString().startsWith("zh_TW")) {
				if (languageMap.containsKey(Language.TC)) {
					return Language.TC;
				} else {
					if (languageMap.containsKey(defaultCNLanguage)) {
						return defaultCNLanguage;
					} else {
						return defaultLanguage;
					}
				}
			} else if (locale.toString().startsWith("zh_CN")) {
				if (languageMap.containsKey(Language.CN)) {
					return Language.CN;
				} else {
					if (languageMap.containsKey(defaultCNLanguage)) {
						return defaultCNLanguage;
					} else {
						return defaultLanguage;
					}
				}
			} else {
				if (languageMap.containsKey(defaultCNLanguage)) {
					return defaultCNLanguage;
				} else {
					return defaultLanguage;
				}
			}
		} else {
			return defaultLanguage;
		}
	}

	/**
	 * Returns null when neither key nor defaultLanguage is in the map.
	 */
	public static Locale getLanguageByKey(String key) {
		Locale loca = languageMap.get(key);
		if (loca == null) {
			loca = languageMap.get(defaultLanguage) ;
		}
		return loca;
	}
	
}
