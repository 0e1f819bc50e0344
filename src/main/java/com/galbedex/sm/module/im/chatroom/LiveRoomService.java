package com.galbedex.sm.module.im.chatroom;

import io.reactivex.w;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Every call declares String as its result type, so callers must parse the response body
 * themselves.
 */
public interface LiveRoomService {

    /**
     * POST endpoints are form-encoded: each map entry becomes a form field. GET endpoints send the
     * map as query parameters instead.
     */
    @FormUrlEncoded
    @POST("live/updatenum")
    w<String> updateNum(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("live/closelive")
    w<String> closeLive(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("live/allow")
    w<String> allowUser(@FieldMap Map<String, String> params);

    @GET("masterques/chathistroy")
    w<String> getChatHistory(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("live/sendflower")
    w<String> sendFlower(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("live/liveds")
    w<String> submitLiveDs(@FieldMap Map<String, String> params);

    @GET("live/rewardlist")
    w<String> getRewardList(@QueryMap Map<String, String> params);

    @GET("live/liveinfo")
    w<String> getLiveInfo(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("live/roomgag")
    w<String>  roomGag(@FieldMap Map<String, String> params);

    @GET("live/gaglist")
    w<String>  getGagList(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("masterques/sendmsg")
    w<String> sendMsg(@FieldMap Map<String, String> params);

    //房间信息
    @GET("live/roominfo")
    w<String> getRoomInfo(@QueryMap Map<String, String> params);

    @GET("masterques/hadmasterques")
    w<String> hasMasterQues(@QueryMap Map<String, String> params);
}
