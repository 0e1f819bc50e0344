/*
 * Four fields, three of them with setters. bimg has only a getter, so code that builds an instance
 * by hand cannot set it. MainViewJson holds a list of these as questype.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class MainAskTypeJson implements Serializable {

    /**
     * Primitive int, so an absent value reads 0 rather than null.
     */
    private int smaskquestiontypeid;
    private String smaskquestiontypename;
    private String description;
    private String bimg;

    public int getSmaskquestiontypeid() {
        return smaskquestiontypeid;
    }

    public void setSmaskquestiontypeid(int smaskquestiontypeid) {
        this.smaskquestiontypeid = smaskquestiontypeid;
    }

    public String getSmaskquestiontypename() {
        return smaskquestiontypename;
    }

    public void setSmaskquestiontypename(String smaskquestiontypename) {
        this.smaskquestiontypename = smaskquestiontypename;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBimg() {
        return bimg;
    }
}
