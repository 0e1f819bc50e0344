package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class ReturnJson implements Serializable {

    private int code;
    private String content;

    public int getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }
}
