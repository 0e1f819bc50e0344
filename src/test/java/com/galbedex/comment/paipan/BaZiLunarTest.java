package com.galbedex.comment.paipan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

/**
 * The eight characters that horoscope matching's step two shows: year and day pillars from Lunar,
 * the hour pillar from BaZi (the fourth comma-separated field).
 */
public class BaZiLunarTest {

    private static Calendar at(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, 0, 0);
        return c;
    }

    @Test
    public void yearAndDayPillars() {
        Lunar lunar = new Lunar(at(2000, 1, 1, 12).getTime());
        // 2000-01-01 is still in the lunar year 己卯 and is the day 戊午.
        assertEquals("己卯", lunar.getCyclicaYear());
        assertEquals("戊午", lunar.getCyclicaDay());
        assertEquals("庚辰", new Lunar(at(2000, 6, 1, 12).getTime()).getCyclicaYear());
    }

    @Test
    public void hourPillarFollowsTheDayStem() {
        // A 戊 day starts its hours at 壬子, so the 午 hour (index 6) is 戊午.
        String[] pillars = new BaZi(at(2000, 1, 1, 12)).getYearGanZhi(12 / 2).split(",");
        assertEquals("戊午", pillars[3]);
    }
}
