/*
 * Pairs one SmPayTestUserValue with a list of SmPayTestValue items; either may be null if never
 * set.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;
import java.util.List;

public class SmPayTestResult implements Serializable {

    private SmPayTestUserValue user;
    private List<SmPayTestValue> data;

    public SmPayTestUserValue getUser() {
        return user;
    }

    public List<SmPayTestValue> getData() {
        return data;
    }
}
