/*
 * Binds a question detail screen in a RecyclerView. One header row shows the question, its asker,
 * the profile of the person asked about, photos and counts. Below it, each reply gets a row with
 * avatar, upvote, text or voice content, photos, owner actions and up to four nested sub-replies.
 * The host calls setAskQuestion to fill the header and supplies a ReplyActionListener and a
 * ReplyPopupWindow: accept, reward and upvote taps go to the listener, while reply taps aim the
 * popup at a reply through a ReplyTempBean. Privacy comes from isPrivateQuestion for the header
 * and isReplyHidden for each reply, both reading the question's ishide flag and the logged-in
 * userSystem, and hidden content is covered with images. Views are recycled, so many bind steps
 * set both the shown and the hidden state and guard one-time work with null checks on drawables or
 * tags.
 */
package com.galbedex.sm.module.quesnews.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedex.base.util.ExpressionUtil;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.ToastUtils;
import com.galbedex.base.util.record.AudioRecordDataManager;
import com.galbedex.base.util.record.IAudioPlayListener;
import com.galbedex.base.util.record.SmAudioPlayManager;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.utils.CommentUISetUtil;
import com.galbedex.base.views.widget.OutSideClickRecyclerView;
import com.galbedex.base.views.widget.reply.ReplyPopupWindow;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.comment.util.ScreenUtils;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.comment.view.SmToast;
import com.galbedex.module.qince.Qince;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.db.entity.ReplyTempBean;
import com.galbedex.sm.db.entity.SmAskQuestionJson;
import com.galbedex.sm.db.entity.SmAskReplyJson;
import com.galbedex.sm.db.entity.SmContextWrap;
import com.galbedex.sm.db.entity.SmPhotoJson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;
import com.galbedex.sm.module.quesnews.ques.QuesSubReplyActivity;
import com.galbedex.sm.module.quesnews.ques.R;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Builds on BaseRVAdapter, which holds the reply list in getData(), one header row for the
 * question, and a footer whose text is replaced when its type is 106.
 */
public class QuestionDetailAdapter extends BaseRVAdapter {

    /**
     * Serves as the context for inflation, image loading and toasts, and starts the login,
     * profile, web and sub-reply screens, including the startActivityForResult call with request
     * code 11001.
     */
    private RxAppCompatActivity activity;
    private LayoutInflater inflater;
    /**
     * Null until setAskQuestion runs; the header bind and isPrivateQuestion return early while it
     * is null, but several item and footer paths read it directly.
     */
    private SmAskQuestionJson askQuestion;
    /**
     * The logged-in user, or null when nobody is logged in; null sends upvote and reply taps to
     * login and makes private content hidden.
     */
    private UserSystem userSystem;
    private List<ImageView> imageViews = new ArrayList<>();
    /**
     * Optional: every use checks for null, so without it accept, reward and upvote taps have no
     * effect beyond local UI changes.
     */
    private ReplyActionListener listener;
    /**
     * Shared reply input: reply taps do nothing past the login check while it is null, and each
     * sub-reply adapter receives the same instance at bind time.
     */
    private ReplyPopupWindow replyPopupWindow;

    /**
     * Five blurred placeholders for hidden reply text; bindContent picks one with a random index
     * from 0 to 4.
     */
    private int[] blurResIds = new int[]{R.drawable.image_text_blur1, R.drawable.image_text_blur2, R.drawable.image_text_blur3
            , R.drawable.image_text_blur4, R.drawable.image_text_blur5};

    @Override
    protected void onBindHeadViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on the header registered in the constructor being created as a
        // SparseArrayViewHolder.
        bindHeadView((SparseArrayViewHolder) holder, position);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int realIndex) {
        bindItemView((SparseArrayViewHolder) holder, position, realIndex);
    }

    /**
     * Registers the single header layout up front; until setAskQuestion runs, binding that header
     * does nothing.
     */
    public QuestionDetailAdapter(RxAppCompatActivity activity, UserSystem userSystem) {
        super();
        this.activity = activity;
        this.userSystem = userSystem;
        this.inflater = LayoutInflater.from(activity);
        addHeader(R.layout.layout_question_detail_recycler_header_view_2, SparseArrayViewHolder.class);
    }

    public void setAskQuestion(SmAskQuestionJson askQuestion) {
        this.askQuestion = askQuestion;
        // Only the header is refreshed here; reply rows read askQuestion when they are next bound.
        notifyHeaderDataChanged();
    }

    public void setListener(ReplyActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getItemLayoutIds(int itemViewType) {
        // Every reply row uses the same layout, whatever its view type.
        return R.layout.item_ques_detail_comment;
    }

    protected void bindHeadView(SparseArrayViewHolder headHolder, final int headIndex) {
        // The header stays as inflated until a question is supplied.
        if (askQuestion == null) return;
        //用户头像
        String appHeadUrl = askQuestion.getUserHeadUrl();
        ImageLoader.getInstance().loadCircle(
                activity, HttpStringUtil.getImageRealUrl(appHeadUrl),
                (ImageView) headHolder.getView(R.id.sriv_avatar), R.drawable.icon_head_circle_default
        );
        // A non-empty url on the question opens a web page for the asker's id; otherwise the
        // asker's in-app profile opens. The listener reads askQuestion at tap time, so a later
        // setAskQuestion changes its target.
        headHolder.getView(R.id.sriv_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(askQuestion.getUrl())) {
                    ActivityRouter.startMasterWebActivity(activity, askQuestion.getUrl(), askQuestion.getAppuserId());
                } else {
                    ActivityRouter.startUserInfoActivity(activity, askQuestion.getAppuserId());
                }
            }
        });
        String pnTemp = askQuestion.getUserName();
        // Empty or null names fall back to a placeholder label.
        if (TextUtils.isEmpty(pnTemp)) pnTemp = "未命名";
        String apageName = pnTemp;
        int payPointNumber = askQuestion.getPayPoint();
        // Concatenating with an empty string turns any ask-time value, null included, into text.
        headHolder.setText(R.id.tv_ask_date, askQuestion.getAskTime() + "");
        TextView tvAskUserName = (TextView)headHolder.getView(R.id.tv_ask_user_name);
        tvAskUserName.setText(apageName);
        TextView tvType = (TextView)headHolder.getView(R.id.tv_type);
        TextView tvPayPoint = (TextView)headHolder.getView(R.id.tv_pay_point);
        tvPayPoint.setText(String.valueOf(payPointNumber));
        Drawable drawable;
        // Type id 1 gets the ef5050 color resource and the vip icons on the type label and the
        // pay-point label, and also colors the asker name; any other id gets the ff8901 resource
        // and the plain icons.
        if (askQuestion.getAskTypeId()==1){
            if (tvType != null){
                tvType.setText(askQuestion.getSmAskType());
                tvType.setTextColor(ScreenUtils.getColorFromRes(activity,R.color.text_ef5050));
                drawable = ScreenUtils.getDrawable(activity,R.drawable.icon_question_type_vip);
                // 这一步必须要做,否则不会显示.
                if (null != drawable) {
                    // setCompoundDrawables draws a drawable with the bounds already set on it, so
                    // bounds taken from the intrinsic size must be assigned first.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    tvType.setCompoundDrawables(drawable, null, null, null);
                }
            }
            tvPayPoint.setTextColor(ScreenUtils.getColorFromRes(activity,R.color.text_ef5050));
            drawable = ScreenUtils.getDrawable(activity,R.drawable.ic_question_detail_pay_point_vip);
            // 这一步必须要做,否则不会显示.
            if (null != drawable) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                tvPayPoint.setCompoundDrawables(drawable, null, null, null);
            }
            tvAskUserName.setTextColor(ScreenUtils.getColorFromRes(activity,R.color.text_ef5050));
        }else {
            if (tvType != null){
                tvType.setText(askQuestion.getSmAskType());
                tvType.setTextColor(ScreenUtils.getColorFromRes(activity,R.color.color_ff8901));
                drawable = ScreenUtils.getDrawable(activity,R.drawable.icon_question_type);
                // 这一步必须要做,否则不会显示.
                if (null != drawable) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    tvType.setCompoundDrawables(drawable, null, null, null);
                }
            }
            tvPayPoint.setTextColor(ScreenUtils.getColorFromRes(activity,R.color.color_ff8901));
            drawable = ScreenUtils.getDrawable(activity,R.drawable.ic_question_detail_pay_point_2);
            // 这一步必须要做,否则不会显示.
            if (null != drawable) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                tvPayPoint.setCompoundDrawables(drawable, null, null, null);
            }
        }


        // Builds a four-line profile of the person asked about from format resources: name,
        // gender, birth date and birthplace, with no newline after the last line.
        StringBuilder sb = new StringBuilder();
        // 用户名
        String beUserName = askQuestion.getAskUserName();
        if(TextUtils.isEmpty(beUserName)) beUserName = "匿名";
        sb.append(String.format(activity.getResources().getString(R.string.be_asked_user_name), beUserName)).append("\n");

        String beUserGender = askQuestion.getAskUserSex();
        // Either a code of 1 or the literal male label shows as male; every other value, null
        // included, shows as female.
        if("1".equals(beUserGender) || "男".equals(beUserGender)) beUserGender = "男";
        else beUserGender = "女";
        sb.append(String.format(activity.getResources().getString(R.string.be_asked_user_gender), beUserGender)).append("\n");

        String rq = askQuestion.getAskUserRq();

        sb.append(String.format(activity.getResources().getString(R.string.be_asked_user_birth_date), rq)).append("\n");

        String city = askQuestion.getCity();
        if(TextUtils.isEmpty(city)) city = "无";
        sb.append(String.format(activity.getResources().getString(R.string.be_asked_user_birth_place), city));

        headHolder.setText(R.id.tv_be_user_data, sb.toString());

        //已采纳标记
        short state = askQuestion.getStatus() == null?0:askQuestion.getStatus().shortValue();
        // Status 2 marks the question as accepted, which matches the accepted extra sent to the
        // sub-reply screen; a null status reads as 0.
        if(state == 2)
            headHolder.getView(R.id.iv_accepted).setVisibility(View.VISIBLE);

        String atUsers = askQuestion.getJoinUsers();
        String atUserPrefix = "";
        // joinUsers holds entries joined by '#', each in the form name=tag. For 'a=1#b=2', two
        // colored labels 'a ' and 'b ' are added with tags 1 and 2, and atUserPrefix becomes 'a b
        // '.
        if (!TextUtils.isEmpty(atUsers)){
            String[] userNames = atUsers.split("#");
            LinearLayout line = (LinearLayout) headHolder.getView(R.id.ll_at_users);
            // Clearing first keeps a rebind of a recycled header from stacking duplicate labels.
            line.removeAllViews();
            for (int i = 0; i < userNames.length; i++) {
                String n = userNames[i];
                String[] footTag = n.split("=");
                TextView at = new TextView(activity);
                at.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                at.setTextColor(Color.parseColor("#4b7cd8"));
                at.setTextSize(TypedValue.COMPLEX_UNIT_SP,15f);
                at.setText(footTag[0] + " ");
                atUserPrefix += at.getText().toString();
                at.setTag(footTag[1]);
                line.addView(at);
            }
        }

        //问题标题
        String qde = askQuestion.getQueDes();
        if(TextUtils.isEmpty(qde))
            qde = "诚心求解";
        // The mention names are repeated at the start of the title and styled with
        // QuestionDetailAtUserTextStyle over exactly their length; with no mentions the span
        // covers zero characters. An empty title becomes a fixed placeholder before trimming.
        SpannableString ss = new SpannableString(atUserPrefix + qde.trim());
        TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(
                activity,
                R.style.QuestionDetailAtUserTextStyle
        );
        ss.setSpan(textAppearanceSpan, 0, atUserPrefix.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView tqde = (TextView)headHolder.getView(R.id.tv_que_des);
        tqde.setText(ss, TextView.BufferType.SPANNABLE);

        String photoUrls = askQuestion.getPhotoUrls();
        // Photo URLs are joined by '#'; an empty field gives no entries.
        String[] p = TextUtils.isEmpty(photoUrls)?new String[0]:photoUrls.split("#");
        OutSideClickRecyclerView rvPhotos = (OutSideClickRecyclerView)headHolder.getView(R.id.rv_photos);
        // Parsed photo objects are cached on the question, so later binds skip the split. Nothing
        // is built when the first entry is the default placeholder path.
        if(askQuestion.getPhotoJsons() == null && p.length>0 && !"default/questionDefault.jpg".equals(p[0])){
            List<SmPhotoJson> photoJsons = new ArrayList<>();
            for (String s : p) {
                SmPhotoJson temp = new SmPhotoJson();
                temp.setImage(s);
                photoJsons.add(temp);
            }
            askQuestion.setPhotoJsons(photoJsons);
        }
        if(askQuestion.getPhotoJsons() != null){
            int photoSize = askQuestion.getPhotoJsons().size();
            // At most nine photos go to the grid (twelve URLs show nine), and image privacy
            // follows isPrivateQuestion.
            CommentUISetUtil.initPhotoItemAdapter(
                    SmContextWrap.obtain(activity), rvPhotos, askQuestion.getPhotoJsons(),
                    photoSize>9?9:photoSize, isPrivateQuestion(), null
            );

            rvPhotos.setVisibility(View.VISIBLE);
        }else{
            rvPhotos.setVisibility(View.GONE);
        }

        //回复数
        int replyCount = askQuestion.getReplyCount() != null?askQuestion.getReplyCount():0;
        // Null reply or view counts display as 0.
        String mTipTemp = String.format(activity.getResources().getString(R.string.comments_count), replyCount);
        ((TextView)headHolder.getView(R.id.tv_comments)).setText(mTipTemp);

        //热度
        int look = askQuestion.getLookCount() != null? askQuestion.getLookCount() :0;
        mTipTemp = String.format(activity.getResources().getString(R.string.view_count), look);
        ((TextView)headHolder.getView(R.id.tv_views)).setText(mTipTemp);

        // Runs last so the privacy rules override the visibility set above.
        updatePrivacyState(headHolder);
    }

    /**
     * For a private question, the profile and title text become INVISIBLE, which keeps their
     * layout space. The image views in the same spots are filled by ImageLoader.loadTextView,
     * which is given the question's ask title and the hidden text view.
     */
    private void updatePrivacyState(SparseArrayViewHolder headHolder) {
        final TextView userDataView = (TextView)headHolder.getView(R.id.tv_be_user_data);
        final TextView contentView = (TextView)headHolder.getView(R.id.tv_que_des);
        ImageView privacySignView = (ImageView)headHolder.getView(R.id.privacy_sign_iv);
        final ImageView privacyDataView = (ImageView)headHolder.getView(R.id.iv_privacy_data);
        final ImageView privacyContentView = (ImageView)headHolder.getView(R.id.iv_privacy_content);
        if (isPrivateQuestion()) {
            userDataView.setVisibility(View.INVISIBLE);
            contentView.setVisibility(View.INVISIBLE);
            privacySignView.setVisibility(View.VISIBLE);
            // Loading happens only while the image view is still empty, and it is posted to run
            // 100 ms later on the view's thread rather than during the bind.
            if (privacyDataView.getDrawable() == null) {
                userDataView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader.getInstance().loadTextView(activity,
                                askQuestion.getAskTitle(), userDataView, privacyDataView, true);
                    }
                }, 100);
            }
            if (privacyContentView.getDrawable() == null) {
                contentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader.getInstance().loadTextView(activity,
                                askQuestion.getAskTitle(), contentView, privacyContentView, true);
                    }
                },100);
            }
        }else {
            // A question that is not private gets its text shown again, which undoes the private
            // state on a recycled header; the privacy image views are left untouched.
            userDataView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.VISIBLE);
            privacySignView.setVisibility(View.GONE);
        }
    }

    protected void bindItemView(SparseArrayViewHolder itemHolder, final int diffPosition, int headIndex) {
        // diffPosition serves as the index into getData(), and the listeners created for this row
        // capture the same index.
        final SmAskReplyJson item = (SmAskReplyJson) getData().get(diffPosition);
        if (item == null) {
            return;
        }
        // Computed once per bind and passed to both the text branch and the voice branch.
        boolean isHide = isReplyHidden(item);

        //头像
        String logo = item.getUserHeadUrl();
        ImageLoader.getInstance().loadCircle(activity, HttpStringUtil.getImageRealUrl(logo),
                (ImageView) itemHolder.getView(R.id.sriv_avatar), R.drawable.icon_head_circle_default);

        //采纳小箭头
        if(1 == item.getIsAccept().shortValue()){
            // An accept flag of 1 shows the adopted marker.
            itemHolder.getView(R.id.iv_being_adopted).setVisibility(View.VISIBLE);
        }else{
            itemHolder.getView(R.id.iv_being_adopted).setVisibility(View.GONE);
        }

        //用户名
        String realName = item.getUserName();
        if(TextUtils.isEmpty(realName))realName = "未命名";
        ((TextView)itemHolder.getView(R.id.tv_name)).setText(realName);

        //答
        if (1 == item.getUserKind()){
            // User kind 1 shows the extra badge; every other kind hides it.
            itemHolder.getView(R.id.iv_is_appraise).setVisibility(View.VISIBLE);
        }else {
            itemHolder.getView(R.id.iv_is_appraise).setVisibility(View.GONE);
        }

        //楼主
        if(askQuestion != null && askQuestion.getAppuserId() != 0 && item.getAppuserId() != null && askQuestion.getAppuserId() == item.getAppuserId()){
            itemHolder.getView(R.id.tv_user_tip).setVisibility(View.VISIBLE);
        }else{
            itemHolder.getView(R.id.tv_user_tip).setVisibility(View.GONE);
        }

        //楼层
        ((TextView)itemHolder.getView(R.id.tv_floor)).setText((getHeadViewCount()+diffPosition) + "楼");

        //回复时间
        ((TextView)itemHolder.getView(R.id.tv_time)).setText(item.getReplyTime());

        //赞
        final CheckBox mZan = (CheckBox) (itemHolder.getView(R.id.item_comment_zan));
        // An isCz of 1 means the viewer has already upvoted, so the box is checked and disabled.
        // Otherwise it is reset to unchecked and enabled, which matters for recycled rows.
        mZan.setText("" + item.getCzCount());
        if(item.getIsCz()==1){
            mZan.setChecked(true);
            mZan.setEnabled(false);
        }else{
            mZan.setChecked(false);
            mZan.setEnabled(true);
        }
        // Logged-out users go to login. Otherwise the upvote goes to the listener with this row's
        // index, and the box is disabled at once, so repeated taps before the list refreshes send
        // nothing more.
        mZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userSystem == null){
                    ActivityRouter.goToLoginActivity(activity);
                    return;
                }
                if(1 == item.getIsCz()){
                    ToastUtils.show(activity,"已经称赞过");
                }
                if(QuestionDetailAdapter.this.listener!=null){
                    QuestionDetailAdapter.this.listener.upVote(item,diffPosition);
                }
                mZan.setEnabled(false);
            }
        });

        //大师点此沟通
        final TextView iacRank  = (TextView) (itemHolder.getView(R.id.item_rank_chat));
        // istest 1 shows the chat entry for the reply's author, and the listener is attached only
        // in that case.
        if(item.getIstest() == 1){
            iacRank.setVisibility(View.VISIBLE);
            iacRank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openChat(item);
                }
            });
        }else{
            iacRank.setVisibility(View.GONE);
        }

        //回复
        CheckBox mReply = (CheckBox) (itemHolder.getView(R.id.item_comment_reply));
        // Shows the size of the loaded sub-reply list, or 0 when it is null, and is made
        // non-clickable so it acts only as a label.
        mReply.setText("" + (item.getSubAskReplyJsons() == null ? 0 : item.getSubAskReplyJsons().size()));
        mReply.setClickable(false);

        String content = item.getReplyDes();
        // A voice URL takes priority over text: content is cleared so the voice branch below runs.
        // With no voice URL, empty text becomes a placeholder, so the text branch runs whenever
        // there is no voice.
        if (!TextUtils.isEmpty(item.getVoiceUrl())) {
            content = "";
        }else if (TextUtils.isEmpty(content)) {
            content = "无回复内容";
        }
        if (!TextUtils.isEmpty(content)) {
            itemHolder.getView(R.id.item_comment_voice_layout).setVisibility(View.GONE);
            itemHolder.getView(R.id.item_comment_text_layout).setVisibility(View.VISIBLE);
            bindContent(item, itemHolder, content, isHide);
        }else{
            itemHolder.getView(R.id.item_comment_voice_layout).setVisibility(View.VISIBLE);
            itemHolder.getView(R.id.item_comment_text_layout).setVisibility(View.GONE);
            bindVoice(item, itemHolder, isHide);
        }

        // Listeners are attached again on every bind so they carry this row's current index.
        bindItemActions(itemHolder, diffPosition);

        // Accept and reward controls appear only to the question's author. Accept is hidden once
        // the question has status 2, and a dstag of 1 swaps the small reward button for the large
        // reward layout.
        if (userSystem != null && (askQuestion != null) && userSystem.getUserId() == askQuestion.getAppuserId()) {
            if (askQuestion.getStatus() != null && askQuestion.getStatus() == 2) {
                itemHolder.getView(R.id.rb_accept).setEnabled(false);
                itemHolder.getView(R.id.rb_accept).setVisibility(View.GONE);
            } else {
                itemHolder.getView(R.id.rb_accept).setEnabled(true);
                itemHolder.getView(R.id.rb_accept).setVisibility(View.VISIBLE);
            }
            itemHolder.getView(R.id.ll_my_ques).setVisibility(View.VISIBLE);
            itemHolder.getView(R.id.rb_reward).setVisibility(View.VISIBLE);
            if (item.getDstag() != null && item.getDstag() == 1) {
                itemHolder.getView(R.id.rb_reward).setVisibility(View.GONE);
                itemHolder.getView(R.id.lv_large_reward_layout).setVisibility(View.VISIBLE);
            } else {
                itemHolder.getView(R.id.rb_reward).setVisibility(View.VISIBLE);
                itemHolder.getView(R.id.lv_large_reward_layout).setVisibility(View.GONE);
            }
        }else {
            itemHolder.getView(R.id.rb_accept).setVisibility(View.GONE);
            itemHolder.getView(R.id.rb_reward).setVisibility(View.GONE);
            itemHolder.getView(R.id.lv_large_reward_layout).setVisibility(View.GONE);
        }

        bindSubReplies(diffPosition, itemHolder, item);
    }

    /**
     * Shows up to four sub-replies under a reply. The first bind copies the first min(childcount,
     * 4) entries of the loaded list into the reply's displayed list and stores it, so later binds
     * reuse that list. For a childcount of 7, four are shown and the more link reports 3.
     */
    private void bindSubReplies(final int diffPosition, SparseArrayViewHolder itemHolder, final SmAskReplyJson item) {
        final List<SmAskReplyJson> sub = item.getSubAskReplyJsons();
        int childcount = item.getChildcount();
        // childcount, not the size of the loaded list, decides whether the section shows and how
        // many entries count as remaining.
        if (childcount > 0) {
            itemHolder.getView(R.id.lv_sub_reply).setVisibility(View.VISIBLE);
            itemHolder.getView(R.id.tv_more_sub_reply).setVisibility(View.VISIBLE);

            List<SmAskReplyJson> smAskReplyJsonArrayList = item.getDisplayedSubReplyJsons();
            if (smAskReplyJsonArrayList == null || smAskReplyJsonArrayList.size() <= 0) {
                smAskReplyJsonArrayList = new ArrayList<>();
                int num = childcount > 4 ? 4 : childcount;
                for (int i = 0; i < num; i++) {
                    smAskReplyJsonArrayList.add(i, sub.get(i));
                }
                item.setDisplayedSubReplyJsons(smAskReplyJsonArrayList);
            }

            // The question's reply list is refreshed from getData() before it is handed, with this
            // row's index, to the new SubReplyAdapter.
            askQuestion.setSmAskReplyJsons(getData());
            SubReplyAdapter subReplyAdapter = new SubReplyAdapter(activity,askQuestion,userSystem,diffPosition);
            subReplyAdapter.setReplyController(replyPopupWindow);
            subReplyAdapter.setReplies(smAskReplyJsonArrayList);
            RecyclerView subRepliesView = ((RecyclerView) itemHolder.getView(R.id.lv_sub_reply));
            // A fresh layout manager and adapter are set on every bind, replacing whatever a
            // recycled row held.
            subRepliesView.setLayoutManager(new LinearLayoutManager(activity));
            subRepliesView.setHasFixedSize(true);
            subRepliesView.setAdapter(subReplyAdapter);
            subRepliesView.setVisibility(View.VISIBLE);
            // The remaining count is childcount minus the entries shown. Zero or less hides the
            // more link; otherwise the link shows the remaining number through the format
            // resource.
            int lastCount = childcount - smAskReplyJsonArrayList.size();
            if (lastCount <= 0) {
                itemHolder.getView(R.id.tv_more_sub_reply).setVisibility(View.GONE);
            } else {
                String more = activity.getResources().getString(R.string.information_detail_more_sub_replys);
                ((TextView) itemHolder.getView(R.id.tv_more_sub_reply)).setText(String.format(more, lastCount));
                itemHolder.getView(R.id.tv_more_sub_reply).setVisibility(View.VISIBLE);
            }
        } else {
            itemHolder.getView(R.id.lv_sub_reply).setVisibility(View.GONE);
            itemHolder.getView(R.id.tv_more_sub_reply).setVisibility(View.GONE);
        }
    }

    /**
     * Sets up a voice reply: starts loading the recording, sizes the bubble from the voice length,
     * shows the length, and plays on tap unless the reply is hidden.
     */
    private void bindVoice(final SmAskReplyJson item, SparseArrayViewHolder itemHolder, final boolean isHide) {
        final String voiceUrl = item.getVoiceUrl();
        //didn't download, download it firstly
        AudioRecordDataManager.getInstance().loadRecord(activity, HttpStringUtil.getImageRealUrl(voiceUrl));

        TextView contentVoiceView = ((TextView) itemHolder.getView(R.id.iv_content_voice));
        // The view's original text is saved on first bind only, with the view's own id as the tag
        // key, so a recycled view padded with tabs can be restored later.
        if (contentVoiceView.getTag(R.id.iv_content_voice) == null) {
            contentVoiceView.setTag(R.id.iv_content_voice, contentVoiceView.getText());
        }
        // Bubble width grows in steps of 10 units of voice length. For example, 25 gives step 2,
        // nine tabs, and 50 or more gives the widest bubble of eighteen tabs. Under 10 restores
        // the text the view first had.
        int voiceRating = item.getVoiceLength()/10;
        switch (voiceRating){
            case 0:
                contentVoiceView.setText((CharSequence) contentVoiceView.getTag(R.id.iv_content_voice));
                break;
            case 1:
                contentVoiceView.setText("\t\t\t\t\t\t");
                break;
            case 2:
                contentVoiceView.setText("\t\t\t\t\t\t\t\t\t");
                break;
            case 3:
                contentVoiceView.setText("\t\t\t\t\t\t\t\t\t\t\t\t");
                break;
            case 4:
                contentVoiceView.setText("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                break;
            default:
                contentVoiceView.setText("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
        }
        final ImageView adminVoiceView = ((ImageView) itemHolder.getView(R.id.iv_content_voice_admin));
        // A recycled row may still be running the animation of an earlier playback, so it is
        // stopped before the row is rebound.
        if(adminVoiceView.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) adminVoiceView.getDrawable()).stop();
        }
        TextView contentVoiceDurationView = ((TextView) itemHolder.getView(R.id.iv_content_voice_duration));
        // Shows the raw voice length followed by a double-quote mark; a length of 25 shows as 25
        // and the mark.
        contentVoiceDurationView.setText(String.format(Locale.CHINESE,"%1d\"",item.getVoiceLength()));
        contentVoiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A hidden reply only shows a toast, and the recording is not requested.
                if (isHide) {
                    SmToast.showToastRight(activity, "隐私回复，仅楼主和大师可收听");
                } else {
                    // Playback starts only when getAudioRecord succeeds with a content Uri, and
                    // the play listener drives the speaker animation.
                    AudioRecordDataManager.getInstance().getAudioRecord(activity, HttpStringUtil.getImageRealUrl(voiceUrl),
                            new AudioRecordDataManager.OnAudioRecordCallback() {
                                @Override
                                public void onSuccess(Uri contentUri) {
                                    SmAudioPlayManager.getInstance().startPlay(activity, contentUri,
                                            new IAudioPlayListener() {
                                                // Holds the animation found at onStart so that stop,
                                                // complete and pause can halt it; it stays null when
                                                // the image is not an AnimationDrawable, and then
                                                // those callbacks do nothing.
                                                private AnimationDrawable drawable;

                                                @Override
                                                public void onStart(Uri uri) {
                                                    Drawable drawable = adminVoiceView.getDrawable();
                                                    if (drawable instanceof AnimationDrawable) {
                                                        this.drawable = (AnimationDrawable) drawable;
                                                        this.drawable.start();
                                                    }
                                                }

                                                @Override
                                                public void onStop(Uri uri) {
                                                    if (this.drawable != null) {
                                                        this.drawable.stop();
                                                    }
                                                }

                                                @Override
                                                public void onComplete(Uri uri) {
                                                    if (this.drawable != null) {
                                                        this.drawable.stop();
                                                    }
                                                }

                                                @Override
                                                public void onPause(Uri uri) {
                                                    if (this.drawable != null) {
                                                        this.drawable.stop();
                                                    }
                                                }
                                            });
                                }

                                @Override
                                public void onFailed(Throwable throwable) {
                                    // A ReturnJsonCodeException shows its own message; any other
                                    // failure shows a generic network message.
                                    if (throwable instanceof ReturnJsonCodeException) {
                                        String errorMessage = throwable.getMessage();
                                        Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(activity, "网络连接异常，请稍后重试", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                    );
                }
            }
        });
    }

    /**
     * Fills a text reply, builds and caches its photo list, and covers the text with a blur image
     * when the reply is hidden.
     */
    private void bindContent(final SmAskReplyJson item, SparseArrayViewHolder itemHolder, String realContent, boolean isHide) {
        //回复内容显示
        String content = StringUtil.ToDBC(realContent);
        final TextView tvContent = ((TextView) itemHolder.getView(R.id.tv_content));
        ExpressionUtil.analyticEmoticonToTextView(
                SmContextWrap.obtain(activity),
                tvContent, content
        );

        //回复图片展现
        String imgUrl = item.getImgUrl();
        OutSideClickRecyclerView imagesView = (OutSideClickRecyclerView)itemHolder.getView(R.id.item_ques_detail_comment_gv);

        // The photo field is joined by '#' like the question's; empty values and the literal text
        // null are skipped, and the parsed list is cached on the reply.
        if(item.getPhotos() == null && !TextUtils.isEmpty(imgUrl) && !"null".equals(imgUrl)){
            String[] p = imgUrl.split("#");
            List<SmPhotoJson> photoJsons = new ArrayList<>();
            for (String s : p) {
                SmPhotoJson temp = new SmPhotoJson();
                temp.setImage(s);
                photoJsons.add(temp);
            }
            item.setPhotos(photoJsons);
        }
        if(item.getPhotos() != null){
            // At most three reply photos are shown (five URLs show three), and isHide is passed on
            // to the grid.
            CommentUISetUtil.initPhotoItemAdapter(
                    SmContextWrap.obtain(activity), imagesView, item.getPhotos(),
                    item.getPhotos().size()>3?3:item.getPhotos().size(), isHide, null
            );

            imagesView.setVisibility(View.VISIBLE);
        }else{
            imagesView.setVisibility(View.GONE);
        }

        ImageView mContentPrivacyView = (ImageView)itemHolder.getView(R.id.iv_content_privacy);
        // INVISIBLE rather than GONE keeps the text's size, so the blur image takes its place.
        if (isHide) {
            itemHolder.getView(R.id.tv_content).setVisibility(View.INVISIBLE);
            mContentPrivacyView.setVisibility(View.VISIBLE);
            // A blur image is picked only while the view has none, so a rebind keeps the one
            // already shown instead of switching to another.
            if (mContentPrivacyView.getDrawable() == null) {
                Random random = new Random();
                int        index  = random.nextInt(5);
                int resId = blurResIds[index];
                mContentPrivacyView.setImageResource(resId);
            }
        }else {
            ((TextView)itemHolder.getView(R.id.tv_content)).setVisibility(View.VISIBLE);
            mContentPrivacyView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * One ReplyClickListener per bind serves the accept, avatar, reward, large reward, reply and
     * more taps, and dispatches on the view id.
     */
    private void bindItemActions(final SparseArrayViewHolder itemHolder, final int diffPosition) {
        ReplyClickListener clickListener = new ReplyClickListener(diffPosition);
        itemHolder.getView(R.id.rb_accept).setOnClickListener(clickListener);
        itemHolder.getView(R.id.sriv_avatar).setOnClickListener(clickListener);
        itemHolder.getView(R.id.rb_reward).setOnClickListener(clickListener);
        itemHolder.getView(R.id.lv_large_reward_btn).setOnClickListener(clickListener);
        itemHolder.getView(R.id.rb_ask).setOnClickListener(clickListener);
        itemHolder.getView(R.id.tv_more_sub_reply).setOnClickListener(clickListener);
        itemHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Copies whatever text the row's content view shows at the moment of the click,
                // except text that is hidden behind the blur image.
                new AlertDialog.Builder(activity).setItems(new String[]{"复制评论"},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TextView tvContent = (TextView) itemHolder.getView(R.id.tv_content);
                                // The hidden state is checked again against the data at this index
                                // when the menu item is tapped, not when the row was bound.
                                if (!isReplyHidden((SmAskReplyJson) getData().get(diffPosition))) {
                                    AppUtil.copyToBoard(activity, tvContent.getText().toString(), "已复制到剪切板");
                                }
                                dialog.dismiss();
                            }
                        }).create().show();
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    /**
     * Callbacks for actions the host handles: accept gets the tapped accept view, reward gets
     * whichever reward control was tapped, and upVote gets the row's data index.
     */
    public interface ReplyActionListener {
        void accept(SmAskReplyJson replyJson, View updateSelectedView);
        void reward(SmAskReplyJson replyJson, View view);
        void upVote(SmAskReplyJson replyJson, int position);
    }

    /**
     * Keeps the data index from the bind that created it and looks the reply up in getData() at
     * click time.
     */
    public class ReplyClickListener implements View.OnClickListener {

        private int position;

        public ReplyClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Same routing as the header avatar, but with the reply author's url and id.
            if(id == R.id.sriv_avatar){
                SmAskReplyJson item = (SmAskReplyJson) getData().get(position);
                if (!TextUtils.isEmpty(item.getUrl())) {
                    ActivityRouter.startMasterWebActivity(activity, item.getUrl(), item.getAppuserId());
                } else {
                    ActivityRouter.startUserInfoActivity(activity, item.getAppuserId());
                }
            }else if (id == R.id.rb_accept){
                if (listener != null){
                    SmAskReplyJson item = (SmAskReplyJson) getData().get(position);
                    listener.accept(item, v);
                }
            }else if (id == R.id.rb_reward || id == R.id.lv_large_reward_btn){
                if (listener != null){
                    SmAskReplyJson item = (SmAskReplyJson) getData().get(position);
                    listener.reward(item, v);
                }
            }else if (id == R.id.rb_ask){
                //回复评论
                if(userSystem == null){
                    ActivityRouter.goToLoginActivity(activity);
                    return;
                }
                SmAskReplyJson item = (SmAskReplyJson) getData().get(position);
                // Without a popup window, the reply tap does nothing.
                if(replyPopupWindow!=null){
                    //当前回复对象是否和点击的是同一个
                    ReplyTempBean replyTempTemp = replyPopupWindow.getReplyData();
                    if((item.getSmAskReplyId() == replyTempTemp.getParentsId())&& item.getAppuserId().equals(replyTempTemp.getToappuser())){
                        replyPopupWindow.show();
                    }else{
                        ReplyTempBean temp = new ReplyTempBean();
                        temp.setAppUserId(userSystem.getUserId());
                        temp.setAppUserType(userSystem.getAppraiseType());
                        temp.setParentsId(item.getSmAskReplyId());
                        temp.setStId(item.getSmAskQuestionId());
                        // The label is the floor, index + 1, then @ and the author name; index 2
                        // gives a label starting with 3楼@.
                        temp.setUserName(position+1+"楼@"+item.getUserName());
                        temp.setToappuser(item.getAppuserId());
                        replyPopupWindow.setReplyData(temp);
                        replyPopupWindow.show();
                    }
                }
            } else if (id == R.id.tv_more_sub_reply){
                SmAskReplyJson item = (SmAskReplyJson) getData().get(position);
                // On a private question (ishide 1), the sub-reply screen is blocked for a
                // logged-out viewer and for a viewer who is neither master type 1, nor the reply's
                // author, nor the asker; every other viewer opens it.
                if (askQuestion.getIshide() != null &&
                        askQuestion.getIshide() ==1&&
                        (userSystem == null ||
                        userSystem.getAppraiseType() != 1&&
                        !item.getAppuserId().equals(userSystem.getUserId()) && askQuestion.getAppuserId()!= userSystem.getUserId())){
                    SmToast.showToastRight(activity,"隐私贴仅贴主和大师查看");
                }else {
                    // Opens the sub-reply screen for result with request code 11001, passing the
                    // reply, the footer tip, the asker's id and name, whether the status is 2, and
                    // the row index.
                    Intent intent = new Intent(activity,QuesSubReplyActivity.class);
                    intent.putExtra("footer_tip",askQuestion.getTip());
                    intent.putExtra("data", item);
                    intent.putExtra("ask_uid", askQuestion.getAppuserId());
                    intent.putExtra("accepted",askQuestion.getStatus() != null&&askQuestion.getStatus()==2);
                    intent.putExtra("ask_name",askQuestion.getUserName());
                    intent.putExtra("position",position);
                    activity.startActivityForResult(intent,11001);
                }
            }
        }
    }

    /**
     * The chat entry goes through Qince.checkCanChatOrOrder with the reply author's id and name.
     */
    private void openChat(SmAskReplyJson smAskReplyJson) {
        Qince.checkCanChatOrOrder(activity, smAskReplyJson.getAppuserId(), smAskReplyJson.getUserName());
    }


    /**
     * True only for a question with ishide 1 seen by a logged-out viewer, or by someone who is
     * neither master type 1 nor the asker. With no question, or any other ishide value, it gives
     * false.
     */
    private boolean isPrivateQuestion() {
        if (askQuestion == null) return false;
        Integer ishide = askQuestion.getIshide();
        if(ishide != null && ishide == 1){//1：隐私贴
            if (userSystem == null) {
                return true;
            }

            //大师身份
            if (userSystem.getAppraiseType() == 1){
                return false;
            }

            //楼主
            if (askQuestion.getAppuserId() == userSystem.getUserId()){
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Uses the same viewer rules as isPrivateQuestion, then checks each reply: the viewer's own
     * replies stay visible, replies by the asker or with no author are hidden, and others are
     * shown. For example, with asker 9 and ordinary viewer 5 on a private question, a reply by 9
     * is hidden and a reply by 7 is shown. A null item gives false.
     */
    private boolean isReplyHidden(SmAskReplyJson item) {
        if (item == null) return false;
        Integer ishide = askQuestion.getIshide();
        if(ishide != null && ishide == 1){//1：隐私贴
            if (userSystem == null) {
                return true;
            }

            //大师身份
            if (userSystem.getAppraiseType() == 1){
                return false;
            }

            //楼主可以查看
            if (askQuestion.getAppuserId() == userSystem.getUserId()){
                return false;
            }

            //自己发的可以查看
            if (item.getAppuserId() == userSystem.getUserId()){
                return false;
            }

            //楼主发的回复隐藏
            if (item.getAppuserId() == null || item.getAppuserId().equals(askQuestion.getAppuserId())){
                return true;
            }

            return false;
        }
        return false;
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<ImageView> getImageViews() {
        return imageViews;
    }

    /**
     * Set this before rows bind: bindSubReplies hands the value current at that moment to each new
     * SubReplyAdapter.
     */
    public void setReplyPopupWindow(ReplyPopupWindow replyPopupWindow) {
        this.replyPopupWindow = replyPopupWindow;
    }

    /**
     * Only footer type 106 with a DefaultFooterHolder is changed. An empty tip shows the base
     * no-more string; otherwise the tip shows in the text_99 color at 11, where the true flag of
     * AbsoluteSizeSpan means dip units.
     */
    @Override
    protected void onBindFooterViewHolder(SparseArrayViewHolder holder, int footerOrder, int footerType) {
        super.onBindFooterViewHolder(holder, footerOrder, footerType);
        if (footerType == 106) {
            if (holder instanceof DefaultFooterHolder) {
                DefaultFooterHolder footerHolder = (DefaultFooterHolder) holder;
                SpannableString ss;
                if(TextUtils.isEmpty(askQuestion.getTip())) {
                    ss = new SpannableString(activity.getString(com.galbedex.base.R.string.rv_footer_no_more));
                }else {
                    ss = new SpannableString(askQuestion.getTip());
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(activity,R.color.text_99));
                    ss.setSpan(colorSpan, 0, ss.length(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(11,true);
                    ss.setSpan(absoluteSizeSpan,0,ss.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                footerHolder.load_more_text.setText(ss);
            }
        }
    }
}
