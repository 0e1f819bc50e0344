/*
 * Read-only history row of three strings; price is text, so arithmetic on it needs parsing first.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class RedHistoryJson implements Serializable {

    private String title;
    private String time;
    private String price;

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getPrice() {
        return price;
    }
}
