/*
 * Row type for the ORMLite table db_amountdescription. It has seven int and string columns plus a
 * generated key, and exposes them through getters only, so values arrive when ORMLite fills a
 * queried row.
 */
package com.galbedex.sm.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "db_amountdescription")
public class AmountDescription implements Serializable {

    /**
     * Stays null until ORMLite inserts the row and writes back the key it generated; no getter
     * exposes it.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private int amount;
    @DatabaseField
    private String content;
    @DatabaseField
    private String description;
    @DatabaseField
    private int hidden;
    @DatabaseField
    private int isvip;
    @DatabaseField
    private int money;
    @DatabaseField
    private int status;

    public int getAmount() {
        return amount;
    }

    public String getContent() {
        return content;
    }

    public String getDescription() {
        return description;
    }

    public int getHidden() {
        return hidden;
    }

    public int getIsvip() {
        return isvip;
    }

    public int getMoney() {
        return money;
    }

    public int getStatus() {
        return status;
    }
}
