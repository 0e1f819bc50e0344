/*
 * Maps years and dates to Chinese zodiac animals and Western star signs. Zodiac lookups use year
 * modulo 12, with 0 as the monkey. Sign lookups read the 0-based Calendar month and the day, step
 * back one month when the day is before that month's boundary in constellationEdgeDay, and index
 * constellationArr, which starts at 水瓶座. JudgeByTime instead takes a 1-based month and uses its
 * own hard-coded boundaries.
 */
package com.galbedex.base.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 获得星座的工具类
 */
public class ConstellationUtil {

    // 生肖
    public static final String[] zodiacArr = { "猴", "鸡", "狗", "猪", "鼠", "牛", "虎",
            "兔", "龙", "蛇", "马", "羊" };
    // 星座
    public static final String[] constellationArr = { "水瓶座", "双鱼座", "白羊座", "金牛座",
            "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "魔羯座" };
    // 各月星座分界日期表
    public static final int[] constellationEdgeDay = { 20, 19, 21, 21, 21, 22,
            23, 23, 23, 23, 22, 22 };

    public static String getZodiac(int year){
        String zodiac = null;
        // Java's % keeps the sign, so a negative year matches no case and returns null; e.g. 2020
        // % 12 = 4 gives 鼠.
        switch(year % 12){
            case 0:
                zodiac = "猴";
                break;
            case 1:
                zodiac = "鸡";
                break;
            case 2:
                zodiac = "狗";
                break;
            case 3:
                zodiac = "猪";
                break;
            case 4:
                zodiac = "鼠";
                break;
            case 5:
                zodiac = "牛";

                break;
            case 6:
                zodiac = "虎";
                break;
            case 7:
                zodiac = "兔";
                break;
            case 8:
                zodiac = "龙";
                break;
            case 9:
                zodiac = "蛇";
                break;
            case 10:
                zodiac = "马";
                break;
            case 11:
                zodiac = "羊";
                break;
        }

        return zodiac;
    }


    public static String getZodica(Date mDate){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mDate);
        int year = calendar.get(calendar.YEAR);
        // Same mapping as getZodiac, read from zodiacArr instead; e.g. 2021 % 12 = 5 gives 牛.
        int index=year % 12;
        String zodica=zodiacArr[index];
        return zodica;
    }

    public static String getConstellation(Date mDate) {
        if (mDate == null) {
            return "";
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(mDate);

        int month = cal.get(cal.MONTH);
        int day = cal.get(cal.DATE);

        // 所查询日期在分界日之前，索引-1，例如5.20的索引为3（ constellationArr[3]='金牛座' ）
        if (day < constellationEdgeDay[month])
            month = month - 1;

        // e.g. 15 May: month 4, and 15 < 21 makes it 3, giving 金牛座; 10 January: month 0 becomes -1
        // and falls through to 魔羯座.
        if (month >= 0)
            return constellationArr[month];

        // default to return 魔羯
        return constellationArr[11];
    }

    public static String getConstellationDay(Date mDate) {
        if (mDate == null) {
            return "";
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(mDate);

        int month = cal.get(cal.MONTH);
        int day = cal.get(cal.DATE);

        // 所查询日期在分界日之前，索引-1，例如5.20的索引为3（ constellationArr[3]='金牛座' ）
        if (day < constellationEdgeDay[month])
            month = month - 1;

        if (month >= 0){
            // start_month turns the 0-based index into the 1-based month where the sign begins,
            // and the sign ends the day before the next month's boundary. E.g. 15 May gives index
            // 3 and "4.21-5.20". 25 December gives index 11: end_month wraps to 1 and end_day is
            // constellationEdgeDay[0]-1 = 19.
            int start_month=month+1;
            int start_day=constellationEdgeDay[month];
            int end_month=month+2>12?1:month+2;
            int end_day=constellationEdgeDay[start_month%12]-1;
            return  start_month+"." + start_day +"-"+end_month+"."+end_day;
        }

        // default to return 魔羯
        return "12.22-1.19";
    }
    public static int getConstellationIndex(Date mDate) {
        if (mDate == null) {
            return 0;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(mDate);

        int month = cal.get(cal.MONTH);
        int day = cal.get(cal.DATE);

        // 所查询日期在分界日之前，索引-1，例如5.20的索引为3（ constellationArr[3]='金牛座' ）
        if (day < constellationEdgeDay[month])
            month = month - 1;

        if (month >= 0){
            // Shifts the index back by one with wraparound and maps 0 to 12, so results run 1 to
            // 12. 水瓶座 (index 0) gives 11, 双鱼座 (1) gives 12, 白羊座 (2) gives 1 and 魔羯座 (11) gives 10,
            // the same value as the early-January fallback.
            int id=(month+12-1)%12;
            return id>0?id:12;
        }

        // default to return 魔羯
        return 10;
    }
    public static String JudgeByTime(int month,int day){
        String star = null;
        // month is 1-based here, unlike the Calendar-based methods; a month outside 1–12 matches
        // no branch and returns null.
        if (month == 1 && day < 20) {
            star ="摩羯座";
        } else if (month == 1 && day >= 20) {
            star ="水瓶座";
        } else if (month == 2 && day < 19) {
            star ="水瓶座";
        } else if (month == 2 && day >= 19) {
            star ="双鱼座";
        } else if (month == 3 && day < 21) {
            star ="双鱼座";
        } else if (month == 3 && day >= 21) {
            star ="白羊座";
        } else if (month == 4 && day < 20) {
            star ="白羊座";
        } else if (month == 4 && day >= 20) {
            star ="金牛座";
        } else if (month == 5 && day < 21) {
            star ="金牛座";
        } else if (month == 5 && day >= 21) {
            star ="双子座";
        } else if (month == 6 && day < 22) {
            star ="双子座";
        } else if (month == 6 && day >= 22) {
            star ="巨蟹座";
        } else if (month == 7 && day < 23) {
            star = "巨蟹座";
        } else if (month == 7 && day >= 23) {
            star = "狮子座";
        } else if (month == 8 && day < 23) {
            star = "狮子座";
        } else if (month == 8 && day >= 23) {
            star = "处女座";
        } else if (month == 9 && day < 23) {
            star = "处女座";
        } else if (month == 9 && day >= 23) {
            star = "天秤座";
        } else if (month == 10 && day < 24) {
            star = "天秤座";
        } else if (month == 10 && day >= 24) {
            star = "天蝎座";
        } else if (month == 11 && day < 23) {
            star = "天蝎座";
        } else if (month == 11 && day >= 23) {
            star = "射手座";
        } else if (month == 12 && day < 22) {
            star = "射手座";
        } else if (month == 12 && day >= 22) {
            star = "摩羯座";
        }
        return star;
    }
}
