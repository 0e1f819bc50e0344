/*
 * One tier entry with five fields. All five have setters, but only jinbi, jine and content have
 * getters, so id and payway can be written yet never read back through this class.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class PrepaidJsonB implements Serializable {

    private int id;
    private int jinbi;
    private int jine;
    private String content;
    private String payway;

    public int getJinbi() {
        return jinbi;
    }

    public int getJine() {
        return jine;
    }

    public String getContent() {
        return content;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setJinbi(int jinbi) {
        this.jinbi = jinbi;
    }

    public void setJine(int jine) {
        this.jine = jine;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPayway(String payway) {
        this.payway = payway;
    }
}
