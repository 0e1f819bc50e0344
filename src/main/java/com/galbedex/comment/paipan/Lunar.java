/*
 * The constructor turns a calendar moment into year, month and day stem and branch indices, kept
 * in final fields that the getters format through GAN and ZHI. The solar longitude from
 * sunLongitude decides both the year switch and the month, while the day depends only on the day
 * count from epochDay. All cyclic arithmetic goes through the mod helpers, which keep results
 * non-negative for dates before the reference points.
 */
package com.galbedex.comment.paipan;

import java.util.Calendar;
import java.util.Date;

/**
 * 干支历：某一时刻的年、月、日干支（八字的前三柱）。
 * <ul>
 * <li>日干支按日数循环，1900-01-01 为甲戌日，以当天 0 点换日；</li>
 * <li>月干支以“节”换月：太阳视黄经每到 315°（立春）、345°（惊蛰）……依次进入寅、卯……月，
 * 月干由年干按“甲己之年丙作首”推出；</li>
 * <li>年干支以立春换年（1984 年立春后为甲子年），所以立春前出生的算上一年。</li>
 * </ul>
 * 时刻按北京时间理解：传入的日期取其在本机时区里的年月日时分，当作北京时间计算节气。
 * 太阳黄经用低精度的太阳位置公式计算，误差在一刻钟以内，只影响恰好在交节时刻前后出生的情况。
 */
public class Lunar {

    /**
     * Stem indices 0..9 and branch indices 0..11 index these arrays; every stored field is reduced
     * into those ranges.
     */
    static final String[] GAN = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    static final String[] ZHI = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};

    /** 1900-01-01 距 1970-01-01 的天数 */
    private static final long EPOCH_DAY_1900 = -25567;
    /** 1900-01-01 的日干支序号（甲子为 0，甲戌为 10） */
    private static final int DAY_INDEX_1900 = 10;
    /** 北京时间与世界时之差（小时） */
    private static final int BEIJING_OFFSET_HOURS = 8;

    /** 年干序号（甲为 0） */
    private final int yearGan;
    /** 年支序号（子为 0） */
    private final int yearZhi;
    /**
     * Month and day stem and branch indices, numbered like the year fields.
     */
    private final int monthGan;
    private final int monthZhi;
    private final int dayGan;
    private final int dayZhi;

    public Lunar(Date date) {
        this(toCalendar(date));
    }

    Lunar(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so +1 gives the 1..12 that sunLongitude and epochDay
        // expect.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        double longitude = sunLongitude(year, month, day, hour, minute);
        // 一年中 1、2 月里黄经还没到 315°（立春）的日子仍属上一年
        int ganZhiYear = (month <= 2 && longitude >= 180 && longitude < 315) ? year - 1 : year;
        // Position in the sixty-year cycle counted from year 4, whose index is 0; e.g. 2024 gives
        // mod(2020, 60) = 40, stem 40 % 10 = 0 (甲) and branch 40 % 12 = 4 (辰).
        int yearIndex = mod(ganZhiYear - 4, 60);
        yearGan = yearIndex % 10;
        yearZhi = yearIndex % 12;

        // 自立春起每 30° 一个月：0 为寅月，11 为丑月
        int monthOffset = (int) Math.floor(mod(longitude - 315, 360) / 30);
        // Examples: longitude 320 gives mod(5, 360) / 30 = 0, a 寅 month (branch 2); longitude 300
        // gives 345 / 30 = 11, branch (2 + 11) % 12 = 1 (丑).
        monthZhi = (2 + monthOffset) % 12;
        // 甲己之年丙作首：寅月的月干 = 年干 % 5 * 2 + 2
        monthGan = ((yearGan % 5) * 2 + 2 + monthOffset) % 10;

        // Only the date decides the day, not the hour or longitude; for 1900-01-01, epochDay
        // equals EPOCH_DAY_1900, so the index is 10, with stem 0 (甲) and branch 10 (戌).
        int dayIndex = (int) mod(epochDay(year, month, day) - EPOCH_DAY_1900 + DAY_INDEX_1900, 60L);
        dayGan = dayIndex % 10;
        dayZhi = dayIndex % 12;
    }

    /** 年干支，例如 "甲辰" */
    public String getCyclicaYear() {
        return GAN[yearGan] + ZHI[yearZhi];
    }

    /** 月干支，例如 "丙寅" */
    public String getCyclicaMonth() {
        return GAN[monthGan] + ZHI[monthZhi];
    }

    /** 日干支，例如 "甲子" */
    public String getCyclicaDay() {
        return GAN[dayGan] + ZHI[dayZhi];
    }

    /** 日干序号（甲为 0），时柱由它推出 */
    int getDayGan() {
        return dayGan;
    }

    /**
     * Uses the default time zone; the constructor then reads its wall-clock fields as Beijing
     * time.
     */
    private static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * 北京时间 year-month-day hour:minute 时太阳的视黄经（度，0 ≤ λ < 360）。
     * 公式为常用的低精度太阳位置：平黄经加中心差，再做章动和光行差修正。
     */
    static double sunLongitude(int year, int month, int day, int hour, int minute) {
        // Subtracting 8 hours turns Beijing wall time into a fraction of the UT day; hour 3 gives
        // a negative fraction, which moves julianDay into the previous day.
        double dayFraction = (hour - BEIJING_OFFSET_HOURS + minute / 60.0) / 24.0;
        // 2440587.5 is the Julian Day of 1970-01-01 0h UT, so the sum is the Julian Day of the
        // moment.
        double julianDay = 2440587.5 + epochDay(year, month, day) + dayFraction;
        // t counts Julian centuries from J2000.0, which is Julian Day 2451545.0.
        double t = (julianDay - 2451545.0) / 36525.0;

        double meanLongitude = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
        double meanAnomaly = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
        double center = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(meanAnomaly)
                + (0.019993 - 0.000101 * t) * Math.sin(2 * meanAnomaly)
                + 0.000289 * Math.sin(3 * meanAnomaly);
        double omega = Math.toRadians(125.04 - 1934.136 * t);
        double apparent = meanLongitude + center - 0.00569 - 0.00478 * Math.sin(omega);
        // The mean longitude grows by about 36000° per century, so the raw sum is folded back into
        // 0..360.
        return mod(apparent, 360);
    }

    /** 公历日期距 1970-01-01 的天数（之前为负） */
    static long epochDay(int year, int month, int day) {
        // 把 3 月当作一年的开始，闰日落在年末，每年的天数只差在最后一天
        long y = month <= 2 ? year - 1 : year;
        // Floor division for negative years: y = -1 gives -400 / 400 = -1 instead of 0, which
        // keeps yearOfEra within 0..399.
        long era = (y >= 0 ? y : y - 399) / 400;
        long yearOfEra = y - era * 400;
        int shiftedMonth = month > 2 ? month - 3 : month + 9;
        // Days from March 1 to the start of the shifted month; January is shiftedMonth 10, giving
        // (1530 + 2) / 5 = 306.
        long dayOfYear = (153L * shiftedMonth + 2) / 5 + day - 1;
        // The /4 and /100 terms add the leap days of the completed years in the era. Check:
        // 1970-01-01 gives y = 1969, era 4, yearOfEra 369 and dayOfEra 369 * 365 + 92 - 3 + 306 =
        // 135080, so 4 * 146097 + 135080 - 719468 = 0.
        long dayOfEra = yearOfEra * 365 + yearOfEra / 4 - yearOfEra / 100 + dayOfYear;
        // 0000-03-01 距 1970-01-01 为 719468 天
        return era * 146097 + dayOfEra - 719468;
    }

    /**
     * Shifts the remainder into 0..modulus for a positive modulus: mod(-15, 360) = 345, where %
     * alone gives -15.
     */
    private static double mod(double value, double modulus) {
        double result = value % modulus;
        return result < 0 ? result + modulus : result;
    }

    /**
     * The same rule applies to the long day counts and the int year index.
     */
    private static long mod(long value, long modulus) {
        long result = value % modulus;
        return result < 0 ? result + modulus : result;
    }

    private static int mod(int value, int modulus) {
        int result = value % modulus;
        return result < 0 ? result + modulus : result;
    }
}
