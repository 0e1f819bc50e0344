/*
 * Serializable holder of a name, a link and an image url, read through getters only; nothing here
 * sets them.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class SmThirdTest implements Serializable {

    private String name;
    private String link;
    private String imgurl;

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getImgurl() {
        return imgurl;
    }
}
