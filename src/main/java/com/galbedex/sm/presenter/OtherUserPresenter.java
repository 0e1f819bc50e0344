/*
 * Fetches another user's profile for a UserInfoView2 in one of two ways: through the
 * SmDataProvider cache provider or straight through the HttpManager GET implementation. The result
 * goes to onGetUserInfoResult with a flag that is true for the provider path and false for the
 * direct one. Both paths need the signed-in local user and fail at once through onLoadDataFailed
 * when it is null.
 */
package com.galbedex.sm.presenter;

import com.galbedex.base.model.cacheproviders.SmDataProvider;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.presenter.BasePresenter;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;
import com.galbedex.sm.db.exception.SmCacheException;
import com.galbedex.sm.ui.contract.UserInfoView2;

public class OtherUserPresenter extends BasePresenter<UserInfoView2> {
    /**
     * The provider callback is built without the view, so failures reach the view only through the
     * onError override below, which replaces any error with an SmCacheException.
     */
    public void loadOtherUserInfo(long userId, UserSystem localUserSystem) {
        if (localUserSystem == null) {
            if (getView() != null) {
                getView().onLoadDataFailed(new ReturnJsonCodeException("请您先登录"));
            }
        } else {
            // Both ids are passed to the provider as strings, and the third argument is null.
            SmDataProvider.getInstance().getOtherUserInfo(String.valueOf(userId),
                    String.valueOf(localUserSystem.getUserId()), null, new ResultUICallback() {
                        @Override
                        public void onNext(Object value) {
                            handleUser((UserSystem) value);
                        }

                        public void handleUser(UserSystem otherUser) {
                            // super.onNext runs first so the base callback handles the value
                            // before the view sees it. The view is checked again because it may
                            // have detached while the request ran.
                            super.onNext(otherUser);
                            if (OtherUserPresenter.this.getView() != null) {
                                OtherUserPresenter.this.getView().onGetUserInfoResult(otherUser, true);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (OtherUserPresenter.this.getView() != null) {
                                OtherUserPresenter.this.getView().onLoadDataFailed(new SmCacheException("没有数据"));
                            }
                        }
                    }.unShowDefaultMessage());
        }
    }

    public void loadOtherUserById(long userId, UserSystem localUserSystem) {
        if (localUserSystem == null) {
            if (getView() != null) {
                getView().onLoadDataFailed(new ReturnJsonCodeException("请您先登录"));
            }
        } else {
            // This callback is bound to the view and has no onError override, so failures are left
            // to ResultUICallback itself.
            HttpManager.getGetModeImpl().getOtherUserById(userId, localUserSystem.getUserId(),
                    new ResultUICallback(getView()) {
                        @Override
                        public void onNext(Object value) {
                            handleUser((UserSystem) value);
                        }

                        public void handleUser(UserSystem userSystem) {
                            super.onNext(userSystem);
                            if (OtherUserPresenter.this.getView() != null) {
                                OtherUserPresenter.this.getView().onGetUserInfoResult(userSystem, false);
                            }
                        }
                    });
        }
    }
}
