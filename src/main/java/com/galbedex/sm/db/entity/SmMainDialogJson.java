/*
 * Holds a url with a width and a height stored as doubles, which default to 0.0 when never set;
 * all three are read-only.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class SmMainDialogJson implements Serializable {

    private String url;
    private double width;
    private double height;

    public String getUrl() {
        return url;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
