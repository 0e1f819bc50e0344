/*
 * Serializable holder of five text fields named for an update, exposed through getters only, with
 * no parsing or checks.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class SmUpdateJson implements Serializable {

    /**
     * A string, not a boolean, so callers compare its text themselves.
     */
    private String isupdate;
    private String versionname;
    private String content;
    private String url;
    private String filelength;

    public String getIsupdate() {
        return isupdate;
    }

    public String getVersionname() {
        return versionname;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getFilelength() {
        return filelength;
    }
}
