/*
 * Shows a fixed list of Smmaintip ads as one auto-playing banner in a vlayout single-item section.
 * The list is handed to the Banner as it is, so each page's path is a Smmaintip and the image
 * loader reads its image URL. BannerClickListener gets the same list and the activity, and handles
 * taps.
 */
package com.galbedex.sm.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.galbedex.base.views.impl.BannerClickListener;
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.Smmaintip;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.loader.ImageLoader;

import java.util.List;

/**
 * banner广告adapter
 */
public class MainBannerAdapter extends BaseVLayoutAdapter<Smmaintip> {
    /**
     * Host activity, used to inflate the banner layout, to load images and to handle clicks.
     */
    private Activity activity;

    public MainBannerAdapter(Activity activity, List<Smmaintip> mainAds) {
        this.activity = activity;
        // Data is set once here, and the banner reads it again on every bind.
        setData(mainAds);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new com.alibaba.android.vlayout.layout.SingleLayoutHelper();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.vlayout_banner, parent, false);
        return new SparseArrayViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        SparseArrayViewHolder mHolder = (SparseArrayViewHolder) holder;
        Banner mBanner = (Banner) mHolder.getView(R.id.vlayout_ad_banner);
        mBanner.setBannerStyle(1);
        mBanner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, View imageView) {
                loadImage(context, path, (ImageView) imageView);
            }

            public void loadImage(Context context, Object path, ImageView myImageView) {
                Smmaintip banner = (Smmaintip) path;
                com.galbedex.net.loader.ImageLoader.getInstance().load(activity, banner.getImgurl(), myImageView);
            }
        });
        // The tip objects themselves serve as image paths, which is why loadImage casts path to
        // Smmaintip.
        mBanner.setImages(getData());
        mBanner.setOnBannerListener(new BannerClickListener(activity, getData()));
        mBanner.setBannerAnimation(Transformer.Default);
        mBanner.isAutoPlay(true);
        mBanner.setDelayTime(3000);
        mBanner.setIndicatorGravity(6);
        mBanner.start();
    }

    @Override
    public int getItemCount() {
        // Always one row, whether or not the list has entries.
        return 1;
    }
}
