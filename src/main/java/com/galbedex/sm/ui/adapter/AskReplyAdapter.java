/*
 * Binds reply records to recycled rows, showing reply time, the target user's avatar and name, a
 * colored caption before the question text, and the reply body. The mode fixed at construction
 * chooses the caption and which field holds the question, while setIsSelf switches the reply
 * label. The question text is shown at once and then rewritten when the emoticon helper's callback
 * delivers the parsed text.
 */
package com.galbedex.sm.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedex.base.util.ExpressionUtil;
import com.galbedex.base.util.Formater;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.SmAskReplyJson;
import com.galbedex.sm.db.entity.SmContextWrap;

import java.text.ParseException;

public class AskReplyAdapter extends BaseRVAdapter<SmAskReplyJson> {

    /**
     * Only 0 and 1 produce a caption; any other value leaves the title view without a caption or
     * question text.
     */
    private int mode;//0：悬赏提问，1：资讯回复
    private Fragment fragment;
    /**
     * When true the reply label reads "TA的回复", otherwise "我的回复"; set it before binding so each row
     * uses the same label.
     */
    private boolean isSelf;

    public AskReplyAdapter(Fragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    public void setIsSelf(boolean isSelf){
        this.isSelf = isSelf;
    }


    @Override
    protected SparseArrayViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(fragment.getContext()).inflate(R.layout.new_replay_item_two, parent, false);
        return new SparseArrayViewHolder(root);
    }

    protected void bindReplyItem(SparseArrayViewHolder holder, int position, int viewType) {

        final SmAskReplyJson askReplyJson = (SmAskReplyJson) getData().get(position);
        if (askReplyJson != null) {
            try {
                // The time is set only when a reply time exists; if Formater.returnTime throws
                // ParseException, the field is cleared to an empty string.
                if (askReplyJson.getReplyTime() != null) {
                    holder.setText(R.id.reply_time_txt, Formater.returnTime(askReplyJson.getReplyTime()));
                }
            } catch (ParseException e) {
                e.printStackTrace();
                holder.setText(R.id.reply_time_txt, "");
            }
            ImageView head = (ImageView) holder.getView(R.id.reply_head_img);
            ImageLoader.getInstance().loadCircle(fragment, HttpStringUtil.getImageRealUrl(askReplyJson.getTouserHeadUrl()), head, R.drawable.icon_head_circle_default);
            if (askReplyJson.getTouserName() != null) {

                // Concatenating with "" turns the name into a String for setText; a null name
                // skips the call and leaves whatever the recycled view held.
                holder.setText(R.id.reply_name_txt, "" + askReplyJson.getTouserName());
            }
            final TextView titleView = (TextView) holder.getView(R.id.ques_content_txt);
            // The caption span covers the whole prefix and uses SPAN_INCLUSIVE_INCLUSIVE. Raw
            // question text is appended at once; the callback then resets the view to the caption
            // and appends the emoticon-parsed text in the text_64 color.
            if (mode == 0) {
                final SpannableString askQuesHead = new SpannableString("悬赏提问：");
                askQuesHead.setSpan(new ForegroundColorSpan(ContextCompat.getColor(fragment.getContext(), R.color.cpb_blue_dark)), 0, askQuesHead.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                titleView.setText(askQuesHead);
                titleView.append(askReplyJson.getAskques());
                ExpressionUtil.analyticEmoticonToTextView(SmContextWrap.obtain(fragment), askReplyJson.getAskques(), new ExpressionUtil.EmoticonToTextViewCallback() {
                    @Override
                    public void onResult(SpannableString ss) {
                        titleView.setText(askQuesHead);
                        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(fragment.getContext(), R.color.text_64)), 0, ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        titleView.append(ss);
                    }
                });
            } else if (1 == mode) {
                final SpannableString askQuesHead = new SpannableString("资讯回复：");
                askQuesHead.setSpan(new ForegroundColorSpan(ContextCompat.getColor(fragment.getContext(), R.color.cpb_blue_dark)), 0, askQuesHead.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                titleView.setText(askQuesHead);
                titleView.append(askReplyJson.getAskTitle());
                ExpressionUtil.analyticEmoticonToTextView(SmContextWrap.obtain(fragment), askReplyJson.getAskTitle(), new ExpressionUtil.EmoticonToTextViewCallback() {
                    @Override
                    public void onResult(SpannableString ss) {
                        titleView.setText(askQuesHead);
                        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(fragment.getContext(), R.color.text_64)), 0, ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        titleView.append(ss);
                    }
                });
            }

            TextView replyText = (TextView) holder.getView(R.id.reply_content_txt);
            String skipNmae = "TA";
            // A voice reply shows a fixed marker instead of text; otherwise the label and the
            // reply text are wrapped in quotes and passed through emoticon parsing.
            if (!TextUtils.isEmpty(askReplyJson.getVoiceUrl())) {
                replyText.setText((isSelf ? skipNmae : "我") + "的回复 : " + "\" [语音回复]");
            } else {
                ExpressionUtil.analyticEmoticonToTextView(SmContextWrap.obtain(fragment), replyText, (isSelf ? skipNmae : "我") + "的回复 : " + "\" " + askReplyJson.getReplyDes() + " \"");
            }


        }
    }

    /**
     * The base adapter supplies a RecyclerView.ViewHolder, which is cast back to the
     * SparseArrayViewHolder built in onCreateItemViewHolder.
     */
    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
        bindReplyItem((SparseArrayViewHolder) holder, position, viewType);
    }
}
