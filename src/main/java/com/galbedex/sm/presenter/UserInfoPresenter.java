/*
 * Works with the signed-in user's profile for a UserInfoView. It fetches the profile by id and
 * saves it in the UserDataManager singleton, checks whether the profile info is filled, loads
 * master question types from UserDataManager, and fetches the test user list. getMemoryCacheData
 * serves the user saved by loadUserInfo, so after a successful loadUserInfo later page loads can
 * show the profile without a request.
 */
package com.galbedex.sm.presenter;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.presenter.BasePresenter;
import com.galbedex.base.views.base.BaseFragment;
import com.galbedex.module.qince.Qince;
import com.galbedex.sm.db.entity.MasterQuestionType;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.TestUser;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;
import com.galbedex.sm.listeners.UserListSaveTask;
import com.galbedex.sm.ui.contract.UserInfoView;

import java.util.ArrayList;
import java.util.List;

public class UserInfoPresenter extends BasePresenter<UserInfoView> {
    public void loadUserInfo(UserSystem user) {
        if (user == null) {
            // A null user never sends a request, and the failure reaches the view only if one is
            // attached.
            if (getView() == null) return;
            getView().onLoadDataFailed(new ReturnJsonCodeException("未登录"));
            return;
        }

        HttpManager.getGetModeImpl().getUserById(user.getUserId(), new ResultUICallback(getView()) {
            @Override
            public void onNext(Object o) {
                handleUserInfo((UserSystem) o);
            }

            public void handleUserInfo(UserSystem user1) {
                super.onNext(user1);
                // A null result is dropped silently, so neither the stored user nor the view
                // changes.
                if (user1 != null) {
                    UserDataManager.getInstance().setUserSystem(user1);
                    if (UserInfoPresenter.this.getView() != null) {
                        UserInfoPresenter.this.getView().onGetUserInfoByIdResult(user1);
                    }
                }
            }
        }.unShowDefaultMessage());
    }

    /**
     * user must not be null, because its id is read before any request. The flag is inverted
     * against the response: code 1 sets isFilledInfo to 0, a ReturnJsonCodeException error sets it
     * to 1, and any other code or error leaves it as it was.
     */
    public void checkInfoFilled(UserSystem user) {
        HttpManager.getGetModeImpl().checkInfoIsFilled(user.getUserId(), new ResultUICallback() {
            @Override
            public void onNext(Object value) {
                handleCheckResult((ReturnJson) value);
            }

            public void handleCheckResult(ReturnJson returnJson) {
                super.onNext(returnJson);
                if (returnJson.getCode() == 1) {
                    user.setIsFilledInfo(0);
                    if (UserInfoPresenter.this.getView() != null) {
                        UserInfoPresenter.this.getView().onIsInfoFilledResult(0);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (e instanceof ReturnJsonCodeException) {
                    user.setIsFilledInfo(1);
                    if (UserInfoPresenter.this.getView() != null) {
                        UserInfoPresenter.this.getView().onIsInfoFilledResult(1);
                    }
                }
            }
        }.unShowDefaultMessage());
    }

    /**
     * Reads the types through UserDataManager's file callback. A failure is passed on as a null
     * result, and a null callback is skipped in both cases.
     */
    public void loadMasterQuestionTypes(final Qince.MasterQuestionCallback callback) {
        UserDataManager.getInstance().getMasterQuestionTypes(new UserDataManager.OnFromFileCallback<ArrayList<MasterQuestionType>>() {
            @Override
            public void onSuccess(ArrayList<MasterQuestionType> masterQuestionTypes) {
                handleTypes(masterQuestionTypes);
            }

            public void handleTypes(ArrayList<MasterQuestionType> questionTypes) {
                if (callback != null) {
                    callback.onResult(questionTypes);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        });
    }

    /**
     * Returns without a request when UserDataManager holds no user. A non-null list is saved by a
     * UserListSaveTask tied to the fragment, and a null list is turned into an onError.
     */
    public void loadTestUsers(final BaseFragment fragment, final Runnable runnable) {
        if (UserDataManager.getInstance().getUserSystem() == null) return;
        HttpManager.getGetModeImpl().getTestUserList(UserDataManager.getInstance().getUserSystem().getUserId(), 1, new ResultUICallback(false) {
            @Override
            public void onNext(Object o) {
                handleUsers((List<TestUser>) o);
            }

            public void handleUsers(List<TestUser> testUsers) {
                super.onNext(testUsers);
                if (testUsers != null) {
                    new UserListSaveTask(fragment, testUsers).execute();
                } else {
                    onError(new ReturnJsonCodeException("没有数据"));
                }
            }

            @Override
            public void onComplete() {
                // runnable is run from onComplete rather than from onNext, after the result
                // handling above, and a null runnable is skipped.
                super.onComplete();
                if (runnable != null) {
                    runnable.run();
                }
            }
        }.unShowDefaultMessage());
    }

    @Override
    public boolean getMemoryCacheData(int page) {
        UserSystem userSystem = UserDataManager.getInstance().getUserSystem();
        if (userSystem != null && getView() != null) {
            getView().onGetUserInfoByIdResult(userSystem);
            getView().onLoadCacheSuccess();
            return true;
        }
        return false;
    }
}
