package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class SmFreeInfo implements Serializable {
    // the latest answer a user got from a free test, as the server words it
    private String content;

    public String getContent() {
        return content;
    }
}
