/*
 * Pairs a top list of SocialTopic items with a date list of SocialJson items; both are null unless
 * filled.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;
import java.util.List;

public class SocialMainJson implements Serializable {

    private List<SocialTopic> top;
    private List<SocialJson> date;

    public List<SocialTopic> getTop() {
        return top;
    }

    public List<SocialJson> getDate() {
        return date;
    }
}
