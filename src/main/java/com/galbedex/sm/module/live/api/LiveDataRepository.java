/*
 * Implements LiveDataSource by turning each call into a request on the Retrofit LiveApi. Every
 * method starts from SmHttpClient.getInitParamsMap() and adds its own keys as strings. Read
 * methods hand the unsubscribed Observable, with the ids or page they received, to the
 * SmDataProvider singleton, which delivers to the callback. Write methods instead compose
 * RetrofitManager.rxTransformer, bound to the callback's lifecycle object and given the class to
 * parse the String body into, and subscribe the callback themselves. createLive first encodes the
 * cover photo to Base64 on a new thread, then chains the upload.
 */
package com.galbedex.sm.module.live.api;

import android.text.TextUtils;

import com.galbedex.base.model.cacheproviders.SmDataProvider;
import com.galbedex.base.model.net.SmHttpClient;
import com.galbedex.base.model.net.callback.ResultListUICallback;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.model.net.callback.SimpleSubscriber;
import com.galbedex.net.loader.BitmapUtil;
import com.galbedex.net.retrofit.RetrofitManager;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SessionHomeJson;
import com.galbedex.sm.db.entity.SmCourseJson;
import com.galbedex.sm.db.entity.SmCourseReplyJson;
import com.galbedex.sm.db.entity.SmMainLiveJson;
import com.galbedex.sm.db.entity.SmUserLiveInfoJson;
import com.galbedex.sm.db.entity.Smliveroomjson;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds no fields; each call builds a fresh LiveApi through RetrofitManager.createApi, so methods
 * do not depend on one another's call order.
 */
public class LiveDataRepository implements LiveDataSource {

    /**
     * 所有直播间信息
     *
     * @param callback
     */
    @Override
    public void loadLiveRooms(int sign, int page, ResultListUICallback<List<Smliveroomjson>> callback) {
        // Request keys are put on top of the base parameters, so a key with the same name would
        // replace the base value.
        Map<String, String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("sign", String.valueOf(sign));
        // String.valueOf(page) and "" + page give the same text, e.g. page 2 becomes "2".
        paramsMap.put("page", "" + page);

        // The request is not subscribed here; subscribing is left to the provider, which also
        // receives sign and page.
        SmDataProvider.getInstance().getAllLiveData(RetrofitManager.createApi(LiveApi.class).moreLiveRoomRequest(paramsMap), sign, page, callback);
    }

    /**
     * 用户个人直播间视频信息
     *
     * @param uid      用户id
     * @param tuid     主播id
     * @param callback
     */
    @Override
    public void loadUserLiveInfo(long uid, long tuid, ResultUICallback<SmUserLiveInfoJson> callback) {
        Map<String, String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("uid", String.valueOf(uid));
        paramsMap.put("tuid", "" + tuid);

        // Both the viewer uid and the anchor tuid are sent and also passed to the provider next to
        // the request.
        SmDataProvider.getInstance().getOtherUserLiveInfoDetail(RetrofitManager.createApi(LiveApi.class).otherUserDetailRequest(paramsMap), uid, tuid, callback);

    }

    @Override
    public void loadFollowedLives(long uid, int page, @NotNull ResultListUICallback<List<Smliveroomjson>> callback) {
        Map<String, String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("uid", String.valueOf(uid));
        paramsMap.put("page", "" + page);
        // Page is sent with the request, while only uid is handed to the provider.
        SmDataProvider.getInstance().getUserFollowLiveList(RetrofitManager.createApi(LiveApi.class).myFollowRequest(paramsMap), uid, callback);
    }

    @Override
    public void loadSessionHome(long uid, int page, @NotNull ResultUICallback<SessionHomeJson> callback) {
        Map<String, String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("uid", String.valueOf(uid));
        paramsMap.put("page", String.valueOf(page));
        SmDataProvider.getInstance().getSessionHomeData(RetrofitManager.createApi(LiveApi.class).courseMainRequest(paramsMap), uid, callback);
    }

    @Override
    public void loadMyCollections(long uid, int page, @Nullable ResultListUICallback<List<SmCourseJson>> callback) {
        Map<String, String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("uid", String.valueOf(uid));
        paramsMap.put("page", "" + page);
        SmDataProvider.getInstance().getMyCollectionSessions(RetrofitManager.createApi(LiveApi.class).myCollectionRequest(paramsMap), uid, page, callback);
    }

    /**
     * 猜课堂课程详情
     */
    @Override
    public void loadCourseDetail(int courseId, long uid, @NotNull SimpleSubscriber<SmCourseJson> callback) {
        Map<String, String> paramsMap = SmHttpClient.getInitParamsMap();
        // The course id goes out under the key sid, the name the course requests in this class use
        // for it.
        paramsMap.put("sid", String.valueOf(courseId));
        paramsMap.put("uid", String.valueOf(uid));
        SmDataProvider.getInstance().getSessionDetail(RetrofitManager.createApi(LiveApi.class).courseDetailRequest(paramsMap),
                courseId, callback);
    }

    @Override
    public void buyCourse(int type, @Nullable Integer courseId, int chapterId, long uid, @NotNull ResultUICallback<String> callback) {
        // A null courseId is reported through onError and no request is made; without this,
        // String.valueOf would send the text "null" as sid.
        if (courseId == null) {
            callback.onError(new ReturnJsonCodeException("课程错误"));
            return;
        }
        Map<String, String> paramsMap = SmHttpClient.getInitParamsMap();
        // The purchase type is sent as kind and the chapter id as scid.
        paramsMap.put("kind", String.valueOf(type));
        paramsMap.put("sid", String.valueOf(courseId));
        paramsMap.put("scid", String.valueOf(chapterId));
        paramsMap.put("uid", String.valueOf(uid));
        // Write path: the transformer is tied to the callback's lifecycle object and told to yield
        // a String, which the callback receives once subscribed.
        RetrofitManager.createApi(LiveApi.class).buyCourseRequest(paramsMap)
                .compose(RetrofitManager.rxTransformer(callback.getBindLifeObject(), String.class))
                .subscribe(callback);

    }

    @Override
    public void loadReplies(int courseId, int page, @NotNull SimpleSubscriber<List<SmCourseReplyJson>> callback) {
        Map<String, String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("sid", String.valueOf(courseId));
        paramsMap.put("page", String.valueOf(page));
        SmDataProvider.getInstance().getSessionReplyList(RetrofitManager.createApi(LiveApi.class).replyListRequest(paramsMap), courseId, page, callback);

    }

    @Override
    public void postReply(long uid, int sId, @NotNull String content, @NotNull ResultUICallback<ReturnJson> callback) {
        Map<String, String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("uid", String.valueOf(uid));
        paramsMap.put("sid", String.valueOf(sId));
        // Content goes out as a form field, so Retrofit URL-encodes it; a null value would be
        // rejected by the FieldMap.
        paramsMap.put("content", content);
        RetrofitManager.createApi(LiveApi.class).replyRequest(paramsMap)
                .compose(RetrofitManager.rxTransformer(callback.getBindLifeObject(), ReturnJson.class))
                .subscribe(callback);

    }

    @Override
    public void updateCollection(int collType, int sessionId, long uid, @NotNull SimpleSubscriber<ReturnJson> callback) {
        //更新用户收藏的课程
        Map<String, String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("uid", String.valueOf(uid));
        paramsMap.put("sid", String.valueOf(sessionId));
        // collType is passed through as kind without any check of its value.
        paramsMap.put("kind", String.valueOf(collType));
        RetrofitManager.createApi(LiveApi.class).updateCollectionRequest(paramsMap)
                .compose(RetrofitManager.rxTransformer(callback.getBindLifeObject(), ReturnJson.class))
                .subscribe(callback);
    }

    @Override
    public void updateChapterLearn(Integer sId, Integer scId, long uid, @NotNull SimpleSubscriber<ReturnJson> callback) {
        Map<String, String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("uid", String.valueOf(uid));
        paramsMap.put("sid", String.valueOf(sId));
        paramsMap.put("scid", String.valueOf(scId));
        // Same write path as postReply, parsing the body into ReturnJson.
        RetrofitManager.createApi(LiveApi.class).updateChapterLearnRequest(paramsMap)
                .compose(RetrofitManager.rxTransformer(callback.getBindLifeObject(), ReturnJson.class))
                .subscribe(callback);
    }

    @Override
    public void loadMoreSessions(long uid, int page, @Nullable SimpleSubscriber<List<SmCourseJson>> callback) {
        Map<String, String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("uid", String.valueOf(uid));
        paramsMap.put("page", String.valueOf(page));

        SmDataProvider.getInstance().getMoreSessionList(RetrofitManager.createApi(LiveApi.class).courseListRequest(paramsMap), uid, page, callback);
    }

    @Override
    public void loadMyBoughtCourses(long uid, int page, @Nullable SimpleSubscriber<List<SmCourseJson>> callback) {
        Map<String, String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("uid", String.valueOf(uid));
        paramsMap.put("page", String.valueOf(page));
        SmDataProvider.getInstance().getMyBoughtSessions(RetrofitManager.createApi(LiveApi.class).myPayCourseRequest(paramsMap), uid, page, callback);
    }

    @Override
    public void loadMainLive(@Nullable ResultUICallback<SmMainLiveJson> callback) {
        Map<String, String> paramsMap = SmHttpClient.getInitParamsMap();
        // The main list sends only the base parameters, with no user or page keys.
        SmDataProvider.getInstance().getLiveMainList(RetrofitManager.createApi(LiveApi.class).mainListRequest(paramsMap), callback);
    }

    @Override
    public void createLive(@Nullable Long uid, @NotNull String title, String time, int kind, @NotNull String price, @NotNull String pw,
                           final String photoPath, @NotNull ResultUICallback<Smliveroomjson> callback) {
        // Observable.create emits exactly one Base64 string and then completes; an exception
        // thrown while encoding reaches the callback as onError instead of escaping.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // Reading and encoding the image file happens here, inside the source that
                // subscribeOn moves onto a new thread, so it does not block the calling thread.
                String photo = BitmapUtil.encodeImage2Base64(photoPath, 1024);
                emitter.onNext(photo);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.newThread())  //切换线程到子线程
                .flatMap(new Function<String, ObservableSource<String>>() {   //在子线程上进行操作，上传封面请求
                    // flatMap runs on that same new thread, so the map is built there and the
                    // returned request replaces the photo string in the stream.
                    @Override
                    public ObservableSource<String> apply(String photoStr) throws Exception {
                        Map<String, String> paramsMap = SmHttpClient.getInitParamsMap();
                        paramsMap.put("uid", String.valueOf(uid));
                        paramsMap.put("title", title);
                        paramsMap.put("time", time);
                        paramsMap.put("kind", String.valueOf(kind));
                        // isDigitsOnly returns true for an empty string, hence the isEmpty check;
                        // e.g. "30" is sent, while "" or "9.9" leave price out entirely.
                        if (!TextUtils.isEmpty(price) && TextUtils.isDigitsOnly(price)) {
                            paramsMap.put("price", price);
                        }
                        paramsMap.put("pw", pw);
                        // The cover travels as Base64 text inside a single form field of the
                        // request body.
                        paramsMap.put("photo", photoStr);
                        return RetrofitManager.createApi(LiveApi.class).createLiveRequest(paramsMap);
                    }
                })
                .compose(RetrofitManager.rxTransformer(callback.getBindLifeObject(), Smliveroomjson.class))
                .subscribe(callback);
    }
}
