/*
 * Read-only wrapper around a list of MainAskTypeJson kept in questype.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;
import java.util.List;

public class MainViewJson implements Serializable {

    private List<MainAskTypeJson> questype;

    public List<MainAskTypeJson> getQuestype() {
        return questype;
    }
}
