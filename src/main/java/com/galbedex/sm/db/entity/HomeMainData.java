/*
 * Read-only bundle of five lists with different element types, exposed as first, second, thrid,
 * four and five. Each getter returns the stored list, which may be null.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;
import java.util.List;

public class HomeMainData implements Serializable {

    private List<Smmaintip> first;
    private List<SmMasterType> second;
    private List<TotalRank> thrid;
    private List<UserAppraiseJson> four;
    private List<SmPayTest> five;

    public List<Smmaintip> getFirst() {
        return first;
    }

    public List<SmMasterType> getSecond() {
        return second;
    }

    public List<TotalRank> getThrid() {
        return thrid;
    }

    public List<UserAppraiseJson> getFour() {
        return four;
    }

    public List<SmPayTest> getFive() {
        return five;
    }
}
