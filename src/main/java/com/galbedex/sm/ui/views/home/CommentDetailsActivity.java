/*
 * Shows the details of one ranked person. It reads content, name and mid from the launching
 * intent, shows the content at once and asks SingleRankPresenter to load the TotalRank for mid.
 * onGetSingleData then fills the avatar, name, counts, rating, signature, online status and trial
 * badge, and wires the chat button and the row layout to open a chat or a profile. The signature
 * passes through ToDBC and then StringFilter before display.
 */
package com.galbedex.sm.ui.views.home;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.utils.CommentUISetUtil;
import com.galbedex.comment.util.ScreenUtils;
import com.galbedex.module.qince.Qince;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.R;
import com.galbedex.sm.presenter.SingleRankPresenter;
import com.galbedex.sm.db.entity.TotalRank;
import com.galbedex.sm.ui.contract.SingleRankView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

@Presenter(SingleRankPresenter.class)
public class CommentDetailsActivity extends BaseActivity<SingleRankPresenter> implements SingleRankView {
    private TextView tvContent;
    private String mContent;
    private ImageView onetime;
    private ImageView mHead;
    private TextView mName;
    private TextView mSign;
    private Button rank_chat;
    private TextView mAnswer;
    private TextView mPingfen;
    private TextView mOrder_count;
    private TextView mLeft;
    private TextView mIncome;
    private RelativeLayout rl;
    /**
     * Record id taken from the intent; 0 means the extra was absent, and then no load happens.
     */
    private int mid;
    private String name;

    @Override
    protected void initViewsAndEvents() {
        mContent = getIntent().getStringExtra("content");
        name = getIntent().getStringExtra("name");
        mid = getIntent().getIntExtra("mid", 0);
        setToolBarTitle(name);
        tvContent = findViewById(R.id.activity_comment_content);
        mName = findViewById(R.id.tv_name);
        mSign = findViewById(R.id.tv_sign);
        mAnswer = findViewById(R.id.item_rank_answer);
        mPingfen = findViewById(R.id.item_rank_pingfen);
        mOrder_count = findViewById(R.id.item_rank_order_count);
        mIncome = findViewById(R.id.tv_total_income);
        mLeft = findViewById(R.id.item_rank_online);
        onetime = findViewById(R.id.item_rank_onetime);
        rank_chat = findViewById(R.id.item_rank_chat);
        mHead = findViewById(R.id.sriv_avatar);
        rl = findViewById(R.id.activity_comment_rl);
        // The content comes straight from the intent, so it shows even when mid is 0 and the load
        // is skipped.
        tvContent.setText(mContent);

        // Without a valid id the loading view shows a failure message and the method returns
        // before any presenter call.
        if (mid == 0) {
            if (getLoadingViewManager() != null) {
                getLoadingViewManager().showFailed("获取资料失败了~");
            }
            return;
        }
        loadData(mid);
    }

    public void loadData(int mid) {
        // onGetSingleData, the SingleRankView callback, displays the loaded TotalRank.
        getPresenter().loadSingleRank(mid);
    }

    /**
     * 展示数据
     *
     * @param totalRank
     */
    @Override
    public void onGetSingleData(final TotalRank totalRank) {
        if (getLoadingViewManager() != null) {
            getLoadingViewManager().dismiss();
        }
        // The rounded avatar's size argument is 5 dp converted to pixels for the current screen.
        ImageLoader.getInstance().loadRound(this, HttpStringUtil.getImageRealUrl(totalRank.getUserHeadUrl()), mHead, ScreenUtils.dp2px(CommentDetailsActivity.this, 5), R.drawable.icon_head_circle_default);
        String name = totalRank.getFirstname();
        if (TextUtils.isEmpty(name)) {
            mName.setText(R.string.str_unnamed_name);
        } else {
            mName.setText(name);
        }
        mIncome.setText(totalRank.getFsnum() + "");
        if (!TextUtils.isEmpty(totalRank.getGoodOdds())) {
            mPingfen.setText(totalRank.getGoodOdds());
            // Only the exact string "100.0%" is shortened to "100%"; other values such as "98.5%"
            // are shown as given, and an empty value shows "0%".
            if (totalRank.getGoodOdds().equals("100.0%")) {
                mPingfen.setText("100%");
            }
        } else {
            mPingfen.setText("0%");
        }
        String s = totalRank.getAnswercount() + "";
        // Counts longer than six characters are capped, so 1234567 displays as "999999+" while
        // 999999 displays unchanged.
        if (s.length() > 6) {
            s = "999999+";
        }
        mAnswer.setText(s);
        String s1 = totalRank.getCnts() + "";
        if (s1.length() > 6) {
            s1 = "999999+";
        }
        mOrder_count.setText(s1 + "");
        String frameOfMind = totalRank.getFrameOfMind();
        // A null, empty or whitespace-only signature falls back to the placeholder string
        // resource.
        if (frameOfMind == null || TextUtils.isEmpty(frameOfMind.trim())) {
            mSign.setText(R.string.master_unupdated_sign);
        } else {
            String dbc = ToDBC(frameOfMind);
            String filter = StringFilter(dbc);
            mSign.setText(filter);
        }

        // A zero price hides the chat button; the click listener below is still attached.
        if (totalRank.getQc_price() != 0) {
            rank_chat.setVisibility(View.VISIBLE);
        } else {
            rank_chat.setVisibility(View.GONE);
        }
        rank_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Qince.checkCanChatOrOrder(CommentDetailsActivity.this, totalRank.getAppuserId(), totalRank.getFirstname());
            }
        });
        CommentUISetUtil.setupMasterOnlineStatus(CommentDetailsActivity.this, mLeft, totalRank.getOnline(), true);
        // The trial badge is shown and its image loaded only when getTrial is exactly 1.
        if (totalRank.getTrial() == 1) {
            onetime.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().load(CommentDetailsActivity.this, HttpStringUtil.getImageRealUrl(totalRank.getTrialimg()), onetime);
        } else {
            onetime.setVisibility(View.GONE);
        }
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty URL opens the web profile; otherwise the native user info screen
                // opens for the same user id.
                if (!TextUtils.isEmpty(totalRank.getUrl())) {
                    ActivityRouter.startMasterWebActivity(CommentDetailsActivity.this, totalRank.getUrl(), totalRank.getAppuserId());
                } else {
                    ActivityRouter.startUserInfoActivity(CommentDetailsActivity.this, totalRank.getAppuserId());
                }
            }
        });
    }


    /**
     * * 将字符串中的全角字符转换为半角字符  半角转全角+65248
     */
    public String ToDBC(String input) {
        // Works on a copy of the characters, so the input string is not changed.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {//全角空格为12288，半角空格为32
                c[i] = (char) 32;
                continue;
            }
            // Full-width forms 65281 to 65374 map to ASCII 33 to 126 by subtracting 65248; for
            // example '！' (65281) becomes '!' (33). Other characters pass through unchanged.
            if (c[i] > 65280 && c[i] < 65375) {
                c[i] = (char) (c[i] - 65248);
            }

        }

        return new String(c);
    }

    public String StringFilter(String str) throws PatternSyntaxException {
        // Full-width square brackets become ASCII brackets before the corner marks are removed.
        str = str.replaceAll("【", "[").replaceAll("】", "]")
                .replaceAll("！", "!");
        String regEx = "[『』]";

        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        // Removes every 『 and 』 and trims the ends, so "『hi』 " yields "hi".
        return m.replaceAll("").trim();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_comment_details;
    }
}
