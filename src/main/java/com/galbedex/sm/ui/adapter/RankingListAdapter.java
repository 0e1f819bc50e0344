/*
 * Renders a leaderboard of TotalRank entries. Each bind loads the avatar and writes the name, a
 * rank number taken from the list position, total coin income, good-rating and acceptance figures,
 * and a signature. The signature goes through SMTextUtils.ToDBC and then formatSign, which swaps
 * full-width brackets and exclamation marks for ASCII ones and strips 『』. Because the rank comes
 * from the position, the order of the data list decides the numbering.
 */
package com.galbedex.sm.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.SMTextUtils;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.TotalRank;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 大师排行榜
 */
public class RankingListAdapter extends BaseRVAdapter {
    private Fragment fragment;

    public RankingListAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected SparseArrayViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.rankinglist_item_layout,
                parent, false);
        return new SparseArrayViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int type) {
        bindRankingItem((SparseArrayViewHolder) holder, position, type);
    }

    protected void bindRankingItem(SparseArrayViewHolder holder, int position, int type) {
        TotalRank item = (TotalRank) getData().get(position);

        if (item != null) {
            String url = item.getUserHeadUrl();
            ImageLoader.getInstance().load(fragment, HttpStringUtil.getImageRealUrl(url),
                    (ImageView) holder.getView(R.id.user_head));

            // When the name is null this view is not written, so it keeps the text it held from an
            // earlier binding.
            if (item.getFirstname() != null)
                holder.setText(R.id.ranking_name, item.getFirstname());
            // Position 0 shows NO.1 and position 4 shows NO.5.
            holder.setText(R.id.rank_pm_text, "NO." + (position + 1));
            holder.setText(R.id.ranking_gold, "总收入 : " + item.getTotalPoints() + " 金币");

            String s = "好评率 : " + item.getGoodOdds();
            String color = "#FF0200";
            TextView accept = ((TextView) holder.getView(R.id.rank_hpl_txt));
            // The start index 6 is the length of the 好评率 : prefix, so the range passed with the
            // colour covers only the value after it.
            accept.setText(SMTextUtils.getBuilder(s, color, 6, s.length()));

            String s1 = "采纳 : " + item.getCnts();
            String color1 = "#FF0200";
            TextView expert = ((TextView) holder.getView(R.id.ranking_accept));
            // Here 5 matches the shorter 采纳 : prefix.
            expert.setText(SMTextUtils.getBuilder(s1, color1, 5, s1.length()));

            // A null or empty signature shows the default busy-master message. Otherwise the text
            // is trimmed before it is converted and formatted.
            if (item.getFrameOfMind() != null && item.getFrameOfMind().length() > 0)
                holder.setText(R.id.ranking_sign,
                        formatSign(SMTextUtils.ToDBC(item.getFrameOfMind().trim()))
                );
            else
                holder.setText(R.id.ranking_sign, "这位大师太忙了，一直没更新自己的状态！");
        }
    }

    /**
     * For example, 【忙】『静』！ becomes [忙]静!. The replaced characters have no special meaning in a
     * regex and every pattern here is a constant, so the declared PatternSyntaxException does not
     * arise.
     */
    private String formatSign(String str) throws PatternSyntaxException {
        str = str.replaceAll("【", "[");
        str = str.replaceAll("】", "]");
        str = str.replaceAll("！", "!");
        // The character class removes both 『 and 』 before the final trim.
        Pattern pattern = Pattern.compile("[『』]");
        return pattern.matcher(str).replaceAll("").trim();
    }
}
