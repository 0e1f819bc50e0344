package com.galbedex.base.model.net.impl;

import com.galbedex.base.model.net.callback.ResultListUICallback;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.model.net.callback.SimpleSubscriber;
import com.galbedex.sm.db.entity.ContactMainJson;
import com.galbedex.sm.db.entity.HomeFunTestJson;
import com.galbedex.sm.db.entity.HomeMainData;
import com.galbedex.sm.db.entity.HomeQuesAndAdJson;
import com.galbedex.sm.db.entity.MainTestViewJson;
import com.galbedex.sm.db.entity.MainViewJson;
import com.galbedex.sm.db.entity.MasterEvaluation;
import com.galbedex.sm.db.entity.MasterQuestionType;
import com.galbedex.sm.db.entity.PointHistory;
import com.galbedex.sm.db.entity.RedPacketJson;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SelfTestMainJson;
import com.galbedex.sm.db.entity.SmAskQuestionJson;
import com.galbedex.sm.db.entity.SmAskReplyJson;
import com.galbedex.sm.db.entity.SmCartoon;
import com.galbedex.sm.db.entity.SmCartoonContent;
import com.galbedex.sm.db.entity.SmCashJson;
import com.galbedex.sm.db.entity.SmMainDialogJson;
import com.galbedex.sm.db.entity.SmMasterType;
import com.galbedex.sm.db.entity.SmMessage;
import com.galbedex.sm.db.entity.SmPayTest;
import com.galbedex.sm.db.entity.SmPayTestResult;
import com.galbedex.sm.db.entity.SmPayTestUserValue;
import com.galbedex.sm.db.entity.SmProduceList;
import com.galbedex.sm.db.entity.SmScreenAdvert;
import com.galbedex.sm.db.entity.SmSelfTestingValuesJson;
import com.galbedex.sm.db.entity.SmShare;
import com.galbedex.sm.db.entity.SmSocialDetailJson;
import com.galbedex.sm.db.entity.SmSocialTopicItemJson;
import com.galbedex.sm.db.entity.SmSocialTopicJson;
import com.galbedex.sm.db.entity.SmUpdateJson;
import com.galbedex.sm.db.entity.SmUserPointJson;
import com.galbedex.sm.db.entity.SmValue;
import com.galbedex.sm.db.entity.Smliveotheruserjson;
import com.galbedex.sm.db.entity.Smliveroomjson;
import com.galbedex.sm.db.entity.SocialJson;
import com.galbedex.sm.db.entity.SocialMainJson;
import com.galbedex.sm.db.entity.TestUser;
import com.galbedex.sm.db.entity.TotalRank;
import com.galbedex.sm.db.entity.UserAppraiseJson;
import com.galbedex.sm.db.entity.UserSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Every method returns void and hands its result to its last parameter, a SimpleSubscriber,
 * ResultUICallback or ResultListUICallback. Callers get results only through that parameter.
 */
public interface GetMode {


    /**
     * The public modifier is implicit in an interface, so dropping it changes nothing.
     */
    public void addGoldMiguVip(long userId, int type, ResultUICallback<String> uiCallback);

    void getAddService(SimpleSubscriber<List<SmMasterType>> subscriber);

    void getMorePayTest(int page, SimpleSubscriber<List<SmPayTest>> simpleSubscriber);

    /**
     * 白包充值
     *
     * @param userId
     * @param money
     * @param uiSubmitListener
     */
    void baibao_chongzhi(long userId, int money,
                         SimpleSubscriber<String> uiSubmitListener);

    void getOrder(SimpleSubscriber<String> simpleSubscriber);

    /**
     * 获取主页附加信息
     *
     * @param callback
     */
    void getHomeMainData(ResultUICallback<HomeMainData> callback);

    /**
     * Takes a whole UserSystem rather than an id, so callers need a loaded user object.
     */
    void getLzzj(UserSystem user,
                 SimpleSubscriber<String> simpleSubscriber);


    /**
     * 获取动态
     *
     * @param did
     * @param page
     * @param os
     * @param callback
     */
    void getDynamicsReplylist(int did, int page, long os, ResultListUICallback<SmSocialDetailJson> callback);

    /**
     * 获取动态标签列表
     *
     * @param callback
     */
    void getDynamicsWordList(ResultListUICallback<List<SmSocialTopicItemJson>> callback);

    /**
     * 动态标签详情
     *
     * @param id
     * @param callback
     */
    void getDynamicsWordDetail(String id, int page, ResultUICallback<SmSocialTopicJson> callback);

    /**
     * Here userId comes before page. getMainFreeTestList takes page first.
     */
    void getRelaxFunHomeData(long userId, int page, ResultUICallback<HomeFunTestJson> callback);

    void comicDetail(int cartoonId, SimpleSubscriber<List<SmCartoonContent>> simpleSubscriber);


    /**
     * 获取打赏列表
     */
    void reward_list(long userId, int typeId, SimpleSubscriber<String> simpleSubscriber);


    /**
     * 用户来往好友列表 userId 用户ID
     */
    void getMyFriendsFromNet(long userId,
                             SimpleSubscriber<String> subs);

    /**
     * 客服回复
     * <p/>
     * 参数 ---- id 回复id
     */
    void czReply(String id, UserSystem user,
                 SimpleSubscriber<String> simpleSubscriber);

    /**
     * ask 问题id, id 回复id
     */
    void acceptReply(String ask, Integer id, UserSystem user,
                     SimpleSubscriber<String> simpleSubscriber);


    /**
     * smSelfTestingId is a boxed Integer, so null can be passed. An implementation that unboxes it would
     * throw NullPointerException.
     */
    void getSmSelfTestingValuesJson(UserSystem userInfo, Integer smSelfTestingId, String inputMsg,
                                    SimpleSubscriber<List<SmSelfTestingValuesJson>> simpleSubscriber);

    /**
     * 获取商品列表
     */
    void getProductionList(long userId, int page, int top,
                           SimpleSubscriber<List<SmProduceList>> simpleSubscriber);


    void getFootList(long userId, int page, ResultListUICallback<List<SmAskQuestionJson>> callback);

    void signIn(long userId, SimpleSubscriber<String> simpleSubscriber);

    /**
     * Deprecated, so every call site draws a compiler warning.
     */
    @Deprecated
    void getMyChangeValue(UserSystem user, SimpleSubscriber<String> simpleSubscriber);

    /**
     * 根据查询条件查询所有测试内容
     */
    void getFreeTestList(Map<String, String> map, SimpleSubscriber<SmPayTestResult> simpleSubscriber);

    /**
     * 根据查询条件查询测试内容详情
     */
    void getFreeTestContent(Map<String, String> map, SimpleSubscriber<ReturnJson> simpleSubscriber);

    /**
     * lid travels as a single String. This signature fixes no format for it.
     */
    void getDeleteLiveData(long userId, String lid, ResultUICallback<ReturnJson> callback);

    /**
     * 读取服务器时间
     *
     * @param simpleSubscriber
     */
    void getServerSystemTime(SimpleSubscriber<String> simpleSubscriber);

    /**
     * 拉取消息
     * 参数 ---- page 页数 userId 用户ID
     */
    void getMessage(long userId, int page,
                    SimpleSubscriber<List<SmMessage>> simpleSubscriber);

    /**
     * 系统消息列表
     */
    void getSystemMessage(long userId, int page,
                          SimpleSubscriber<List<SmMessage>> simpleSubscriber);


    /**
     * 判断APP是否有更新
     */
    void isUpgradeApps(String versionCode, SimpleSubscriber<SmUpdateJson> subs);

    /**
     * The name differs from getStarsignTarotDetailAndReplys by one letter. That method also takes
     * a query map and a question id and delivers to the same subscriber type.
     */
    void getStarsignTarotDetailAndReply(long userId, int id,
                                        SimpleSubscriber<SmAskQuestionJson> simpleSubscriber);


    void getStarsignTarotDetailAndReplys(Map<String, String> map, long userId, int smAskQuestionId,
                                         SimpleSubscriber<SmAskQuestionJson> simpleSubscriber);

    /**
     * 参数 ---- toUserId 目标用户ID
     *
     * @param toUserId
     * @param subs
     */
    void getUserById(long toUserId,
                     SimpleSubscriber<UserSystem> subs);

    /**
     * 塔罗内容回复列表
     * 参数 ----
     * userId 用户ID
     * smAskQuestionId 问题ID
     * page 页数
     *
     * @param simpleSubscriber
     */
    void getStarsignTarotReplys(long userId, int smAskQuestionId, int page, SimpleSubscriber<List<SmAskReplyJson>> simpleSubscriber);


    /**
     * page, size and kind are all int, so the compiler will not catch
     * them swapped.
     */
    void publicSearch(long userId, int page,
                      int size, String kword, int kind, SimpleSubscriber<String> simpleSubscriber);

    void getMainDialog(long userId, ResultUICallback<List<SmMainDialogJson>> callback);


    public void checkSm(long userId, SimpleSubscriber<ReturnJson> subscriber);

    public void getDefaultValues(SimpleSubscriber<String> subscriber);

    public void getLaunchADImage(SimpleSubscriber<SmScreenAdvert> subscriber);

    public void checkInfoIsFilled(long userId, SimpleSubscriber<ReturnJson> subs);

    void getMainInfoList(long userId, int page, SimpleSubscriber<List<SmAskQuestionJson>> subscriber);


    // 主界面铃声列表
    void getMainRingList(long userId, int page, @Nullable ResultListUICallback<List<SmAskQuestionJson>> callback);

    /**
     * 主页测试
     *
     * @param userId
     * @param subscriber
     */
    void getMainSelectionTest(long userId, @NotNull SimpleSubscriber<SelfTestMainJson> subscriber);


    /**
     * 主页免费测试
     */
    void getMainFreeTest(long userId, int page, SimpleSubscriber<MainTestViewJson> subscriber);

    /**
     * 主页免费测试列表
     *
     * @param userId
     * @param page
     * @param subscriber
     */
    void getMainFreeTestList(int page, long userId, @Nullable ResultUICallback<MainTestViewJson> subscriber);

    void getCheckDepositAd(int type, SimpleSubscriber<String> subscriber);


    void getCrashList(ResultUICallback<List<SmCashJson>> callback);

    /**
     * 查询红包余额及收益统计
     *
     * @param userId
     * @param subscriber
     */
    void getCashAccount(long userId, SimpleSubscriber<String> subscriber);


    /**
     * 查询收红包记录
     *
     * @param userId
     * @param subscriber
     */
    void getCashRecords(long userId, SimpleSubscriber<String> subscriber);


    /**
     * 查询当月收益
     *
     * @param userId
     * @param simpleSubscriber
     */
    void getCashSumMonth(long userId, SimpleSubscriber<String> simpleSubscriber);

    void getShareContent(int sourceType, SimpleSubscriber<SmShare> subscriber);


    /**
     * 获取个人的测试记录
     *
     * @param userId
     * @param page
     * @param simpleSubscriber
     */
    void getPayTestHistory(long userId, int page, SimpleSubscriber<List<SmPayTestUserValue>> simpleSubscriber);


    /**
     * 提现页面的提现类型查询
     *
     * @param userId
     * @param simpleSubscriber
     */
    void getBankType(long userId, SimpleSubscriber<String> simpleSubscriber);

    void getHBLamapData(long userId, int page, ResultListUICallback<List<SmCashJson>> callback);

    void getPayTestInputData(int id, SimpleSubscriber<SmPayTest> simpleSubscriber);

    /**
     * Requires an ArrayList rather than a List, so implementations must deliver that concrete
     * type.
     */
    void getMyOrderTypeList(int type, SimpleSubscriber<ArrayList<MasterQuestionType>> simpleSubscriber);

    /**
     * 获取赏金
     */
    void getMyGoldNotes(long userId, int tid,
                        SimpleSubscriber<String> simpleSubscriber);

    /**
     * 拉取用户基本信息
     * 参数 ---- userId 用户ID
     *
     * @param simpleSubscriber
     */
    void getValueChanged(long userId,
                         SimpleSubscriber<SmValue> simpleSubscriber);


    void savePushBindInfo(long userId, String gtuid, SimpleSubscriber<String> subscriber);

    /**
     * questionId is int here while the ids in most other methods are long. A long id above
     * 2,147,483,647 cannot be passed without a cast that changes its value.
     */
    void getValues(int questionId, String productName, SimpleSubscriber<String> subscriber);


    /**
     * Takes both userId and a UserSystem, and nothing here ties the two together.
     */
    void getMyFs(long userId, int page, UserSystem user,
                 SimpleSubscriber<String> simpleSubscriber);


    void getTestUserList(long userId, int page, SimpleSubscriber<List<TestUser>> simpleSubscriber);


    void getMasterRankingData(String type, ResultListUICallback<List<TotalRank>> callback);

    /**
     * 周榜
     */

    void getWeekRankings(SimpleSubscriber<List<TotalRank>> pickCallBack);


    /**
     * 上下周榜单
     */
    void getTotalRankings(int pop, SimpleSubscriber<List<TotalRank>> pickCallBack);


    /**
     * 获取想用用户信息
     *
     * @param userId
     * @param targetId
     * @param subscriber
     */
    public void getOtherUserById(long userId, long targetId, SimpleSubscriber<UserSystem> subscriber);


    /**
     * 查询用户是否签到
     *
     * @param id
     * @param callback
     */
    void checkIsSignIn(long id, ResultUICallback<ReturnJson> callback);

    /**
     * 我的预约
     *
     * @param userId
     * @param callback
     */
    void getMyMasterService(long userId, ResultListUICallback<List<SmMasterType>> callback);

    /**
     * 查看用户是否需要初始化融云
     *
     * @param userId
     * @param callback
     */
    void checkNeedInitRongIM(long userId, ResultUICallback<ReturnJson> callback);

    void getRongIMToken(long userId, SimpleSubscriber<ReturnJson> simpleSubscriber);

    void getPaytestShare(int paytestId, SimpleSubscriber<SmShare> simpleSubscriber);

    /**
     * Overloaded with the next method: int masterId with ResultUICallback versus long targetId
     * with SimpleSubscriber. The callback type decides which one a call binds to.
     */
    void checkChatOrOrder(long userId, int masterId, ResultUICallback<ReturnJson> callback);

    void checkChatOrOrder(long userId, long targetId, SimpleSubscriber<ReturnJson> simpleSubscriber);

    /**
     * The order is userId, page, type. getMyReplys30 puts page first and getPointHistorys puts
     * type before page. With an int user id, a swapped call still compiles.
     */
    void getMyAsks(long userId, int page, int type, SimpleSubscriber<String> simpleSubscriber);

    void getMyReplys30(int page, long userId, int status, SimpleSubscriber<String> simpleSubscriber);

    void getPointHistorys(long userId, int type, int page, SimpleSubscriber<List<PointHistory>> simpleSubscriber);

    /**
     * Six int parameters follow userId, so their order is checked only by position, never by type.
     */
    void getQuestion(long userId, int id, int kind, int state, int teachmode, int sorttype, int isyc, SimpleSubscriber<List<SmAskQuestionJson>> simpleSubscriber);

    void getUserPointlist(long userId, int page, @Nullable ResultListUICallback<List<SmUserPointJson>> callback);

    /**
     * masterId is int while user ids in this interface are mostly long.
     */
    void getSingleMasterData(int masterId, ResultUICallback<TotalRank> callback);

    void getMyMessage(long userId, int page, ResultListUICallback<List<SmMessage>> callback);

    void getMyLiveListData(long userId, int page, ResultListUICallback<List<Smliveroomjson>> callback);

    void getOtherUserData(long userId, long targetId, ResultUICallback<Smliveotheruserjson> callback);

    void getMoreGoodPraiseData(int page, ResultListUICallback<List<UserAppraiseJson>> callback);

    void getMasterAppraiseNews(ResultUICallback<String> callback);

    void giveGold(long userId, int did, ResultUICallback<ReturnJson> callback);

    void getMyHoroscopeMessage(long userId, int page, ResultListUICallback<List<SmMessage>> callback);

    /**
     * uid is long here, between the int page and leve.
     */
    void getMasterAppraise(int page, long uid, int leve, SimpleSubscriber<List<MasterEvaluation>> simpleSubscriber);

    /**
     * ResultListUICallback is parameterised with RedPacketJson itself, not a List of it as in the
     * other list calls.
     */
    void getRedPacketRecordList(long userId, int page, ResultListUICallback<RedPacketJson> callback);

    void getPayTestDetail(int paytestId, SimpleSubscriber<SmPayTestResult> simpleSubscriber);

    void contactsList(long userId, ResultUICallback<ContactMainJson> callback);

    void getQuestionAndAd(Map<String, String> map, int channelId, SimpleSubscriber<HomeQuesAndAdJson> simpleSubscriber);

    void getSocialMainList(long userId, int apId, int start, ResultUICallback<SocialMainJson> callback);

    void getSelfTestMainViewData(long userId, SimpleSubscriber<SelfTestMainJson> simpleSubscriber);

    void getSelectionTest(long userId, int page, @Nullable ResultUICallback<SelfTestMainJson> callback);

    /**
     * result travels separately from page, and both are int.
     */
    void getMainViewData(long userId, int page, int result, @NotNull SimpleSubscriber<MainViewJson> subscriber);

    void getMainRelaxCartoon(int page, SimpleSubscriber<List<SmCartoon>> simpleSubscriber);

    void getSocialDetail(int id, ResultUICallback<SocialJson> callback);

    void getSocialPageList(long userId, int userType, int page, ResultListUICallback<List<SocialJson>> callback);

}
