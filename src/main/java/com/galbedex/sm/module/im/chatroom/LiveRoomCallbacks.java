package com.galbedex.sm.module.im.chatroom;

import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.model.net.callback.SimpleSubscriber;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmChatRoomRelieveJson;
import com.galbedex.sm.db.entity.Smliveroomjson;

import io.rong.imkit.fragment.IHistoryDataResultCallback;
import io.rong.imlib.model.Message;

import java.util.List;
import java.util.Map;

/**
 * Every method returns void and delivers its result through the callback it is given. kickUser
 * reports through a SimpleSubscriber rather than a ResultUICallback. sendChatMessage takes no
 * callback, so its caller receives no result. Methods identify the room in different forms: a
 * String code, an int liveid, or a long liveid or roomid. Callers must pass the type each method
 * declares. Status, type and flag arguments are plain numeric codes listed on each method, not
 * enums, so the compiler does not reject out-of-range values.
 */
public interface LiveRoomCallbacks {

    /**
     * The room is identified here by its String livecode. The outcome arrives as a ReturnJson
     * through callback.
     */
    void submitRoomInfo(String livecode, String nickName, String livetopic, String firstType, ResultUICallback<ReturnJson> callback);

    /**
     * roomid is a long but userid is an int, so a user id above Integer.MAX_VALUE cannot be
     * passed.
     */
    void getRoomSetting(long roomid, int userid, ResultUICallback<ReturnJson> callback);

    void getRoomStatus(long roomid, int userid, ResultUICallback<ReturnJson> callback);

    /**
     * 获取直播间信息
     * @param code 直播间code
     * @param callback 接口回调
     */
    void getLiveRoom(String code, ResultUICallback<Smliveroomjson> callback);

    /**
     * 申请连麦
     * @param code 直播间code
     * @param reason 申请理由 10基础状态 11邀请连麦中 12连麦中
    *                          13申请连麦中 14审核未通过 15禁麦 16强制离开
     * @param callback 接口回调
     */
    void requestJoin(String code, String reason, ResultUICallback<ReturnJson> callback);

    /**
     * 连麦列表
     * @param code 直播间code
     * @param liveid
     * @param callback 接口回调
     */
    void getRelieveList(String code, long liveid, ResultUICallback<List<SmChatRoomRelieveJson>> callback);

    /**
     * 发送聊天信息
     * @param liveid 直播间code
     * @param token 用户token
     * @param z_state 直播员扮演状态 10主播 11 超管 12僵尸
     * @param self_texts 自己聊天信息
     * @param hq_texts 互动或开关信息
     * @param hq_code 50 :禁麦 52 :开麦 62：取消互动
                    64：直播间禁言 66：直播间取消禁言 68：封禁用户
                    100：邀请连麦  102：拒绝连麦  104：允许连麦
                    106：直播间重命名  108： 直播间点赞   112：设置直播正面或者背面
                    114：邀请关注  120：系统消息或者公告消息
                    122： 主播发送加入直播室的方法，目前为网址
     * @param hq_touid 被操作用户uid
     * @param type 直播员扮演状态 10主播 11 超管 12僵尸
     * @param message 聊天内容载体
     */
    void sendChatMessage(int liveid, String token, String z_state, String self_texts, String hq_texts,
                         String code, int hq_code, String hq_touid, int type, Message message);

    /**
     * 直播间管理
     * @param userid 用户id
     * @param liveid 直播间code
     * @param callback 接口回调
     */
    void getRoomUsers(int userid, long liveid, ResultUICallback<Map<String, String>> callback);


    /**
     * 封禁,被封禁用户列表
     * @param liveid 直播间code
     * @param shutUserId 被操作用户
     * @param callback 接口回调
     */
    void kickUser(Long liveid, Long shutUserId, SimpleSubscriber<ReturnJson> callback);

    /**
     *
     * @param liveid 直播间code
     * @param uid 用户id加密
     * @param targetUid 被操作用户id
     * @param contentType 获取预制聊天词语 或者 蛋壳号
     * @param callback 接口回调
     */
    void getRoomState(int liveid,long uid,long targetUid,int contentType,@org.jetbrains.annotations.NotNull ResultUICallback<ReturnJson> callback);

    /**
     * @param liveid 直播间代码
     * @param userId 直播员ID
     * @param status 获取直播间链接时传1
     * @param flag 对应的扩展函数 1 打开直播间禁言直接发送指令  2 直播间是否全局禁麦
     *             3 发送直播间点赞指令  4 直播间是否开通时间限制
     *             5 邀请关注指令  6 打赏指令 7 直播间取消禁言 8 开麦
     *             9 取消互动 10开启坐席 11关闭坐席
     * @param content 附带文本
     * @param extra 附加参数
     * @param callback 接口回调
     */
    void reportRoomEvent(long liveid,long userId,int status,int flag,String content,String extra,ResultUICallback<ReturnJson> callback);

    /**
     * @param userId 自己ID，加密
     * @param chatOneId 与直播间相关： liveroomcode(扩展为直播员加用户id)
    *              要查的uid（扩展为roomid）
     * @param type 10 获取用户资料，11 直播间临时禁言 12其他用户状态查询
     * @param callback 接口回调
     */
    void getUserState(int userId,long chatOneId,int type,ResultUICallback<ReturnJson> callback);

    /**
     * 加载聊天记录
     * @param code 聊天室code
     * @param cid 聊天id
     * @param token 用户token
     * @param size 每页加载的消息数
     * @param callback 数据回调
     */
    void loadChatHistory(String code, long cid, String token, int size, IHistoryDataResultCallback<List<Message>> callback);

    /**
     * 滚动加载互动信息
     * @param liveid 直播间ID
     * @param reportId 小于互动信息id
     * @param queryType 查询代码
     * @param callback 数据回调
     */
    void loadMessages(String liveid, long reportId, String queryType, IHistoryDataResultCallback<List<Message>> callback);
}
