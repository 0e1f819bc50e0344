/*
 * Holds two read-only strings, outMsg and outMsgTag, either of which may be null.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class SmSelfTestingValuesJson implements Serializable {

    private String outMsg;
    private String outMsgTag;

    public String getOutMsg() {
        return outMsg;
    }

    public String getOutMsgTag() {
        return outMsgTag;
    }
}
