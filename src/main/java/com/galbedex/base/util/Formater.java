/*
 * Formats dates in fixed Chinese-locale patterns and parses server times written as "yyyy-MM-dd
 * HH:mm:ss". Parsed times are either shortened to minutes or described relative to the device
 * clock. Each method builds its own SimpleDateFormat, which is not thread-safe, so calls on
 * different threads never share one.
 */
package com.galbedex.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化工具。The server's times are "yyyy-MM-dd HH:mm:ss" text.
 */
public class Formater {

    private static final String FULL_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Millisecond spans used by returnTimeDesChange. The long literal makes each product long.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * 日期，如 "2018-03-05"。
     */
    public static String formatAsDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).format(date);
    }

    /**
     * 当前时间的数字串，如 "180305143012"（年月日时分秒各两位），用于生成上传文件名。
     */
    public static String formatAsNumbShort() {
        return formatAsTimeShort(new Date());
    }

    /**
     * 时间的数字串，如 "180305143012"（年月日时分秒各两位）。
     */
    public static String formatAsTimeShort(Date date) {
        return new SimpleDateFormat("yyMMddHHmmss", Locale.CHINESE).format(date);
    }

    /**
     * 当前时间，格式 "yyyy-MM-dd HH:mm:ss"。
     */
    public static String returnNowTime() {
        return new SimpleDateFormat(FULL_PATTERN, Locale.CHINESE).format(new Date());
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 转为不含秒的 "yyyy-MM-dd HH:mm"。
     *
     * @throws ParseException when the text is not in "yyyy-MM-dd HH:mm:ss" form
     */
    public static String returnTime(String time) throws ParseException {
        Date date = new SimpleDateFormat(FULL_PATTERN, Locale.CHINESE).parse(time);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE).format(date);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 转为相对现在的描述："刚刚"、"5分钟前"、"3小时前"、"昨天 14:30"，
     * 同一年内更早的为 "03-05 14:30"，往年的为 "2017-03-05"。
     *
     * @throws ParseException when the text is not in "yyyy-MM-dd HH:mm:ss" form
     */
    public static String returnTimeDesChange(String time) throws ParseException {
        Date date = new SimpleDateFormat(FULL_PATTERN, Locale.CHINESE).parse(time);
        // now is read once, so the difference and today's midnight both come from the same
        // instant.
        long now = System.currentTimeMillis();
        long diff = now - date.getTime();
        if (diff < 0) {
            // A time ahead of the device clock is shown as it is.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE).format(date);
        }
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            // Integer division rounds down: a time 5 minutes 30 seconds ago gives "5分钟前".
            return diff / MINUTE + "分钟前";
        }
        // today is cut back to local midnight, and times since then count in whole hours. At
        // 14:00, a time of 09:20 is 4 hours 40 minutes ago and shows as "4小时前".
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        if (date.getTime() >= today.getTimeInMillis()) {
            return diff / HOUR + "小时前";
        }
        // Anything in the 24 hours before today's midnight counts as yesterday. At 00:40, a time
        // of 23:30 is 70 minutes ago: it is past the minutes branch and before midnight, so it
        // shows as "昨天 23:30".
        if (date.getTime() >= today.getTimeInMillis() - DAY) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINESE).format(date);
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        // The year is compared with today's calendar, so a date from an earlier year shows only
        // its date.
        if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINESE).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).format(date);
    }
}
