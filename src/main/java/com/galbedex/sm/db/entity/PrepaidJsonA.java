package com.galbedex.sm.db.entity;

import java.io.Serializable;
import java.util.List;

/** the recharge list (common/goldlist.html): its tiers */
public class PrepaidJsonA implements Serializable {
    private List<PrepaidJsonB> list;

    public List<PrepaidJsonB> getList() {
        return list;
    }
}
