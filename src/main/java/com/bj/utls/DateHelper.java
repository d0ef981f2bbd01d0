package com.bj.utls;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formatting and parsing by pattern, without checked exceptions.
 */
public class DateHelper {

	public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static String formatDate(Date date) {
		return formatDate(date, DEFAULT_PATTERN);
	}

	/**
	 * Returns null for a null date.
	 */
	public static String formatDate(Date date, String pattern) {
		if (date == null) {
			return null;
		}
		// A new formatter per call, because SimpleDateFormat is not thread-safe; it uses the
		// default locale and time zone.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Returns null when text is null or does not match pattern.
	 */
	public static Date parseDate(String text, String pattern) {
		if (text == null) {
			return null;
		}
		try {
			// Only a leading match is needed; text after a matching prefix is ignored.
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
