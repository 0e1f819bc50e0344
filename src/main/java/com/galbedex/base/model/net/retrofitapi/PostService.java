/*
 * Declares the app's form-encoded POST endpoints for Retrofit. Each method sends the entries of
 * its map as URL-encoded form fields to a path resolved against the Retrofit base URL. It returns
 * the raw response body as an Observable of String, so the Retrofit instance needs an RxJava call
 * adapter and a converter that can produce String. Several paths are shared by more than one
 * method, such as and_clt_au.html, and_clt_cashorder.html, and_clt_userDo.html, and_clt_smAsk.html
 * and and_clt_books.html. For those paths the server tells the operations apart only by the fields
 * in the map, so callers must put the right action fields in it. No request is made until the
 * returned Observable is subscribed to.
 */
package com.galbedex.base.model.net.retrofitapi;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Retrofit builds each request from the annotations and the parameter alone; the Java method name
 * plays no part in it. A null key or null value in a field map makes Retrofit throw
 * IllegalArgumentException when the request is built. Because the map is declared without
 * encoded=true, Retrofit URL-encodes both keys and values, so callers should pass plain, unencoded
 * text.
 */
public interface PostService {
    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("and_clt_au.html")
    Observable<String> loginOne(@FieldMap Map<String, String> params);

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("and_clt_au.html")
    Observable<String> register(@FieldMap Map<String, String> params);

    /**
     * qq登录
     */
    @FormUrlEncoded
    @POST("and_clt_au.html")
    Observable<String> qqRegister(@FieldMap Map<String, String> params);

    /**
     * 进入首页
     */
    @FormUrlEncoded
    @POST("and_clt_au.html")
    Observable<String> dsUser(@FieldMap Map<String, String> params);

    /**
     * 获取星座，塔罗牌常见问题列表(tarot)
     */
    @FormUrlEncoded
    @POST("askquestion/selftest_s5.html")
    Observable<String> selfTestingForFiveData(@FieldMap Map<String, String> params);

    /**
     * 获取星座，塔罗牌常见问题列表(huodong)
     */
    @FormUrlEncoded
    @POST("live/main")
    Observable<String> selfTestingForHomeData(@FieldMap Map<String, String> params);

    /**
     * 账户资金相关接口*************************************************************************
     * 提现申请---修改收款账号
     */
    @FormUrlEncoded
    @POST("and_clt_cashorder.html")
    Observable<String> updateCashAccount(@FieldMap Map<String, String> params);

    /**
     * 提现申请---新增收款账号
     */
    @FormUrlEncoded
    @POST("and_clt_cashorder.html")
    Observable<String> addCashAccount(@FieldMap Map<String, String> params);

    /**
     * 提现申请---删除收款账号
     */
    @FormUrlEncoded
    @POST("and_clt_cashorder.html")
    Observable<String> deleteCashAccount(@FieldMap Map<String, String> params);

    /**
     * 提现申请---提交提现订单
     */
    @FormUrlEncoded
    @POST("and_clt_cashorder.html")
    Observable<String> addCashOrder(@FieldMap Map<String, String> params);

    /**
     * 导师**********************************************************************************************
     * 编辑专家简介
     */
    @FormUrlEncoded
    @POST("and_clt_userDo.html")
    Observable<String> postUserSaveToServer(@FieldMap Map<String, String> params);

    /**
     * 评价专家
     */
    @FormUrlEncoded
    @POST("and_clt_userDo.html")
    Observable<String> addMasterAppraise(@FieldMap Map<String, String> params);

    /**
     * 发送语音回复
     */
    @FormUrlEncoded
    @POST("smreply/replyvoice")
    Observable<String> postVoiceReply(@FieldMap Map<String, String> params);

    /**
     * 获取我的收藏列表
     */
    @FormUrlEncoded
    @POST("askquestion/myfavorites.html")
    Observable<String> getMyFavorites(@FieldMap Map<String, String> params);

    /**
     * 删除星座，塔罗收藏
     */
    @FormUrlEncoded
    @POST("askquestion/delmyfavorites.html")
    Observable<String> delStarsignTarotFavorite(@FieldMap Map<String, String> params);

    /**
     * 回复星座，塔罗问题
     */
    @FormUrlEncoded
    @POST("askquestion/replyask")
    Observable<String> addStarsignTarotReply(@FieldMap Map<String, String> params);

    /**
     * 星座，塔罗追问追评和文字打赏
     */
    @FormUrlEncoded
    @POST("askquestion/addaskcz.html")
    Observable<String> addaskcz(@FieldMap Map<String, String> params);

    /**
     * 添加星座，塔罗收藏
     */
    @FormUrlEncoded
    @POST("askquestion/addmyfavorites.html")
    Observable<String> addStarsignTarotFavorite(@FieldMap Map<String, String> params);

    /**
     * 获取签到首页信息
     */
    @FormUrlEncoded
    @POST("appusersignin/signinfo")
    Observable<String> getSignInInfo(@FieldMap Map<String, String> params);

    /**
     * 领取签到奖励
     */
    @FormUrlEncoded
    @POST("appusersignin/openredpack")
    Observable<String> openRedPacket(@FieldMap Map<String, String> params);

    /**
     * 领取签到奖励2
     */
    @FormUrlEncoded
    @POST("appusersignin/receivegold")
    Observable<String> pickupReword(@FieldMap Map<String, String> params);

    /**
     * 填写邀请码
     */
    @FormUrlEncoded
    @POST("appusersignin/commitcode")
    Observable<String> submitInvitedCode(@FieldMap Map<String, String> params);

    /**
     * 朋友圈*********************
     */

    /**
     * 发布状态
     */
    @FormUrlEncoded
    @POST("dynamics/adddynamics")
    Observable<String> addSocialAsk(@FieldMap Map<String, String> params);

    /**
     * 点赞
     */
    @FormUrlEncoded
    @POST("dynamics/like")
    Observable<String> likeSocial(@FieldMap Map<String, String> params);

    /**
     * 评论
     */
    @FormUrlEncoded
    @POST("dynamics/reply")
    Observable<String> addSocialReply(@FieldMap Map<String, String> params);

    /**
     * 提交答案
     */
    @FormUrlEncoded
    @POST("askquestion/commitanswer")
    Observable<String> sendRingAnswer(@FieldMap Map<String, String> params);

    /**
     * 获取微信支付参数
     */
    @FormUrlEncoded
    @POST("newwxpay/wx")
    Observable<String> getWeiXinPay(@FieldMap Map<String, String> params);

    /**
     * 分享后添加问答积分
     */
    @FormUrlEncoded
    @POST("askquestion/addpoint")
    Observable<String> addPointAfterShare(@FieldMap Map<String, String> params);

    /**
     * Shares both its path and its signature with addAsk below, so the two calls send identical
     * requests unless the callers put different fields in the map.
     */
    @FormUrlEncoded
    @POST("and_clt_smAsk.html")
    Observable<String> addQuesAsk(@FieldMap Map<String, String> params);

    /**
     * Sends to the same and_clt_smAsk.html path as addQuesAsk; any difference between the two lies
     * only in the map contents the caller builds.
     */
    @FormUrlEncoded
    @POST("and_clt_smAsk.html")
    Observable<String> addAsk(@FieldMap Map<String, String> params);

    /**
     * 获取金币列表
     */
    @FormUrlEncoded
    @POST("common/goldlist.html")
    Observable<String> prepaidlist(@FieldMap Map<String, String> params);

    /**
     * 约见专家，老板升级
     */
    @FormUrlEncoded
    @POST("master/insertbp")
    Observable<String> appointmentService(@FieldMap Map<String, String> params);

    /**
     * 获取黄历
     */
    @FormUrlEncoded
    @POST("data/huangli.html")
    Observable<String> getHuangLiData(@FieldMap Map<String, String> params);

    /**
     * 申请成为高级会员
     */
    @FormUrlEncoded
    @POST("mrkj_check_master.html")
    Observable<String> applyForForecaster(@FieldMap Map<String, String> params);

    /**
     * 设置服务类型
     */
    @FormUrlEncoded
    @POST("master/changetype")
    Observable<String> setMyServiceStatus(@FieldMap Map<String, String> params);

    /**
     * 添加服务
     */
    @FormUrlEncoded
    @POST("master/addtype")
    Observable<String> addMyService(@FieldMap Map<String, String> params);

    /**
     * 修改服务
     */
    @FormUrlEncoded
    @POST("master/edittype")
    Observable<String> editMyService(@FieldMap Map<String, String> params);

    /**
     * 删除服务
     */
    @FormUrlEncoded
    @POST("master/deletetype")
    Observable<String> deleteMyService(@FieldMap Map<String, String> params);

    /**
     * 修改服务的具体内容
     */
    @FormUrlEncoded
    @POST("masterques/upservice")
    Observable<String> upMasterService(@FieldMap Map<String, String> params);

    /**
     * 通过手机号获取运势
     */
    @FormUrlEncoded
    @POST("userhp/phonepd")
    Observable<String> getHoroscopeWithPhone(@FieldMap Map<String, String> params);

    /**
     * 编辑课程（所有课程）
     * @return 编辑课程（所有课程）
     */
    @FormUrlEncoded
    @POST("course/updatechapterlearn")
    Observable<String> setChapterHasLearn(@FieldMap Map<String,String> params);
    /**
     * 邀请联系人
     * @return 邀请联系人
     */
    @FormUrlEncoded
    @POST("appuser/sendrequest")
    Observable<String> inviteContactFriend(@FieldMap Map<String,String> params);
    /**
     * 添加联系人
     * @return 添加联系人
     */
    @FormUrlEncoded
    @POST("and_clt_books.html")
    Observable<String> makeFriend(@FieldMap Map<String,String> params);
    /**
     * mobile登录
     * @return mobile登录
     */
    @FormUrlEncoded
    @POST("appuser/loginmobile.html")
    Observable<String> loginMobile(@FieldMap Map<String,String> params);

    /**
     * mobile注册
     * @return mobile注册
     */
    @FormUrlEncoded
    @POST("appuser/registermobile.html")
    Observable<String> registerMobile(@FieldMap Map<String,String> params);

    /**
     * Like every method here, this one hands back the response text unparsed, and the caller has
     * to decode it. The request goes out only once the returned Observable is subscribed to.
     */
    @FormUrlEncoded
    @POST("mingshu/find.html")
    Observable<String> findmingshu(@FieldMap Map<String,String> params);

    /**
     * 删除联系人
     * @return 删除联系人
     */
    @FormUrlEncoded
    @POST("and_clt_books.html")
    Observable<String> delFriend(@FieldMap Map<String,String> params);

    /**
     * 编辑兼职设置
     * @return 编辑兼职设置
     */
    @FormUrlEncoded
    @POST("appuser/editconfigstatus")
    Observable<String> editConfigStatus(@FieldMap Map<String,String> params);
    /**
     * 性格测试
     * @return 性格测试
     */
    @FormUrlEncoded
    @POST("newselftest/madefortune")
    Observable<String> madefortune(@FieldMap Map<String,String> params);
    /**
     * 添加用户其他账户
     * @return 添加用户其他账户
     */
    @FormUrlEncoded
    @POST("appuser/backmobile.html")
    Observable<String> backMobile(@FieldMap Map<String,String> params);
}
