/*
 * Carries a gold amount, an Integer that may be null, and a text content, both read-only.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class SmLiveReward implements Serializable {

    private Integer gold;
    private String content;

    public Integer getGold() {
        return gold;
    }

    public String getContent() {
        return content;
    }
}
