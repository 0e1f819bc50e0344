/*
 * Binds SmAskQuestionJson entries into news result rows. Each bind loads the item's picture
 * through the image loader and writes a bracketed category label and a cleaned title. Null entries
 * leave the row as it was.
 */
package com.galbedex.sm.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.SmAskQuestionJson;

/**
 * 资讯结果列表Adapter
 *
 */

public class InformationResultAdapter extends BaseRVAdapter {
    /**
     * Passed to ImageLoader as the owner of each image load.
     */
    private Fragment fragment;

    public InformationResultAdapter(Fragment f) {
        fragment = f;
    }

    @Override
    protected SparseArrayViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_information_result, parent, false);
        return new SparseArrayViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int type) {
        bindInformationItem((SparseArrayViewHolder) holder, position, type);
    }

    protected void bindInformationItem(SparseArrayViewHolder holder, int position, int type) {
        SmAskQuestionJson item = (SmAskQuestionJson) getData().get(position);

        if (item != null) {
            String url = item.getPhotoUrl();
            // 相对路径补全为完整图片地址
            if (!TextUtils.isEmpty(url) && !url.startsWith("http:") && !url.startsWith("https:")) {
                // TextUtils.isEmpty covers null, so null or empty urls go to the loader unchanged.
                // A relative value such as pic/1.jpg gets the fixed media base put in front of it,
                // while values starting with http: or https: are kept as they are.
                url = "http://img.media-host.example/sm/media/" + url;
            }
            ImageLoader.getInstance().load(fragment, url,
                    (ImageView) holder.getView(R.id.item_infor_img));

            // A null or empty type name falls back to the generic 【资讯】 label; otherwise a name
            // such as 健康 is shown as 【健康】.
            if (item.getTypeName() != null && item.getTypeName().length() > 0)
                holder.setText(R.id.item_infor_type_txt, "【" + item.getTypeName() + "】");
            else
                holder.setText(R.id.item_infor_type_txt, "【资讯】");

            // A title carrying its own bracketed prefix loses everything up to and including the
            // first 】, so 【健康】睡眠 shows as 睡眠.
            if (item.getAskTitle() != null && item.getAskTitle().contains("】")) {
                String tempStr = item.getAskTitle();
                holder.setText(R.id.item_infor_title_txt, "" + tempStr
                        .substring(tempStr.indexOf("】") + 1));
            } else {
                // Titles without 】 are shown whole, and a null title sets empty text.
                holder.setText(R.id.item_infor_title_txt, item.getAskTitle() == null ? "" : item.getAskTitle());
            }
        }
    }
}
