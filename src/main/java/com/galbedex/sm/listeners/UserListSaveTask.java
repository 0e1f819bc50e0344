/*
 * Replaces the locally stored TestUser rows of the logged-in user with a given list.
 * syncLocalUsers gets a context and the login user from the fragment, from the activity, or from
 * app-wide singletons when neither was given. It deletes every row whose appuserid matches that
 * user, inserts or updates each supplied user, and then releases the database helper.
 * doSomethingBackground returns the supplied list, and onNext passes it to the SyncCallback set by
 * setListener.
 */
package com.galbedex.sm.listeners;

import com.debug.log.DebugLog;
import com.galbedex.base.SmApplication;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.base.BaseFragment;
import com.galbedex.net.impl.RxAsyncHandler;
import com.galbedex.sm.db.DBCommonSession;
import com.galbedex.sm.db.entity.TestUser;
import com.galbedex.sm.db.entity.UserSystem;

import java.sql.SQLException;
import java.util.List;

public class UserListSaveTask extends RxAsyncHandler {
    private List<TestUser> users;
    private DBCommonSession<TestUser> dbSession;
    private SyncCallback listener;//同步完成回调

    private BaseFragment fragment;
    private BaseActivity activity;

    @Override
    public Object doSomethingBackground() {
        return syncLocalUsers();
    }

    @Override
    public void onNext(Object users) {
        // The cast holds because doSomethingBackground returns only the List<TestUser> from
        // syncLocalUsers.
        notifyListener((List<TestUser>) users);
    }

    public UserListSaveTask(BaseFragment fragment, List<TestUser> users) {
        super(fragment);
        this.users = users;
        this.fragment = fragment;
    }

    public UserListSaveTask(BaseActivity activity, List<TestUser> users) {
        super(activity);
        this.users = users;
        this.activity = activity;
    }

    /**
     * 同步本地被测人物数据
     */
    public List<TestUser> syncLocalUsers() {
        try {
            UserSystem loginUser;
            // Each constructor sets at most one of fragment and activity; when the one passed in
            // is null, the global user and application context are used.
            if (fragment != null) {
                loginUser = fragment.getLoginUser();
                dbSession = new DBCommonSession<>(fragment.getContext(), TestUser.class);
            } else if (activity != null) {
                loginUser = activity.getLoginUser();
                dbSession = new DBCommonSession<>(activity, TestUser.class);
            } else {
                loginUser = UserDataManager.getInstance().getUserSystem();
                dbSession = new DBCommonSession<>(SmApplication.getBaseContext(), TestUser.class);
            }

            // The user id is turned into a string to match the appuserid column.
            List<TestUser> oldTestUser = dbSession.select("appuserid", loginUser.getUserId() + "");
            if (oldTestUser != null) {
                for (TestUser user : oldTestUser) {
                    dbSession.delete(user);
                    DebugLog.logObject("本地被测对象删除成功" + ":" + user.getId());
                }
            }

            if (users != null) {
                for (TestUser user : users) {
                    dbSession.insertOrUpdate(user);
                }
            }

        } catch (SQLException e) {
            // A SQLException is only printed; the supplied list is still returned, so the listener
            // is called even when the save did not finish.
            e.printStackTrace();
        } finally {
            if (dbSession != null) {
                dbSession.releaseHelper();
            }
        }
        // Returns the list it was given, not rows read back, so a null input gives a null result.
        return users;
    }

    /**
     * 通知回调
     *
     * @param users
     */
    public void notifyListener(List<TestUser> users) {
        DebugLog.logWithTag("test", "test对象已保存本地（可能网络数据为空）");
        if (listener != null) {
            listener.onSyncComplete(users);
        }
    }

    /**
     * 回调监听
     *
     * @param l
     */
    public void setListener(SyncCallback l) {
        this.listener = l;
    }

    /**
     * 回调接口
     */
    public interface SyncCallback {
        void onSyncComplete(List<TestUser> users);
    }
}
