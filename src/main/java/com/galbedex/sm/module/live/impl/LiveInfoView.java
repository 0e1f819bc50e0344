/*
 * View contract for a user's live-room screen: shows the fetched room info or an empty state.
 */
package com.galbedex.sm.module.live.impl;

import com.galbedex.base.views.impl.IBaseListView;
import com.galbedex.sm.db.entity.SmUserLiveInfoJson;

public interface LiveInfoView extends IBaseListView {
    //展示用户的直播间信息
    void showLiveInfo(SmUserLiveInfoJson smUserLiveInfoJson);

    void onLiveInfoEmpty();
}
