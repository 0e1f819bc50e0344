package com.galbedex.sm.module.live.api;

import com.galbedex.base.model.net.callback.ResultListUICallback;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.model.net.callback.SimpleSubscriber;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SessionHomeJson;
import com.galbedex.sm.db.entity.SmCourseJson;
import com.galbedex.sm.db.entity.SmCourseReplyJson;
import com.galbedex.sm.db.entity.SmMainLiveJson;
import com.galbedex.sm.db.entity.SmUserLiveInfoJson;
import com.galbedex.sm.db.entity.Smliveroomjson;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *直播模块请求数据源
 */
public interface LiveDataSource {

    /**
     * 所有直播间信息
     *
     * @param callback
     */
    void loadLiveRooms(int sign, int page, @Nullable ResultListUICallback<List<Smliveroomjson>> callback);

    /**
     * 用户个人直播间视频信息
     * @param uid    用户id
     * @param tuid   主播id
     * @param callback
     */
    void loadUserLiveInfo(long uid, long tuid,  ResultUICallback<SmUserLiveInfoJson> callback);

    /**
     * 加载用户关注的主播信息列表
     * @param uid     用户id
     * @param page    页数
     * @param callback
     */
    void loadFollowedLives(long uid, int page, @NotNull ResultListUICallback<List<Smliveroomjson>> callback);

    /**
     * 获取猜课堂主页信息
     * @param uid
     * @param page
     * @param callback
     */
    void loadSessionHome(long uid, int page, @NotNull ResultUICallback<SessionHomeJson> callback);

    /**
     * 加载猜课堂更多的课程
     */
    void loadMoreSessions(long uid, int page, @Nullable SimpleSubscriber<List<SmCourseJson>> callback);

    /**
     * @param uid
     * @param page
     * @param callback
     */
    void loadMyBoughtCourses(long uid, int page, @Nullable SimpleSubscriber<List<SmCourseJson>> callback);

    /**
     * 猜课堂课程详情
     * @param callback
     */
    void loadCourseDetail(int courseId, long uid, @NotNull SimpleSubscriber<SmCourseJson> callback);

    /**
     * 进行一次课程的购买
     * @param type 课程类型
     * @param courseId 课程id
     * @param chapterId 章节id
     * @param uid  用户id
     * @param callback
     */
    void buyCourse(int type, @Nullable Integer courseId, int chapterId, long uid, @NotNull ResultUICallback<String> callback);

    /**
     * 猜课堂单个课程的评论列表
     * @param courseId
     * @param callback
     */
    void loadReplies(int courseId, int page, @NotNull SimpleSubscriber<List<SmCourseReplyJson>> callback);

    /**
     * 评论课程
     * @param uid
     * @param sId
     * @param content
     * @param callback
     */
    void postReply(long uid, int sId, @NotNull String content, @NotNull ResultUICallback<ReturnJson> callback);


    /**
     * 收藏猜课堂课程
     * @param sessionId
     * @param uid
     * @param callback
     */
    void updateCollection(int collType, int sessionId, long uid, @NotNull SimpleSubscriber<ReturnJson> callback);

    /**
     * 获取用户收藏的课程视频
     * @param uid
     * @param page
     * @param callback
     */
    void loadMyCollections(long uid, int page, @Nullable ResultListUICallback<List<SmCourseJson>> callback);

    /**
     * 更新用户的端课程视频进度
     * @param sId
     * @param scId
     * @param uid
     * @param callback
     */
    void updateChapterLearn(Integer sId, Integer scId, long uid, @NotNull SimpleSubscriber<ReturnJson> callback);


    /**
     * 主播开播
     * @param uid  主播id,允许为空
     * @param title  直播间标题
     * @param time 直播间时间
     * @param kind 直播间类型
     * @param price 收费直播间的价格
     * @param pw 直播间的密码
     * @param photoPath 直播间的封面图片
     * @param callback
     */
    void createLive(@Nullable Long uid, @NotNull String title, String time, int kind, @NotNull String price, @NotNull String pw, String photoPath, @NotNull ResultUICallback<Smliveroomjson> callback);

    /**
     * 加载猜课堂首页信息
     * @param callback
     */
    void loadMainLive(@Nullable ResultUICallback<SmMainLiveJson> callback);
}
