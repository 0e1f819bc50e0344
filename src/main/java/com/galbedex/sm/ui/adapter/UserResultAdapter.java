/*
 * Shows a list of users with their signatures. Each bind loads the head image through the fragment
 * and sets the user name when present. It then writes either the signature or a default line built
 * from the user's sex. Null entries leave the row unchanged.
 */
package com.galbedex.sm.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.UserSystem;

import java.util.Locale;

/**
 * 用户个性签名列表Adapter
 *
 */

public class UserResultAdapter extends BaseRVAdapter<UserSystem> {
    private Fragment fragment;

    public UserResultAdapter(Fragment f) {
        fragment = f;
    }

    @Override
    protected SparseArrayViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_user_result, parent, false);
        return new SparseArrayViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int type) {
        bindUserItem((SparseArrayViewHolder) holder, position, type);
    }

    protected void bindUserItem(SparseArrayViewHolder holder, int position, int type) {
        UserSystem item = (UserSystem) this.getData().get(position);
        if (item != null) {
            String url = item.getUserHeadUrl();
            ImageLoader.getInstance().load(fragment, HttpStringUtil.getImageRealUrl(url),
                    (ImageView) holder.getView(R.id.user_head));

            if (item.getUserName() != null) holder.setText(R.id.item_user_name, item.getUserName());

            String des = item.getFrameOfMind();
            // A signature made only of spaces counts as missing. When a signature is present it is
            // shown untrimmed.
            if (des != null && des.trim().length() > 0) {

                holder.setText(R.id.item_userdes_txt, des);
            } else {
                String sex = "他";
                // Sex 1 selects 他; any other value, including 0 or unknown codes, selects 她.
                if (item.getSex() == 1)
                    sex = "他";
                else
                    sex = "她";
                // The %1s specifier pads to width one, which the single pronoun already fills, so
                // the line reads, for example, 个性签名: 她太懒了，还没更新自己的状态！. Locale.CHINESE fixes the
                // formatting locale whatever the device setting.
                holder.setText(R.id.item_userdes_txt,
                        String.format(Locale.CHINESE, "个性签名: %1s太懒了，还没更新自己的状态！", sex)
                );
            }
        }
    }
}
