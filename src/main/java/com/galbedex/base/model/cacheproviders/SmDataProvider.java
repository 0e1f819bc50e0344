/*
 * Every public data method follows one path: loader (or fileCached for three lists) checks the
 * caller's request, and a CacheInterface method pairs that source with a key and an evict flag.
 * deliver then parses whatever text comes out into the callback's type. Keys are built from the
 * method's ids, often joined with an underscore, so that each user, page or sort gets its own
 * entry. The RxCache store and the named JSON files both sit under the application cache folder,
 * which getAllFilesSize measures and deleteFiles empties. The instance and the static file helpers
 * take their context from SmApplication, so SmApplication.init must have run first.
 */
package com.galbedex.base.model.cacheproviders;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galbedex.base.SmApplication;
import com.galbedex.common.GsonSingleton;
import com.galbedex.base.model.net.callback.SimpleSubscriber;
import com.galbedex.net.retrofit.RetrofitManager;
import com.galbedex.sm.db.entity.ContactMainJson;
import com.galbedex.sm.db.entity.HomeFunTestJson;
import com.galbedex.sm.db.entity.HomeMainData;
import com.galbedex.sm.db.entity.HomeQuesAndAdJson;
import com.galbedex.sm.db.entity.HoroscopeHistory;
import com.galbedex.sm.db.entity.MainTestViewJson;
import com.galbedex.sm.db.entity.MainViewJson;
import com.galbedex.sm.db.entity.PointHistory;
import com.galbedex.sm.db.entity.RedPacketJson;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SelfTestMainJson;
import com.galbedex.sm.db.entity.SessionHomeJson;
import com.galbedex.sm.db.entity.SmAskQuestionJson;
import com.galbedex.sm.db.entity.SmAskReplyJson;
import com.galbedex.sm.db.entity.SmCashJson;
import com.galbedex.sm.db.entity.SmContactJson;
import com.galbedex.sm.db.entity.SmCourseJson;
import com.galbedex.sm.db.entity.SmCourseReplyJson;
import com.galbedex.sm.db.entity.SmMainLiveJson;
import com.galbedex.sm.db.entity.SmMasterType;
import com.galbedex.sm.db.entity.SmMessage;
import com.galbedex.sm.db.entity.SmMessageCollection;
import com.galbedex.sm.db.entity.SmMessageReplyJson;
import com.galbedex.sm.db.entity.SmPayTest;
import com.galbedex.sm.db.entity.SmProduceList;
import com.galbedex.sm.db.entity.SmSocialDetailJson;
import com.galbedex.sm.db.entity.SmSocialTopicItemJson;
import com.galbedex.sm.db.entity.SmSocialTopicJson;
import com.galbedex.sm.db.entity.SmUserData;
import com.galbedex.sm.db.entity.SmUserLiveInfoJson;
import com.galbedex.sm.db.entity.SmUserPointJson;
import com.galbedex.sm.db.entity.Smliveotheruserjson;
import com.galbedex.sm.db.entity.Smliveroomjson;
import com.galbedex.sm.db.entity.SocialJson;
import com.galbedex.sm.db.entity.SocialMainJson;
import com.galbedex.sm.db.entity.TestUser;
import com.galbedex.sm.db.entity.TotalRank;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;
import com.galbedex.sm.db.exception.SmCacheException;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.rx_cache2.DynamicKey;
import io.rx_cache2.DynamicKeyGroup;
import io.rx_cache2.EvictDynamicKey;
import io.rx_cache2.EvictDynamicKeyGroup;
import io.rx_cache2.internal.RxCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 先读缓存、再走网络的数据入口，建在 RxCache 与 {@link CacheInterface} 之上。
 * <p>
 * 每个方法都收到一个请求 Observable（服务器返回的原始文本）和标识这份数据的参数：
 * <ul>
 * <li>请求不为 null：丢掉这份数据原有的缓存，请求服务器，成功的返回（code 不为 0 的内容）存进缓存，再交给回调；</li>
 * <li>请求为 null：只读缓存。有缓存时 onNext 之后 onComplete，没有缓存时直接 onComplete
 * （调用方通常在 onComplete 里接着请求网络）。只有 getOtherUserInfo、getSessionDetail、getSessionReplyList 和 getMyMasterService 在没有缓存时以 SmCacheException 结束。</li>
 * </ul>
 * 文本按回调要的类型用 RetrofitManager.rxTransformer 解析，并绑定回调的 getBindLifeObject()。
 * 回调为 null 时照样请求并更新缓存。
 * <p>
 * 另有按文件名存取 JSON 的文件缓存（saveJsonToCacheFile、getInstanceFromCacheFile），
 * 以及缓存大小的统计和清理。
 */
public class SmDataProvider {

    /**
     * RxCache's persistence folder under getCacheDir, so deleteFiles also wipes every RxCache
     * entry.
     */
    private static final String RX_CACHE_DIR = "sm_rxcache";
    /**
     * Folder under getCacheDir holding the named JSON files written by saveJsonToCacheFile and
     * read by fileCached and getInstanceFromCacheFile.
     */
    private static final String JSON_CACHE_DIR = "sm_json";
    /**
     * Used both for writing and reading, so a file round-trips the same text whatever the device's
     * default charset is.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile SmDataProvider instance;

    /**
     * The RxCache-built implementation of CacheInterface. Each of its methods takes a loader, a
     * dynamic key or key group, and an evict flag.
     */
    private final CacheInterface providers;
    /**
     * Kept so getInstance can tell when SmApplication's base context has changed.
     */
    private final Context context;

    private SmDataProvider(Context context) {
        this.context = context;
        providers = new RxCache.Builder()
                .persistence(new File(context.getCacheDir(), RX_CACHE_DIR))
                .using(CacheInterface.class);
    }

    /** One per application: its cache lives in that application's cache folder. */
    public static SmDataProvider getInstance() {
        Context context = SmApplication.getBaseContext();
        // Compares the context by identity. If the base context changes, a new instance with its
        // own RxCache is built and replaces the old one.
        if (instance == null || instance.context != context) {
            synchronized (SmDataProvider.class) {
                if (instance == null || instance.context != context) {
                    // Checked inside the lock, so getInstance fails here whenever no base context
                    // exists and a new instance would be needed.
                    if (context == null) {
                        throw new IllegalStateException("SmApplication.init has not run");
                    }
                    instance = new SmDataProvider(context);
                }
            }
        }
        return instance;
    }

    // ------------------------------------------------------------------------------------------
    // 问答、测试
    // ------------------------------------------------------------------------------------------

    public void getQuestionAndAd(Observable<String> observable, int channelId, SimpleSubscriber<HomeQuesAndAdJson> subscriber) {
        // With a request, evictKey gives true, so RxCache drops the entry for this channelId and
        // stores what loader emits. With null, loader is empty and the flag is false, so only the
        // stored entry for that channel can arrive.
        deliver(providers.getQuestionAndAd(loader(observable), new DynamicKey(channelId), evictKey(observable)),
                HomeQuesAndAdJson.class, subscriber);
    }

    public void getStarsignTarotDetailAndReplys(Observable<String> observable, long uid, int questionId, int page,
                                                SimpleSubscriber<SmAskQuestionJson> subscriber) {
        // questionId is the key and "uid_page" is the group, for example uid 42 and page 3 give
        // "42_3". Each user's page is therefore stored, and evicted, on its own.
        deliver(providers.getStarsignTarotDetailAndReplys(loader(observable), new DynamicKeyGroup(questionId, uid + "_" + page),
                evictGroup(observable)), SmAskQuestionJson.class, subscriber);
    }

    public void getStarsignTarotReplys(Observable<String> observable, long uid, int questionId, int page,
                                       SimpleSubscriber<List<SmAskReplyJson>> subscriber) {
        // An anonymous TypeToken keeps the list's element type at runtime; a plain Class could not
        // tell Gson to build SmAskReplyJson items.
        deliver(providers.getStarsignTarotReplys(loader(observable), new DynamicKeyGroup(questionId, uid + "_" + page),
                evictGroup(observable)), new TypeToken<List<SmAskReplyJson>>() {
        }.getType(), subscriber);
    }

    public void selfTestingForFiveData(Observable<String> observable, int page, SimpleSubscriber<List<SmAskQuestionJson>> subscriber) {
        // Keyed by page alone, with no user id, so the same page is shared by every user of the
        // application.
        deliver(providers.selfTestingForFiveData(loader(observable), new DynamicKey(page), evictKey(observable)),
                new TypeToken<List<SmAskQuestionJson>>() {
                }.getType(), subscriber);
    }

    /**
     * 与 getRelaxFunHomeData 共用一个缓存，键前加 "home_" 分开
     */
    public void selfTestingForHomeData(Observable<String> observable, int page, SimpleSubscriber<HomeFunTestJson> subscriber) {
        // For page 2 the key here is "home_2", while getRelaxFunHomeData uses the number 2, so
        // neither method overwrites the other's entry.
        deliver(providers.getRelaxFunHomeData(loader(observable), new DynamicKey("home_" + page), evictKey(observable)),
                HomeFunTestJson.class, subscriber);
    }

    public void getRelaxFunHomeData(Observable<String> observable, int page, SimpleSubscriber<HomeFunTestJson> callback) {
        deliver(providers.getRelaxFunHomeData(loader(observable), new DynamicKey(page), evictKey(observable)),
                HomeFunTestJson.class, callback);
    }

    public void getMyFavorites(Observable<String> observable, long uid, int page, int askKind,
                               SimpleSubscriber<List<SmAskQuestionJson>> callback) {
        // The group joins askKind and page, for example kind 1 and page 0 give "1_0" under the uid
        // key.
        deliver(providers.getMyFavorites(loader(observable), new DynamicKeyGroup(uid, askKind + "_" + page), evictGroup(observable)),
                new TypeToken<List<SmAskQuestionJson>>() {
                }.getType(), callback);
    }

    public void getMainInfoList(Observable<String> observable, long uid, int page, SimpleSubscriber<List<SmAskQuestionJson>> subscriber) {
        deliver(providers.getMainInfoList(loader(observable), new DynamicKeyGroup(uid, page), evictGroup(observable)),
                new TypeToken<List<SmAskQuestionJson>>() {
                }.getType(), subscriber);
    }

    public void getMainRingList(Observable<String> observable, long uid, int page, SimpleSubscriber<List<SmAskQuestionJson>> callback) {
        deliver(providers.getMainRingList(loader(observable), new DynamicKeyGroup(uid, page), evictGroup(observable)),
                new TypeToken<List<SmAskQuestionJson>>() {
                }.getType(), callback);
    }

    public void getFootList(Observable<String> observable, long uid, int page, SimpleSubscriber<List<SmAskQuestionJson>> callback) {
        deliver(providers.getFootList(loader(observable), new DynamicKeyGroup(uid, page), evictGroup(observable)),
                new TypeToken<List<SmAskQuestionJson>>() {
                }.getType(), callback);
    }

    public void getMainViewData(Observable<String> observable, long uid, int page, int sort, SimpleSubscriber<MainViewJson> subscriber) {
        // sort is placed before page in the group, so each sort order of a page is cached
        // separately.
        deliver(providers.getMainViewData(loader(observable), new DynamicKeyGroup(uid, sort + "_" + page), evictGroup(observable)),
                MainViewJson.class, subscriber);
    }

    public void getMainSelfTestData(Observable<String> observable, long uid, SimpleSubscriber<SelfTestMainJson> subscriber) {
        // One entry per uid with no paging; a new request replaces it entirely.
        deliver(providers.getMainSelfTestData(loader(observable), new DynamicKey(uid), evictKey(observable)),
                SelfTestMainJson.class, subscriber);
    }

    public void getMainSelectionTest(Observable<String> observable, long uid, SimpleSubscriber<SelfTestMainJson> subscriber) {
        deliver(providers.getMainSelectionTest(loader(observable), new DynamicKey(uid), evictKey(observable)),
                SelfTestMainJson.class, subscriber);
    }

    public void getSelectionTest(Observable<String> observable, long uid, int page, SimpleSubscriber<SelfTestMainJson> callback) {
        deliver(providers.getSelectionTest(loader(observable), new DynamicKeyGroup(uid, page), evictGroup(observable)),
                SelfTestMainJson.class, callback);
    }

    public void getMainFreeTest(long uid, int page, Observable<String> observable, SimpleSubscriber<MainTestViewJson> subscriber) {
        // uid and page are joined into a single DynamicKey, for example 7 and 2 give "7_2", rather
        // than using a key group.
        deliver(providers.getMainFreeTest(loader(observable), new DynamicKey(uid + "_" + page), evictKey(observable)),
                MainTestViewJson.class, subscriber);
    }

    public void getMainFreeTestList(Observable<String> observable, long uid, int page, SimpleSubscriber<MainTestViewJson> callback) {
        deliver(providers.getMainFreeTestList(loader(observable), new DynamicKeyGroup(uid, page), evictGroup(observable)),
                MainTestViewJson.class, callback);
    }

    public void getMorePayTest(Observable<String> observable, int page, SimpleSubscriber<List<SmPayTest>> subscriber) {
        deliver(providers.getMorePayTest(loader(observable), new DynamicKey(page), evictKey(observable)),
                new TypeToken<List<SmPayTest>>() {
                }.getType(), subscriber);
    }

    public void getTestUserList(Observable<String> observable, long uid, int page, SimpleSubscriber<List<TestUser>> subscriber) {
        deliver(providers.getTestUserList(loader(observable), new DynamicKeyGroup(uid, page), evictGroup(observable)),
                new TypeToken<List<TestUser>>() {
                }.getType(), subscriber);
    }

    public void getHoroscopeWithPhone(Observable<String> observable, long uid, long myphone, int sign,
                                      SimpleSubscriber<List<SmContactJson>> subscriber) {
        // Group "myphone_sign" under the uid key, so each phone and sign pair is stored
        // separately.
        deliver(providers.getHoroscopeWithPhone(loader(observable), new DynamicKeyGroup(uid, myphone + "_" + sign), evictGroup(observable)),
                new TypeToken<List<SmContactJson>>() {
                }.getType(), subscriber);
    }

    public void getHoroscopeFriendHistoryContent(Observable<String> observable, long uid, SimpleSubscriber<List<HoroscopeHistory>> subscriber) {
        deliver(providers.getHoroscopeFriendHistoryContent(loader(observable), new DynamicKey(uid), evictKey(observable)),
                new TypeToken<List<HoroscopeHistory>>() {
                }.getType(), subscriber);
    }

    /**
     * CacheInterface 没有这份数据的缓存项，用文件缓存
     */
    public void getHoroscopeRecodeList(Observable<String> observable, long uid, int page, SimpleSubscriber<List<SmUserData>> callback) {
        // The file name joins uid and page, for example uid 5 and page 1 give
        // "horoscope_record_5_1" in the sm_json folder.
        deliver(fileCached(observable, "horoscope_record_" + uid + "_" + page),
                new TypeToken<List<SmUserData>>() {
                }.getType(), callback);
    }

    // ------------------------------------------------------------------------------------------
    // 用户、消息、榜单
    // ------------------------------------------------------------------------------------------

    /**
     * 只读缓存（observable 为 null）且没有缓存时，以 SmCacheException 结束
     */
    public void getOtherUserInfo(String uid, String showUid, Observable<String> observable, SimpleSubscriber<UserSystem> subscriber) {
        // With a null request the loader is an error instead of empty. On a cache miss RxCache has
        // to call it, so a miss ends in SmCacheException rather than a bare completion. The evict
        // flag is false in that case, so a stored entry is still returned.
        Observable<String> source = observable == null
                ? Observable.<String>error(new SmCacheException("没有数据"))
                : loader(observable);
        // showUid is the group under the viewer's uid, so the same profile seen by two users is
        // cached twice.
        deliver(providers.getOtherUser(source, new DynamicKeyGroup(uid, showUid), evictGroup(observable)),
                UserSystem.class, subscriber);
    }

    public void getUserPointlist(Observable<String> observable, long uid, int page, SimpleSubscriber<List<SmUserPointJson>> callback) {
        deliver(providers.getUserPointlist(loader(observable), new DynamicKeyGroup(uid, page), evictGroup(observable)),
                new TypeToken<List<SmUserPointJson>>() {
                }.getType(), callback);
    }

    public void getPointHistory(Observable<String> observable, long uid, int type, int page, SimpleSubscriber<List<PointHistory>> subscriber) {
        // The group "type_page" keeps each history type's pages apart under the uid key.
        deliver(providers.getPointHistory(loader(observable), new DynamicKeyGroup(uid, type + "_" + page), evictGroup(observable)),
                new TypeToken<List<PointHistory>>() {
                }.getType(), subscriber);
    }

    public void contactsList(Observable<String> observable, long uid, SimpleSubscriber<ContactMainJson> callback) {
        deliver(providers.contactsList(loader(observable), new DynamicKey(uid), evictKey(observable)),
                ContactMainJson.class, callback);
    }

    public void getMessages(long uid, int page, Observable<String> observable, SimpleSubscriber<List<SmMessage>> subscriber) {
        deliver(providers.getMessages(loader(observable), new DynamicKeyGroup(uid, page), evictGroup(observable)),
                new TypeToken<List<SmMessage>>() {
                }.getType(), subscriber);
    }

    public void getSystemMessage(long uid, int page, Observable<String> observable, SimpleSubscriber<List<SmMessage>> subscriber) {
        deliver(providers.getSystemMessage(loader(observable), new DynamicKeyGroup(uid, page), evictGroup(observable)),
                new TypeToken<List<SmMessage>>() {
                }.getType(), subscriber);
    }

    public void getMyMessage(long uid, int page, Observable<String> observable, SimpleSubscriber<List<SmMessage>> callback) {
        deliver(providers.getMyMessage(loader(observable), new DynamicKeyGroup(uid, page), evictGroup(observable)),
                new TypeToken<List<SmMessage>>() {
                }.getType(), callback);
    }

    public void getMyHoroscopeMessage(long uid, int page, Observable<String> observable, SimpleSubscriber<List<SmMessage>> callback) {
        deliver(providers.getMyHoroscopeMessage(loader(observable), new DynamicKeyGroup(uid, page), evictGroup(observable)),
                new TypeToken<List<SmMessage>>() {
                }.getType(), callback);
    }

    public void getMyMessages(Observable<String> observable, long uid, int page, SimpleSubscriber<List<SmMessageCollection>> subscriber) {
        deliver(providers.getMyMessages(loader(observable), new DynamicKeyGroup(uid, page), evictGroup(observable)),
                new TypeToken<List<SmMessageCollection>>() {
                }.getType(), subscriber);
    }

    public void getMyQuesMessage(Observable<String> observable, long uid, int page, SimpleSubscriber<List<SmMessageReplyJson>> subscriber) {
        deliver(providers.getMyQuesMessage(loader(observable), new DynamicKeyGroup(uid, page), evictGroup(observable)),
                new TypeToken<List<SmMessageReplyJson>>() {
                }.getType(), subscriber);
    }

    public void getTotalRankings(Observable<String> observable, int type, SimpleSubscriber<List<TotalRank>> subscriber) {
        // Keyed by the ranking type only, so it is shared across users.
        deliver(providers.getTotalRankings(loader(observable), new DynamicKey(type), evictKey(observable)),
                new TypeToken<List<TotalRank>>() {
                }.getType(), subscriber);
    }

    public void getWeekRankings(Observable<String> observable, SimpleSubscriber<List<TotalRank>> subscriber) {
        // A fixed key, because there is only one weekly ranking to store.
        deliver(providers.getWeekRankings(loader(observable), new DynamicKey("week"), evictKey(observable)),
                new TypeToken<List<TotalRank>>() {
                }.getType(), subscriber);
    }

    /**
     * 只读缓存（observable 为 null）且没有缓存时，以 SmCacheException 结束（MyMasterPresenter 在 onError 里接着请求网络）
     */
    public void getMyMasterService(Observable<String> observable, long uid, SimpleSubscriber<List<SmMasterType>> callback) {
        Observable<String> source = observable == null
                ? Observable.<String>error(new SmCacheException("没有数据"))
                : loader(observable);
        // Same miss-to-error shape as getOtherUserInfo, keyed by uid.
        deliver(providers.getMyMasterService(source, new DynamicKey(uid), evictKey(observable)),
                new TypeToken<List<SmMasterType>>() {
                }.getType(), callback);
    }

    public void getProductionList(Observable<String> observable, long uid, int page, int tid, SimpleSubscriber<List<SmProduceList>> subscriber) {
        // The group "tid_page" separates each tid's pages under the uid key.
        deliver(providers.getProductionList(loader(observable), new DynamicKeyGroup(uid, tid + "_" + page), evictGroup(observable)),
                new TypeToken<List<SmProduceList>>() {
                }.getType(), subscriber);
    }

    public void getHomeSm8MainData(Observable<String> observable, long uid, SimpleSubscriber<HomeMainData> callback) {
        deliver(providers.getHomeSm8MainData(loader(observable), new DynamicKey(uid), evictKey(observable)),
                HomeMainData.class, callback);
    }

    // ------------------------------------------------------------------------------------------
    // 红包
    // ------------------------------------------------------------------------------------------

    public void getRedPacketRecordList(Observable<String> observable, long uid, int page, SimpleSubscriber<RedPacketJson> callback) {
        deliver(providers.getRedPacketRecordList(loader(observable), new DynamicKeyGroup(uid, page), evictGroup(observable)),
                RedPacketJson.class, callback);
    }

    public void getHBLamapData(Observable<String> observable, long uid, int page, SimpleSubscriber<List<SmCashJson>> callback) {
        deliver(providers.getHBLamapData(loader(observable), new DynamicKeyGroup(uid, page), evictGroup(observable)),
                new TypeToken<List<SmCashJson>>() {
                }.getType(), callback);
    }

    // ------------------------------------------------------------------------------------------
    // 朋友圈
    // ------------------------------------------------------------------------------------------

    public void getSocialMainList(Observable<String> observable, long uid, int userType, int page, SimpleSubscriber<SocialMainJson> callback) {
        // The group "userType_page" separates each user type's feed pages.
        deliver(providers.getSocialMainList(loader(observable), new DynamicKeyGroup(uid, userType + "_" + page), evictGroup(observable)),
                SocialMainJson.class, callback);
    }

    /**
     * CacheInterface 没有这份数据的缓存项，用文件缓存
     */
    public void getSocialPageList(Observable<String> observable, long uid, int page, SimpleSubscriber<List<SocialJson>> callback) {
        // The file name is "social_page_" followed by uid, an underscore and page.
        deliver(fileCached(observable, "social_page_" + uid + "_" + page),
                new TypeToken<List<SocialJson>>() {
                }.getType(), callback);
    }

    public void getSocialDetail(Observable<String> observable, int did, SimpleSubscriber<SocialJson> callback) {
        deliver(providers.getSocialDetail(loader(observable), new DynamicKey(did), evictKey(observable)),
                SocialJson.class, callback);
    }

    public void getDynamicsReplylist(Observable<String> observable, int did, int page, SimpleSubscriber<SmSocialDetailJson> callback) {
        deliver(providers.getDynamicsReplylist(loader(observable), new DynamicKeyGroup(did, page), evictGroup(observable)),
                SmSocialDetailJson.class, callback);
    }

    public void getDynamicsWordDetail(Observable<String> observable, String wtid, SimpleSubscriber<SmSocialTopicJson> callback) {
        // wtid is already a String and is used as the key as it stands.
        deliver(providers.getDynamicsWordDetail(loader(observable), new DynamicKey(String.valueOf(wtid)), evictKey(observable)),
                SmSocialTopicJson.class, callback);
    }

    public void getDynamicsWordList(Observable<String> observable, SimpleSubscriber<List<SmSocialTopicItemJson>> callback) {
        // A fixed key "words", so there is only one entry.
        deliver(providers.getDynamicsWordList(loader(observable), new DynamicKey("words"), evictKey(observable)),
                new TypeToken<List<SmSocialTopicItemJson>>() {
                }.getType(), callback);
    }

    // ------------------------------------------------------------------------------------------
    // 直播、课程
    // ------------------------------------------------------------------------------------------

    public void getAllLiveData(Observable<String> observable, int sign, int page, SimpleSubscriber<List<Smliveroomjson>> callback) {
        // sign is the key and page the group, so pages of one sign can be told apart.
        deliver(providers.getAllLiveData(loader(observable), new DynamicKeyGroup(sign, page), evictGroup(observable)),
                new TypeToken<List<Smliveroomjson>>() {
                }.getType(), callback);
    }

    public void getOtherUserLiveInfoDetail(Observable<String> observable, long uid, long tuid, SimpleSubscriber<SmUserLiveInfoJson> callback) {
        // uid is the key and tuid the group, giving one entry per viewer and viewed-user pair.
        deliver(providers.getOtherUserLiveInfoDetail(loader(observable), new DynamicKeyGroup(uid, tuid), evictGroup(observable)),
                SmUserLiveInfoJson.class, callback);
    }

    public void loadOtherUserData(Observable<String> observable, long uid, long tuid, SimpleSubscriber<Smliveotheruserjson> callback) {
        deliver(providers.loadOtherUserData(loader(observable), new DynamicKeyGroup(uid, tuid), evictGroup(observable)),
                Smliveotheruserjson.class, callback);
    }

    public void getUserFollowLiveList(Observable<String> observable, long uid, SimpleSubscriber<List<Smliveroomjson>> callback) {
        deliver(providers.getUserFollowLiveList(loader(observable), new DynamicKey(uid), evictKey(observable)),
                new TypeToken<List<Smliveroomjson>>() {
                }.getType(), callback);
    }

    public void getLiveMainList(Observable<String> observable, SimpleSubscriber<SmMainLiveJson> callback) {
        deliver(providers.getLiveMainList(loader(observable), new DynamicKey("main"), evictKey(observable)),
                SmMainLiveJson.class, callback);
    }

    public void getLiveRoomInfo(Observable<String> observable, String lid, SimpleSubscriber<Smliveroomjson> callback) {
        deliver(providers.getLiveRoomInfo(loader(observable), new DynamicKey(String.valueOf(lid)), evictKey(observable)),
                Smliveroomjson.class, callback);
    }

    public void getSessionHomeData(Observable<String> observable, long uid, SimpleSubscriber<SessionHomeJson> callback) {
        deliver(providers.getSessionHomeData(loader(observable), new DynamicKey(uid), evictKey(observable)),
                SessionHomeJson.class, callback);
    }

    /**
     * 只读缓存（observable 为 null）且没有缓存时，以 SmCacheException 结束
     */
    public void getSessionDetail(Observable<String> observable, int courseId, SimpleSubscriber<SmCourseJson> callback) {
        Observable<String> source = observable == null
                ? Observable.<String>error(new SmCacheException("没有数据"))
                : loader(observable);
        deliver(providers.getSessionDetail(source, new DynamicKey(courseId), evictKey(observable)),
                SmCourseJson.class, callback);
    }

    public void getMoreSessionList(Observable<String> observable, long uid, int page, SimpleSubscriber<List<SmCourseJson>> callback) {
        // uid and page are joined into one DynamicKey, as in getMyBoughtSessions.
        deliver(providers.getMoreSessionList(loader(observable), new DynamicKey(uid + "_" + page), evictKey(observable)),
                new TypeToken<List<SmCourseJson>>() {
                }.getType(), callback);
    }

    public void getMyBoughtSessions(Observable<String> observable, long uid, int page, SimpleSubscriber<List<SmCourseJson>> callback) {
        deliver(providers.getMyBoughtSessions(loader(observable), new DynamicKey(uid + "_" + page), evictKey(observable)),
                new TypeToken<List<SmCourseJson>>() {
                }.getType(), callback);
    }

    public void getMyCollectionSessions(Observable<String> observable, long uid, int page, SimpleSubscriber<List<SmCourseJson>> callback) {
        // Keyed by uid with page as the group, through CacheInterface.getMyCollectionData.
        deliver(providers.getMyCollectionData(loader(observable), new DynamicKeyGroup(uid, page), evictGroup(observable)),
                new TypeToken<List<SmCourseJson>>() {
                }.getType(), callback);
    }

    /**
     * CacheInterface 没有这份数据的缓存项，用文件缓存；只读缓存且没有缓存时，以 SmCacheException 结束
     */
    public void getSessionReplyList(Observable<String> observable, int courseId, int page, SimpleSubscriber<List<SmCourseReplyJson>> callback) {
        Observable<String> source = fileCached(observable, "session_reply_" + courseId + "_" + page);
        // switchIfEmpty applies only when there is no request: a missing or empty file becomes
        // SmCacheException. With a request, an unusable response has already been turned into an
        // error by loader.
        deliver(observable == null ? source.switchIfEmpty(Observable.<String>error(new SmCacheException("没有数据"))) : source,
                new TypeToken<List<SmCourseReplyJson>>() {
                }.getType(), callback);
    }

    // ------------------------------------------------------------------------------------------
    // 文件缓存
    // ------------------------------------------------------------------------------------------

    /**
     * 把 json 存到名为 name 的缓存文件（覆盖原有的），在后台线程调用
     */
    public static void saveJsonToCacheFile(String json, String name) throws IOException {
        File file = jsonCacheFile(name);
        File dir = file.getParentFile();
        // Creates sm_json on first use. A failure is reported as an IOException naming the folder,
        // before any stream is opened.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            // A null json writes an empty file, which both readers treat as no cache.
            out.write((json == null ? "" : json).getBytes(UTF_8));
        } finally {
            // Closing in finally releases the file even when write throws; the IOException still
            // reaches the caller.
            out.close();
        }
    }

    /**
     * 读出名为 name 的缓存文件，按 type 解析；没有这个文件或内容无法解析时抛出 SmCacheException
     */
    public static Object getInstanceFromCacheFile(String name, Type type) throws IOException {
        // An IOException while reading passes through unchanged; only a missing, empty or
        // unparsable file becomes SmCacheException.
        String json = readJsonCacheFile(name);
        if (TextUtils.isEmpty(json)) {
            throw new SmCacheException("没有缓存");
        }
        Object result;
        try {
            result = GsonSingleton.getInstance().fromJson(json, type);
        } catch (RuntimeException e) {
            // Any Gson runtime failure, such as text that does not match type, is reported as bad
            // cache data rather than a parse exception.
            throw new SmCacheException("缓存数据错误");
        }
        // Guards against a document that Gson parses to null, such as the literal null.
        if (result == null) {
            throw new SmCacheException("没有缓存");
        }
        return result;
    }

    // ------------------------------------------------------------------------------------------
    // 缓存大小与清理
    // ------------------------------------------------------------------------------------------

    /**
     * 应用缓存（内部与外部缓存目录）的大小：键 "size" 是数值文本，键 "type" 是单位（B、K、M、G），
     * 例如 {"size":"12.50","type":"M"}。要遍历文件，在后台线程调用。
     */
    public Map<String, String> getAllFilesSize(Context context) {
        long bytes = 0;
        for (File dir : cacheDirs(context)) {
            // Sums every file under the internal cache folder and, when distinct, the external
            // one.
            bytes += sizeOf(dir);
        }
        Map<String, String> map = new HashMap<>();
        String[] units = {"B", "K", "M", "G"};
        double size = bytes;
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit reaches G. For example
        // 13107200 bytes become 12800 K and then 12.5 M, so the map holds "12.50" and "M". Five
        // terabytes stop at G and give "5120.00".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Below 1024 bytes the exact byte count is shown with no decimals, for example "800" and
        // "B". Locale.US keeps a dot as the decimal separator on every device.
        map.put("size", unit == 0 ? String.valueOf(bytes) : String.format(Locale.US, "%.2f", size));
        map.put("type", units[unit]);
        return map;
    }

    /**
     * 在后台线程删除应用缓存目录下的所有文件（图片、音频、数据缓存），完成后在主线程执行 onFinished（可为 null）
     */
    public void deleteFiles(Context context, final Runnable onFinished) {
        // The folder list is built on the calling thread; only the deletion itself runs on the io
        // scheduler.
        final List<File> dirs = cacheDirs(context);
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (File dir : dirs) {
                    deleteChildren(dir);
                }
                return true;
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean done) {
                if (onFinished != null) {
                    // The success consumer runs on an io thread, so onFinished is posted to the
                    // main looper.
                    new Handler(Looper.getMainLooper()).post(onFinished);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // On failure the error is only printed and onFinished is not run.
                throwable.printStackTrace();
            }
        });
    }

    // ------------------------------------------------------------------------------------------

    /**
     * 网络请求不为 null 时先检查返回：code 为 0 的返回和没有内容的返回不进缓存，以错误结束；
     * 为 null 时是只读缓存，没有缓存就直接结束。
     */
    private static Observable<String> loader(Observable<String> observable) {
        if (observable == null) {
            // With no request, RxCache gets an empty loader, so a cache miss completes without
            // emitting.
            return Observable.empty();
        }
        return observable.flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String body) {
                // Empty bodies and bodies that are exactly "0" or "1" never reach the cache or the
                // parser; they end as a ReturnJsonCodeException.
                if (TextUtils.isEmpty(body) || "0".equals(body) || "1".equals(body)) {
                    return Observable.error(new ReturnJsonCodeException("没有数据"));
                }
                // Only bodies that ReturnJson.isReturnJson recognises are checked as envelopes;
                // every other body is passed on whole.
                if (ReturnJson.isReturnJson(body)) {
                    ReturnJson returnJson;
                    try {
                        returnJson = GsonSingleton.getInstance().fromJson(body, ReturnJson.class);
                    } catch (RuntimeException e) {
                        // A recognised envelope that Gson cannot parse is treated like a null
                        // result and ends as a server error.
                        returnJson = null;
                    }
                    if (returnJson == null) {
                        return Observable.error(new ReturnJsonCodeException("服务器错误"));
                    }
                    // An envelope with code 0 ends with its content as the error message, so
                    // nothing from that response is stored. Any other code passes the whole body
                    // on, not only its content.
                    if (returnJson.getCode() == 0) {
                        return Observable.error(new ReturnJsonCodeException(returnJson.getContent()));
                    }
                }
                return Observable.just(body);
            }
        });
    }

    /**
     * The evict flag is true exactly when a request is given, so every call with a request
     * replaces the stored entry.
     */
    private static EvictDynamicKey evictKey(Observable<String> observable) {
        return new EvictDynamicKey(observable != null);
    }

    /**
     * Group counterpart of evictKey, with the same rule for the flag.
     */
    private static EvictDynamicKeyGroup evictGroup(Observable<String> observable) {
        return new EvictDynamicKeyGroup(observable != null);
    }

    /**
     * 用文件缓存代替 RxCache：请求不为 null 时把成功的返回存到文件；为 null 时读文件，没有就直接结束
     */
    private static Observable<String> fileCached(Observable<String> observable, final String name) {
        if (observable == null) {
            // defer postpones the file read until subscription, so each subscriber reads the file
            // as it is at that moment. An IOException thrown there arrives as onError.
            return Observable.defer(new Callable<ObservableSource<String>>() {
                @Override
                public ObservableSource<String> call() throws IOException {
                    String json = readJsonCacheFile(name);
                    return TextUtils.isEmpty(json) ? Observable.<String>empty() : Observable.just(json);
                }
            });
        }
        // loader runs first, so only accepted bodies are saved. doOnNext writes the file before
        // the body moves downstream, and a failed write turns the emission into onError.
        return loader(observable).doOnNext(new Consumer<String>() {
            @Override
            public void accept(String body) throws IOException {
                saveJsonToCacheFile(body, name);
            }
        });
    }

    private static <T> void deliver(Observable<String> source, Type type, SimpleSubscriber<T> callback) {
        // A plain SimpleSubscriber stands in when no callback is given, so the request still runs
        // and the cache is still updated.
        SimpleSubscriber<T> subscriber = callback != null ? callback : new SimpleSubscriber<T>();
        // compose is applied before subscribe, so the subscriber receives the parsed value of type
        // rather than the raw text.
        source.compose(RetrofitManager.<T>rxTransformer(subscriber.getBindLifeObject(), type)).subscribe(subscriber);
    }

    private static File cacheRoot() {
        // The static file helpers read the context from SmApplication instead of the instance, so
        // they work without calling getInstance first.
        Context context = SmApplication.getBaseContext();
        if (context == null) {
            throw new IllegalStateException("SmApplication.init has not run");
        }
        return context.getCacheDir();
    }

    private static File jsonCacheFile(String name) {
        return new File(new File(cacheRoot(), JSON_CACHE_DIR), name);
    }

    private static String readJsonCacheFile(String name) throws IOException {
        File file = jsonCacheFile(name);
        // A missing file returns null, which callers treat the same way as an empty file.
        if (!file.isFile()) {
            return null;
        }
        // The reader only wraps in; closing in finally releases the file on every path, including
        // a failed read.
        InputStream in = new FileInputStream(file);
        try {
            Reader reader = new InputStreamReader(in, UTF_8);
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[4096];
            int n;
            // Reads 4096 characters at a time until read returns -1, decoding with the same
            // charset used to write.
            while ((n = reader.read(buffer)) != -1) {
                text.append(buffer, 0, n);
            }
            return text.toString();
        } finally {
            in.close();
        }
    }

    private static List<File> cacheDirs(Context context) {
        List<File> dirs = new ArrayList<>();
        dirs.add(context.getCacheDir());
        // getExternalCacheDir can return null when shared storage is not available. The equals
        // check keeps one folder from being counted or emptied twice.
        File external = context.getExternalCacheDir();
        if (external != null && !external.equals(context.getCacheDir())) {
            dirs.add(external);
        }
        return dirs;
    }

    private static long sizeOf(File file) {
        // A null or missing path contributes 0 bytes, so an absent external folder does not break
        // the total.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        // listFiles returns null for a folder it cannot read, which then counts as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += sizeOf(child);
            }
        }
        return total;
    }

    private static void deleteChildren(File dir) {
        // A null folder, or one that cannot be listed, is left alone.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children are removed before their folder, because File.delete does not remove a
            // folder that still has entries. The top-level cache folders themselves are kept.
            if (child.isDirectory()) {
                deleteChildren(child);
            }
            child.delete();
        }
    }
}
