/*
 * Mutable pair of an int kind and a json string, both settable; nothing here parses the string or
 * checks the kind.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class OverallSituation implements Serializable {

    private int kind;
    private String json;

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
