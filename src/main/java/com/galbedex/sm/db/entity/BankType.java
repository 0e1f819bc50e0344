/*
 * Read-only pair of a bank name and an int type id; nothing in the class sets either.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class BankType implements Serializable {

    private String bankname;
    private int banktypeId;

    public String getBankname() {
        return bankname;
    }

    public int getBanktypeId() {
        return banktypeId;
    }
}
