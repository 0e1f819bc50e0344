/*
 * Read-only record of a boxed Integer origin, which reads null when absent, and two strings,
 * result and resulturl.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;

public class HoroscopeHistory implements Serializable {

    private Integer origin;
    private String result;
    private String resulturl;

    public Integer getOrigin() {
        return origin;
    }

    public String getResult() {
        return result;
    }

    public String getResulturl() {
        return resulturl;
    }
}
