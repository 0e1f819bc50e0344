/*
 * Binds a ranking list of masters. Each row shows the avatar, name, the getFsnum value in the
 * income field, a rating percentage, answer and order counts, a cleaned signature, a 1-based rank
 * number, the online status and an optional trial badge. Long counts are capped, and the signature
 * is converted to half-width characters and stripped of certain brackets before display. The chat
 * button is shown only for entries with a nonzero price and passes the entry's user id and name to
 * Qince.checkCanChatOrOrder.
 */
package com.galbedex.sm.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.views.utils.CommentUISetUtil;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.comment.util.ScreenUtils;
import com.galbedex.module.qince.Qince;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.TotalRank;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RankAdapter extends BaseRVAdapter<TotalRank> {

    private Activity activity;

    public RankAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected SparseArrayViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_rank, parent, false);
        // Views are looked up once in RankViewHolder, so bindRankItem can cast every holder from
        // this adapter to it.
        return new RankViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
        bindRankItem((SparseArrayViewHolder) holder, position, viewType);
    }

    protected void bindRankItem(SparseArrayViewHolder _holder, final int position, int viewType) {
        final RankViewHolder holder = (RankViewHolder) _holder;
        final TotalRank rank = (TotalRank) getData().get(position);
        if (rank != null) {
            // The raw head URL is resolved to a full image URL and loaded with 5 dp rounding, with
            // the default circular head drawable passed as the fallback resource.
            String headUrl = HttpStringUtil.getImageRealUrl(rank.getUserHeadUrl());
            ImageLoader.getInstance().loadRound(activity, headUrl, holder.avatar, ScreenUtils.dp2px(activity, 5), R.drawable.icon_head_circle_default);
            String name = rank.getFirstname();

            if (TextUtils.isEmpty(name)) {
                holder.nameView.setText(R.string.str_unnamed_name);
            } else {
                holder.nameView.setText(name);
            }

            holder.incomeView.setText("" + rank.getFsnum());
            String goodOdds = rank.getGoodOdds();
            if (TextUtils.isEmpty(goodOdds)) {
                holder.scoreView.setText("0%");
            } else {
                holder.scoreView.setText(goodOdds);
                // Only the exact string "100.0%" is shortened to "100%". Other values such as
                // "98.5%" show as received, and an empty value shows "0%".
                if (rank.getGoodOdds().equals("100.0%")) {
                    holder.scoreView.setText("100%");
                }
            }
            String cntStr = "" + rank.getAnswercount();
            // A count whose decimal text is longer than six characters, for example 1234567, is
            // shown as "999999+"; 999999 itself still shows in full.
            if (cntStr.length() > 6) {
                cntStr = "999999+";
            }
            holder.answerCountView.setText(cntStr);

            cntStr = "" + rank.getCnts();
            if (cntStr.length() > 6) {
                cntStr = "999999+";
            }
            holder.orderCountView.setText(cntStr);

            String sign = rank.getFrameOfMind();
            // Null or whitespace-only signatures show the placeholder string; others are converted
            // to half-width and then cleaned.
            if (sign == null || TextUtils.isEmpty(sign.trim())) {
                holder.signView.setText(R.string.master_unupdated_sign);
            } else {
                sign = this.toHalfWidth(sign);
                sign = this.cleanSignature(sign);
                holder.signView.setText(sign);
            }
            // Rank numbers come from list position plus one, so the first row shows 1 and the
            // numbers follow the data order.
            holder.rankNoView.setText((position + 1) + "");
            if (rank.getQc_price() != 0) {
                holder.chatButton.setVisibility(View.VISIBLE);
            } else {
                holder.chatButton.setVisibility(View.GONE);
            }

            holder.chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkChatOrOrder(rank);
                }
            });
            CommentUISetUtil.setupMasterOnlineStatus(activity, holder.onlineView, rank.getOnline(), true);
            // A trial flag of exactly 1 shows the trial image loaded from its resolved URL; any
            // other value hides it, which also resets a recycled row.
            boolean isTrial = rank.getTrial() == 1;
            if (isTrial) {
                holder.trialImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().load(activity, HttpStringUtil.getImageRealUrl(rank.getTrialimg()), holder.trialImage);
            } else {
                holder.trialImage.setVisibility(View.GONE);
            }
        }
    }

    private void checkChatOrOrder(TotalRank rank) {
        Qince.checkCanChatOrOrder(activity, rank.getAppuserId(), rank.getFirstname());
    }


    /**
     * Maps full-width characters to their ASCII forms. The ideographic space U+3000 (12288)
     * becomes a plain space, and each char from U+FF01 to U+FF5E (65281 to 65374) is shifted down
     * by 65248, so full-width 'Ａ' (65313) becomes 'A' (65). All other chars are left as they are.
     */
    public String toHalfWidth(String str) {
        char[] c = str.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375) {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    /**
     * Replaces the full-width brackets 【】 with [] and the full-width exclamation mark with !, then
     * deletes 『 and 』 and trims the result. bindRankItem calls it only with a non-null signature
     * that has already been through toHalfWidth.
     */
    public String cleanSignature(String content) throws PatternSyntaxException {
        content = content.replaceAll("【", "[");
        content = content.replaceAll("】", "]");
        content = content.replaceAll("！", "!");
        String regEx = "[『』]"; // 清除掉特殊字符
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(content);
        return m.replaceAll("").trim();
    }

    /**
     * Caches each row's child views at construction so that binding does not repeat findViewById.
     */
    public class RankViewHolder extends SparseArrayViewHolder {
        private ImageView avatar;
        private TextView nameView, incomeView, scoreView, signView, rankNoView, answerCountView, onlineView, orderCountView;
        private Button chatButton;
        private ImageView trialImage;

        public RankViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.sriv_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            incomeView = (TextView) itemView.findViewById(R.id.tv_total_income);
            scoreView = (TextView) itemView.findViewById(R.id.item_rank_pingfen);
            signView = (TextView) itemView.findViewById(R.id.tv_sign);
            rankNoView = (TextView) itemView.findViewById(R.id.ttv_ranking_no);
            chatButton = (Button) itemView.findViewById(R.id.item_rank_chat);
            answerCountView = (TextView) itemView.findViewById(R.id.item_rank_answer);
            onlineView = (TextView) itemView.findViewById(R.id.item_rank_online);
            trialImage = (ImageView) itemView.findViewById(R.id.item_rank_onetime);
            orderCountView = (TextView) itemView.findViewById(R.id.item_rank_order_count);

        }
    }

}
