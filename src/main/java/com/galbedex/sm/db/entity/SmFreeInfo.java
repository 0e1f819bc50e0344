package com.galbedex.sm.db.entity;

import java.io.Serializable;

/**
 * One of the latest answers users got from the free tests (MainTestViewJson.smFreeInfos): the user
 * and the line that tells the test, the entry and the result.
 */
public class SmFreeInfo implements Serializable {
    private long uid;
    private String content;

    public long getUid() {
        return uid;
    }

    public String getContent() {
        return content;
    }
}
