package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class QinceConversationJson implements Serializable {

    private long masterId;
    private int mid;
    private int price;
    private int upprice;

    public long getMasterId() {
        return masterId;
    }

    public int getMid() {
        return mid;
    }

    public int getPrice() {
        return price;
    }

    public int getUpprice() {
        return upprice;
    }
}
