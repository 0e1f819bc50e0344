/*
 * Lists one user's live rooms page by page through MyLiveListPresenter. The user comes from the
 * intent or, failing that, from the logged-in user. isMe sets the title and decides whether a long
 * press on a row offers deletion. adapterListener creates the adapter lazily when the first page
 * arrives; page one replaces the rows and later pages append. A confirmed delete goes to the
 * presenter, onDeleteResult reloads from page one, and countdowns held by the adapter are stopped
 * on destroy.
 */
package com.galbedex.sm.module.live.view;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;

import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.base.SimpleBaseListActivity;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener;
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.base.views.widget.rv.RecyclerViewVLayoutAdapter;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.comment.view.SmToast;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.Smliveroomjson;
import com.galbedex.sm.module.live.LiveAppointmentManager;
import com.galbedex.sm.module.live.adapter.RecommendedLiveItemAdapter;
import com.galbedex.sm.module.live.presenter.MyLiveListPresenter;
import com.galbedex.sm.module.live.impl.IMyLiveListView;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 我的直播: the live rooms a user has started or booked (route ACTIVITY_LIVE_MY_APPOINTMENT, user_id).
 */
@Presenter(MyLiveListPresenter.class)
public class MyLiveListActivity extends SimpleBaseListActivity<MyLiveListPresenter> implements IMyLiveListView {

    private RecommendedLiveItemAdapter liveAdapter;
    private long userId;
    /**
     * Set in initViewsAndEvents before any adapter exists, because adapterListener reads it only
     * once, when it creates the adapter.
     */
    private boolean isMe;

    private SimpleOnCreateListAdapterListener adapterListener = new SimpleOnCreateListAdapterListener() {
        @Override
        public void onBindVLayoutAdapter(RecyclerViewVLayoutAdapter recycleViewAdapter, List<BaseVLayoutAdapter> adapters) {
            if (liveAdapter == null) {
                liveAdapter = new RecommendedLiveItemAdapter(MyLiveListActivity.this);
                // The long-press delete is attached only when the list belongs to the viewer.
                if (isMe) {
                    liveAdapter.setOnItemLongClick(new Function1<Smliveroomjson, Unit>() {
                        @Override
                        public Unit invoke(Smliveroomjson live) {
                            confirmDelete(live);
                            return Unit.INSTANCE;
                        }
                    });
                }
            }
            // The data is cleared on every bind so a rebuilt list starts empty.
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
        // With no id in the intent, the logged-in user's own lives are shown. If the viewer is
        // logged out and there is no id, userId stays 0 and 0 is still sent to the presenter.
        if (userId == 0L && getLoginUser() != null) {
            userId = getLoginUser().getUserId();
        }
        // A logged-out viewer is never isMe, even when userId is 0.
        isMe = getLoginUser() != null && getLoginUser().getUserId() == userId;
        setToolBarTitle(isMe ? "我的直播" : "TA的直播");
        super.initViewsAndEvents();
    }

    @Override
    protected void loadDataFromCacheAndNet() {
        getPresenter().loadMyLiveDataFromNet(userId, getDefaultPageOne());
    }

    @Override
    protected void loadData(int page) {
        getPresenter().loadMyLiveDataFromNet(userId, page);
    }

    @Override
    public void showMyLives(int page, List<Smliveroomjson> lives) {
        // Only adapterListener creates liveAdapter, during this setup, and the lines below depend
        // on it.
        if (liveAdapter == null) {
            initRecyclerViewOrListView(adapterListener);
        }
        // The default first page replaces the rows, for example on the reload after a delete; any
        // other page is added after the rows already shown.
        if (page == getDefaultPageOne()) {
            liveAdapter.clearData();
        }
        liveAdapter.addDataList(lives);
    }

    /** a long press on one of my lives: deleted on the server once confirmed */
    private void confirmDelete(final Smliveroomjson live) {
        new SmDefaultDialog.Builder(this).setMessage("是否删除这个直播？")
                .setPositiveButton("删除", new SmDefaultDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        dialog.dismiss();
                        // The room id is sent as text.
                        getPresenter().deleteItemData(userId, String.valueOf(live.getId()));
                    }
                }).setNegativeButton("取消", null).show();
    }

    @Override
    public void onDeleteResult(ReturnJson json) {
        SmToast.showToast(this, "已删除");
        // Reloads from the first page, which clears the list in showMyLives, so the deleted room
        // no longer appears.
        loadDataFromCacheAndNet();
    }

    @Override
    protected void onDestroy() {
        if (liveAdapter != null) {
            // Each view holder's countdown object is handed to stopCountdown, and the map is
            // emptied afterwards.
            for (RecyclerView.ViewHolder viewHolder : liveAdapter.getObservers().keySet()) {
                LiveAppointmentManager.stopCountdown(liveAdapter.getObservers().get(viewHolder));
            }
            liveAdapter.getObservers().clear();
        }
        super.onDestroy();
    }
}
