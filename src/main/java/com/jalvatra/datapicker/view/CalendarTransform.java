package com.jalvatra.datapicker.view;

import java.util.Calendar;

/**
 * 公历与农历互转（农历 1900 年至 2100 年），以及农历月、日和地支的文字。
 * A date outside the table converts to a zeroed result.
 */
public class CalendarTransform {

	/**
	 * One entry per lunar year from 1900. Bits 15..4 are months 1..12 (set = 30 days, clear = 29),
	 * bits 3..0 the leap month (0 = none) and bit 16 the leap month's size (set = 30 days).
	 */
	private static final int[] LUNAR_INFO = {
			0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
			0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x18da3, 0x095b0, 0x14977,
			0x04970, 0x0a4b0, 0x1b0b6, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
			0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
			0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
			0x06ca0, 0x0b550, 0x15355, 0x04db0, 0x025b0, 0x18573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
			0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
			0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
			0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x1ad47, 0x0ab60, 0x09570,
			0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096e5, 0x092e0,
			0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
			0x0a950, 0x0b4a0, 0x0bca4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x05270, 0x0a930,
			0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4f0, 0x05260, 0x0ea65, 0x0d520,
			0x0daa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
			0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
			0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
			0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
			0x092d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
			0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
			0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
			0x0d520
	};
	private static final int MIN_YEAR = 1900;
	private static final int MAX_YEAR = MIN_YEAR + LUNAR_INFO.length - 1;

	private static final String[] ZHI = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
	private static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
	private static final String[] DAY_TENS = {"初", "十", "廿", "三"};
	private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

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
