/*
 * Three mutable strings, each with a getter and a setter; godLocalImage is a separate field from
 * godimg, so setting one leaves the other unchanged.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class FloatJson implements Serializable {

    private String godurl;
    private String godimg;
    private String godLocalImage;

    public String getGodurl() {
        return godurl;
    }

    public void setGodurl(String godurl) {
        this.godurl = godurl;
    }

    public String getGodimg() {
        return godimg;
    }

    public void setGodimg(String godimg) {
        this.godimg = godimg;
    }

    public String getGodLocalImage() {
        return godLocalImage;
    }

    public void setGodLocalImage(String godLocalImage) {
        this.godLocalImage = godLocalImage;
    }
}
