/*
 * Shows one user's live home page. The user id comes from the intent, and the presenter loads that
 * user's live info. showLiveInfo then fills the toolbar title, the follow toggle and the list of
 * live rooms. adapterListener creates the list adapter lazily, the first time showLiveInfo sets up
 * the list, and the adapter is reused after that. When the activity is destroyed, every countdown
 * the adapter holds is stopped.
 */
package com.galbedex.sm.module.live.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.SimpleBaseListActivity;
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener;
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.base.views.widget.rv.RecyclerViewVLayoutAdapter;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.comment.view.SmToast;
import com.galbedex.sm.db.entity.SmUserLiveInfoJson;
import com.galbedex.sm.module.live.LiveAppointmentManager;
import com.galbedex.sm.module.live.adapter.RecommendedLiveItemAdapter;
import com.galbedex.sm.module.live.presenter.UserLiveInfoPresenter;
import com.galbedex.sm.module.live.impl.LiveInfoView;

import java.util.List;

/**
 * 大师直播: a user's live home page (route ACTIVITY_LIVE_BROAD, user_id): the user's name, the
 * follow toggle and the user's live rooms.
 */
@Presenter(UserLiveInfoPresenter.class)
public class LiveBroadActivity extends SimpleBaseListActivity<UserLiveInfoPresenter> implements LiveInfoView {

    private RecommendedLiveItemAdapter liveAdapter;
    private long userId;
    /**
     * The follow state from the last showLiveInfo. The toolbar listener reads this field when it
     * is tapped, so it chooses follow or unfollow by the most recently loaded state.
     */
    private boolean followed;

    private SimpleOnCreateListAdapterListener adapterListener = new SimpleOnCreateListAdapterListener() {
        @Override
        public void onBindVLayoutAdapter(RecyclerViewVLayoutAdapter recycleViewAdapter, List<BaseVLayoutAdapter> adapters) {
            if (liveAdapter == null) {
                liveAdapter = new RecommendedLiveItemAdapter(LiveBroadActivity.this);
            }
            // The data is cleared on every bind, so a rebuilt list starts empty until showLiveInfo
            // refills it.
            liveAdapter.clearData();
            adapters.add(liveAdapter);
        }
    };

    @Override
    protected void initViewsAndEvents() {
        // When the string extra yields 0, the long extra with the same key is tried next.
        userId = StringUtil.longValueOf(getIntent().getStringExtra("user_id"), 0L);
        if (userId == 0L) {
            userId = getIntent().getLongExtra("user_id", 0L);
        }
        // Without a user id nothing can be loaded, so the page closes before
        // super.initViewsAndEvents sets anything up.
        if (userId == 0L) {
            SmToast.showToast(this, "用户信息错误");
            finish();
            return;
        }
        setToolBarTitle("直播主页");
        super.initViewsAndEvents();
    }

    private long viewerId() {
        // A logged-out viewer is sent to the presenter as viewer id 0.
        return getLoginUser() != null ? getLoginUser().getUserId() : 0L;
    }

    @Override
    protected void loadDataFromCacheAndNet() {
        getPresenter().loadOtherUserLiveInfo(viewerId(), userId);
    }

    @Override
    protected void loadData(int page) {
        // The page number is not used, because each result replaces the whole list in
        // showLiveInfo.
        getPresenter().loadUserLiveInfo(viewerId(), userId);
    }

    @Override
    public void showLiveInfo(SmUserLiveInfoJson info) {
        if (info == null) {
            return;
        }
        if (info.getUsername() != null) {
            setToolBarTitle(info.getUsername());
        }
        // Only a gz of exactly 1 counts as followed; null or any other value shows 关注.
        followed = info.getGz() != null && info.getGz() == 1;
        // The toggle is hidden on one's own page. A logged-out viewer has id 0, which never equals
        // the non-zero userId, so that viewer still sees the toggle and is sent to login on tap.
        if (viewerId() != userId) {
            setToolBarRight(followed ? "已关注" : "关注", true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getLoginUser() == null) {
                        ActivityRouter.goToLoginActivity(LiveBroadActivity.this);
                    } else if (followed) {
                        getPresenter().unfollowUser(userId);
                    } else {
                        getPresenter().followUser(userId);
                    }
                }
            });
        }
        // Only adapterListener creates liveAdapter, when the list is set up, so the lines below
        // rely on that bind having run.
        if (liveAdapter == null) {
            initRecyclerViewOrListView(adapterListener);
        }
        // Each result replaces the rows rather than appending to them.
        liveAdapter.clearData();
        if (info.getLives() != null) {
            liveAdapter.addDataList(info.getLives());
        }
    }

    /**
     * Told after a follow or unfollow went through: the page is read again to show the new state.
     */
    @Override
    public void onLiveInfoEmpty() {
        getPresenter().loadUserLiveInfo(viewerId(), userId);
    }

    @Override
    protected void onDestroy() {
        if (liveAdapter != null) {
            // Each view holder maps to the countdown object for its row, and each one is handed to
            // stopCountdown. The map is emptied afterwards so it no longer holds the view holders.
            for (RecyclerView.ViewHolder viewHolder : liveAdapter.getObservers().keySet()) {
                LiveAppointmentManager.stopCountdown(liveAdapter.getObservers().get(viewHolder));
            }
            liveAdapter.getObservers().clear();
        }
        super.onDestroy();
    }
}
