/*
 * View contract for room lists: showLiveRooms receives the sign that chose the list together with
 * a non-null list of rooms.
 */
package com.galbedex.sm.module.live.impl;

import com.galbedex.base.views.impl.IBaseListView;
import com.galbedex.sm.db.entity.Smliveroomjson;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface LiveRoomListView extends IBaseListView {
    /**
     * 所有直播间信息
     *
     * @param smliveroomjson
     */
    void showLiveRooms(int sign, @NotNull List<Smliveroomjson> smliveroomjson);

}
