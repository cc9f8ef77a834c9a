/*
 * Formats and parses dates with fixed patterns, computes day spans and month lengths, and reads
 * fields of the current calendar. parse, formatTime and getMonthOfDayCount share the static TIME
 * and MONTH formatters; the other formatDate overloads build a new formatter on each call.
 */
package com.ld.smb.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * 时间工具类
 */
public class TimeUtils {
	public final static SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	public final static SimpleDateFormat MONTH = new SimpleDateFormat("yyyy-MM", Locale.getDefault());

	/**
	 * <b>功能 :返回yyyy-MM-dd格式的时间 </b><br>
	 * @param gYear
	 * @param gMonth 从0开始的月份
	 * @param gDay
	 * @return "yyyy-MM-dd"
	 */
	public static String formatDate(int gYear, int gMonth, int gDay) {
		// The month is zero-based and is shifted and padded: gMonth 0 gives "01", gMonth 11 gives
		// "12". The day 5 gives "05". The year is not padded.
		String month = gMonth + 1 + "";
		if ((gMonth + 1) <= 9) {
			month = "0" + month;
		}
		String day = gDay + "";
		if (gDay <= 9) {
			day = "0" + day;
		}
		return gYear + "-" + month + "-" + day;
	}

	public static String formatDate(String format, long milliseconds) {
		Calendar rightNow = Calendar.getInstance();
		// milliseconds counts from the epoch and is formatted in the default time zone.
		rightNow.setTimeInMillis(milliseconds);
		return new SimpleDateFormat(format, Locale.getDefault()).format(rightNow.getTime());
	}

	public static String formatDate(String format) {
		return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
	}

	/**
	 * 格式化完整的时间
	 * @return
	 */
	public static String formatTime() {
		return TIME.format(new Date());
	}

	/**
	 * 返回当前时间的毫秒数
	 * @return
	 */
	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * 字符串解析为时间
	 * @param date
	 * @return
	 */
	public static Date parse(String date) {
		Date d = null;
		try {
			// Returns null when the text does not match "yyyy-MM-dd HH:mm:ss", so callers must
			// check the result.
			d = TIME.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}

	/**
	 * 比较两个时间间的跨度(天)
	 * @param startDate
	 * @param endDate
	 */
	public static long sub(String startDate, String endDate) {
		Date date1 = parse(startDate);
		Date date2 = parse(endDate);

		// 86400000 ms is 24*60*60*1000. Integer division truncates, so times 36 hours apart give
		// 1, and an end before the start gives a negative value. If either string fails to parse,
		// this line throws NullPointerException.
		return (date2.getTime() - date1.getTime()) / 86400000L;
	}

	/**
	 * 指定年份月份的天数(天)
	 * @param year
	 * @param month
	 * @return
	 */
	public static int getMonthOfDayCount(String year, String month) {
		Calendar calendar = new GregorianCalendar();
		try {
			// If parsing fails, the calendar keeps the current time and the current month's length
			// is returned. Month "2" in a leap year gives 29.
			Date now = MONTH.parse(year + "-" + month);
			calendar.setTime(now);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public static String formatTimeToPlay(long current) {
		// 125500 ms gives time 125, then second 5 and minute 2, so "02:05". Hours are dropped:
		// 3725000 ms (1 h 2 min 5 s) also gives "02:05".
		long time = current / 1000;

		/** 秒钟 **/
		long second = time % 60;
		/** 分钟 **/
		long minute = (time / 60) % 60;
		return String.format(Locale.getDefault(), "%02d:%02d", minute, second);
	}

	public static Calendar getCalendar() {
		return Calendar.getInstance();
	}

	public static int getCalendar(int field) {
		return Calendar.getInstance().get(field);
	}

	public static int getYear() {
		return getCalendar(Calendar.YEAR);
	}

	public static int getMonth() {
		// Calendar.MONTH is zero-based; adding 1 gives 1 to 12, the range that
		// getMonthOfChineseCharacter accepts.
		return getCalendar(Calendar.MONTH) + 1;
	}

	public static int getDayOfMonth() {
		return getCalendar(Calendar.DAY_OF_MONTH);
	}

	public static String getMonthOfChineseCharacter(int mounth) {
		String chineseMonth = "";
		// Any value outside 1 to 12 returns an empty string.
		switch (mounth) {
		case 1:
			chineseMonth = "一月";
			break;
		case 2:
			chineseMonth = "二月";
			break;
		case 3:
			chineseMonth = "三月";
			break;
		case 4:
			chineseMonth = "四月";
			break;
		case 5:
			chineseMonth = "五月";
			break;
		case 6:
			chineseMonth = "六月";
			break;
		case 7:
			chineseMonth = "七月";
			break;
		case 8:
			chineseMonth = "八月";
			break;
		case 9:
			chineseMonth = "九月";
			break;
		case 10:
			chineseMonth = "十月";
			break;
		case 11:
			chineseMonth = "十一月";
			break;
		case 12:
			chineseMonth = "十二月";
			break;
		}
		return chineseMonth;
	}

}
