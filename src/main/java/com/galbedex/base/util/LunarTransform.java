/*
 * Converts dates between the solar and lunar calendars by counting days from lunar 1900-01-01
 * (solar 1900-01-31) against a packed table of month lengths. The constructor fills one side from
 * its arguments and calls solarToLunar or lunarToSolar to fill the other. Either conversion sets
 * lunarValid only when it succeeds. The lunar string getters return "" while lunarValid is false.
 * getChinaTime and getNowTime use only their arguments.
 */
package com.galbedex.base.util;

import java.util.Calendar;
import java.util.Locale;

/**
 * 公历与农历互转，并给出农历的年（干支）、月、日、时辰及公历的年月日、星期文字。
 * Covers the lunar years 1900 to 2100 (solar 1900-01-31 to 2101-01-28). Outside that range the
 * lunar texts are empty and only the solar fields are filled.
 */
public class LunarTransform {

    /**
     * One entry per lunar year from 1900. Bits 15..4 are months 1..12 (set = 30 days, clear = 29),
     * bits 3..0 the leap month (0 = none) and bit 16 the leap month's size (set = 30 days).
     */
    public static final int[] LUNAR_INFO = {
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
    public static final int MIN_YEAR = 1900;
    /**
     * The last year covered follows from the table's length, so adding entries widens the range
     * for every method that checks MAX_YEAR.
     */
    private static final int MAX_YEAR = MIN_YEAR + LUNAR_INFO.length - 1;

    private static final String[] GAN = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    /**
     * ZHI serves both as the branch of the sixty-year cycle in getChinaYearStrs and as the twelve
     * two-hour periods in getChinaTime.
     */
    public static final String[] ZHI = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    public static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    /**
     * Indexed by lunarDay / 10: 0 for days 1 to 9, 1 for days 11 to 19, 2 for days 21 to 29.
     */
    public static final String[] DAY_TENS = {"初", "十", "廿", "三"};
    public static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    private static final String[] WEEKS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private int solarYear;
    private int solarMonth;
    private int solarDay;

    private int lunarYear;
    private int lunarMonth;
    private int lunarDay;
    private boolean leapMonth;
    /** False when the date lies outside the table. */
    private boolean lunarValid;

    /**
     * @param year  year
     * @param month month, 1 to 12
     * @param day   day of month
     * @param solar true when the date given is a solar (公历) date, false when it is a lunar date
     *              (a lunar date is taken as a normal, not a leap, month)
     */
    public LunarTransform(int year, int month, int day, boolean solar) {
        if (solar) {
            solarYear = year;
            solarMonth = month;
            solarDay = day;
            solarToLunar();
        } else {
            lunarYear = year;
            lunarMonth = month;
            lunarDay = day;
            lunarToSolar();
        }
    }

    /**
     * 348 is twelve 29-day months. The mask walks from 0x8000 down to 0x10 (bits 15 to 4) and adds
     * a day for each 30-day month, then the leap month's days are added. y must lie in
     * MIN_YEAR..MAX_YEAR; callers check this first.
     */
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
        // 0x10000 >> m selects bit 16 - m: month 1 reads bit 15 and month 12 reads bit 4, the same
        // bits yearDays counts.
        return (LUNAR_INFO[y - MIN_YEAR] & (0x10000 >> m)) != 0 ? 30 : 29;
    }

    /** Days from 1900-01-31 (lunar 1900-01-01) to the given solar date. */
    private static long daysFromBase(int y, int m, int d) {
        // clear() zeroes the time fields, so both calendars fall on local midnights and the
        // difference is whole days.
        Calendar base = Calendar.getInstance();
        base.clear();
        base.set(1900, Calendar.JANUARY, 31);
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(y, m - 1, d);
        // Both are local midnights; rounding absorbs a daylight-saving hour.
        return Math.round((date.getTimeInMillis() - base.getTimeInMillis()) / 86400000.0);
    }

    private void solarToLunar() {
        long offset = daysFromBase(solarYear, solarMonth, solarDay);
        // A date before 1900-01-31 gives a negative offset and leaves lunarValid false.
        if (offset < 0) {
            return;
        }
        int y = MIN_YEAR;
        // Whole lunar years are subtracted while the remainder is at least a year long. Running
        // past MAX_YEAR means the date lies beyond the table.
        while (y <= MAX_YEAR && offset >= yearDays(y)) {
            offset -= yearDays(y);
            y++;
        }
        if (y > MAX_YEAR) {
            return;
        }
        int leap = leapMonthOf(y);
        int m = 1;
        boolean isLeap = false;
        // Walks the months in order, with the leap month placed right after the month it repeats:
        // if leap is 4, the order is 4, leap 4, 5. The loop ends within the year because offset is
        // now less than yearDays(y).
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
        lunarYear = y;
        lunarMonth = m;
        // offset is zero-based within the month, so 0 means day 1.
        lunarDay = (int) offset + 1;
        leapMonth = isLeap;
        lunarValid = true;
    }

    private void lunarToSolar() {
        // A failed check leaves lunarValid false and the solar fields at 0.
        if (lunarYear < MIN_YEAR || lunarYear > MAX_YEAR || lunarMonth < 1 || lunarMonth > 12) {
            return;
        }
        long offset = 0;
        for (int y = MIN_YEAR; y < lunarYear; y++) {
            offset += yearDays(y);
        }
        int leap = leapMonthOf(lunarYear);
        for (int m = 1; m < lunarMonth; m++) {
            offset += monthDays(lunarYear, m);
            // The leap month follows month leap, so its days count only when lunarMonth comes
            // after it. The input itself is always taken as the normal month.
            if (m == leap) {
                offset += leapDays(lunarYear);
            }
        }
        offset += lunarDay - 1;
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(1900, Calendar.JANUARY, 31);
        // Adding the day count to 1900-01-31 lets Calendar handle solar month lengths and leap
        // years.
        date.add(Calendar.DATE, (int) offset);
        solarYear = date.get(Calendar.YEAR);
        solarMonth = date.get(Calendar.MONTH) + 1;
        solarDay = date.get(Calendar.DAY_OF_MONTH);
        leapMonth = false;
        lunarValid = true;
    }

    /**
     * 农历年的干支，如 1990 年春节后为 "庚午"。
     */
    public String getChinaYearStrs() {
        if (!lunarValid) {
            return "";
        }
        // The double modulo keeps the index in 0..59 for any year; year 4 gives 0, which is 甲子.
        // For 1990, 1986 % 60 = 6, and GAN[6] + ZHI[6] = "庚午".
        int index = ((lunarYear - 4) % 60 + 60) % 60;
        return GAN[index % 10] + ZHI[index % 12];
    }

    /**
     * 农历月份，如 "正"、"闰四"、"冬"、"腊"（不含"月"字）。
     */
    public String getChinaMonthStrs() {
        if (!lunarValid) {
            return "";
        }
        return (leapMonth ? "闰" : "") + MONTH_NAMES[lunarMonth - 1];
    }

    /**
     * 农历日，如 "初一"、"十五"、"廿三"、"三十"。
     */
    public String getChinaDayStrings() {
        if (!lunarValid) {
            return "";
        }
        // Days 10, 20 and 30 need their own cases because lunarDay % 10 - 1 would be -1. Day 23
        // gives DAY_TENS[2] + DIGITS[2] = "廿三".
        switch (lunarDay) {
            case 10:
                return "初十";
            case 20:
                return "二十";
            case 30:
                return "三十";
            default:
                return DAY_TENS[lunarDay / 10] + DIGITS[lunarDay % 10 - 1];
        }
    }

    /**
     * 时辰：23 点至 1 点为 "子时"，1 点至 3 点为 "丑时"，依此类推。
     */
    public String getChinaTime(int hour) {
        // Adding one makes each period start on an odd hour: 23 gives 24/2 % 12 = 0 (子), 0 also
        // gives 0, and 1 and 2 give 1 (丑). The correction below keeps the index non-negative for
        // negative hours.
        int index = ((hour + 1) / 2) % 12;
        if (index < 0) {
            index += 12;
        }
        return ZHI[index] + "时";
    }

    public int getNowYears() {
        return solarYear;
    }

    public int getNowMonths() {
        return solarMonth;
    }

    public int getNowDays() {
        return solarDay;
    }

    /**
     * 公历时间，如 "08时05分"。
     */
    public String getNowTime(int hour, int minute) {
        return String.format(Locale.CHINESE, "%02d时%02d分", hour, minute);
    }

    /**
     * 公历日期的星期，如 "星期三"。
     */
    public String getWeek() {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(solarYear, solarMonth - 1, solarDay);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, hence the minus one.
        return WEEKS[date.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
