package com.jalvatra.datapicker.view;

import com.galbedex.base.util.LunarTransform;

import java.util.Calendar;

/**
 * 公历与农历互转（农历 1900 年至 2100 年），以及农历月、日和地支的文字。
 * A date outside the table converts to a zeroed result.
 */
public class CalendarTransform {

	/** The lunar year table and texts are LunarTransform's. */
	private static final int[] LUNAR_INFO = LunarTransform.LUNAR_INFO;
	private static final int MIN_YEAR = LunarTransform.MIN_YEAR;
	private static final int MAX_YEAR = MIN_YEAR + LUNAR_INFO.length - 1;

	private static final String[] ZHI = LunarTransform.ZHI;
	private static final String[] MONTH_NAMES = LunarTransform.MONTH_NAMES;
	private static final String[] DAY_TENS = LunarTransform.DAY_TENS;
	private static final String[] DIGITS = LunarTransform.DIGITS;

	public static class Solar {
		public int solarYear;
		public int solarMonth;
		public int solarDay;
	}

	public static class Lunar {
		public int lunarYear;
		public int lunarMonth;
		public int lunarDay;
		/** the month is the leap (闰) month of that number */
		public boolean isleap;
	}

	/** 地支 by its index, 0 = 子 ... 11 = 亥; other indexes wrap around. */
	public static String getDiZhiByIndex(int index) {
		return ZHI[((index % 12) + 12) % 12];
	}

	/** e.g. 1 -> "正月", 4 leap -> "闰四月", 12 -> "腊月"; out of range gives "". */
	public static String getLunarMonthByNumber(int month, boolean isLeap) {
		if (month < 1 || month > 12) {
			return "";
		}
		return (isLeap ? "闰" : "") + MONTH_NAMES[month - 1] + "月";
	}

	/** e.g. 1 -> "初一", 10 -> "初十", 20 -> "二十", 23 -> "廿三", 30 -> "三十"; out of range gives "". */
	public static String getLunarDayByNumber(int day) {
		if (day < 1 || day > 30) {
			return "";
		}
		switch (day) {
			case 10:
				return "初十";
			case 20:
				return "二十";
			case 30:
				return "三十";
			default:
				return DAY_TENS[day / 10] + DIGITS[day % 10 - 1];
		}
	}

	/** Days of a lunar month (its normal, not its leap, month); 0 outside the table. */
	public static int getLunarMonthDays(int year, int month) {
		if (year < MIN_YEAR || year > MAX_YEAR || month < 1 || month > 12) {
			return 0;
		}
		return monthDays(year, month);
	}

	public static Lunar solarToLunar(Solar solar) {
		Lunar lunar = new Lunar();
		Calendar base = Calendar.getInstance();
		base.clear();
		base.set(1900, Calendar.JANUARY, 31);
		Calendar date = Calendar.getInstance();
		date.clear();
		date.set(solar.solarYear, solar.solarMonth - 1, solar.solarDay);
		// Both are local midnights; rounding absorbs a daylight-saving hour.
		long offset = Math.round((date.getTimeInMillis() - base.getTimeInMillis()) / 86400000.0);
		if (offset < 0) {
			return lunar;
		}
		int y = MIN_YEAR;
		while (y <= MAX_YEAR && offset >= yearDays(y)) {
			offset -= yearDays(y);
			y++;
		}
		if (y > MAX_YEAR) {
			return lunar;
		}
		int leap = leapMonthOf(y);
		int m = 1;
		boolean isLeap = false;
		while (true) {
			int days = isLeap ? leapDays(y) : monthDays(y, m);
			if (offset < days) {
				break;
			}
			offset -= days;
			if (!isLeap && m == leap) {
				isLeap = true;
			} else {
				isLeap = false;
				m++;
			}
		}
		lunar.lunarYear = y;
		lunar.lunarMonth = m;
		lunar.lunarDay = (int) offset + 1;
		lunar.isleap = isLeap;
		return lunar;
	}

	public static Solar lunarToSolar(Lunar lunar) {
		Solar solar = new Solar();
		if (lunar.lunarYear < MIN_YEAR || lunar.lunarYear > MAX_YEAR || lunar.lunarMonth < 1 || lunar.lunarMonth > 12) {
			return solar;
		}
		long offset = 0;
		for (int y = MIN_YEAR; y < lunar.lunarYear; y++) {
			offset += yearDays(y);
		}
		int leap = leapMonthOf(lunar.lunarYear);
		for (int m = 1; m < lunar.lunarMonth; m++) {
			offset += monthDays(lunar.lunarYear, m);
			if (m == leap) {
				offset += leapDays(lunar.lunarYear);
			}
		}
		// The leap month follows the normal month of the same number.
		if (lunar.isleap && lunar.lunarMonth == leap) {
			offset += monthDays(lunar.lunarYear, lunar.lunarMonth);
		}
		offset += lunar.lunarDay - 1;
		Calendar date = Calendar.getInstance();
		date.clear();
		date.set(1900, Calendar.JANUARY, 31);
		date.add(Calendar.DATE, (int) offset);
		solar.solarYear = date.get(Calendar.YEAR);
		solar.solarMonth = date.get(Calendar.MONTH) + 1;
		solar.solarDay = date.get(Calendar.DAY_OF_MONTH);
		return solar;
	}

	private static int yearDays(int y) {
		int sum = 348;
		for (int i = 0x8000; i > 0x8; i >>= 1) {
			if ((LUNAR_INFO[y - MIN_YEAR] & i) != 0) {
				sum++;
			}
		}
		return sum + leapDays(y);
	}

	private static int leapMonthOf(int y) {
		return LUNAR_INFO[y - MIN_YEAR] & 0xf;
	}

	private static int leapDays(int y) {
		if (leapMonthOf(y) == 0) {
			return 0;
		}
		return (LUNAR_INFO[y - MIN_YEAR] & 0x10000) != 0 ? 30 : 29;
	}

	private static int monthDays(int y, int m) {
		return (LUNAR_INFO[y - MIN_YEAR] & (0x10000 >> m)) != 0 ? 30 : 29;
	}
}
