/*
 * Presenter that turns live chat room actions into ChatRepository and UserDataManager requests,
 * each handled through a callback, and every handler that reaches LiveChatRoomView first checks
 * getView() for null so a detached view is skipped. Room control notices for mute, leave, end live
 * and ban all go through sendChatRoomMessage as an SmChatRoomSilentMessage with ext
 * "app:chatroomsilent", told apart by the code passed to obtain: 0, 1, 2 and 3. Some actions
 * chain: endLive calls closePresent only after its message succeeds, and leaveChatRoom quits the
 * Rong chat room once its leave message finishes.
 */
package com.galbedex.sm.module.im.presenter;

import com.orhanobut.logger.Logger;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.presenter.BasePresenter;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmChatRoomRelieveJson;
import com.galbedex.sm.db.entity.SmLiveReward;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;
import com.galbedex.sm.module.im.view.LiveChatRoomView;
import com.galbedex.sm.module.im.chatroom.ChatRepository;
import com.galbedex.sm.module.im.itemprovider.message.SmChatRoomSilentMessage;

import io.rong.imlib.RongIMClient;

import java.util.List;
import java.util.Map;

public class ChatRoomPresenter extends BasePresenter<LiveChatRoomView> {

    //发鲜花
    public void sendFlowers(String liveId,String chatroomId){
        // Uses ChatRepository.requestJoin; on success the returned content goes to
        // onSendFlowersSuccess.
        ChatRepository.getInstance().requestJoin(liveId, chatroomId, new ResultUICallback<ReturnJson>(getView()){
            @Override
            public void onNext(ReturnJson returnJson) {
                super.onNext(returnJson);
                if(ChatRoomPresenter.this.getView()!=null){
                    ChatRoomPresenter.this.getView().onSendFlowersSuccess(returnJson.getContent());
                }
            }
        });
    }

    public void sendReward(final String chatroomId,final String giftId,final String extra,final String giftCount){
        UserDataManager.getInstance().checkUserRemainedData(getView(), new UserDataManager.OnCheckUserDataCountResult() {
            @Override
            public void onRemained(UserSystem user) {
                // A null user ends the flow with no view callback.
                if(user!=null){
                    // giftCount is parsed with 2 as integerValueOf's fallback, and the user's
                    // points must be at least that number: giftCount "5" with 3 points calls
                    // onUserPointNotEnough(5) and sends nothing.
                    int dataNeed = StringUtil.integerValueOf(giftCount,2);
                    if(user.getUserPoints()>=dataNeed){
                        ChatRepository.getInstance().submitRoomInfo(chatroomId,giftId,extra,giftCount, new ResultUICallback<ReturnJson>(getView(),true,false) {
                            @Override
                            public void onNext(ReturnJson returnJson) {
                                super.onNext(returnJson);
                                if(ChatRoomPresenter.this.getView()!=null){
                                    ChatRoomPresenter.this.getView().onSendRewardSuccess(giftCount,returnJson.getContent());
                                }
                            }
                        });
                    }else {
                        if(getView()!=null){
                            getView().onUserPointNotEnough(dataNeed);
                        }
                    }
                }
            }
        });
    }

    /**
     * Only success reaches the view; onFailed does nothing, so the view gets no failure callback.
     */
    public void follow(long presentId,long userId){
        UserDataManager.getInstance().followPresenter(getView(), userId, new UserDataManager.OnResultCallback() {
            @Override
            public void onSuccess() {
                if(getView()!=null){
                    getView().onFollowPresenterSuccess();
                }
            }

            @Override
            public void onFailed(Throwable throwable) {

            }
        });
    }

    /**
     * Mirrors follow using unFollowPresenter, and again only success is forwarded.
     */
    public void unfollow(long presentId,long userId) {
        UserDataManager.getInstance().unFollowPresenter(getView(), userId, new UserDataManager.OnResultCallback() {
            @Override
            public void onSuccess() {
                if(getView()!=null){
                    getView().onUnFollowPresenterSuccess();
                }
            }

            @Override
            public void onFailed(Throwable throwable) {

            }
        });
    }

    public void closePresent(long chatroomId, String presentId){
        // Integer.parseInt throws NumberFormatException on a non-numeric presentId before any
        // request is made; endLive passes userId+"", so 42 becomes "42" and parses back to 42.
        ChatRepository.getInstance().getRoomStatus(chatroomId, Integer.parseInt(presentId), new ResultUICallback<ReturnJson>(getView(),true,false){
            @Override
            public void onNext(ReturnJson returnJson) {
                super.onNext(returnJson);
                if(ChatRoomPresenter.this.getView()!=null){
                    ChatRoomPresenter.this.getView().onClosePresentSuccess();
                }
            }
        });
    }

    public void joinChatRoom(String chatroomId,long userId,int failCode){
        // chatroomId must be numeric for parseInt; this call sends state 1, where leaveChatRoom
        // sends 0.
        ChatRepository.getInstance().getUserState(Integer.parseInt(chatroomId),userId,1, new ResultUICallback<ReturnJson>(getView(),true,false){
            @Override
            public void onNext(ReturnJson returnJson) {
                super.onNext(returnJson);
                if(ChatRoomPresenter.this.getView()!=null){
                    ChatRoomPresenter.this.getView().onJoinChatRoomSuccess();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Only a ReturnJsonCodeException calls onJoinChatRoomFail, which hands back the
                // caller's own failCode; other errors get just the base handling in super.onError.
                if(e instanceof ReturnJsonCodeException){
                    if(ChatRoomPresenter.this.getView()!=null){
                        ChatRoomPresenter.this.getView().onJoinChatRoomFail(failCode);
                    }
                }
            }
        });
    }

    public void exitChatRoom(long chatroomId,int userId,String username){
        leaveChatRoom(chatroomId, userId, username);
    }

    public void muteUser(long chatroomId,int userId,String username){
        // Sends silent message code 0 with the muted username and no callback, so the result is
        // not observed.
        sendChatRoomMessage(chatroomId,userId,userId,7, SmChatRoomSilentMessage.obtain(username,0).toString(),"app:chatroomsilent",null);
    }

    /**
     * Issues two independent requests that are not ordered against each other: a state update to 0
     * whose result is only logged, and the leave message with code 1. The message's callback quits
     * the Rong chat room on both success and error, so the local quit happens even when the server
     * call fails.
     */
    public void leaveChatRoom(long chatroomId, final int userId, String username){
        //修改自己的用户状态
        ChatRepository.getInstance().getUserState(userId, chatroomId, 0, new ResultUICallback<ReturnJson>(){
            @Override
            public void onNext(ReturnJson returnJson) {
                super.onNext(returnJson);
                Logger.d("退出聊天室:"+returnJson.getContent());
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Logger.d("退出聊天室:"+e.getMessage());
            }
        }.unShowDefaultMessage());
        //发送退出聊天室消息
        sendChatRoomMessage(chatroomId, userId,userId,7, SmChatRoomSilentMessage.obtain(username,1).toString(),"app:chatroomsilent", new ResultUICallback<ReturnJson>(){
            @Override
            public void onNext(ReturnJson returnJson) {
                super.onNext(returnJson);
                // quitChatRoom receives the user id string and a null callback, so its outcome is
                // not observed.
                RongIMClient.getInstance().quitChatRoom(userId+"",null);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                RongIMClient.getInstance().quitChatRoom(userId+"",null);
            }
        }.unShowDefaultMessage());
    }

    public void getRewardList(long chatroomId,String liveId){
        // On success the reward list goes to the view; like the other background calls, the
        // callback is built with unShowDefaultMessage.
        ChatRepository.getInstance().fetchLiveRewards(chatroomId, liveId, new ResultUICallback<List<SmLiveReward>>(getView()){
            @Override
            public void onNext(List<SmLiveReward> smLiveRewards) {
                super.onNext(smLiveRewards);
                if(ChatRoomPresenter.this.getView()!=null){
                    ChatRoomPresenter.this.getView().onGetRewardListResult(smLiveRewards);
                }
            }
        }.unShowDefaultMessage());
    }

    public void recordLivePaymentState(long chatroomId,int liveId){
        // The result is only logged in either case, and the view is never told.
        ChatRepository.getInstance().getRoomSetting(chatroomId, liveId, new ResultUICallback<ReturnJson>(){
            @Override
            public void onNext(ReturnJson returnJson) {
                super.onNext(returnJson);
                Logger.d("记录用户进入直播间支付状态成功");
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Logger.d("记录用户进入直播间支付状态失败");
            }
        }.unShowDefaultMessage());
    }

    /**
     * Sends the end-live message with code 2 first and calls closePresent only after it succeeds;
     * on failure the view gets onLoadDataFailed with a ReturnJsonCodeException instead.
     */
    public void endLive(final int userId, String username, final long chatroomId){

        sendChatRoomMessage(chatroomId, userId,userId,7, SmChatRoomSilentMessage.obtain(username,2).toString(), "app:chatroomsilent", new ResultUICallback<ReturnJson>(){
            @Override
            public void onNext(ReturnJson returnJson) {
                super.onNext(returnJson);
                closePresent(chatroomId,userId+"");
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Logger.d("结束直播消息发送失败："+e.getMessage());
                if(ChatRoomPresenter.this.getView()!=null){
                    ChatRoomPresenter.this.getView().onLoadDataFailed(new ReturnJsonCodeException("结束失败"));
                }
            }
        });
    }

    public void loadChatRoomData(Integer liveId, long userId, boolean showLoading){
        // A null liveId returns before any request, so the view receives no callback at all.
        if(liveId == null){
            return;
        }
        ChatRepository.getInstance().getRoomUsers(liveId,userId,new ResultUICallback<Map<String,String>>(getView(),showLoading,false){
            @Override
            public void onNext(Map<String, String> map) {
                super.onNext(map);
                if(ChatRoomPresenter.this.getView()!=null){
                    ChatRoomPresenter.this.getView().onDataForChatRoomResult(map);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Errors are reported as a null map, so onDataForChatRoomResult must accept null.
                if(ChatRoomPresenter.this.getView()!=null){
                    ChatRoomPresenter.this.getView().onDataForChatRoomResult(null);
                }
            }
        });
    }

    public void sendPostBanMessage(long chatroomId,int operatorId,long userId,int minute){
        // userId -1 becomes an empty-string target, and any other id becomes its text, e.g. 1001
        // gives "1001"; the minutes go into extra as text, so 30 gives "30". The message uses code
        // 3 and has no callback.
        SmChatRoomSilentMessage messageExtra = SmChatRoomSilentMessage.obtain(userId==-1?"":userId+"",3);
        messageExtra.setExtra(minute+"");
        sendChatRoomMessage(chatroomId, operatorId,operatorId,7, messageExtra.toString(), "app:chatroomsilent", null);
    }

    public void banPost(Integer chatroomId, long userId, int state){
        // Passes -1 as the second argument, and on success echoes the requested state back to the
        // view rather than a value from the response.
        ChatRepository.getInstance().getRoomState(chatroomId,-1,userId,state, new ResultUICallback<ReturnJson>(getView(),true,false){
            @Override
            public void onNext(ReturnJson returnJson) {
                super.onNext(returnJson);
                if(ChatRoomPresenter.this.getView()!=null){
                    ChatRoomPresenter.this.getView().onBannedPostResult(state);
                }
            }
        });
    }

    public void fetchRelieveList(String chatroomId, long userId, ResultUICallback<List<SmChatRoomRelieveJson>> callback){
        // The caller's callback is passed straight through, so no getView() null check happens
        // here.
        ChatRepository.getInstance().getRelieveList(chatroomId,userId,callback);
    }

    /**
     * Common path for the room messages above: each caller passes its user id as both userId and
     * msgType with messageType 7, and callback may be null when the result is not needed.
     */
    public void sendChatRoomMessage( long chatroomId, long userId,int msgType,int messageType,String messageContent,String ext,ResultUICallback<ReturnJson> callback){
        ChatRepository.getInstance().reportRoomEvent(chatroomId,userId,msgType,messageType,messageContent,ext,callback);
    }
}
