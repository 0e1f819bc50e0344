/*
 * Lists the sub-replies under one top-level reply of a question; the constructor's position is
 * that reply's index in the question's reply list. Each row shows the author, an owner tag, the
 * target user, text or voice content, and the time. isHiddenReply decides whether the content is
 * masked: text is swapped for one of five blur images, voice playback is replaced by a toast, and
 * copying is skipped. A tap on the row or on its reply button looks the sub-reply up again in the
 * question and either reopens the shared ReplyController or loads it with a new ReplyTempBean.
 * setReplies must be called before the list is laid out, because getItemCount reads the list
 * directly.
 */
package com.galbedex.sm.module.quesnews.adapter;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedex.base.util.ExpressionUtil;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.TakePhotoUtil;
import com.galbedex.base.util.record.AudioRecordDataManager;
import com.galbedex.base.util.record.IAudioPlayListener;
import com.galbedex.base.util.record.SmAudioPlayManager;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.widget.reply.ReplyController;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.sm.db.entity.ReplyTempBean;
import com.galbedex.sm.db.entity.SmAskQuestionJson;
import com.galbedex.sm.db.entity.SmAskReplyJson;
import com.galbedex.sm.db.entity.SmContextWrap;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;
import com.galbedex.sm.module.quesnews.ques.R;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.util.List;
import java.util.Locale;

public class SubReplyAdapter extends RecyclerView.Adapter {

    /**
     * Set only through setReplies; getItemCount and binding dereference it without a null check.
     */
    private List<SmAskReplyJson> replies;
    private ReplyController replyController;
    /**
     * Blur images for hidden text replies, chosen by row index modulo 5.
     */
    private int[] blurDrawables = new int[]{R.drawable.image_text_blur1,R.drawable.image_text_blur2,
            R.drawable.image_text_blur3,R.drawable.image_text_blur4,R.drawable.image_text_blur5};
    private UserSystem userSystem;
    private RxAppCompatActivity activity;
    /**
     * Index of the parent reply within question.getSmAskReplyJsons(); it is also shown to the user
     * as position+1 in the reply label.
     */
    private int position;
    private SmAskQuestionJson question;

    public SubReplyAdapter(RxAppCompatActivity activity, SmAskQuestionJson question, UserSystem userSystem, int position){
        this.position = position;
        this.question = question;
        this.userSystem = userSystem;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSubReplyHolder(parent,viewType);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always creates a SubReplyHolder.
        bindSubReplyView((SubReplyHolder) holder,position);
    }

    public SubReplyHolder createSubReplyHolder(ViewGroup parent, int viewType){
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.item_ques_sub_reply,
                parent, false);
        return new SubReplyHolder(view);
    }

    public void bindSubReplyView(SubReplyHolder holder, final int index){
        final TextView contentView = holder.getContentText();
        final SmAskReplyJson reply = replies.get(index);
        String userName = reply.getUserName();
        holder.nameView.setText(userName);
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityRouter.startUserInfoActivity(activity,reply.getAppuserId());
            }
        });
        // The owner tag appears only when the question's author id is nonzero and equals the
        // sub-reply author's id.
        if (question != null && question.getAppuserId() != 0 && question.getAppuserId() == reply.getAppuserId()){
            holder.ownerTip.setVisibility(View.VISIBLE);
        }else{
            holder.ownerTip.setVisibility(View.GONE);
        }
        String touserName = reply.getTouserName();
        String ownerName = question == null?"":question.getUserName();
        // There are three cases. A reply addressed to its own author hides the target name and
        // both tips. A reply addressed to the question's author shows the target name and both
        // tips. Any other target shows the name and the reply tip but not the second tip.
        if (TextUtils.equals(userName, touserName)){
            holder.toNameView.setVisibility(View.GONE);
            holder.tipView.setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.tv_reply_tip).setVisibility(View.GONE);
        } else if (TextUtils.equals(ownerName, touserName)){
            holder.toNameView.setVisibility(View.VISIBLE);
            holder.tipView.setVisibility(View.VISIBLE);
            holder.itemView.findViewById(R.id.tv_reply_tip).setVisibility(View.VISIBLE);
        }else{
            holder.toNameView.setVisibility(View.VISIBLE);
            holder.tipView.setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.tv_reply_tip).setVisibility(View.VISIBLE);
        }
        holder.toNameView.setText(touserName);
        holder.toNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityRouter.startUserInfoActivity(activity,reply.getToappuser());
            }
        });

        // A voice URL takes precedence and clears the text, and empty text becomes a placeholder,
        // so content ends up empty only for voice replies; that empty value drives the branch
        // below.
        String content = reply.getReplyDes();
        if(!TextUtils.isEmpty(reply.getVoiceUrl())) {
            content = "";
        }else if (TextUtils.isEmpty(content)){
            content = "无回复内容";
        }

        if(!TextUtils.isEmpty(content)){
            //回复内容是文本
            holder.itemView.findViewById(R.id.item_comment_voice_layout).setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            bindTextContent(index,reply,holder,content);
        }else{
            holder.itemView.findViewById(R.id.item_comment_voice_layout).setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            // The hidden flag is computed once at bind time and captured by the voice click
            // listener.
            bindVoiceView(reply,holder,isHiddenReply(reply));
        }
        holder.timeView.setText(reply.getReplyTime());

        View.OnClickListener replyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userSystem == null){
                    ActivityRouter.goToLoginActivity(activity);
                    return;
                }
                // Re-reads the parent reply from the question rather than from replies; a position
                // or index out of range makes the tap do nothing.
                if(question == null || position > question.getSmAskReplyJsons().size()-1){
                    return;
                }
                SmAskReplyJson smAskReplyJson = (SmAskReplyJson) question.getSmAskReplyJsons().get(position);
                List<SmAskReplyJson> subAskReplyJsons = smAskReplyJson.getSubAskReplyJsons();
                if (subAskReplyJsons == null || index > subAskReplyJsons.size()-1){
                    return;
                }
                final SmAskReplyJson subReply = subAskReplyJsons.get(index);
                if (replyController != null){
                    ReplyTempBean replyData = replyController.getReplyData();
                    // If the controller's draft already targets this parent reply and this
                    // sub-reply's author, the existing draft is shown again. Otherwise a new
                    // ReplyTempBean replaces the draft.
                    if (smAskReplyJson.getSmAskReplyId() == replyData.getParentsId()
                            && subReply.getAppuserId().equals(replyData.getToappuser())){
                        replyController.show();
                    }else{
                        ReplyTempBean bean = new ReplyTempBean();
                        bean.setAppUserId(userSystem.getUserId());
                        bean.setAppUserType(userSystem.getAppraiseType());
                        bean.setParentsId(smAskReplyJson.getSmAskReplyId());
                        bean.setStId(subReply.getSmAskQuestionId());
                        // Example: with position 2, the label becomes "3楼@" followed by the
                        // sub-reply author's name.
                        bean.setUserName((SubReplyAdapter.this.position+1)+"楼@"+subReply.getUserName());
                        bean.setToappuser(subReply.getAppuserId());
                        // Taps only act when setReplyController has been called; otherwise the
                        // click ends after the lookups.
                        replyController.setReplyData(bean);
                        replyController.show();
                    }
                }
            }
        };
        holder.itemView.setOnClickListener(replyClickListener);
        holder.itemView.findViewById(R.id.item_sub_reply_btn).setOnClickListener(replyClickListener);

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(activity).setItems(new String[] { "复制评论" },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Copies whatever the content view holds, except text that is
                                // hidden behind the blur image.
                                if (!isHiddenReply(reply)) {
                                    AppUtil.copyToBoard(activity,contentView.getText().toString(),"已复制到剪切板");
                                }
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();

                return true;
            }
        });
    }

    public void setReplyController(ReplyController controller){
        this.replyController = controller;
    }

    private void bindVoiceView(final SmAskReplyJson reply, final SubReplyHolder holder, final boolean hidden){
        // Requests the recording as soon as the row binds, before any tap.
        AudioRecordDataManager.getInstance().loadRecord(activity, HttpStringUtil.getImageRealUrl(reply.getVoiceUrl()));
        int seconds = reply.getVoiceLength();
        // Widens the bubble by tens of seconds. 0–9 s restores the layout's text, 10–19 s sets 6
        // tabs, 20–29 s sets 9, 30–39 s sets 12, 40–49 s sets 15, and 50 s or more sets 18.
        // Example: 25 s gives 25/10 = 2, which sets 9 tabs.
        switch (seconds / 10){
            case 0:
                holder.voiceView.setText(holder.defaultVoiceText);
                break;
            case 1:
                holder.voiceView.setText("\t\t\t\t\t\t");
                break;
            case 2:
                holder.voiceView.setText("\t\t\t\t\t\t\t\t\t");
                break;
            case 3:
                holder.voiceView.setText("\t\t\t\t\t\t\t\t\t\t\t\t");
                break;
            case 4:
                holder.voiceView.setText("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                break;
            default:
                holder.voiceView.setText("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                break;
        }
        // A recycled row may still be animating from earlier playback, so its animation is stopped
        // before rebinding.
        if (holder.voiceAdminView.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) holder.voiceAdminView.getDrawable()).stop();
        }
        // Formats the length in seconds followed by a double quote; for example, 25 shows as 25".
        holder.durationView.setText(String.format(Locale.CHINESE,"%1d\"", reply.getVoiceLength()));

        holder.voiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hidden){
                    Toast.makeText(activity, "隐私回复，仅楼主和大师可收听", Toast.LENGTH_SHORT).show();
                }else {
                    AudioRecordDataManager.getInstance().getAudioRecord(activity, HttpStringUtil.getImageRealUrl(reply.getVoiceUrl()), new AudioRecordDataManager.OnAudioRecordCallback() {
                        @Override
                        public void onSuccess(final Uri uri) {
                            // The callback object keeps the drawable it started in onStart, so
                            // stop, complete and pause all stop that same animation.
                            SmAudioPlayManager.getInstance().startPlay(activity, uri, new IAudioPlayListener() {
                                AnimationDrawable animationDrawable;

                                @Override
                                public void onStart(Uri uri) {
                                    Drawable drawable = holder.voiceAdminView.getDrawable();
                                    if (drawable instanceof AnimationDrawable) {
                                        animationDrawable = (AnimationDrawable) drawable;
                                        animationDrawable.start();
                                    }
                                }

                                @Override
                                public void onStop(Uri uri) {
                                    if(animationDrawable != null) {
                                        animationDrawable.stop();
                                    }
                                }

                                @Override
                                public void onComplete(Uri uri) {
                                    if(animationDrawable != null) {
                                        animationDrawable.stop();
                                    }
                                }

                                @Override
                                public void onPause(Uri uri) {
                                    if(animationDrawable != null) {
                                        animationDrawable.stop();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailed(Throwable throwable) {
                            String message;
                            // A ReturnJsonCodeException shows its own message; any other failure
                            // shows a fixed network-error text.
                            if(throwable instanceof ReturnJsonCodeException) {
                                message = throwable.getMessage();
                            }else{
                                message = "网络连接异常，请稍后重试";
                            }
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    private void bindTextContent(int index,final SmAskReplyJson reply,SubReplyHolder holder,String content){
        final TextView contentText = holder.getContentText();
        ImageView contentImage = holder.getContentImage();
        // Hidden replies show a blur image instead of the text view, but the text is still set
        // below, which is why the copy action checks isHiddenReply again.
        if (isHiddenReply(reply)){
            contentImage.setVisibility(View.VISIBLE);
            // A blur image is assigned only while the image view is empty, so a recycled row keeps
            // its earlier pick. Example: index 7 gives 7 % 5 = 2, the third blur drawable.
            if (contentImage.getDrawable() == null){
                int blur = index % 5;
                contentImage.setImageResource(blurDrawables[blur]);
            }
            contentText.setVisibility(View.GONE);
        }else{
            contentImage.setVisibility(View.GONE);
            contentText.setVisibility(View.VISIBLE);
        }
        content = StringUtil.ToDBC(content);
        // Plain text is set first so the row shows something before the emoticon callback replaces
        // it with the spannable version.
        contentText.setText(content);
        ExpressionUtil.analyticEmoticonToTextView(SmContextWrap.obtain(activity),content,new ExpressionUtil.EmoticonToTextViewCallback() {

            @Override
            public void onResult(SpannableString espanna) {
                contentText.setText(espanna,TextView.BufferType.SPANNABLE);
                String imgUrl = reply.getImgUrl();
                // A literal "null" string is treated the same as having no image.
                if(!TextUtils.isEmpty(imgUrl) && !"null".equals(imgUrl)) {
                    // Several image URLs are separated by '#'; the viewer opens them starting at
                    // the first.
                    final String[] ss = imgUrl.split("#");
                    SpannableString ss1 = new SpannableString("[查看图片]");
                    ss1.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(Color.parseColor("#3b426c"));///设置前景色为蓝色
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View view) {
                            TakePhotoUtil.openImagesShower(activity, ss, 0);
                        }
                    }, 0, ss1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    contentText.append(ss1);
                    // A LinkMovementMethod is needed for the ClickableSpan to receive taps.
                    contentText.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        });
    }

    public void setReplies(List<SmAskReplyJson> replies){
        this.replies = replies;
    }

    @Override
    public int getItemCount() {
        return replies.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply the row positions.
        return position;
    }

    /**
     * Caches each row's views once per inflation.
     */
    class SubReplyHolder extends RecyclerView.ViewHolder {

        private TextView contentText;
        private ImageView contentImage;
        TextView timeView;
        TextView nameView;
        TextView toNameView;
        TextView ownerTip;
        TextView tipView;
        TextView durationView;
        ImageView voiceAdminView;
        TextView voiceView;
        /**
         * Holds the layout's original voice text, captured before any binding, so short recordings
         * can restore it.
         */
        CharSequence defaultVoiceText;

        SubReplyHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            contentImage = (ImageView) itemView.findViewById(R.id.iv_content);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            nameView = (TextView) itemView.findViewById(R.id.item_sub_reply_name);
            toNameView = (TextView) itemView.findViewById(R.id.item_sub_reply_name2);
            ownerTip = (TextView) itemView.findViewById(R.id.tv_user_tip1);
            tipView = (TextView) itemView.findViewById(R.id.tv_user_tip2);
            durationView = (TextView) itemView.findViewById(R.id.item_iv_content_voice_duration);
            voiceAdminView = (ImageView) itemView.findViewById(R.id.item_iv_content_voice_admin);
            voiceView = (TextView) itemView.findViewById(R.id.item_iv_content_voice);
            defaultVoiceText = voiceView.getText();
        }

        public TextView getContentText() {
            return contentText;
        }

        public void setContentText(TextView contentText) {
            this.contentText = contentText;
        }

        public ImageView getContentImage() {
            return contentImage;
        }

        public void setContentImage(ImageView contentImage) {
            this.contentImage = contentImage;
        }
    }

    /**
     * A reply is hidden only if all of these hold: the question has ishide equal to 1, and the
     * reply's author is the question's author. In addition, the viewer must be logged out, or have
     * an appraise type other than 1 and an id that does not match the reply's author. Example: a
     * logged-in viewer with appraise type 1 always sees the content.
     */
    private boolean isHiddenReply(SmAskReplyJson reply){
        return (question != null && reply != null)
                && (question.getIshide() != null
                && question.getIshide() == 1
                && (userSystem == null ||
                (userSystem.getAppraiseType() != 1
                        && (reply.getAppuserId() != userSystem.getUserId())))
                && reply.getAppuserId().equals(question.getAppuserId()));
    }
}
