/*
 * Declares Retrofit endpoints for live rooms and master-question chat. Each method takes a flat
 * string map, sent as form fields for POST or as query parameters for GET. Each returns the
 * response body as an RxJava Observable<String> for the caller to parse. Paths are relative to the
 * base URL of the Retrofit instance that builds this interface, and no request is sent until the
 * Observable is subscribed.
 */
package com.galbedex.sm.module.im.chatroom;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface LiveRoomService {

    /**
     * FieldMap only works on a FormUrlEncoded method; without that annotation, Retrofit throws
     * when it parses the method.
     */
    @FormUrlEncoded
    @POST("live/updatenum")
    Observable<String> updateNum(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("live/closelive")
    Observable<String> closeLive(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("live/allow")
    Observable<String> allowUser(@FieldMap Map<String, String> params);

    /**
     * GET requests carry no form body, so the map entries are URL-encoded and appended as query
     * parameters instead.
     */
    @GET("masterques/chathistroy")
    Observable<String> getChatHistory(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("live/sendflower")
    Observable<String> sendFlower(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("live/liveds")
    Observable<String> submitLiveDs(@FieldMap Map<String, String> params);

    @GET("live/rewardlist")
    Observable<String> getRewardList(@QueryMap Map<String, String> params);

    @GET("live/liveinfo")
    Observable<String> getLiveInfo(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("live/roomgag")
    Observable<String>  roomGag(@FieldMap Map<String, String> params);

    @GET("live/gaglist")
    Observable<String>  getGagList(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("masterques/sendmsg")
    Observable<String> sendMsg(@FieldMap Map<String, String> params);

    //房间信息
    @GET("live/roominfo")
    Observable<String> getRoomInfo(@QueryMap Map<String, String> params);

    @GET("masterques/hadmasterques")
    Observable<String> hasMasterQues(@QueryMap Map<String, String> params);
}
