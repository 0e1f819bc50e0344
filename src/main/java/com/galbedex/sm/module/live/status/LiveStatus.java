/*
 * Mutable holder for a live status: a flag, a title and a cover string, each with a getter and
 * setter; flag is also public, so it can be set directly.
 */
package com.galbedex.sm.module.live.status;

public class LiveStatus {
    public boolean flag;
    private String title;
    private String cover;

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
