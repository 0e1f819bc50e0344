/*
 * Lists the paid tests a user can take, each row showing an icon, title and tips from an
 * SmPayTest. Tapping a row logs an analytics event named after the row's position. It then opens
 * PayTestInputActivity with the test passed as a Serializable under "data", inside the "sm_bundle"
 * extra.
 */
package com.galbedex.sm.module.quesnews.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.views.base.SmActivity;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.db.entity.SmPayTest;
import com.galbedex.sm.module.quesnews.ques.R;
import com.galbedex.sm.module.quesnews.test.PayTestInputActivity;
import com.umeng.analytics.MobclickAgent;

public class PayTestListAdapter extends BaseRVAdapter {
    private SmActivity activity;

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int index) {
        // The holder always comes from onCreateItemViewHolder, which builds a
        // SparseArrayViewHolder.
        SparseArrayViewHolder viewHolder = (SparseArrayViewHolder) holder;
        bindItem(viewHolder, position, index);
    }

    public PayTestListAdapter(SmActivity activity) {
        this.activity = activity;
    }

    @Override
    protected SparseArrayViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
        View view =
                activity.getLayoutInflater().inflate(R.layout.activity_more_pay_test_item, viewGroup, false);
        return new SparseArrayViewHolder(view);
    }

    protected void bindItem(SparseArrayViewHolder holder, final int position, int index) {
        // A null entry skips binding, so a recycled view keeps whatever content and listener it
        // had before.
        final SmPayTest item = (SmPayTest) getData().get(position);
        if (item != null) {
            ImageView imageView = (ImageView) holder.getView(R.id.pay_test_icon);
            ImageLoader.getInstance().load(activity, HttpStringUtil.getImageRealUrl(item.getIcon()), imageView);
            holder.setText(R.id.pay_test_title, item.getTitle()).setText(R.id.pay_test_sub, item.getTips());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event id is this prefix plus the bind-time position; a tap on row 2 logs
                    // "pay_test_list_2".
                    String flag = "pay_test_list";
                    flag += "_" + position;
                    MobclickAgent.onEvent(activity.getApplicationContext(), flag);
                    Intent intent = new Intent(activity, PayTestInputActivity.class);
                    Bundle bundle = new Bundle();
                    // The input screen reads the chosen test from these keys.
                    bundle.putSerializable("data", item);
                    intent.putExtra("sm_bundle", bundle);
                    activity.startActivity(intent);
                }
            });
        }
    }
}
