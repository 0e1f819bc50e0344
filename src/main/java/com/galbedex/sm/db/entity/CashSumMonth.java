/*
 * Read-only pair of ints, sum and sumMonth, each 0 until filled from outside the class.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class CashSumMonth implements Serializable {

    private int sum;
    private int sumMonth;

    public int getSum() {
        return sum;
    }

    public int getSumMonth() {
        return sumMonth;
    }
}
