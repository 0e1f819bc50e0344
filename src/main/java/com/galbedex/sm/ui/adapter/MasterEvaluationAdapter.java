/*
 * Binds MasterEvaluation items into the evaluation row layout: the replier's avatar, name,
 * content, formatted time text and star rating. Avatars load as circles through the shared
 * ImageLoader tied to the host fragment, with a default head drawable as the placeholder.
 */
package com.galbedex.sm.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.galbedex.base.util.Formater;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.MasterEvaluation;

import java.text.ParseException;

/**
 * 大师 我的评价 适配器
 */

public class MasterEvaluationAdapter extends BaseRVAdapter {

    /**
     * Host fragment, passed to the image loader for avatar loads.
     */
    private Fragment fragment;

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int itemViewType) {
        bindEvaluation((SparseArrayViewHolder) holder, position, itemViewType);
    }

    public MasterEvaluationAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected SparseArrayViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_evaluation,parent,false);
        return new SparseArrayViewHolder(view);
    }

    protected void bindEvaluation(SparseArrayViewHolder holder, int position, int viewType){
        MasterEvaluation evaluation = (MasterEvaluation) getData().get(position);
        if (evaluation != null){
            ImageView userImage = (ImageView) holder.getView(R.id.evaluation_img);
            // The stored head path is turned into a full URL by HttpStringUtil before loading.
            ImageLoader.getInstance().loadCircle(fragment, HttpStringUtil.getImageRealUrl(evaluation.getReply_userhead()),
                    userImage,R.drawable.icon_head_circle_default);
            // Name and content are set before the time is parsed. If parsing fails, only the time
            // text is cleared.
            try {
                holder.setText(R.id.evaluation_name_txt,evaluation.getReply_username())
                .setText(R.id.eval_content_txt,evaluation.getMa_content())
                .setText(R.id.eval_time_txt, Formater.returnTimeDesChange(evaluation.getCreatetime()));
            } catch (ParseException e) {
                // Formater.returnTimeDesChange throws ParseException on a createtime it cannot
                // read. The trace is printed and the time label is emptied, so a recycled row does
                // not keep another item's time.
                e.printStackTrace();
                holder.setText(R.id.eval_time_txt, "");
            }
            RatingBar ratingBar = (RatingBar) holder.getView(R.id.ratingBar);
            // ma_level is passed directly as the rating value.
            ratingBar.setRating(evaluation.getMa_level());
        }
    }
}
