/*
 * Read-only holder for a user's name, head image and three counts, all kept as strings, so callers
 * must parse the counts before doing any arithmetic with them.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class Smliveotheruserjson implements Serializable {

    private String username;
    private String userhead;
    private String lookcount;
    private String gzcount;
    private String livecount;

    public String getUsername() {
        return username;
    }

    public String getUserhead() {
        return userhead;
    }

    public String getLookcount() {
        return lookcount;
    }

    public String getGzcount() {
        return gzcount;
    }

    public String getLivecount() {
        return livecount;
    }
}
