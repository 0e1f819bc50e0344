/*
 * ORMLite row in db_user_friends for another user: id, name, head url and several int counts. No
 * field is an ORMLite id, so by-id lookups and updates are unavailable. gxWme is the only field
 * with a setter, and a change to it stays in memory until the row is written again.
 */
package com.galbedex.sm.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "db_user_friends")
public class UserFriends implements Serializable {

    @DatabaseField
    private long userId;
    @DatabaseField
    private String userName;
    @DatabaseField
    private String userHeadUrl;
    @DatabaseField
    private int gxWme;
    @DatabaseField
    private int appraiseType;
    @DatabaseField
    private int userLevel;
    @DatabaseField
    private int acceptCount;
    @DatabaseField
    private int replyCount;
    @DatabaseField
    private int askCount;

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserHeadUrl() {
        return userHeadUrl;
    }

    public int getGxWme() {
        return gxWme;
    }

    public void setGxWme(int gxWme) {
        this.gxWme = gxWme;
    }
}
