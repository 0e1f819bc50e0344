/*
 * The list loads through HoroscopeRecordPresenter. loadData asks for one page for the user, and
 * onHoroscopeRecodeListResult rebuilds the list on a first page and appends on other pages,
 * keeping a copy in records next to the adapter. Setting a default or deleting goes to the
 * presenter with the row's position. Either result calls refreshData, so the rows and the default
 * mark are reloaded. Picking a row and pressing back both go through finishWith, which packs
 * records into the result and sets RESULT_OK.
 */
package com.galbedex.sm.module.quesnews.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.base.SimpleBaseListActivity;
import com.galbedex.base.views.impl.IBaseAdapterImpl;
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.common.GsonSingleton;
import com.galbedex.sm.db.entity.SmUserData;
import com.galbedex.sm.module.quesnews.impl.HoroscopeRecordView;
import com.galbedex.sm.module.quesnews.presenter.HoroscopeRecordPresenter;
import com.galbedex.sm.module.quesnews.ques.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's saved horoscope records (people). A record can be picked, made the default or
 * deleted; a record is named to the server by its place in the list (sdataid). The pick goes back
 * in the "sm_bundle" extra: the record under "data" (without a pick, the list as JSON there) and the
 * list under "data_list", or "is_empty_recode" when no record is left.
 */
@Presenter(HoroscopeRecordPresenter.class)
public class HoroscopeRecodeActivity extends SimpleBaseListActivity<HoroscopeRecordPresenter> implements HoroscopeRecordView {

    /**
     * Created lazily by onCreateAdapter and reused when a first page is reloaded.
     */
    private RecordAdapter adapter;
    /**
     * Mirrors what the adapter holds, and finishWith builds the result from it, so it is cleared
     * and filled together with the adapter.
     */
    private final ArrayList<SmUserData> records = new ArrayList<>();

    private final SimpleOnCreateListAdapterListener onCreateAdapter = new SimpleOnCreateListAdapterListener() {
        @Override
        public IBaseAdapterImpl onCreateRecyclerViewAdapter() {
            if (adapter == null) {
                adapter = new RecordAdapter();
            }
            return adapter;
        }
    };

    @Override
    protected void initViewsAndEvents() {
        super.initViewsAndEvents();
        setToolBarTitle("我的档案");
    }

    @Override
    protected void loadDataFromCacheAndNet() {
        refreshData();
    }

    private int userId() {
        // A user who is not logged in gives 0; the long id is narrowed to int for the presenter.
        return getLoginUser() == null ? 0 : (int) getLoginUser().getUserId();
    }

    @Override
    protected void loadData(int page) {
        getPresenter().loadRecordList(userId(), page);
    }

    @Override
    public void onHoroscopeRecodeListResult(List<SmUserData> results, int page) {
        // A first page, including the reload after a default or delete, replaces both records and
        // the adapter's contents before the list is bound again.
        if (page == getDefaultPageOne()) {
            records.clear();
            if (adapter != null) {
                adapter.clearData();
            }
            // This is where the adapter is first created, so appending later pages depends on a
            // first page having loaded.
            initRecyclerViewOrListView(onCreateAdapter);
        }
        // A null page adds nothing. On a first page the list is still left cleared.
        if (results != null) {
            records.addAll(results);
            adapter.addDataList(results);
        }
    }

    @Override
    public void onSetDefaultRecodeResult(int userId) {
        // Reloads from the first page, because the default mark shown in each row comes from the
        // server.
        refreshData();
    }

    @Override
    public void onDeleteHoroscopeRecodeResult(int userId) {
        // The reload renumbers the rows, which matters because a record is named to the server by
        // its position.
        refreshData();
    }

    private void finishWith(SmUserData selected) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // An empty list sends only is_empty_recode, with neither data nor data_list.
        if (records.isEmpty()) {
            bundle.putBoolean("is_empty_recode", true);
        } else {
            if (selected != null) {
                bundle.putParcelable("data", selected);
            } else {
                // Without a pick, "data" holds the whole list as JSON text rather than one parcel,
                // so a receiver has to check the type stored under that key.
                bundle.putString("data", GsonSingleton.getInstance().toJson(records));
            }
            bundle.putParcelableArrayList("data_list", records);
        }
        intent.putExtra("sm_bundle", bundle);
        // RESULT_OK is set even on back, so the caller gets the current list whether or not a row
        // was picked.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back does not cancel; it returns the list without a pick.
        finishWith(null);
    }

    private class RecordAdapter extends BaseRVAdapter<SmUserData> {
        @Override
        protected int getItemLayoutIds(int viewType) {
            return R.layout.item_horoscope_recode;
        }

        @Override
        protected void onBindItemViewHolder(SparseArrayViewHolder holder, final int position, int viewType) {
            final SmUserData data = getData().get(position);
            // A status of 1 marks the default record.
            holder.setText(R.id.horoscope_recode_name, data.getUsername() + (data.getStatus() == 1 ? "（默认）" : ""));
            // A sex of 1 shows as 男 and any other value as 女.
            holder.setText(R.id.horoscope_recode_info, (data.getSex() == 1 ? "男" : "女") + "  " + data.getBirthday1());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWith(data);
                }
            });
            holder.setOnClickListener(R.id.horoscope_recode_default, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row index names the record. The refresh after each result renumbers the
                    // rows, which keeps the indexes in step with the list.
                    getPresenter().setDefaultRecord(position, userId());
                }
            });
            holder.setOnClickListener(R.id.horoscope_recode_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is used the same way as when setting the default.
                    getPresenter().deleteRecord(position, userId());
                }
            });
        }
    }
}
