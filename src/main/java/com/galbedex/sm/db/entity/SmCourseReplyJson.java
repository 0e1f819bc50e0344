/*
 * Holds one reply on a course as four read-only strings (username, userhead, content and
 * createtime), any of which may be null.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class SmCourseReplyJson implements Serializable {

    private String username;
    private String userhead;
    private String content;
    private String createtime;

    public String getUsername() {
        return username;
    }

    public String getUserhead() {
        return userhead;
    }

    public String getContent() {
        return content;
    }

    public String getCreatetime() {
        return createtime;
    }
}
