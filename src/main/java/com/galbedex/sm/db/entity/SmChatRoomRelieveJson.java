/*
 * Read-only record of an int lid, a long uid and two strings, username and userhead; the numeric
 * fields read 0 when unset.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class SmChatRoomRelieveJson implements Serializable {

    private int lid;
    private long uid;
    private String username;
    private String userhead;

    public int getLid() {
        return lid;
    }

    public long getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getUserhead() {
        return userhead;
    }
}
