/*
 * Adds a list of SocialJson entries to the title, imgurl and count that SmSocialTopicItemJson also
 * carries. The two types share no parent type, so neither can stand in for the other.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;
import java.util.List;

public class SmSocialTopicJson implements Serializable {
    private String title;
    private String imgurl;
    private int count;
    private List<SocialJson> list;

    public String getTitle() {
        return title;
    }

    public String getImgurl() {
        return imgurl;
    }

    public int getCount() {
        return count;
    }

    public List<SocialJson> getList() {
        return list;
    }
}
