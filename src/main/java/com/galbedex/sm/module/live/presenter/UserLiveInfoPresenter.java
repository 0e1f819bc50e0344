/*
 * Loads one user's live info and handles following or unfollowing that user, passing each result
 * to the attached LiveInfoView. loadOtherUserLiveInfo reads through SmDataProvider, shows the info
 * and reports onLoadCacheSuccess, and from its onComplete starts loadUserLiveInfo, which fetches
 * again through LiveAppointmentManager and shows the info a second time. Follow and unfollow go
 * through UserDataManager and report either onLiveInfoEmpty or onLoadDataFailed. Every callback
 * checks getView() for null first, because the view can be detached before a result arrives.
 */
package com.galbedex.sm.module.live.presenter;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.model.cacheproviders.SmDataProvider;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.presenter.BaseListPresenter;
import com.galbedex.sm.db.entity.SmUserLiveInfoJson;
import com.galbedex.sm.module.live.LiveAppointmentManager;
import com.galbedex.sm.module.live.impl.LiveInfoView;

/**
 * <p>描述：大师直播</p>
 */
public class UserLiveInfoPresenter extends BaseListPresenter<LiveInfoView> {
    public void loadUserLiveInfo(long uid,long liveId){

        // Unlike the cached path, this callback is built with the view. The object returned by
        // unShowDefaultMessage() is what is registered.
        LiveAppointmentManager.getInstance().loadUserLiveInfo(uid,liveId,new ResultUICallback(getView()){
            @Override
            public void onNext(Object o) {
                // The result is cast to SmUserLiveInfoJson, so a result of any other type throws
                // ClassCastException here.
                handleLiveInfo((SmUserLiveInfoJson) o);
            }

            public void handleLiveInfo(SmUserLiveInfoJson info){
                // The base callback's onNext runs before the view is updated.
                super.onNext(info);
                if(UserLiveInfoPresenter.this.getView() != null) {
                    UserLiveInfoPresenter.this.getView().showLiveInfo(info);
                }
            }
        }.unShowDefaultMessage());
    }

    public void loadOtherUserLiveInfo(long uid,long liveId){
        // The first argument is passed as null. This callback is built without a view, unlike the
        // one in loadUserLiveInfo.
        SmDataProvider.getInstance().getOtherUserLiveInfoDetail(null,uid,liveId,new ResultUICallback() {
            @Override
            public void onNext(Object o) {
                handleLiveInfo((SmUserLiveInfoJson) o);
            }

            public void handleLiveInfo(SmUserLiveInfoJson info) {
                super.onNext(info);
                if(UserLiveInfoPresenter.this.getView() != null) {
                    UserLiveInfoPresenter.this.getView().showLiveInfo(info);
                    // Only this path reports onLoadCacheSuccess, right after the info is shown.
                    UserLiveInfoPresenter.this.getView().onLoadCacheSuccess();
                }
            }

            @Override
            public void onComplete() {
                // The base completion runs first. The second load is started only from onComplete,
                // so the view may receive showLiveInfo twice: once from this source and once from
                // loadUserLiveInfo.
                super.onComplete();
                // 缓存加载完后再从网络获取
                UserLiveInfoPresenter.this.loadUserLiveInfo(uid,liveId);
            }
        }.unShowDefaultMessage());
    }

    /**
     * 关注用户
     */
    public void followUser(long uid){
        // The view and uid are both handed to UserDataManager, which runs the request and calls
        // back.
        UserDataManager.getInstance().followPresenter(getView(),uid, new UserDataManager.OnResultCallback() {
            @Override
            public void onSuccess() {
                // A successful follow reports onLiveInfoEmpty, the same view call that a
                // successful unfollow makes.
                if(getView() != null) {
                    getView().onLiveInfoEmpty();
                }
            }

            @Override
            public void onFailed(Throwable e) {
                if(getView() != null) {
                    getView().onLoadDataFailed(e);
                }
            }
        });
    }

    /**
     * 取消关注用户
     */
    public void unfollowUser(long uid){

        // Mirrors followUser with the same callbacks; only the UserDataManager method differs.
        UserDataManager.getInstance().unFollowPresenter(getView(),uid,new UserDataManager.OnResultCallback() {
            @Override
            public void onSuccess() {
                if(getView() != null) {
                    getView().onLiveInfoEmpty();
                }
            }

            @Override
            public void onFailed(Throwable e) {
                if(getView() != null) {

                    getView().onLoadDataFailed(e);
                }
            }
        });
    }
}
