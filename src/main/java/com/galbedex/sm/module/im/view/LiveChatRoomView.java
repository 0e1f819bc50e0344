/*
 * Declares the callbacks through which a live chat-room screen receives results: room data and
 * reward lists, outcomes of presenter, flower and reward actions, status codes for point shortages
 * and bans, and success or failure of joining the room.
 */
package com.galbedex.sm.module.im.view;

import com.galbedex.base.views.impl.IBaseView;
import com.galbedex.sm.db.entity.SmLiveReward;

import java.util.List;
import java.util.Map;

public interface LiveChatRoomView extends IBaseView {

    void onDataForChatRoomResult(Map<String, String> chatRoomInfo);

    void onGetRewardListResult(List<SmLiveReward> rewards);

    void onClosePresentSuccess();

    void onFollowPresenterSuccess();

    void onUnFollowPresenterSuccess();

    void onSendFlowersSuccess(String message);

    /**
     * Unlike the flower callback, a sent reward also carries an order id.
     */
    void onSendRewardSuccess(String message, String orderId);

    void onUserPointNotEnough(int status);

    void onBannedPostResult(int status);

    void onJoinChatRoomFail(int code);

    void onJoinChatRoomSuccess();
}
