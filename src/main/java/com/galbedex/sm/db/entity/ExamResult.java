/*
 * Read-only holder of one content string, with no setter.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class ExamResult implements Serializable {

    private String content;

    public String getContent() {
        return content;
    }
}
