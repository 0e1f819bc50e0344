/*
 * Describes one entry by paytypeid, title, tips, icon, banner and link, all read-only. paytypeid
 * is a primitive int, so it reads as 0 when it was never set.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class SmPayTest implements Serializable {

    private int paytypeid;
    private String title;
    private String tips;
    private String icon;
    private String banner;
    private String link;

    public int getPaytypeid() {
        return paytypeid;
    }

    public String getTitle() {
        return title;
    }

    public String getTips() {
        return tips;
    }

    public String getIcon() {
        return icon;
    }

    public String getBanner() {
        return banner;
    }

    public String getLink() {
        return link;
    }
}
