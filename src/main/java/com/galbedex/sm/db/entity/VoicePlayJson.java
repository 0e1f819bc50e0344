/*
 * Mutable record for one audio item: two int ids, state and progress, a title, a subtitle,
 * content, an icon url and a voice url. Every field has both a getter and a setter, so a caller
 * can update state and progress in place on the same instance. Because it is Serializable, the
 * whole object can be passed in an Android Bundle or Intent extra.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class VoicePlayJson implements Serializable {

    private int sid;
    private int scid;
    /**
     * Plain int, so a state that was never set reads as 0.
     */
    private int state;
    /**
     * No range is enforced; any int is accepted.
     */
    private int progress;
    private String title;
    private String subtitle;
    private String content;
    private String iconurl;
    private String voiceurl;

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getScid() {
        return scid;
    }

    public void setScid(int scid) {
        this.scid = scid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public String getVoiceurl() {
        return voiceurl;
    }

    public void setVoiceurl(String voiceurl) {
        this.voiceurl = voiceurl;
    }
}
