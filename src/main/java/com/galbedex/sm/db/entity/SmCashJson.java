/*
 * Read-only trio of strings: username, userhead and price, which is text rather than a number.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class SmCashJson implements Serializable {

    private String username;
    private String userhead;
    private String price;

    public String getUsername() {
        return username;
    }

    public String getUserhead() {
        return userhead;
    }

    public String getPrice() {
        return price;
    }
}
