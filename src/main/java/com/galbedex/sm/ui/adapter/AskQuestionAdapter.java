/*
 * Binds question records to rows of a recycled list, filling the author avatar and name, reward
 * amount, category badge, pin and status icons, photo, join-user prefix, counts and top reply.
 * Colors and icon drawables are resolved once in the constructor and shared by every row, while
 * each holder keeps its own default gold styling for resetting. For hidden questions, the photo is
 * loaded blurred and a delayed task hands the title to the image loader. That task is kept on the
 * holder, so it can be cancelled when the holder is rebound to another position.
 */
package com.galbedex.sm.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbedex.base.util.ExpressionUtil;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.SmAskQuestionJson;
import com.galbedex.sm.db.entity.SmAskReplyJson;
import com.galbedex.sm.db.entity.SmContextWrap;

/**
 * 首页帖子列表数据适配器
 */
public class AskQuestionAdapter extends BaseRVAdapter {


  /**
   * The fragment is passed to the image loader and the emoticon helper so their work is tied to
   * it, and it supplies the context the colors and drawables below come from.
   */
  private Fragment fragment;
  private Context context;
  private LayoutInflater inflater;

  private int guestColor;
  private int vipColor;
  private int mainColor;
  private int textColor;


  private Drawable vipIcon;
  private Drawable normalIcon;

  public AskQuestionAdapter(Fragment fragment) {
    this.fragment = fragment;
    context = fragment.getContext();
    inflater = LayoutInflater.from(context);
    guestColor = Color.parseColor("#ff7901");
    vipColor = Color.parseColor("#ef5050");
    // Context.getColor(int) exists only from API 23, so older devices read the same color
    // resources through Resources.getColor.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      mainColor = context.getColor(R.color.app_main_color);
      textColor = context.getColor(R.color.text_32);
    } else {
      textColor = context.getResources().getColor(R.color.text_32);
      mainColor = context.getResources().getColor(R.color.app_main_color);
    }

    // Context.getDrawable(int) exists only from API 21; before that, the Resources variant loads
    // the same icons.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      vipIcon = context.getDrawable(R.drawable.icon_distinguished_vip_gold);
      normalIcon = context.getDrawable(R.drawable.icon_distinguished_normal_gold);
    } else {
      vipIcon = context.getResources().getDrawable(R.drawable.icon_distinguished_vip_gold);
      normalIcon = context.getResources().getDrawable(R.drawable.icon_distinguished_normal_gold);
    }
    // setCompoundDrawables draws a drawable at its current bounds, so both icons get their
    // intrinsic size here once; the VIP and guest branches of the bind then reuse them without
    // sizing them again.
    vipIcon.setBounds(0, 0, vipIcon.getIntrinsicWidth(), vipIcon.getIntrinsicHeight());
    normalIcon.setBounds(0, 0, normalIcon.getIntrinsicWidth(), normalIcon.getIntrinsicHeight());
  }


  @Override
  protected SparseArrayViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
    View root = inflater.inflate(R.layout.item_main_ques_list, parent, false);
    return new QuestionViewHolder(root);
  }


  /**
   * Holders are recycled, so every styled view is set on both sides of each condition; otherwise a
   * row would keep the VIP color, badge or privacy state of the record it showed before.
   */
  protected void bindQuestionItem(SparseArrayViewHolder holder, final int position, int viewType) {
    final QuestionViewHolder viewHolder = (QuestionViewHolder) holder;
    // Cancels any blur task still queued from an earlier bind of this holder, so a late run cannot
    // put another question's title into this row.
    viewHolder.contentView.removeCallbacks(viewHolder.blurTask);

    final SmAskQuestionJson json = (SmAskQuestionJson) getData().get(position);
    if (json != null) {

      //头像
      String headUrl = HttpStringUtil.getImageRealUrl(json.getUserHeadUrl());

      ImageLoader.getInstance().loadCircleHead(fragment, headUrl,
          viewHolder.avatarView, R.color.bg_title,2);

      String userName = json.getUserName();

      // An empty name, or one containing the text "null" (for example "null" or "nullnull"), shows
      // the fixed "用户" label instead.
      if (TextUtils.isEmpty(userName) || userName.contains("null")) {
        viewHolder.nameView.setText("用户");
      } else {
        viewHolder.nameView.setText(userName);
      }

      //悬赏金币
      Integer payPoint = json.getPayPoint();
      String strGold = "";
      // A null or negative reward shows as zero: null gives "0金币", -5 gives "0金币", 25 gives
      // "25金币".
      if (payPoint == null || payPoint < 0) {
        strGold += 0;

      } else {
        strGold += payPoint;
      }
      strGold += "金币";
      viewHolder.goldView.setText(strGold);
      // With no type, the text color, gold color and gold drawables go back to the values the
      // holder captured from the layout, undoing any VIP or guest styling left from a recycled
      // row.
      if (TextUtils.isEmpty(json.getSmAskType())) {//普通资讯
        viewHolder.contentView.setTextColor(textColor);
        viewHolder.goldView.setTextColor(viewHolder.defaultGoldColors);
        viewHolder.goldView.setCompoundDrawables(viewHolder.defaultGoldDrawables[0],
            viewHolder.defaultGoldDrawables[1], viewHolder.defaultGoldDrawables[2],
            viewHolder.defaultGoldDrawables[3]);
        viewHolder.typeView.setVisibility(View.GONE);
      } else {//带类型的资讯

        viewHolder.typeView.setText(json.getSmAskType());
        viewHolder.typeView.setVisibility(View.VISIBLE);

        // Type id 1 gets the VIP color, post badge and icon; every other id gets the guest badge,
        // guest color and the normal icon.
        if (json.getAskTypeId() == 1) {//vip
          viewHolder.contentView.setTextColor(vipColor);
          viewHolder.typeView.setBackgroundResource(R.drawable.icon_distinguished_vip_post);
          viewHolder.goldView.setTextColor(vipColor);
          viewHolder.goldView.setCompoundDrawables(vipIcon, null, null, null);
        } else {
          viewHolder.contentView.setTextColor(textColor);
          viewHolder.typeView.setBackgroundResource(R.drawable.icon_distinguished_guests_post);
          viewHolder.goldView.setTextColor(guestColor);
          viewHolder.goldView.setCompoundDrawables(normalIcon, null, null, null);
        }
      }


      // The null check comes first because comparing a null Integer with 1 would throw when it is
      // unboxed.
      if (json.getIstop() != null && json.getIstop() == 1) {//置顶
        viewHolder.stickIcon.setVisibility(View.VISIBLE);
      } else {
        viewHolder.stickIcon.setVisibility(View.INVISIBLE);
      }
      //图片
      String url = json.getPhotoUrl();
      // If there is no single photo URL, the first entry of the '#'-separated list is used:
      // "a.jpg#b.jpg" gives "a.jpg".
      if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(json.getPhotoUrls())) {
        String[] photoUrls = json.getPhotoUrls().split("#");
        url = photoUrls[0];
      }
      // Empty URLs and the server's default question image both show the bundled placeholder, so
      // no network load is made for them.
      if (TextUtils.isEmpty(url) || url.contains("default/questionDefault.jpg")) {
        viewHolder.photoView.setImageResource(R.drawable.ic_askques_default_image);
      } else {
        loadPhoto(json, HttpStringUtil.getImageRealUrl(url), viewHolder);
      }

      //资讯内容
      String quesTitle = json.getQueDes();
      if (TextUtils.isEmpty(quesTitle)) {
        quesTitle = "诚心求解";
      }
      // Each '#'-separated entry of joinUsers contributes its text before '=' plus a space:
      // "a=1#b=2" with title " Help " becomes "a b Help" before ToDBC.
      if (json.getJoinUsers() != null && json.getJoinUsers().length() > 0) {

        StringBuilder joinSB = new StringBuilder();
        String[] jouserJson = json.getJoinUsers().split("#");
        for (int i = 0; i < jouserJson.length; i++) {
          String curUJ = jouserJson[i];
          String[] uJson = curUJ.split("=");
          joinSB.append(uJson[0]);
          joinSB.append(" ");
        }

        quesTitle = StringUtil.ToDBC(joinSB + quesTitle.trim());
      }

      ExpressionUtil.analyticEmoticonToTextView(SmContextWrap.obtain(fragment), viewHolder.contentView, quesTitle);
      //提问时间
      viewHolder.timeView.setText(json.getAskTime());
      //回答人数
      viewHolder.answerCountView.setText(json.getAnswercount() + "");
      // Status 2 shows the status icon; null or any other value hides it while keeping its space
      // (INVISIBLE).
      if (json.getStatus() != null && json.getStatus() == 2) {
        viewHolder.statusIcon.setVisibility(View.VISIBLE);
      } else {
        viewHolder.statusIcon.setVisibility(View.INVISIBLE);
      }
      //评论数量
      viewHolder.replyCountView.setText(json.getReplyCount() + "");
      //热门回复
      SmAskReplyJson smAskReplyJson = json.getSmAskReplyHot();
      // With no hot reply a fixed prompt is shown; a voice reply shows a marker; otherwise the
      // name and text are formatted into the ask_reply_hot string and emoticons are parsed.
      if (smAskReplyJson == null) {
        viewHolder.hotReplyView.setText("暂时还没有人解答，赶紧来抢占沙发！");
      } else {
        if (!TextUtils.isEmpty(smAskReplyJson.getVoiceUrl())) {
          viewHolder.hotReplyView.setText("[语音回复]");
        } else {

          String hotReplyText = String.format(fragment.getResources().getString(R.string.ask_reply_hot),
              smAskReplyJson.getUserName(), smAskReplyJson.getReplyDes());
          ExpressionUtil.analyticEmoticonToTextView(SmContextWrap.obtain(fragment), viewHolder.hotReplyView, hotReplyText);
        }
      }

      //是否是隐藏问题
      if (isHidden(json)) {//隐藏问题
        viewHolder.contentView.setVisibility(View.INVISIBLE);
        viewHolder.privacyIcon.setVisibility(View.VISIBLE);

        viewHolder.blurTask = new Runnable() {
          @Override
          public void run() {
            ImageLoader.getInstance().loadTextView(fragment, json.getAskTitle(),
                viewHolder.contentView, viewHolder.blurView, true);
          }
        };
        viewHolder.contentView.postDelayed(viewHolder.blurTask, 10);

      } else {
        // Clears the bitmap left by a hidden question's blur so a recycled row does not show it
        // under a visible title.
        viewHolder.blurView.setImageBitmap(null);
        viewHolder.privacyView.setVisibility(View.GONE);
        viewHolder.privacyIcon.setVisibility(View.GONE);
        viewHolder.contentView.setVisibility(View.VISIBLE);

      }


    }
  }

  /**
   * Both the photo load and the title rendering read this flag, so they agree on whether a
   * question is hidden; a null ishide counts as not hidden.
   */
  private boolean isHidden(SmAskQuestionJson json) {
    return json.getIshide() != null && json.getIshide() == 1;

  }

  /**
   * Hidden questions get a blurred photo; others load normally with the vertical default image as
   * placeholder.
   */
  private void loadPhoto(SmAskQuestionJson question, String url, QuestionViewHolder holder) {
    ImageView iv = holder.photoView;
    if (isHidden(question)) {
      ImageLoader.getInstance().loadBlur(fragment, url, iv);
    } else {
      ImageLoader.getInstance().load(fragment, url, iv, R.drawable.icon_default_vertical);
    }
  }

  @Override
  protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {

    bindQuestionItem((SparseArrayViewHolder) holder, position, viewType);
  }

  /**
   * Looks up every view once at creation, and records the gold text's original colors and compound
   * drawables before any bind changes them, so untyped rows can restore them later.
   */
  private class QuestionViewHolder extends SparseArrayViewHolder {
    private ImageView avatarView;
    private TextView nameView;
    private TextView goldView;
    private ImageView stickIcon;
    private TextView typeView;
    private ImageView statusIcon;
    private TextView contentView;
    private TextView timeView;
    private ImageView photoView;
    private TextView answerCountView;
    private TextView replyCountView;
    private TextView hotReplyView;


    private RelativeLayout backgroundLayout;
    private ImageView blurView;
    private TextView privacyView;
    private ImageView privacyIcon;

    private ColorStateList defaultGoldColors;
    private Drawable[] defaultGoldDrawables;
    /**
     * Pending delayed title render for a hidden question; replaced on each hidden bind and removed
     * at the start of every bind.
     */
    private Runnable blurTask;

    QuestionViewHolder(View itemView) {
      super(itemView);
      avatarView = (ImageView) itemView.findViewById(R.id.item_home_head_img);
      nameView = (TextView) itemView.findViewById(R.id.item_home_name_txt);
      goldView = (TextView) itemView.findViewById(R.id.item_reward_gold_txt);
      defaultGoldColors = goldView.getTextColors();
      defaultGoldDrawables = goldView.getCompoundDrawables();
      stickIcon = (ImageView) itemView.findViewById(R.id.item_stick_txt);
      typeView = (TextView) itemView.findViewById(R.id.item_head_type);
      statusIcon = (ImageView) itemView.findViewById(R.id.item_ques_status_img);
      contentView = (TextView) itemView.findViewById(R.id.item_question_content_txt);
      timeView = (TextView) itemView.findViewById(R.id.item_time_txt);
      photoView = (ImageView) itemView.findViewById(R.id.item_home_img);
      answerCountView = (TextView) itemView.findViewById(R.id.item_answer_number_txt);
      replyCountView = (TextView) itemView.findViewById(R.id.item_reply_count_txt);
      hotReplyView = (TextView) itemView.findViewById(R.id.tv_ask_reply_hot);

      backgroundLayout = (RelativeLayout) itemView.findViewById(R.id.item_home_bg_layout);
      blurView = (ImageView) itemView.findViewById(R.id.item_blur_view);
      privacyView = (TextView) itemView.findViewById(R.id.item_question_privacy_txt);
      privacyIcon = (ImageView) itemView.findViewById(R.id.item_privacy_iv);
    }
  }
}
