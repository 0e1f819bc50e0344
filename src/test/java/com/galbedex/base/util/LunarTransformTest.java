package com.galbedex.base.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The lunar birth date that the paid-test result pages show for a solar birthday. */
public class LunarTransformTest {

    private static String lunar(int year, int month, int day) {
        LunarTransform t = new LunarTransform(year, month, day, true);
        return t.getChinaYearStrs() + " " + t.getChinaMonthStrs() + " " + t.getChinaDayStrings();
    }

    @Test
    public void newYearLeapMonthAndLastDayOfTheYear() {
        assertEquals("甲辰 正 初一", lunar(2024, 2, 10));
        assertEquals("癸卯 腊 三十", lunar(2024, 2, 9));
        assertEquals("癸卯 闰二 初一", lunar(2023, 3, 22));
    }
}
