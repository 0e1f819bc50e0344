/*
 * Read-only bundle of four strings and one int named open; no member sets them, so their values
 * come from outside the class.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class CheckGoldAdJson implements Serializable {

    private String color;
    private String message;
    private int open;
    private String time;
    private String title;

    public String getColor() {
        return color;
    }

    public String getMessage() {
        return message;
    }

    public int getOpen() {
        return open;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }
}
