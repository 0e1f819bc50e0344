/*
 * Declares the Retrofit endpoints for the live-room and course features, all relative paths under
 * one base URL. Every method returns an RxJava Observable of the raw response body as a String,
 * and parsing happens later. In LiveDataRepository, rxTransformer is given the target class for
 * that parsing. GET endpoints take their parameters as a query map. POST endpoints are
 * form-url-encoded and take a field map. The repository gets an implementation from
 * RetrofitManager.createApi and fills the maps before calling these methods.
 */
package com.galbedex.sm.module.live.api;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Paths have no leading slash, so Retrofit resolves them against the configured base URL rather
 * than its host root.
 */
public interface LiveApi {

    /**
     * Each map entry becomes one query parameter; Retrofit rejects null keys or values, so callers
     * must put a string for every key.
     */
    @GET("live/myfollow")
    Observable<String> myFollowRequest(@QueryMap Map<String, String> map);

    /**
     * @description 获取猜课堂的信息
     */
    @GET("course/main")
    Observable<String> courseMainRequest(@QueryMap Map<String, String> map);

    /**
     * @description 获取猜课堂的单个课程详情
     */
    @GET("course/coursedetail")
    Observable<String> courseDetailRequest(@QueryMap Map<String, String> map);

    /**
     * @description 进行一次课程的购买
     */
    @FormUrlEncoded
    @POST("course/buy")
    Observable<String> buyCourseRequest(@FieldMap Map<String, String> map);

    /**
     * @description 猜课堂单个课程的评论列表
     */
    @GET("course/replylist")
    Observable<String> replyListRequest(@QueryMap Map<String, String> map);

    /**
     * @description 猜课堂课程的评论
     */
    @FormUrlEncoded
    @POST("course/reply")
    Observable<String> replyRequest(@FieldMap Map<String, String> map);

    /**
     * @description  收藏课程/取消课程
     */
    @FormUrlEncoded
    @POST("course/updatecoll")
    Observable<String> updateCollectionRequest(@FieldMap Map<String, String> map);

    /**
     * @description 获取用户收藏的课程列表
     */
    @GET("course/mycoll")
    Observable<String> myCollectionRequest(@QueryMap Map<String, String> map);

    /**
     * @description 更新用户对课程视频播放的进度
     */
    @FormUrlEncoded
    @POST("course/updatechapterlearn")
    Observable<String> updateChapterLearnRequest(@FieldMap Map<String, String> map);

    /**
     * @description 猜课堂更多的课程
     */
    @GET("course/courselist")
    Observable<String> courseListRequest(@QueryMap Map<String, String> map);

    /**
     * @description 猜课堂已购买的课程列表
     */
    @GET("course/mypaycourse")
    Observable<String> myPayCourseRequest(@QueryMap Map<String, String> map);

    /**
     * @description 猜课堂主页信息
     */
    @GET("live/mainlist")
    Observable<String> mainListRequest(@QueryMap Map<String, String> map);



    /**
     * @description 用户个人直播间视频信息
     */
    @GET("live/otheruserdetail")
    Observable<String> otherUserDetailRequest(@QueryMap Map<String, String> map);

    /**
     * @description 所有直播间
     */
    @GET("live/moreliveroom")
    Observable<String> moreLiveRoomRequest(@QueryMap Map<String, String> map);


    /**
     *@description 创建直播间
     */
    @FormUrlEncoded
    @POST("live/createlive")
    Observable<String> createLiveRequest(@FieldMap Map<String, String> map);
}
