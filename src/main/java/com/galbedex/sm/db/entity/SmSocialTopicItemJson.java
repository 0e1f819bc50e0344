/*
 * Holds a title, an imgurl and an int count defaulting to 0, all read-only; these are the same
 * three fields as SmSocialTopicJson, without its list.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class SmSocialTopicItemJson implements Serializable {
    private String title;
    private String imgurl;
    private int count;

    public String getTitle() {
        return title;
    }

    public String getImgurl() {
        return imgurl;
    }

    public int getCount() {
        return count;
    }
}
