/*
 * Converts a Gregorian date to a lunar date string. It counts whole days from the lunar new year
 * of 1900, then walks that count through the per-year data table. Whole lunar years are consumed
 * first, then months, with any leap month placed after the month of the same number; the remainder
 * is the day. The year name comes from the stem and branch cycle, and the month and day become
 * Chinese numerals.
 */
package com.ld.smb.common;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 农历：由公历日期算出农历年（干支）、月、日，如 "乙未年 六月初八"。
 * 支持公历 1900-01-31（农历1900年正月初一）至 2100 年底。
 */
public class Lauar {

	/**
	 * 1900-2100 年的农历信息，每年一个数：
	 * 低4位为闰月月份（0 表示无闰月）；第4-15位从高到低依次为正月至腊月，1 为大月（30天）、0 为小月（29天）；
	 * 第16位为闰月的大小（1 为30天）。
	 */
	private static final int[] LUNAR_INFO = {
			0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900-1909
			0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910-1919
			0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920-1929
			0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930-1939
			0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940-1949
			0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950-1959
			0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960-1969
			0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970-1979
			0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980-1989
			0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990-1999
			0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000-2009
			0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010-2019
			0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020-2029
			0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030-2039
			0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040-2049
			0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050-2059
			0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060-2069
			0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070-2079
			0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080-2089
			0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090-2099
			0x0d520 // 2100
	};

	private static final int MIN_YEAR = 1900;

	private static final String[] GAN = { "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸" };
	private static final String[] ZHI = { "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥" };
	private static final String[] MONTH = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] DAY_TENS = { "初", "十", "廿", "三" };
	private static final String[] DAY_UNITS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	/** 农历1900年正月初一 = 公历1900-01-31 **/
	private static final long BASE_MILLIS = utcMillis(1900, 1, 31);
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * 公历日期转为农历文字
	 * @param year 公历年
	 * @param month 公历月，1-12
	 * @param day 公历日
	 * @return 如 "乙未年 六月初八"，闰月为 "癸卯年 闰二月初一"
	 */
	public static String getLunar(int year, int month, int day) {
		// Both instants are UTC midnights, so the difference is an exact multiple of DAY_MILLIS
		// and the division loses nothing; for 1900-01-31 itself, offset is 0.
		int offset = (int) ((utcMillis(year, month, day) - BASE_MILLIS) / DAY_MILLIS);

		// 农历年
		int lunarYear = MIN_YEAR;
		int daysOfYear = yearDays(lunarYear);
		while (offset >= daysOfYear) {
			offset -= daysOfYear;
			lunarYear++;
			daysOfYear = yearDays(lunarYear);
		}

		// 农历月（闰月排在同名月之后）
		int leap = leapMonth(lunarYear);
		int lunarMonth = 1;
		boolean isLeap = false;
		while (true) {
			// While isLeap is set, the month being measured is the leap copy of lunarMonth, and
			// its length comes from leapDays.
			int daysOfMonth = isLeap ? leapDays(lunarYear) : monthDays(lunarYear, lunarMonth);
			if (offset < daysOfMonth) {
				break;
			}
			offset -= daysOfMonth;
			// With a leap month of 2 the walk goes month 1, month 2, leap month 2, month 3;
			// lunarMonth advances only after the leap copy has been consumed.
			if (!isLeap && lunarMonth == leap) {
				isLeap = true;
			} else {
				isLeap = false;
				lunarMonth++;
			}
		}
		// offset counts from 0, so adding 1 gives the day of the month; offset 0 in month 1 of
		// 1900 yields 庚子年 正月初一.
		int lunarDay = offset + 1;

		return cyclicalYear(lunarYear) + "年 " + (isLeap ? "闰" : "") + MONTH[lunarMonth - 1] + "月" + chineseDay(lunarDay);
	}

	/** 干支纪年，如 2015 为 "乙未" **/
	private static String cyclicalYear(int lunarYear) {
		// For 2015, num is 2011; 2011 % 10 = 1 picks 乙 and 2011 % 12 = 7 picks 未. lunarYear is at
		// least 1900, so num is never negative.
		int num = lunarYear - 4;
		return GAN[num % 10] + ZHI[num % 12];
	}

	/** 农历日，如 初一、十五、二十、廿七、三十 **/
	private static String chineseDay(int day) {
		// 10, 20 and 30 need their own cases, because the general formula would index DAY_UNITS
		// with day % 10 - 1 = -1. Otherwise 15 gives 十 + 五 and 27 gives 廿 + 七.
		switch (day) {
		case 10:
			return "初十";
		case 20:
			return "二十";
		case 30:
			return "三十";
		default:
			return DAY_TENS[day / 10] + DAY_UNITS[day % 10 - 1];
		}
	}

	/** 农历y年的总天数 **/
	private static int yearDays(int y) {
		// 348 is twelve months of 29 days; each of the twelve month bits tested below adds one day
		// for a 30-day month.
		int sum = 348;
		for (int i = 0x8000; i > 0x8; i >>= 1) {
			if ((LUNAR_INFO[y - MIN_YEAR] & i) != 0) {
				sum += 1;
			}
		}
		return sum + leapDays(y);
	}

	/** 农历y年闰月的天数，没有闰月为0 **/
	private static int leapDays(int y) {
		if (leapMonth(y) != 0) {
			return (LUNAR_INFO[y - MIN_YEAR] & 0x10000) != 0 ? 30 : 29;
		}
		return 0;
	}

	/** 农历y年闰哪个月，1-12，没有闰月为0 **/
	private static int leapMonth(int y) {
		return LUNAR_INFO[y - MIN_YEAR] & 0xf;
	}

	/** 农历y年m月（非闰月）的天数 **/
	private static int monthDays(int y, int m) {
		// m = 1 tests 0x8000 and m = 12 tests 0x10, the same twelve masks that yearDays walks
		// through, so month 1 sits in the highest month bit.
		return (LUNAR_INFO[y - MIN_YEAR] & (0x10000 >> m)) != 0 ? 30 : 29;
	}

	/** 公历日期在UTC零点的毫秒数，避免夏令时影响天数差 **/
	private static long utcMillis(int year, int month, int day) {
		Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		// clear() zeroes the time fields, which would otherwise hold the current time of day and
		// break the whole-day division in getLunar.
		calendar.clear();
		calendar.set(year, month - 1, day);
		return calendar.getTimeInMillis();
	}
}
