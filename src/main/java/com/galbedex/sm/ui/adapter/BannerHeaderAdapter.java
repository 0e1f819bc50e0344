/*
 * Shows a list of Smmaintip entries as one auto-playing image banner in a vlayout single-item
 * section. The adapter exposes one row when data exists and none otherwise. onCreateViewHolder
 * builds the Banner in code, and onBindItemViewHolder reloads it on each bind from the current
 * data, mapping each tip to its image URL. Images load through the shared network ImageLoader tied
 * to the host fragment, and taps go to BannerClickListener with the same list.
 */
package com.galbedex.sm.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.galbedex.base.views.impl.BannerClickListener;
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.comment.util.ScreenUtils;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.Smmaintip;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BannerHeaderAdapter extends BaseVLayoutAdapter<Smmaintip> {
    /**
     * Host fragment, passed to the image loader and to the click listener.
     */
    private Fragment fragment;

    public BannerHeaderAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Banner banner = new Banner(parent.getContext());
        // Full width, and 130 dp high converted to pixels for the current screen density.
        banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(parent.getContext(), 130.0F)));
        banner.setFocusableInTouchMode(false);
        // The banner is the item view itself, and this id lets the holder's getView lookup return
        // it during bind.
        banner.setId(R.id.listView);
        return new SparseArrayViewHolder(banner);
    }
    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A bind that arrives while the list is null or empty collapses the row instead of showing
        // an empty banner.
        if (getData() == null || getData().isEmpty()){
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        // URLs are collected in data order, so banner page i matches tip i in the list given to
        // the click listener.
        List<String> urls = new ArrayList<>();
        for (Smmaintip tip : getData()) {
            urls.add(tip.getImgurl());
        }
        SparseArrayViewHolder mHolder = (SparseArrayViewHolder) holder;
        Banner banner = (Banner) mHolder.getView(R.id.listView);
        banner.setBannerStyle(1);
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, View imageView) {
                loadImage(context, path, (ImageView) imageView);
            }

            public void loadImage(Context context, Object path, ImageView myImageView) {
                myImageView.clearFocus();
                myImageView.setFocusableInTouchMode(false);
                // Paths here are the URL strings collected during bind, so the cast to String
                // holds.
                com.galbedex.net.loader.ImageLoader.getInstance().load(fragment, (String) path, myImageView);
            }
        });
        banner.setImages(urls);
        banner.setOnBannerListener(new BannerClickListener(fragment, getData()));
        banner.setBannerAnimation(Transformer.Default);
        banner.isAutoPlay(true);
        banner.setDelayTime(3000);
        banner.setIndicatorGravity(7);
        banner.start();
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new com.alibaba.android.vlayout.layout.SingleLayoutHelper();
    }

    @Override
    public int getItemCount() {
        if (getData().isEmpty()){
            return 0;
        }
        return 1;
    }
}
