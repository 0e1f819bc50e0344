/*
 * Read-only pair of lists, commodittitlelist and commoditlist. The two are kept separately, so
 * nothing here ties a title to its entries by index or id.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;
import java.util.List;

public class SelfTestMainJson implements Serializable {

    private List<CommoditTitle> commodittitlelist;
    private List<SmProduceList> commoditlist;

    /**
     * One tab title of the product pages.
     */
    public static class CommoditTitle implements Serializable {
        private String title;

        public String getTitle() {
            return title;
        }
    }

    public List<CommoditTitle> getCommodittitlelist() {
        return commodittitlelist;
    }

    public List<SmProduceList> getCommoditlist() {
        return commoditlist;
    }
}
