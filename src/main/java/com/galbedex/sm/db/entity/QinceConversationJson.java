/*
 * Read-only record of two string ids, masterId and mid, and two int prices, price and upprice,
 * each 0 when unset.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class QinceConversationJson implements Serializable {

    private String masterId;
    private String mid;
    private int price;
    private int upprice;

    public String getMasterId() {
        return masterId;
    }

    public String getMid() {
        return mid;
    }

    public int getPrice() {
        return price;
    }

    public int getUpprice() {
        return upprice;
    }
}
