package com.galbedex.base.model.net.retrofitapi;

import io.reactivex.w;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Every call here is a form-encoded POST. Its path is relative to the Retrofit base URL, and its
 * reply comes back as a raw String that the caller parses. Several methods share one path.
 * loginOne, register, qqRegister and dsUser all post to and_clt_au.html. The four cash-account
 * calls share and_clt_cashorder.html. postUserSaveToServer and addMasterAppraise share
 * and_clt_userDo.html, and makeFriend and delFriend share and_clt_books.html. Methods on the same
 * path send the same request shape, so only the entries callers put in params tell the server
 * which action is meant. Their Java names never reach the wire. Retrofit rejects a null key or a
 * null value in a FieldMap, so params must be fully filled in before the call.
 */
public interface PostService {
    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("and_clt_au.html")
    w<String> loginOne(@FieldMap Map<String, String> params);

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("and_clt_au.html")
    w<String> register(@FieldMap Map<String, String> params);

    /**
     * qq登录
     */
    @FormUrlEncoded
    @POST("and_clt_au.html")
    w<String> qqRegister(@FieldMap Map<String, String> params);

    /**
     * 进入首页
     */
    @FormUrlEncoded
    @POST("and_clt_au.html")
    w<String> dsUser(@FieldMap Map<String, String> params);

    /**
     * 获取星座，塔罗牌常见问题列表(tarot)
     */
    @FormUrlEncoded
    @POST("askquestion/selftest_s5.html")
    w<String> selfTestingForFiveData(@FieldMap Map<String, String> params);

    /**
     * 获取星座，塔罗牌常见问题列表(huodong)
     */
    @FormUrlEncoded
    @POST("live/main")
    w<String> selfTestingForHomeData(@FieldMap Map<String, String> params);

    /**
     * 账户资金相关接口*************************************************************************
     * 提现申请---修改收款账号
     */
    @FormUrlEncoded
    @POST("and_clt_cashorder.html")
    w<String> updateCashAccount(@FieldMap Map<String, String> params);

    /**
     * 提现申请---新增收款账号
     */
    @FormUrlEncoded
    @POST("and_clt_cashorder.html")
    w<String> addCashAccount(@FieldMap Map<String, String> params);

    /**
     * 提现申请---删除收款账号
     */
    @FormUrlEncoded
    @POST("and_clt_cashorder.html")
    w<String> deleteCashAccount(@FieldMap Map<String, String> params);

    /**
     * 提现申请---提交提现订单
     */
    @FormUrlEncoded
    @POST("and_clt_cashorder.html")
    w<String> addCashOrder(@FieldMap Map<String, String> params);

    /**
     * 导师**********************************************************************************************
     * 编辑专家简介
     */
    @FormUrlEncoded
    @POST("and_clt_userDo.html")
    w<String> postUserSaveToServer(@FieldMap Map<String, String> params);

    /**
     * 评价专家
     */
    @FormUrlEncoded
    @POST("and_clt_userDo.html")
    w<String> addMasterAppraise(@FieldMap Map<String, String> params);

    /**
     * 发送语音回复
     */
    @FormUrlEncoded
    @POST("smreply/replyvoice")
    w<String> postVoiceReply(@FieldMap Map<String, String> params);

    /**
     * 获取我的收藏列表
     */
    @FormUrlEncoded
    @POST("askquestion/myfavorites.html")
    w<String> getMyFavorites(@FieldMap Map<String, String> params);

    /**
     * 删除星座，塔罗收藏
     */
    @FormUrlEncoded
    @POST("askquestion/delmyfavorites.html")
    w<String> delStarsignTarotFavorite(@FieldMap Map<String, String> params);

    /**
     * 回复星座，塔罗问题
     */
    @FormUrlEncoded
    @POST("askquestion/replyask")
    w<String> addStarsignTarotReply(@FieldMap Map<String, String> params);

    /**
     * 星座，塔罗追问追评和文字打赏
     */
    @FormUrlEncoded
    @POST("askquestion/addaskcz.html")
    w<String> addaskcz(@FieldMap Map<String, String> params);

    /**
     * 添加星座，塔罗收藏
     */
    @FormUrlEncoded
    @POST("askquestion/addmyfavorites.html")
    w<String> addStarsignTarotFavorite(@FieldMap Map<String, String> params);

    /**
     * 获取签到首页信息
     */
    @FormUrlEncoded
    @POST("appusersignin/signinfo")
    w<String> getSignInInfo(@FieldMap Map<String, String> params);

    /**
     * 领取签到奖励
     */
    @FormUrlEncoded
    @POST("appusersignin/openredpack")
    w<String> openRedPacket(@FieldMap Map<String, String> params);

    /**
     * 领取签到奖励2
     */
    @FormUrlEncoded
    @POST("appusersignin/receivegold")
    w<String> pickupReword(@FieldMap Map<String, String> params);

    /**
     * 填写邀请码
     */
    @FormUrlEncoded
    @POST("appusersignin/commitcode")
    w<String> submitInvitedCode(@FieldMap Map<String, String> params);

    /**
     * 朋友圈*********************
     */

    /**
     * 发布状态
     */
    @FormUrlEncoded
    @POST("dynamics/adddynamics")
    w<String> addSocialAsk(@FieldMap Map<String, String> params);

    /**
     * 点赞
     */
    @FormUrlEncoded
    @POST("dynamics/like")
    w<String> likeSocial(@FieldMap Map<String, String> params);

    /**
     * 评论
     */
    @FormUrlEncoded
    @POST("dynamics/reply")
    w<String> addSocialReply(@FieldMap Map<String, String> params);

    /**
     * 提交答案
     */
    @FormUrlEncoded
    @POST("askquestion/commitanswer")
    w<String> sendRingAnswer(@FieldMap Map<String, String> params);

    /**
     * 获取微信支付参数
     */
    @FormUrlEncoded
    @POST("newwxpay/wx")
    w<String> getWeiXinPay(@FieldMap Map<String, String> params);

    /**
     * 分享后添加问答积分
     */
    @FormUrlEncoded
    @POST("askquestion/addpoint")
    w<String> addPointAfterShare(@FieldMap Map<String, String> params);

    /**
     * Same path and signature as addAsk, so the two requests differ only by the fields callers put
     * in params.
     */
    @FormUrlEncoded
    @POST("and_clt_smAsk.html")
    w<String> addQuesAsk(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("and_clt_smAsk.html")
    w<String> addAsk(@FieldMap Map<String, String> params);

    /**
     * 获取金币列表
     */
    @FormUrlEncoded
    @POST("common/goldlist.html")
    w<String> prepaidlist(@FieldMap Map<String, String> params);

    /**
     * 约见专家，老板升级
     */
    @FormUrlEncoded
    @POST("master/insertbp")
    w<String> appointmentService(@FieldMap Map<String, String> params);

    /**
     * 获取黄历
     */
    @FormUrlEncoded
    @POST("data/huangli.html")
    w<String> getHuangLiData(@FieldMap Map<String, String> params);

    /**
     * 申请成为高级会员
     */
    @FormUrlEncoded
    @POST("mrkj_check_master.html")
    w<String> applyForForecaster(@FieldMap Map<String, String> params);

    /**
     * 设置服务类型
     */
    @FormUrlEncoded
    @POST("master/changetype")
    w<String> setMyServiceStatus(@FieldMap Map<String, String> params);

    /**
     * 添加服务
     */
    @FormUrlEncoded
    @POST("master/addtype")
    w<String> addMyService(@FieldMap Map<String, String> params);

    /**
     * 修改服务
     */
    @FormUrlEncoded
    @POST("master/edittype")
    w<String> editMyService(@FieldMap Map<String, String> params);

    /**
     * 删除服务
     */
    @FormUrlEncoded
    @POST("master/deletetype")
    w<String> deleteMyService(@FieldMap Map<String, String> params);

    /**
     * 修改服务的具体内容
     */
    @FormUrlEncoded
    @POST("masterques/upservice")
    w<String> upMasterService(@FieldMap Map<String, String> params);

    /**
     * 通过手机号获取运势
     */
    @FormUrlEncoded
    @POST("userhp/phonepd")
    w<String> getHoroscopeWithPhone(@FieldMap Map<String, String> params);

    /**
     * 编辑课程（所有课程）
     * @return 编辑课程（所有课程）
     */
    @FormUrlEncoded
    @POST("course/updatechapterlearn")
    w<String> setChapterHasLearn(@FieldMap Map<String,String> params);
    /**
     * 邀请联系人
     * @return 邀请联系人
     */
    @FormUrlEncoded
    @POST("appuser/sendrequest")
    w<String> inviteContactFriend(@FieldMap Map<String,String> params);
    /**
     * 添加联系人
     * @return 添加联系人
     */
    @FormUrlEncoded
    @POST("and_clt_books.html")
    w<String> makeFriend(@FieldMap Map<String,String> params);
    /**
     * mobile登录
     * @return mobile登录
     */
    @FormUrlEncoded
    @POST("appuser/loginmobile.html")
    w<String> loginMobile(@FieldMap Map<String,String> params);

    /**
     * mobile注册
     * @return mobile注册
     */
    @FormUrlEncoded
    @POST("appuser/registermobile.html")
    w<String> registerMobile(@FieldMap Map<String,String> params);

    @FormUrlEncoded
    @POST("mingshu/find.html")
    w<String> findmingshu(@FieldMap Map<String,String> params);

    /**
     * 删除联系人
     * @return 删除联系人
     */
    @FormUrlEncoded
    @POST("and_clt_books.html")
    w<String> delFriend(@FieldMap Map<String,String> params);

    /**
     * 编辑兼职设置
     * @return 编辑兼职设置
     */
    @FormUrlEncoded
    @POST("appuser/editconfigstatus")
    w<String> editConfigStatus(@FieldMap Map<String,String> params);
    /**
     * 性格测试
     * @return 性格测试
     */
    @FormUrlEncoded
    @POST("newselftest/madefortune")
    w<String> madefortune(@FieldMap Map<String,String> params);
    /**
     * 添加用户其他账户
     * @return 添加用户其他账户
     */
    @FormUrlEncoded
    @POST("appuser/backmobile.html")
    w<String> backMobile(@FieldMap Map<String,String> params);
}
