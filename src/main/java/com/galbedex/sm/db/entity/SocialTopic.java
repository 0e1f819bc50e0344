/*
 * Title and image url for one entry in SocialMainJson's top list; read-only here.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class SocialTopic implements Serializable {

    private String title;
    private String imgurl;

    public String getTitle() {
        return title;
    }

    public String getImgurl() {
        return imgurl;
    }
}
