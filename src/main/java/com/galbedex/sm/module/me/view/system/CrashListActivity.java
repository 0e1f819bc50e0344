/*
 * Lists crash records stored in the local database ten per page, and lets the user open or delete
 * each one. initViewsAndEvents opens a DBCommonSession for CrashBean before the base list setup
 * and the first refresh. loadData receives a page index, reads that slice through limit, and
 * either resets the adapter (page 0) or appends to it. The adapter is created lazily by
 * adapterListener, which also stores it in mAdapter. Tapping a row opens CrashDetailActivity with
 * the record, and a long press asks for confirmation before removing it from both the list and the
 * database. onDestroy releases the session.
 */
package com.galbedex.sm.module.me.view.system;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbedex.base.views.base.SimpleBaseListActivity;
import com.galbedex.base.views.impl.IBaseAdapterImpl;
import com.galbedex.base.views.impl.OnCreateListAdapterListener;
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.RecyclerViewItemDecoration;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.comment.util.ScreenUtils;
import com.galbedex.sm.db.DBCommonSession;
import com.galbedex.sm.db.entity.CrashBean;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;
import com.galbedex.sm.module.me.R;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 崩溃日志列表
 */
public class CrashListActivity extends SimpleBaseListActivity {

    /**
     * Stays null if opening threw SQLException; every use below checks for null, so loading and
     * deleting then do nothing with the database.
     */
    private DBCommonSession<CrashBean> dbCommonSession;

    @Override
    protected void initViewsAndEvents() {
        setToolBarTitle("崩溃日志");
        try {
            // Opened before super.initViewsAndEvents and refreshData so the session exists by the
            // time the first page is requested.
            dbCommonSession = new DBCommonSession<>(this,
                    CrashBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        super.initViewsAndEvents();
        refreshData();
    }

    @Override
    protected void loadData(int currentIndex) {
        if (dbCommonSession != null) {
            try {
                // Pages hold 10 rows: page 2 skips 20 rows and reads at most 10.
                List<CrashBean> temp = dbCommonSession.limit(currentIndex * 10, 10);
                // A null or empty page ends loading: onGetDataListFailed gets a "no data"
                // exception and onLoadDataCompleted(true) still runs.
                if (temp != null && !temp.isEmpty()) {
                    // Page 0 is a refresh, so the fresh first page replaces the existing rows
                    // instead of being appended after them.
                    if (currentIndex==0){
                        //刷新则删除已有
                        if (mAdapter==null){
                            // Building the list through adapterListener assigns mAdapter as a side
                            // effect of onCreateRecyclerViewAdapter, which is what lets clearData
                            // on the next line use it.
                            initRecyclerViewOrListView(adapterListener);
                        }
                        mAdapter.clearData();

                    }

                    mAdapter.addDataList(temp);
                    onLoadDataCompleted(true);
                } else {
                    onGetDataListFailed(new ReturnJsonCodeException("没有数据"));
                    onLoadDataCompleted(true);
                }
            } catch (SQLException e) {
                e.printStackTrace();
                // A database error goes to onLoadDataFailed and no rows are added.
                onLoadDataFailed(e);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The session is released after super.onDestroy and the field nulled, so the null checks
        // in loadData and the delete handler skip database work from then on.
        super.onDestroy();
        if (dbCommonSession != null) {
            dbCommonSession.releaseHelper();
            dbCommonSession = null;
        }
    }


    /**
     * Assigned only inside onCreateRecyclerViewAdapter; null until the list has been built.
     */
    private DataAdapter mAdapter;

    private OnCreateListAdapterListener adapterListener = new SimpleOnCreateListAdapterListener() {
        @Override
        public IBaseAdapterImpl onCreateRecyclerViewAdapter() {// 指定Adapter
            // Besides returning the adapter, keeps it in mAdapter and adds a 10dp divider in the
            // line_f2 color between rows.
            mAdapter = new DataAdapter();
            // item分割线
            listRv.addItemDecoration(new RecyclerViewItemDecoration(
                    CrashListActivity.this, 0,
                    R.color.line_f2, ScreenUtils.dip2px(
                    CrashListActivity.this, 10)));
            return mAdapter;
        }
    };


    class DataAdapter extends BaseRVAdapter<CrashBean> {
        @Override
        protected SparseArrayViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.activity_crash_item, parent, false);
            return new SparseArrayViewHolder(root);
        }

        @Override
        protected void onBindItemViewHolder(SparseArrayViewHolder holder, int position, int type) {
            // Held in a final local so the click and long-click listeners below capture this row's
            // record itself rather than its position.
            final CrashBean data = getData().get(position);

            // Formats the millisecond time with the same date-time pattern as the detail screen.
            SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormat
                    .getDateInstance();
            simpleDateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");

            // Here the model is prefixed with 机型 (device model), while the detail screen shows the
            // bare value.
            holder.setText(R.id.crash_item_phone,"机型"+data.getMode())
                    .setText(R.id.crash_item_version_code,data.getScode())
                    .setText(R.id.crash_item_content,data.getContent());
            holder.setText(R.id.crash_item_time,
                    simpleDateFormat.format(new Date(data.getTime())));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(CrashListActivity.this,CrashDetailActivity.class);
                    // Passed as a Parcelable; CrashDetailActivity reads it back from the same
                    // "data" key.
                    intent.putExtra("data",data);
                    startActivity(intent);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    new AlertDialog.Builder(view.getContext()).setMessage("是否删除这条日志？")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // The row leaves the in-memory list first and the database second; an
                            // SQLException on delete is only printed, so the row is gone from the
                            // screen but still stored for the next load.
                            getData().remove(data);
                            if(dbCommonSession!=null){
                                try{
                                    dbCommonSession.delete(data);
                                }catch (SQLException e){
                                    e.printStackTrace();
                                }
                            }

                            // The whole list is redrawn because the removed row's position is not
                            // tracked.
                            notifyDataSetChanged();
                        }
                    }).show();
                    // Returning true consumes the long press, so the tap listener does not also
                    // open the detail screen.
                    return true;
                }
            });
        }
    }
}
