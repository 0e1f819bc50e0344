/*
 * Binds SmAskQuestionJson entries into self-test result rows. Each row gets a starred, bracketed
 * category and a title with any leading bracketed tag removed. Null entries and null fields leave
 * the matching views as they were.
 */
package com.galbedex.sm.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.SmAskQuestionJson;

/**
 * 自测结果列表Adapter
 *
 */

public class SelfTestingResultAdapter extends BaseRVAdapter<SmAskQuestionJson> {
    private Fragment fragment;

    public SelfTestingResultAdapter(Fragment f) {
        fragment = f;
    }

    @Override
    protected SparseArrayViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_selftesting_result, parent, false);
        return new SparseArrayViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int type) {
        bindSelfTestingItem((SparseArrayViewHolder) holder, position, type);
    }

    protected void bindSelfTestingItem(SparseArrayViewHolder holder, int position, int type) {
        // The cast matches the adapter's declared element type.
        SmAskQuestionJson item = (SmAskQuestionJson) getData().get(position);

        if (item != null) {
            // A type name such as 睡眠 is shown as ＊【睡眠】.
            if (item.getTypeName() != null)
                holder.setText(R.id.item_self_type_txt, "＊【" + item.getTypeName() + "】");

            if (item.getAskTitle() != null) {
                // indexOf returns -1 when the title has no 】, so substring(0) keeps the whole
                // title; 【测试】你的性格 becomes 你的性格.
                holder.setText(R.id.item_self_title_txt, "" + item.getAskTitle().substring(item.getAskTitle().indexOf("】") + 1));
            }
        }
    }
}
