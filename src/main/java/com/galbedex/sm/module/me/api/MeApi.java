package com.galbedex.sm.module.me.api;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Requests of the "me" module (earning, withdrawals, system messages). Paths are relative to the
 * Retrofit base URL; every reply comes back as the raw ReturnJson text, parsed by the caller's
 * transformer.
 */
public interface MeApi {

    /**
     * 收入明细(uid, page)
     */
    @GET("earn/incomedetail")
    Observable<String> getIncomeDetail(@QueryMap Map<String, String> params);

    /**
     * 收入排行(page)
     */
    @GET("earn/incomeranking")
    Observable<String> getIncomeRanking(@QueryMap Map<String, String> params);

    /**
     * 可提现余额(uid)
     */
    @GET("earn/surplus")
    Observable<String> getSurplusInfo(@QueryMap Map<String, String> params);

    /**
     * 推广地址与二维码(uid)
     */
    @GET("earn/proxy")
    Observable<String> getProxy(@QueryMap Map<String, String> params);

    /**
     * 申请提现(uid, amount, actualName, alipayAccount, bank, bankCard)
     */
    @FormUrlEncoded
    @POST("earn/withdrawals")
    Observable<String> postWithdrawals(@FieldMap Map<String, String> params);

    /**
     * 收入统计(uid)
     */
    @GET("earn/incomecount")
    Observable<String> getIncomeCount(@QueryMap Map<String, String> params);

    /**
     * 系统消息标记已读(userid, kind)
     */
    @FormUrlEncoded
    @POST("appuser/updatesysmsg")
    Observable<String> updateSysMessage(@FieldMap Map<String, String> params);
}
