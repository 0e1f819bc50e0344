package com.galbedex.base.model.net.retrofitapi;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * Every call here is a GET whose params go out as the query string. Its path is relative to the
 * Retrofit base URL (NetConfig.GET_URL_NEW), and its reply comes back as a raw String that the
 * caller parses. As in PostService, several methods share one legacy and_clt_*.html path and differ
 * only by the doAction entry callers put in params. Retrofit rejects a null key or a null value in
 * a QueryMap, so params must be fully filled in before the call.
 */
public interface GetService {
    /**
     * 首页问答与广告
     */
    @GET("askquestion/questionandad")
    Observable<String> getQuestionAndAd(@QueryMap Map<String, String> params);

    /**
     * 保存个推推送绑定(doAction=saveGtPushId)
     */
    @GET("and_clt_au.html")
    Observable<String> savePushBindInfo(@QueryMap Map<String, String> params);

    /**
     * 星座，塔罗问题详情及回复
     */
    @GET("askquestion/detailandreplys")
    Observable<String> getStarsignTarotDetailAndReplys(@QueryMap Map<String, String> params);

    /**
     * 星座，塔罗内容回复列表
     */
    @GET("askquestion/replys")
    Observable<String> getStarsignTarotReplys(@QueryMap Map<String, String> params);

    /**
     * 按用户id获取用户信息
     */
    @GET("appuser/userinfo")
    Observable<String> getUserById(@QueryMap Map<String, String> params);

    /**
     * 判断APP是否有更新(doAction=updateapp)
     */
    @GET("and_clt_update.html")
    Observable<String> isUpgradeApps(@QueryMap Map<String, String> params);

    /**
     * 积分记录(doAction=getHs)
     */
    @GET("and_clt_point.html")
    Observable<String> getPointHistorys(@QueryMap Map<String, String> params);

    /**
     * 我的提问(doAction=getMyAsks)
     */
    @GET("and_clt_smAsk.html")
    Observable<String> getMyAsks(@QueryMap Map<String, String> params);

    /**
     * 自测结果(doAction=getValues)
     * inputMsg arrives already percent-encoded (UTF-8), so the values are sent as given.
     */
    @GET("and_clt_selfTesting.html")
    Observable<String> getSmSelfTestingValuesJson(@QueryMap(encoded = true) Map<String, String> params);

    /**
     * 预约服务的问题类型
     */
    @GET("masterques/ordertypelist")
    Observable<String> getMyOrderTypeList(@QueryMap Map<String, String> params);

    /**
     * 账户资金---查询红包余额及收益统计(doAction=getCashAccount)
     */
    @GET("and_clt_cashorder.html")
    Observable<String> getCashAccount(@QueryMap Map<String, String> params);

    /**
     * 账户资金---提现类型(doAction=getBankType)
     */
    @GET("and_clt_cashorder.html")
    Observable<String> getBankType(@QueryMap Map<String, String> params);

    /**
     * 账户资金---收红包记录(doAction=getCashRecords)
     */
    @GET("and_clt_cashorder.html")
    Observable<String> getCashRecords(@QueryMap Map<String, String> params);

    /**
     * 上下周榜单
     */
    @GET("master/totalrankings")
    Observable<String> getTotalRankings(@QueryMap Map<String, String> params);

    /**
     * 周榜(doAction=getWeekRankings)
     */
    @GET("and_clt_ranking.html")
    Observable<String> getWeekRankings(@QueryMap Map<String, String> params);

    /**
     * 账户资金---赏金记录(doAction=getMyGoldNotes)
     */
    @GET("and_clt_cashorder.html")
    Observable<String> getMyGoldNotes(@QueryMap Map<String, String> params);

    /**
     * 默认配置值(doAction=getDefaultValue)
     */
    @GET("and_clt_default.html")
    Observable<String> getDefaultValues(@QueryMap Map<String, String> params);

    /**
     * 我的回复(doAction=getMyReplys30)
     */
    @GET("and_clt_smAsk.html")
    Observable<String> getMyReplys30(@QueryMap Map<String, String> params);

    /**
     * 订单
     */
    @GET("common/order")
    Observable<String> getOrder(@QueryMap Map<String, String> params);

    /**
     * 测试内容
     */
    @GET("data/values")
    Observable<String> getValues(@QueryMap Map<String, String> params);

    /**
     * 搜索
     */
    @GET("search/publicsearch")
    Observable<String> publicSearch(@QueryMap Map<String, String> params);

    /**
     * 打赏列表
     */
    @GET("common/rewardlist")
    Observable<String> reward_list(@QueryMap Map<String, String> params);

    /**
     * 问题列表
     */
    @GET("askquestion/questionlist")
    Observable<String> getQuestion(@QueryMap Map<String, String> params);

    /**
     * 充值页广告
     */
    @GET("common/checkdepositad")
    Observable<String> getCheckDepositAd(@QueryMap Map<String, String> params);

    /**
     * 拉取消息
     */
    @GET("message/messagelist")
    Observable<String> getMessage(@QueryMap Map<String, String> params);

    /**
     * 系统消息列表
     */
    @GET("message/systemmessage")
    Observable<String> getSystemMessage(@QueryMap Map<String, String> params);

    /**
     * 分享内容
     */
    @GET("common/sharecontent")
    Observable<String> getShareContent(@QueryMap Map<String, String> params);

    /**
     * 测试主页
     */
    @GET("selftest/mainview")
    Observable<String> getSelfTestMainViewData(@QueryMap Map<String, String> params);

    /**
     * 更多付费测试
     */
    @GET("paytest/morepaytest")
    Observable<String> getMorePayTest(@QueryMap Map<String, String> params);

    /**
     * 漫画列表
     */
    @GET("cartoon/mainlist")
    Observable<String> getMainRelaxCartoon(@QueryMap Map<String, String> params);

    /**
     * 主页免费测试
     */
    @GET("selftest/mainfreetest")
    Observable<String> getMainFreeTest(@QueryMap Map<String, String> params);

    /**
     * 漫画详情
     */
    @GET("cartoon/comicdetail")
    Observable<String> comicDetail(@QueryMap Map<String, String> params);

    /**
     * 根据查询条件查询测试内容详情
     */
    @GET("selftest/freetestcontent")
    Observable<String> getFreeTestContent(@QueryMap Map<String, String> params);

    /**
     * 根据查询条件查询所有测试内容
     */
    @GET("selftest/freetestlist")
    Observable<String> getFreeTestList(@QueryMap Map<String, String> params);

    /**
     * 付费测试的输入项
     */
    @GET("paytest/inputdata")
    Observable<String> getPayTestInputData(@QueryMap Map<String, String> params);

    /**
     * 付费测试的分享内容
     */
    @GET("paytest/share")
    Observable<String> getPaytestShare(@QueryMap Map<String, String> params);

    /**
     * 个人的测试记录
     */
    @GET("paytest/history")
    Observable<String> getPayTestHistory(@QueryMap Map<String, String> params);

    /**
     * 付费测试结果详情
     */
    @GET("paytest/detail")
    Observable<String> getPayTestDetail(@QueryMap Map<String, String> params);

    /**
     * 专家的评价列表(doAction=getMasterAppraise)
     */
    @GET("and_clt_userDo.html")
    Observable<String> getMasterAppraise(@QueryMap Map<String, String> params);

    /**
     * 用户来往好友列表(doAction=friends)
     */
    @GET("and_clt_books.html")
    Observable<String> getMyFriendsFromNet(@QueryMap Map<String, String> params);

    /**
     * 我的数值变化(doAction=getMyChangeValue)
     */
    @GET("and_clt_userDo.html")
    Observable<String> getMyChangeValue(@QueryMap Map<String, String> params);

    /**
     * 拉取用户基本信息(金币、关注、未读数等)
     */
    @GET("appuser/valuechanged")
    Observable<String> getValueChanged(@QueryMap Map<String, String> params);

    /**
     * 关注我的人(doAction=getJoinMe)
     */
    @GET("and_clt_books.html")
    Observable<String> getMyFs(@QueryMap Map<String, String> params);

    /**
     * 采纳回复(doAction=acceptReplyBy30)
     */
    @GET("and_clt_smAsk.html")
    Observable<String> acceptReply(@QueryMap Map<String, String> params);

    /**
     * 客服回复(doAction=czReply)
     */
    @GET("and_clt_smAsk.html")
    Observable<String> czReply(@QueryMap Map<String, String> params);

    /**
     * 签到
     */
    @GET("appusersignin/signin")
    Observable<String> signIn(@QueryMap Map<String, String> params);

    /**
     * 账户资金---当月收益(doAction=getCashSumMonth)
     */
    @GET("and_clt_cashorder.html")
    Observable<String> getCashSumMonth(@QueryMap Map<String, String> params);

    /**
     * 查询用户资料是否已完善
     */
    @GET("appuser/checkinfofilled")
    Observable<String> checkInfoIsFilled(@QueryMap Map<String, String> params);

    /**
     * 启动页广告
     */
    @GET("common/launchad")
    Observable<String> getLaunchADImage(@QueryMap Map<String, String> params);

    /**
     * 白包充值
     */
    @GET("common/baibaochongzhi")
    Observable<String> baibao_chongzhi(@QueryMap Map<String, String> params);

    /**
     * 融云token
     */
    @GET("im/token")
    Observable<String> getRongIMToken(@QueryMap Map<String, String> params);

    /**
     * (doAction=getLzds)
     */
    @GET("and_clt_userDo.html")
    Observable<String> getLzzj(@QueryMap Map<String, String> params);

    /**
     * 查询是否可以聊天或需要下单
     */
    @GET("masterques/checkchatororder")
    Observable<String> checkChatOrOrder(@QueryMap Map<String, String> params);

    /**
     * checkSm
     */
    @GET("appuser/checksm")
    Observable<String> checkSm(@QueryMap Map<String, String> params);

    /**
     * 主页资讯列表
     */
    @GET("askquestion/maininfolist")
    Observable<String> getMainInfoList(@QueryMap Map<String, String> params);

    /**
     * 朋友圈主页
     */
    @GET("dynamics/mainlist")
    Observable<String> getSocialMainList(@QueryMap Map<String, String> params);

    /**
     * 朋友圈分页列表
     */
    @GET("dynamics/pagelist")
    Observable<String> getSocialPageList(@QueryMap Map<String, String> params);

    /**
     * 动态的评论列表
     */
    @GET("dynamics/replylist")
    Observable<String> getDynamicsReplylist(@QueryMap Map<String, String> params);

    /**
     * 动态标签详情
     */
    @GET("dynamics/worddetail")
    Observable<String> getDynamicsWordDetail(@QueryMap Map<String, String> params);

    /**
     * 动态标签列表
     */
    @GET("dynamics/wordlist")
    Observable<String> getDynamicsWordList(@QueryMap Map<String, String> params);

    /**
     * 精选测试
     */
    @GET("selftest/selectiontest")
    Observable<String> getSelectionTest(@QueryMap Map<String, String> params);

    /**
     * 主页免费测试列表
     */
    @GET("selftest/mainfreetestlist")
    Observable<String> getMainFreeTestList(@QueryMap Map<String, String> params);

    /**
     * 主界面铃声列表
     */
    @GET("askquestion/mainringlist")
    Observable<String> getMainRingList(@QueryMap Map<String, String> params);

    /**
     * 用户积分列表
     */
    @GET("appuser/pointlist")
    Observable<String> getUserPointlist(@QueryMap Map<String, String> params);

    /**
     * 动态详情
     */
    @GET("dynamics/detail")
    Observable<String> getSocialDetail(@QueryMap Map<String, String> params);

    /**
     * 我的足迹
     */
    @GET("appuser/footlist")
    Observable<String> getFootList(@QueryMap Map<String, String> params);

    /**
     * 咪咕会员加金币
     */
    @GET("common/addgoldmiguvip")
    Observable<String> addGoldMiguVip(@QueryMap Map<String, String> params);

    /**
     * 查看用户是否需要初始化融云
     */
    @GET("im/checkneedinit")
    Observable<String> checkNeedInitRongIM(@QueryMap Map<String, String> params);

    /**
     * 联系人列表
     */
    @GET("appuser/contactslist")
    Observable<String> contactsList(@QueryMap Map<String, String> params);

    /**
     * 我的消息
     */
    @GET("message/mymessage")
    Observable<String> getMyMessage(@QueryMap Map<String, String> params);

    /**
     * 我的算命消息
     */
    @GET("message/myhoroscopemessage")
    Observable<String> getMyHoroscopeMessage(@QueryMap Map<String, String> params);

    /**
     * 动态打赏金币
     */
    @GET("dynamics/givegold")
    Observable<String> giveGold(@QueryMap Map<String, String> params);

    /**
     * 最新评价(doAction=getMasterAppraiseNews)
     */
    @GET("and_clt_userDo.html")
    Observable<String> getMasterAppraiseNews(@QueryMap Map<String, String> params);

    /**
     * 红包提现档位
     */
    @GET("redpacket/cashlist")
    Observable<String> getCrashList(@QueryMap Map<String, String> params);

    /**
     * 红包记录
     */
    @GET("redpacket/recordlist")
    Observable<String> getRedPacketRecordList(@QueryMap Map<String, String> params);

    /**
     * 红包收益列表
     */
    @GET("redpacket/lamapdata")
    Observable<String> getHBLamapData(@QueryMap Map<String, String> params);

    /**
     * 查询用户是否签到
     */
    @GET("appusersignin/checksignin")
    Observable<String> checkIsSignIn(@QueryMap Map<String, String> params);

    /**
     * 主页弹窗
     */
    @GET("common/maindialog")
    Observable<String> getMainDialog(@QueryMap Map<String, String> params);

    /**
     * 我的预约（我的服务）
     */
    @GET("master/myservice")
    Observable<String> getMyMasterService(@QueryMap Map<String, String> params);

    /**
     * 可添加的服务
     */
    @GET("master/addservicelist")
    Observable<String> getAddService(@QueryMap Map<String, String> params);

    /**
     * 更多好评
     */
    @GET("master/morepraise")
    Observable<String> getMorePraise(@QueryMap Map<String, String> params);

    /**
     * 单个专家的榜单数据
     */
    @GET("master/singledata")
    Observable<String> getSingleMasterData(@QueryMap Map<String, String> params);

    /**
     * 测试用户列表
     */
    @GET("appuser/testuserlist")
    Observable<String> getTestUserList(@QueryMap Map<String, String> params);

    /**
     * 主页数据
     */
    @GET("askquestion/mainview")
    Observable<String> getMainViewData(@QueryMap Map<String, String> params);

    /**
     * 主页测试
     */
    @GET("selftest/mainselectiontest")
    Observable<String> getMainSelectionTest(@QueryMap Map<String, String> params);

    /**
     * 商品列表
     */
    @GET("common/productionlist")
    Observable<String> getProductionList(@QueryMap Map<String, String> params);

    /**
     * 测试首页数据
     */
    @GET("newselftest/homedata")
    Observable<String> getTestingForHomeData(@QueryMap Map<String, String> params);

    /**
     * 我的直播列表
     */
    @GET("live/mylive")
    Observable<String> getMyLiveData(@QueryMap Map<String, String> params);

    /**
     * 删除直播
     */
    @GET("live/deletelive")
    Observable<String> getDeleteLiveDataState(@QueryMap Map<String, String> params);

    /**
     * 其他用户的直播资料
     */
    @GET("live/otheruserdata")
    Observable<String> getOtherUserData(@QueryMap Map<String, String> params);

    /**
     * 读取服务器时间
     */
    @GET("common/systemtime")
    Observable<String> getServerSystemTime(@QueryMap Map<String, String> params);

    /**
     * 获取主页附加信息
     */
    @GET("common/homemaindata")
    Observable<String> getHomaMainData(@QueryMap Map<String, String> params);

    /**
     * 专家排行
     */
    @GET("master/rankingdata")
    Observable<String> getMasterRankingData(@QueryMap Map<String, String> params);

    /**
     * 我的消息汇总
     */
    @GET("message/mymessages")
    Observable<String> getMyMessages(@QueryMap Map<String, String> params);

    /**
     * 我的问答消息
     */
    @GET("message/myquesmessage")
    Observable<String> getMyQuesMessage(@QueryMap Map<String, String> params);
}
