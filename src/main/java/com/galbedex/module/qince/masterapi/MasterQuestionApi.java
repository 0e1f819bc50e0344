/*
 * Declares the one Retrofit endpoint that posts form fields to masterques/update and returns the
 * response body as a String stream.
 */
package com.galbedex.module.qince.masterapi;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MasterQuestionApi {

    @FormUrlEncoded
    @POST("masterques/update")
    Observable<String> updateQuestion(@FieldMap Map<String, String> params);
}
