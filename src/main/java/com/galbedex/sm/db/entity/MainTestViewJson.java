/*
 * Read-only bundle of three lists; smMainTips shares its element type, Smmaintip, with
 * HomeMainData.first.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;
import java.util.List;

public class MainTestViewJson implements Serializable {

    private List<SmTestType> smTestTypes;
    private List<SmFreeInfo> smFreeInfos;
    private List<Smmaintip> smMainTips;

    public List<SmTestType> getSmTestTypes() {
        return smTestTypes;
    }

    public List<SmFreeInfo> getSmFreeInfos() {
        return smFreeInfos;
    }

    public List<Smmaintip> getSmMainTips() {
        return smMainTips;
    }
}
