/*
 * Holds standalone helpers run from main methods: a converter that turns lines of the form "key" =
 * "value"; into Android string resource entries, a set of checks on whether a moment falls inside
 * a daily time window, and two batch jobs over a folder of files. One batch job inserts the file
 * base names into a SQLite table over JDBC, and the other resizes each image with an external
 * convert program. The date checks build on one another: checkInDate picks between the special
 * window in specialCheckInDate and the ordinary window in commonCheckInDate. Each check rebuilds
 * full timestamps by joining the day of the given date with a time-of-day string and parsing the
 * result through DateHelper.
 */
package com.bj;

import com.bj.utls.CodeUtils;
import com.bj.utls.DateHelper;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class Test {

	public static void main(String[] args) throws IOException {

		// Only the conversion runs here; the method prints its XML result itself, and the returned
		// string is discarded.
		iosStringToAndroid("C:\\Users\\user\\Desktop\\zh-Hant.strings");

	}

	/**
	 * 
	 * 将键值对文本转为 android String.xml文件格式
	 * 
	 * 键值对文本如下
	 * 
	 * "Translate_text" = "翻译"; "Search_text" = "搜索";
	 * 
	 */
	public static String iosStringToAndroid(String path) {
		File file = new File(path);
		// One entry is appended per usable line, each preceded by a newline, so the result starts
		// with "\n" when any line matched and is empty when none did.
		StringBuffer sb = new StringBuffer();
		try {
			// The whole file is read as UTF-8 in one go; if reading fails, the IOException is
			// printed below and an empty string is returned.
			List<String> lines = FileUtils.readLines(file, "utf-8");

			for (int i = 0; i < lines.size(); i++) {
				String line = lines.get(i);
				// Blank lines and lines without "=" are skipped silently.
				if (StringUtils.isNotEmpty(line) && line.indexOf("=") != -1) {
					try {
						// The key keeps only the text before the first "=", so "\"Search_text\" =
						// \"搜索\";" gives "\"Search_text\" " before the trim.
						String key = line.split("=")[0];
						key = key.trim();

						// split("=", 2) cuts at the first "=" only, so a value may itself contain "=".
						String vaule = line.split("=", 2)[1].trim();

						// Drops the first and last characters, the surrounding quotes:
						// "\"Search_text\"" becomes Search_text. A key shorter than two characters
						// makes substring throw, and the catch below reports it.
						key = key.substring(1, key.length() - 1);

						// Keeps the text between the first quote and the next one: for "\"搜索\";"
						// start is 1, the value becomes 搜索, and the trailing semicolon is dropped.
						// If there is no closing quote, indexOf returns -1 and substring throws.
						int start = vaule.indexOf("\"") + 1;
						vaule = vaule.substring(start, vaule.indexOf("\"", start));

						sb.append("\n<string name=\"" + key + "\">" + vaule + "</string>");
					} catch (Exception e) {
						// A line that cannot be parsed is printed along with its stack trace, and
						// the loop carries on, so one bad line does not stop the rest.
						System.out.println(line);
						e.printStackTrace();

					}
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("sb = " + sb);
		return sb.toString();
	}

	/**
	 * True when date lies between startTime and endTime on its own calendar day, with both ends
	 * inclusive. Both times must be HH:mm:ss because they are joined to "yyyy/MM/dd " before
	 * parsing. With "08:00:00" and "18:00:00", 08:30:00 gives true and 18:00:01 gives false. A
	 * window whose end is earlier than its start matches nothing.
	 */
	public static boolean commonCheckInDate(java.util.Date date, String startTime, String endTime) {
		java.util.Date startDate = DateHelper.parseDate(DateHelper.formatDate(date, "yyyy/MM/dd ") + startTime,
				"yyyy/MM/dd HH:mm:ss");
		java.util.Date endDate = DateHelper.parseDate(DateHelper.formatDate(date, "yyyy/MM/dd ") + endTime,
				"yyyy/MM/dd HH:mm:ss");

		if (date.getTime() >= startDate.getTime() && date.getTime() <= endDate.getTime()) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * 
	 * 判断date是否在当天startTime起的hours小时内
	 * 
	 * @param date
	 * @param startTime
	 *            HH:mm
	 * @param hours
	 * @return
	 */
	public static boolean specialCheckInDate(java.util.Date date, String startTime, int hours) {

		// Here startTime is HH:mm, joined with a dashed date pattern, and the window always opens
		// on the calendar day of date.
		java.util.Date startDate = DateHelper.parseDate(DateHelper.formatDate(date, "yyyy-MM-dd ") + startTime,
				"yyyy-MM-dd HH:mm");

		// 结束时间为起始时间加hours小时
		Calendar c = Calendar.getInstance();
		c.setTime(startDate);
		// A lenient Calendar rolls an hour past 23 into the next day, so "22:00" with hours 4 ends
		// at 02:00 on the following day. The check below includes the start and excludes the end.
		c.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY) + hours);

		if (date.getTime() >= startDate.getTime() && date.getTime() < c.getTime().getTime()) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 
	 * @param date
	 * @param specialDate
	 *            yyyy/MM/dd
	 * @param normalDate
	 *            yyyy/MM/dd
	 * @param specialTime
	 *            HH:mm
	 * @param hours
	 *            小时数
	 * @param startTime
	 *            HH:mm:ss
	 * @param endTime
	 *            HH:mm:ss
	 * @return
	 */
	public static boolean checkInDate(java.util.Date date, String specialDate, String normalDate, String specialTime,
			String hours, String startTime, String endTime) {

		// A null date means the current moment.
		if (date == null) {
			date = new java.util.Date();// 当前时间
		}

		// If any of the special-period settings is empty, only the ordinary daily window applies.
		if (CodeUtils.isEmpty(hours) || CodeUtils.isEmpty(specialDate) || CodeUtils.isEmpty(normalDate)
				|| CodeUtils.isEmpty(specialTime)) {
			return commonCheckInDate(date, startTime, endTime);
		}

		// hours must parse as an int; otherwise a NumberFormatException propagates to the caller.
		int hourCount = Integer.valueOf(hours);
		java.util.Date periodStart = DateHelper.parseDate(specialDate, "yyyy/MM/dd");
		java.util.Date periodEnd = DateHelper.parseDate(normalDate, "yyyy/MM/dd");

		// 跟date同步年份
		Calendar dateCal = Calendar.getInstance();
		dateCal.setTime(date);

		Calendar periodStartCal = Calendar.getInstance();
		periodStartCal.setTime(periodStart);
		// Both period bounds take the year of date, so only their month and day matter and the
		// period repeats every year. A period whose end falls before its start once adjusted, such
		// as one crossing the new year, matches no date.
		periodStartCal.set(Calendar.YEAR, dateCal.get(Calendar.YEAR));

		Calendar periodEndCal = Calendar.getInstance();
		periodEndCal.setTime(periodEnd);
		periodEndCal.set(Calendar.YEAR, dateCal.get(Calendar.YEAR));
		// 如果在特殊日期区间内
		if (date.getTime() >= periodStartCal.getTime().getTime() && date.getTime() < periodEndCal.getTime().getTime()) {
			// Inside the half-open period, the special window of hourCount hours from specialTime
			// decides on its own.
			return specialCheckInDate(date, specialTime, hourCount);
		}

		// 区间结束日期的specialTime
		java.util.Date lastSpecialStart = DateHelper.parseDate(DateHelper.formatDate(periodEndCal.getTime(), "yyyy-MM-dd ") + specialTime,
				"yyyy-MM-dd HH:mm");

		// This is the special window that opens at specialTime on the period's end day, the first
		// day no longer inside the period.
		Calendar specialEndCal = Calendar.getInstance();
		specialEndCal.setTime(lastSpecialStart);
		// For example, specialTime "22:00" with 4 hours puts the end at 02:00 on the day after
		// periodEnd.
		specialEndCal.set(Calendar.HOUR_OF_DAY, specialEndCal.get(Calendar.HOUR_OF_DAY) + hourCount);

		// 如果specialTime加hours后跨天，并且正好是date当天
		if (specialEndCal.get(Calendar.DATE) != periodEndCal.get(Calendar.DATE)) {

			// The tail of that window counts only when its spilled end lands on the day of date,
			// comparing day of month and month but not year. Every other day falls back to the
			// ordinary window.
			if (specialEndCal.get(Calendar.DATE) == dateCal.get(Calendar.DATE) && specialEndCal.get(Calendar.MONTH) == dateCal.get(Calendar.MONTH)) {

				java.util.Date startDate = DateHelper.parseDate(
						DateHelper.formatDate(date, "yyyy/MM/dd ") + startTime, "yyyy/MM/dd HH:mm:ss");
				java.util.Date endDate = DateHelper
						.parseDate(DateHelper.formatDate(date, "yyyy/MM/dd ") + endTime, "yyyy/MM/dd HH:mm:ss");
				// Debug output: date, the spilled end and the two raw period bounds.
				System.out.println(DateHelper.formatDate(date));
				System.out.println(DateHelper.formatDate(specialEndCal.getTime()));
				System.out.println(DateHelper.formatDate(periodStart));
				System.out.println(DateHelper.formatDate(periodEnd));

				// Accepts a time up to the spilled end or from startTime onward, and in either
				// case only if it is not after endTime. With a 02:00 spill, "08:00:00" and
				// "18:00:00", the time 01:00 passes, 05:00 fails and 19:00 fails.
				if (date.getTime() <= specialEndCal.getTime().getTime() || date.getTime() >= startDate.getTime()) {
					if (date.getTime() <= endDate.getTime()) {
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}

			} else {
				return commonCheckInDate(date, startTime, endTime);
			}

		} else {// 没有跨天，则直接对比时间段
			// When the special window ends on the same day it started, only the ordinary window
			// matters.
			return commonCheckInDate(date, startTime, endTime);
		}

	}
	
	
	/**
	 * For each entry in a folder, inserts the file name up to its first dot into country2, with
	 * one execute per file; "flag.small.png" stores "flag". If the folder is missing, listFiles
	 * returns null, and the resulting exception is caught and printed.
	 */
	public static void mainxx(String[] args) throws IOException {
		Connection connection = null;
		try {
			// Loading the driver class registers it before DriverManager resolves the jdbc:sqlite
			// URL.
			Class.forName("org.sqlite.JDBC");
			connection = DriverManager.getConnection("jdbc:sqlite:C:\\cedb.db");
			PreparedStatement stmt = connection.prepareStatement(" insert into country2 (name) values (?) ");
			File file = new File("D:\\guoqibizhi_1");

			File files[] = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				stmt.setString(1, StringUtils.substringBefore(files[i].getName(), "."));
				stmt.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the connection also closes its prepared statement.
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
/**
 * Resizes one fixed image, then every file in the source folder, to fit 192x120, writing each
 * under the same name into a second folder. exec starts each process without waiting for it, so
 * the conversions may run at the same time and can still be running when the method returns.
 */
public static void main2(String[] args) throws IOException {
		
		Runtime.getRuntime().exec(new String[] { "C:\\Program Files\\ImageMagick-6.8.8-Q16\\convert", "-resize", "192x120", "D:\\guoqibizhi\\1.png", "D:\\guoqibizhi_1\\1.png" });
		File file = new File("D:\\guoqibizhi");
		
		File files[] = file.listFiles();
		for(int i=0;i<files.length;i++){
			File image = files[i]; 
			
			// Each argument is passed as it is, so paths with spaces need no quoting.
			String[] command = { "C:\\Program Files\\ImageMagick-6.8.8-Q16\\convert", "-resize", "192x120", image.getPath(), "D:\\guoqibizhi_1\\" + image.getName() };
			System.out.println(String.join(" ", command));
			Runtime.getRuntime().exec(command);
		}

	}
}
