/*
 * Shows the logged-in user's download records as a list that refreshes once a second while any
 * record is unfinished. A Timer task reads the records on its own thread while holding the
 * activity's lock, sorts them, and posts them to the UI thread. There they fill an adapter that is
 * created on the first non-empty result. Polling starts in onResume, on the download broadcast and
 * after a deletion, and stops in onPause, in onDestroy, or one second after a read finds only
 * finished records. onDestroy takes the same lock to stop the timer and release the database
 * session, so the task cannot query a released session.
 */
package com.galbedex.base.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galbedex.base.R;
import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.views.base.SimpleBaseListActivity;
import com.galbedex.base.views.impl.IBaseAdapterImpl;
import com.galbedex.base.views.impl.OnCreateListAdapterListener;
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener;
import com.galbedex.base.views.widget.media.SmFileDownLoader;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.db.DBCommonSession;
import com.galbedex.sm.db.entity.SmDownloadJson;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FileDownloadListActivity extends SimpleBaseListActivity {

    /**
     * Runs the polling task. onDestroy cancels it and sets it to null under the activity lock, and
     * the task checks that null to return without touching the database.
     */
    private Timer mTimer = new Timer();
    /**
     * The scheduled polling task. Null means nothing is polling, which is the condition
     * loadDataFromCacheAndNet needs before it schedules a new one.
     */
    private TimerTask timerTask;
    private DataAdapter mAdapter;
    private DownloadReceiver receiver;

    /**
     * Opened lazily on the timer thread. The delete dialog also uses it on the UI thread.
     */
    private DBCommonSession<SmDownloadJson> dbCommonSession;
    /**
     * Set once a read finds no unfinished records. It keeps polling off until the download
     * broadcast or a deletion clears it.
     */
    private boolean isAllComplete;

    @Override
    protected void initViewsAndEvents() {
        IntentFilter filter = new IntentFilter();

        // DownloadReceiver.onReceive compares against the same action string, so both must be
        // changed together.
        filter.addAction("com.galbedex.sm.file_download");
        receiver = new DownloadReceiver();
        registerReceiver(receiver, filter);

        super.initViewsAndEvents();
        setToolBarTitle("下载列表");
        refreshLayout = (PtrFrameLayout) findViewById(R.id.refresh_layout);
        // A pull refresh completes at once and loads nothing. New data arrives only through the
        // polling task.
        setPtrFrameLayout(refreshLayout, new Runnable() {
            @Override
            public void run() {
                refreshLayout.refreshComplete();
            }
        });
    }

    @Override
    protected void loadDataFromCacheAndNet() {
        // Schedules only when no task is running, not every record is finished, and onDestroy has
        // not yet nulled the timer.
        if (timerTask == null && !isAllComplete && mTimer != null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    List<SmDownloadJson> result = null;
                    // Shares its lock with onDestroy, so the session cannot be released halfway
                    // through a query.
                    synchronized (FileDownloadListActivity.this) {
                        if (mTimer == null) {
                            return;
                        }
                        if (dbCommonSession == null) {
                            try {
                                dbCommonSession = new DBCommonSession<>(
                                        FileDownloadListActivity.this,
                                        SmDownloadJson.class
                                );
                            } catch (SQLException igore) {
                                igore.printStackTrace();
                            }
                        }
                        if (dbCommonSession != null) {
                            // With no logged-in user the id stays 0, and rows whose uid is "0" are
                            // selected.
                            long userId = 0;
                            try {
                                userId = getLoginUser() != null ? getLoginUser().getUserId() : userId;

                                // The uid column is matched against the id as a string.
                                result = sortList(dbCommonSession.select("uid", userId + ""));

                            } catch (SQLException igore) {
                                igore.printStackTrace();
                            }
                        }
                    }
                    // A final copy, so the UI-thread runnable can capture the result.
                    final List<SmDownloadJson> resultCopy = result;
                    getRecyclerView().post(new Runnable() {
                        @Override
                        public void run() {
                            if (resultCopy != null && !resultCopy.isEmpty()) {
                                // initRecyclerViewOrListView calls onCreateRecyclerViewAdapter,
                                // which assigns mAdapter, so the setData call below has an adapter
                                // to fill.
                                if (mAdapter == null) {
                                    initRecyclerViewOrListView(onCreateListAdapterListener);
                                }

                                mAdapter.setData(resultCopy);
                                onLoadDataCompleted(true);
                            } else {
                                // A database error leaves the result null. Both that and an empty
                                // list show the empty view.
                                getLoadingViewManager().showEmpty("没有下载任务");
                            }
                        }
                    });
                }

                // Walks the list from the end, so each group comes out in reverse database order,
                // with the finished states 4 and -3 moved behind the rest. For example, [A(3), B(4),
                // C(2)] becomes [C, A, B].
                private List<SmDownloadJson> sortList(List<SmDownloadJson> list) {
                    if (list != null && !list.isEmpty()) {
                        List<SmDownloadJson> back = new ArrayList<>();
                        List<SmDownloadJson> front = new ArrayList<>();
                        SmDownloadJson json;
                        for (int i = list.size() - 1; i >= 0; i--) {
                            json = list.get(i);
                            if (json.getState() == 4 ||
                                    json.getState() == -3) {
                                back.add(json);
                            } else {
                                front.add(json);
                            }
                        }
                        // The delayed cancel runs on the UI thread. The null check skips it when
                        // onPause or onDestroy has already cancelled the task.
                        if (front.isEmpty()) {
                            // 没有进行中的任务，1秒后关闭定时任务
                            getRecyclerView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (timerTask != null) {
                                        timerTask.cancel();
                                        timerTask = null;
                                        isAllComplete = true;
                                    }
                                }
                            }, 1000);
                        }

                        // 下载完成的往后放
                        front.addAll(back);
                        return front;
                    }
                    // A null or empty input gives an empty immutable list, which the caller only
                    // reads.
                    return Collections.emptyList();
                }
            };
            // The first run is immediate and later runs follow every 1000 ms.
            mTimer.schedule(timerTask, 0, 1000);
        }
    }


    @Override
    protected void loadData(int pageNumber) {
        // The list is not paged, so any page after the first just ends the loading state.
        if (pageNumber == getDefaultPageOne()) {
            loadDataFromCacheAndNet();
        } else {
            onLoadDataCompleted(true);
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        RecyclerView view = super.getRecyclerView();
        // On every call, posts a change that zeroes all item animation durations and turns off
        // change animations, so the once-a-second setData does not animate its rows.
        view.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ItemAnimator itemAnimator = view.getItemAnimator();
                itemAnimator.setAddDuration(0);
                itemAnimator.setChangeDuration(0);
                itemAnimator.setMoveDuration(0);
                itemAnimator.setRemoveDuration(0);
                if (itemAnimator instanceof SimpleItemAnimator) {
                    ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
                }
            }
        });
        return super.getRecyclerView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once this block has nulled the timer, a task waiting on the lock returns without
        // touching the session.
        synchronized (this) {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if (dbCommonSession != null) {
                dbCommonSession.releaseHelper();
                dbCommonSession = null;
            }
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        // Cancels the task so neither the timer nor the delayed stop in sortList can act after
        // destruction.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling while the screen is hidden. onResume schedules it again unless
        // isAllComplete is set.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadDataFromCacheAndNet();
    }

    class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.galbedex.sm.file_download"
                    .equals(intent.getAction())) {
                // A new download event clears the finished flag, so polling resumes even after
                // every earlier record was done.
                isAllComplete = false;
                loadDataFromCacheAndNet();
            }
        }
    }

    /**
     * Used on the first non-empty result. It also stores the adapter in mAdapter, which the
     * polling and delete code rely on.
     */
    private OnCreateListAdapterListener onCreateListAdapterListener = new SimpleOnCreateListAdapterListener() {
        @Override
        public IBaseAdapterImpl onCreateRecyclerViewAdapter() {
            mAdapter = new DataAdapter();
            mAdapter.unShowFooterView();
            return mAdapter;
        }
    };


    /**
     * Binds each download record to a row that can carry a group header, a size text, a progress
     * text and bar, and an icon. It also wires tap, progress-text tap and long-press delete
     * actions.
     */
    class DataAdapter extends BaseRVAdapter<SmDownloadJson> {

        private boolean isLoadingTopCreated;
        private boolean isLoadedTopCreated;

        /**
         * One MiB in bytes. Sizes below it are shown in whole K and larger ones in M with two
         * decimals: for example, 512000 becomes 500K and 1572864 becomes 1.50M.
         */
        private int minSize = 1024 * 1024;

        /**
         * Each refresh rebinds every row, so the header flags are reset before the new data is
         * applied.
         */
        @Override
        public void setData(List<SmDownloadJson> list) {
            isLoadingTopCreated = false;
            isLoadedTopCreated = false;
            super.setData(list);
        }

        private boolean isDoneState(int state) {
            return state == 4 || state == -3;
        }

        /**
         * A row starts a group at position 0 or where its done status differs from the row above.
         * For the sorted list [C(2), A(3), B(4)], positions 0 and 2 get headers.
         */
        private boolean isGroupTop(int position) {
            return position == 0 || isDoneState(getData().get(position - 1).getState())
                    != isDoneState(getData().get(position).getState());
        }

        @Override
        protected int getItemLayoutIds(int viewType) {
            return R.layout.activity_download_list;
        }

        @Override
        protected void onBindItemViewHolder(SparseArrayViewHolder holder, final int dataPosition, int viewType) {
            final SmDownloadJson json = getData().get(dataPosition);
            TextView textView = holder.getView(R.id.download_build_title);
            if (json.getState() == 4 ||
                    json.getState() == -3) {
                if (isGroupTop(dataPosition)) {
                    textView.setText("下载完成");
                    textView.setVisibility(View.VISIBLE);
                    isLoadedTopCreated = true;
                } else {
                    textView.setVisibility(View.GONE);
                }
            } else {
                if (isGroupTop(dataPosition)) {
                    textView.setText("正在下载");
                    textView.setVisibility(View.VISIBLE);
                    isLoadingTopCreated = true;
                } else {
                    textView.setVisibility(View.GONE);
                }
            }

            holder.setText(R.id.download_title, json.getFileName());
            // When the record stores no total, the downloader's in-memory total is used instead.
            long total = json.getTotal();
            if (total <= 0) {
                total = SmFileDownLoader.getInstance().getTotal(json.getId());
            }
            long current = json.getCurrent();
            // A positive live byte count from the downloader takes precedence over the stored one,
            // so running downloads advance between database writes.
            long cacheCurrent = SmFileDownLoader.getInstance().getCurrent(json.getId());
            if (cacheCurrent > 0) {
                current = cacheCurrent;
            }
            // Records in state 4 or -3 always show full size.
            if (json.getState() == -3 ||
                    json.getState() == 4) {
                current = total;
            }
            // A count that is still zero is treated as complete, unless the state is 1, 2, 3, 5, 6
            // or -2.
            if (current == 0) {
                if (json.getState() != 2 &&
                        json.getState() != 6 &&
                        json.getState() != 3 &&
                        json.getState() != 5 &&
                        json.getState() != 1 &&
                        json.getState() != -2) {
                    current = total;
                }
            }

            // Integer percentage. For example, 3 MiB of 12 MiB gives 25. A total of 0 leaves it at
            // 0, and rounding or stale totals above 100 are capped.
            int progress = 0;
            if (total > 0) {
                progress = (int) ((current * 100) / total);
            }
            if (progress > 100) {
                progress = 100;
            }

            String cur = current < minSize ? (int) (current / 1024) + "K"
                    : StringUtil.getDecimalPointString((double) current / minSize, 2) + "M";
            String tol = total < minSize ? (int) (total / 1024) + "K"
                    : StringUtil.getDecimalPointString((double) total / minSize, 2) + "M";
            holder.setText(R.id.download_sub_title, cur + "/" + tol);

            TextView progressText = holder.getView(R.id.download_sub_progress_text);
            progressText.setText(SmFileDownLoader.getInstance().getDownloadString(json.getState(), progress));

            ProgressBar progressBar = holder.getView(R.id.download_sub_progress);
            // Only state 3 shows its real progress, and every other state shows a full bar. The
            // text turns white when the bar is full and uses the darker color otherwise.
            progressBar.setProgress(json.getState() != 3 ? 100 : progress);

            if (progressBar.getProgress() == 100) {
                progressText.setTextColor(ContextCompat.getColor(
                        FileDownloadListActivity.this, android.R.color.white));
            } else {
                progressText.setTextColor(ContextCompat.getColor(
                        FileDownloadListActivity.this, R.color.text_33));
            }

            // The view's tag holds the icon string last loaded into this recycled row. Rebinding
            // every second reloads the image only when that string changes.
            Object mark = holder.itemView.getTag();
            if (!(mark instanceof String) ||
                    !TextUtils.equals(json.getIcon(), (String) mark)) {
                ImageView icon = holder.getView(R.id.download_icon);
                ImageLoader.getInstance().load(
                        FileDownloadListActivity.this,
                        HttpStringUtil.getImageRealUrl(json.getIcon()),
                        icon,
                        R.drawable.icon_default_vertical);
                holder.itemView.setTag(json.getIcon());
            }

            final View.OnClickListener itemViewListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only records of kind 1 open a detail screen, which gets the record's sid as
                    // the "scid" extra.
                    if (json.getKind() == 1) {
                        Intent intent = ActivityRouter.getIntent(
                                FileDownloadListActivity.this,
                                ActivityRouterConfig.ACTIVITY_SESSION_DETAIL
                        );
                        intent.putExtra("scid", json.getSid());
                        startActivity(intent);
                    }
                }
            };
            holder.itemView.setOnClickListener(itemViewListener);
            holder.setOnClickListener(R.id.download_sub_progress_text, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // In state -2 the progress text starts the download, in a done state it acts
                    // like a row tap, and in any other state it pauses the download.
                    if (json.getState() == -2) {
                        SmFileDownLoader.getInstance().download(FileDownloadListActivity.this, json);
                    } else if (json.getState() == 4 ||
                            json.getState() == -3) {
                        itemViewListener.onClick(v);
                    } else {
                        SmFileDownLoader.getInstance().paused(json.getId());
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new AlertDialog.Builder(v.getContext())
                            .setItems(new String[]{"删除任务", "取消"},
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            if (which == 0) {
                                                // Removes the row at the position captured when it
                                                // was bound. It then deletes the database record and
                                                // the downloader's files, and restarts polling so
                                                // the list is rebuilt from the database.
                                                mAdapter.notifyItemRemoved(dataPosition);
                                                mAdapter.getData().remove(dataPosition);
                                                try {
                                                    dbCommonSession.delete(json);
                                                    SmFileDownLoader.getInstance().clean(json.getId(), json.getFilepath());
                                                } catch (SQLException ignore) {
                                                        ignore.printStackTrace();
                                                }
                                                isAllComplete = false;
                                                loadDataFromCacheAndNet();
                                            }
                                        }
                                    })
                            .show();
                    return true;
                }
            });
        }
    }
}
