/*
 * Checks CalendarTransform's conversions between solar and lunar dates in both directions, using
 * Lunar New Year 2024 and the first day of 2023's leap month, along with the texts for lunar days,
 * months and earthly branches. lunarOf builds a Solar with only the year, month and day set and
 * converts it.
 */
package com.jalvatra.datapicker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Solar and lunar dates both ways, and the lunar texts. */
public class CalendarTransformTest {

    private static CalendarTransform.Lunar lunarOf(int y, int m, int d) {
        CalendarTransform.Solar s = new CalendarTransform.Solar();
        s.solarYear = y;
        s.solarMonth = m;
        s.solarDay = d;
        return CalendarTransform.solarToLunar(s);
    }

    @Test
    public void lunarNewYearAndTheLeapMonth() {
        // 2024-02-10 is the first day of the first lunar month of 2024, so the result must be
        // month 1, day 1, with the leap flag off.
        CalendarTransform.Lunar newYear = lunarOf(2024, 2, 10);
        assertEquals(2024, newYear.lunarYear);
        assertEquals(1, newYear.lunarMonth);
        assertEquals(1, newYear.lunarDay);
        assertFalse(newYear.isleap);
        // 2023 had a leap second month, starting on 2023-03-22.
        CalendarTransform.Lunar leap = lunarOf(2023, 3, 22);
        assertEquals(2, leap.lunarMonth);
        assertEquals(1, leap.lunarDay);
        assertTrue(leap.isleap);
        // The leap flag changes the month text: month 2 with isleap set to true reads 闰二月.
        assertEquals("闰二月", CalendarTransform.getLunarMonthByNumber(2, true));
    }

    @Test
    public void lunarToSolarGoesBack() {
        CalendarTransform.Lunar lunar = new CalendarTransform.Lunar();
        lunar.lunarYear = 2024;
        lunar.lunarMonth = 1;
        lunar.lunarDay = 1;
        CalendarTransform.Solar solar = CalendarTransform.lunarToSolar(lunar);
        assertEquals(2024, solar.solarYear);
        assertEquals(2, solar.solarMonth);
        assertEquals(10, solar.solarDay);
        // The same Lunar object is reused, so lunarDay is still 1; this asks for the first day of
        // leap month 2 of 2023, which must map back to March 22.
        lunar.lunarYear = 2023;
        lunar.lunarMonth = 2;
        lunar.isleap = true;
        solar = CalendarTransform.lunarToSolar(lunar);
        assertEquals(3, solar.solarMonth);
        assertEquals(22, solar.solarDay);
    }

    @Test
    public void textsOfDaysAndBranches() {
        assertEquals("初一", CalendarTransform.getLunarDayByNumber(1));
        assertEquals("初十", CalendarTransform.getLunarDayByNumber(10));
        assertEquals("二十", CalendarTransform.getLunarDayByNumber(20));
        // Days 21 to 29 use 廿 in place of 二十, while day 20 itself stays 二十.
        assertEquals("廿三", CalendarTransform.getLunarDayByNumber(23));
        assertEquals("三十", CalendarTransform.getLunarDayByNumber(30));
        assertEquals("腊月", CalendarTransform.getLunarMonthByNumber(12, false));
        assertEquals("子", CalendarTransform.getDiZhiByIndex(0));
        assertEquals("午", CalendarTransform.getDiZhiByIndex(6));
        assertEquals("亥", CalendarTransform.getDiZhiByIndex(11));
    }
}
