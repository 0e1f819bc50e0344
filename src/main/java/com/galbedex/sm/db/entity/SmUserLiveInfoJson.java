/*
 * Holds a username, a userhead, an Integer gz that may be null, and a list of Smliveroomjson
 * entries, all read-only.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;
import java.util.List;

public class SmUserLiveInfoJson implements Serializable {

    private String username;
    private String userhead;
    private Integer gz;
    private List<Smliveroomjson> lives;

    public String getUsername() {
        return username;
    }

    public String getUserhead() {
        return userhead;
    }

    public Integer getGz() {
        return gz;
    }

    public List<Smliveroomjson> getLives() {
        return lives;
    }
}
