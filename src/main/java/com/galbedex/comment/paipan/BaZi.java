/*
 * Builds the four pillars of a birth moment: Lunar supplies the year, month and day pillars, and
 * the hour pillar comes from the day stem and a given hour branch.
 */
package com.galbedex.comment.paipan;

import java.util.Calendar;

/**
 * 八字排盘：出生时刻的年、月、日、时四柱。
 * 年、月、日三柱同 Lunar（立春换年、交节换月、0 点换日），时柱由日干按“甲己还加甲”推出。
 */
public class BaZi {

    private final Lunar lunar;

    public BaZi(Calendar calendar) {
        this.lunar = new Lunar(calendar);
    }

    /**
     * 四柱干支，以逗号分隔："年柱,月柱,日柱,时柱"，例如 "甲辰,丙寅,甲子,甲子"。
     *
     * @param hourIndex 时辰序号（时支）：0 为子时，1 为丑时……11 为亥时，超出范围时按 12 取余
     */
    public String getYearGanZhi(int hourIndex) {
        // The double modulo folds any int into 0..11, so -1 becomes 11 and 13 becomes 1.
        int hourZhi = ((hourIndex % 12) + 12) % 12;
        // 甲己日子时起甲子，乙庚日起丙子，丙辛日起戊子，丁壬日起庚子，戊癸日起壬子
        int hourGan = ((lunar.getDayGan() % 5) * 2 + hourZhi) % 10;
        return lunar.getCyclicaYear() + ","
                + lunar.getCyclicaMonth() + ","
                + lunar.getCyclicaDay() + ","
                + Lunar.GAN[hourGan] + Lunar.ZHI[hourZhi];
    }
}
