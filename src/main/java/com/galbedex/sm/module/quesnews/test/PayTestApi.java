package com.galbedex.sm.module.quesnews.test;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The paid test's own calls: submitting the person's birth data for a test, and paying to unlock
 * the result. Both return the raw ReturnJson body.
 */
public interface PayTestApi {

    /**
     * paytypeid, uid, username, sex, year, month, day, hour, minute: makes the test record; its
     * content is the SmPayTestResult (the person, and the readings once the record is paid).
     */
    @FormUrlEncoded
    @POST("paytest/submit")
    Observable<String> submitPayTest(@FieldMap Map<String, String> map);

    /**
     * uid, mid (the record): pays for the record's readings.
     */
    @FormUrlEncoded
    @POST("paytest/pay")
    Observable<String> payPayTest(@FieldMap Map<String, String> map);
}
