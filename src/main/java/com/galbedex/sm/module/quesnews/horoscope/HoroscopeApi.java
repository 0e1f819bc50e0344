package com.galbedex.sm.module.quesnews.horoscope;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Horoscope matching endpoints. Every call returns the raw body (a ReturnJson) as a String;
 * HoroscopeRepositoryImpl parses it. GET calls send the map as query parameters, POST calls as
 * form fields.
 */
public interface HoroscopeApi {

    /**
     * 保存(修改)用户星座基本信息: uid, username, sex, datetype, bir1, bir2, addr, phone
     */
    @FormUrlEncoded
    @POST("horoscope/saveuserdata")
    Observable<String> saveUserData(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("horoscope/collect")
    Observable<String> collectHoroscope(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("horoscope/uncollect")
    Observable<String> uncollectHoroscope(@FieldMap Map<String, String> map);

    /**
     * The saved records (people) of uid, by page.
     */
    @GET("horoscope/recordlist")
    Observable<String> getHoroscopeRecordList(@QueryMap Map<String, String> map);

    /**
     * Matches two people (sex, datetype, bir1, bir2, name and the f-prefixed friend's).
     */
    @FormUrlEncoded
    @POST("horoscope/match")
    Observable<String> submitMatch(@FieldMap Map<String, String> map);

    /**
     * uid's matches; "or" is the order/page the caller asks for.
     */
    @GET("horoscope/history")
    Observable<String> getHoroscopeHistory(@QueryMap Map<String, String> map);

    @GET("horoscope/shareinfo")
    Observable<String> getShareInfo(@QueryMap Map<String, String> map);

    @GET("horoscope/friendhistory")
    Observable<String> getFriendHistory(@QueryMap Map<String, String> map);

    @FormUrlEncoded
    @POST("horoscope/setdefault")
    Observable<String> setDefaultRecord(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("horoscope/deleterecord")
    Observable<String> deleteRecord(@FieldMap Map<String, String> map);
}
