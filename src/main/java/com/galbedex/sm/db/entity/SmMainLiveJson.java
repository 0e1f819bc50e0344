/*
 * Groups Smliveroomjson entries into two lists, first and second; each getter returns the stored
 * list itself, or null if none was set.
 */
package com.galbedex.sm.db.entity;

import java.io.Serializable;
import java.util.List;

public class SmMainLiveJson implements Serializable {

    private List<Smliveroomjson> first;
    private List<Smliveroomjson> second;

    public List<Smliveroomjson> getFirst() {
        return first;
    }

    public List<Smliveroomjson> getSecond() {
        return second;
    }
}
