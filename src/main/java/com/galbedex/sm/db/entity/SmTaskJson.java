/*
 * Holds one task record: an Integer id that may be null, title, content and img strings, and the
 * int values kind, gold, point and status, which default to 0. Every field is read-only.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class SmTaskJson implements Serializable {

    private Integer id;
    private String title;
    private String content;
    private String img;
    private int kind;
    private int gold;
    private int point;
    private int status;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImg() {
        return img;
    }

    public int getKind() {
        return kind;
    }

    public int getGold() {
        return gold;
    }

    public int getPoint() {
        return point;
    }

    public int getStatus() {
        return status;
    }
}
