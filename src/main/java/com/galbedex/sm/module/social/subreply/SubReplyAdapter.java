/*
 * Shows the nested replies under one parent reply in a RecyclerView. Each row gets its author
 * name, an optional target name, the time and the reply text rendered through ExpressionUtil. The
 * row list comes from setReplies. The parent reply and floor are fixed at construction and are
 * used for name fallbacks and for the header of a new reply. Tapping a row or its reply button
 * loads the shared ReplyController with who is being answered and opens it, or sends guests to
 * login. A long press offers to copy the text.
 */
package com.galbedex.sm.module.social.subreply;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedex.base.util.ExpressionUtil;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.widget.reply.ReplyController;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.sm.db.entity.ReplyTempBean;
import com.galbedex.sm.db.entity.SmContextWrap;
import com.galbedex.sm.db.entity.SmUserDynamicsReplyJson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.social.R;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.util.List;

public class SubReplyAdapter extends RecyclerView.Adapter<SubReplyAdapter.SubReplyViewHolder> {
    /**
     * Held by reference as passed to setReplies; getItemCount and onBindViewHolder read it
     * directly, so it must be set before the adapter is laid out.
     */
    private List<SmUserDynamicsReplyJson> replies;
    /**
     * Its name stands in for a row with no author name, its fid decides whether a row hides the
     * target name, and its id becomes the parent id of a new reply draft.
     */
    private SmUserDynamicsReplyJson parentReply;
    private RxAppCompatActivity activity;
    /**
     * Null means no one is signed in; a row tap then opens login instead of the reply input.
     */
    private UserSystem currentUser;
    /**
     * Set after construction through setReplyController; while it is null, a signed-in user's row
     * tap does nothing.
     */
    private ReplyController replyController;
    /**
     * Zero-based floor of the parent reply; the reply header shows floor + 1.
     */
    private int floor;

    public SubReplyAdapter(RxAppCompatActivity activity, UserSystem currentUser,
                           SmUserDynamicsReplyJson parentReply, int floor) {
        this.parentReply = parentReply;
        this.currentUser = currentUser;
        this.activity = activity;
        this.floor = floor;
    }

    /**
     * Looks up every child view once per inflated row, so binding never searches the view tree
     * again.
     */
    class SubReplyViewHolder extends RecyclerView.ViewHolder {

        private TextView contentText;
        private ImageView contentImage;
        ImageView line;
        TextView timeText;
        TextView nameText, targetNameText;
        TextView tip1Text, tip2Text;

        TextView voiceDurationText;
        ImageView voiceAdminIcon;
        TextView voiceText;

        SubReplyViewHolder(View itemView) {
            super(itemView);

            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            contentImage = (ImageView) itemView.findViewById(R.id.iv_content);
            this.line = (ImageView) itemView.findViewById(R.id.line);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            nameText = (TextView) itemView.findViewById(R.id.item_sub_reply_name);
            targetNameText = (TextView) itemView.findViewById(R.id.item_sub_reply_name2);
            tip1Text = (TextView) itemView.findViewById(R.id.tv_user_tip1);
            tip2Text = (TextView) itemView.findViewById(R.id.tv_user_tip2);

            voiceDurationText = (TextView) itemView.findViewById(R.id.item_iv_content_voice_duration);
            voiceAdminIcon = (ImageView) itemView.findViewById(R.id.item_iv_content_voice_admin);
            voiceText = (TextView) itemView.findViewById(R.id.item_iv_content_voice);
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

    @Override
    public SubReplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Passing the parent with attachToRoot false lets the row's layout params resolve against
        // the RecyclerView, which attaches the row itself.
        View subReply = inflater.inflate(R.layout.item_social_sub_reply, parent, false);
        return new SubReplyViewHolder(subReply);
    }

    @Override
    public void onBindViewHolder(final SubReplyViewHolder holder, int position) {
        TextView contentText = holder.getContentText();
        final SmUserDynamicsReplyJson reply = replies.get(position);

        // A row with no author name shows the parent's author name instead.
        String replyName = reply.getFusername();
        if (TextUtils.isEmpty(replyName)) {
            replyName = parentReply.getFusername();
        }
        holder.nameText.setText(replyName);
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityRouter.startUserInfoActivity(activity, reply.getFid());
            }
        });

        // When this reply comes from the parent's own author, the target name is hidden; otherwise
        // it shows only when present. Every branch sets visibility, because a recycled holder
        // keeps whatever the previous row left.
        if (parentReply.getFid() != null && parentReply.getFid().equals(reply.getFid())) {
            holder.targetNameText.setVisibility(View.GONE);
        } else {
            String targetName = reply.getTusername();
            if (!TextUtils.isEmpty(targetName)) {
                holder.targetNameText.setText(targetName);
                holder.targetNameText.setVisibility(View.VISIBLE);
            } else {
                holder.targetNameText.setVisibility(View.GONE);
            }
        }
        // The two tip views are hidden on every row.
        holder.tip1Text.setVisibility(View.GONE);
        holder.tip2Text.setVisibility(View.GONE);
        holder.targetNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityRouter.startUserInfoActivity(activity, reply.getTid());
            }
        });

        String replyContent = reply.getContent();
        if (TextUtils.isEmpty(replyContent)) {
            replyContent = "无回复内容";
        }
        // The voice layout and content text are reset on every bind so a recycled row cannot keep
        // an earlier state.
        holder.itemView.findViewById(R.id.item_comment_voice_layout).setVisibility(View.GONE);
        contentText.setVisibility(View.VISIBLE);

        bindContent(holder, replyContent);

        // The leading space keeps the time apart from whatever sits before it in the row.
        holder.timeText.setText(" " + reply.getCreatetime());

        // One listener serves both the row and its reply button. If the controller's draft already
        // has this parent id and this row's author as target, the draft is kept and only reopened.
        // Otherwise a new ReplyTempBean replaces it.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentUser == null) {
                    ActivityRouter.goToLoginActivity(activity);
                    return;
                }
                if (replyController != null) {
                    ReplyTempBean oldReplyTemp = replyController.getReplyData();
                    //如果之前已在回复该用户，就不更新回复内容
                    if (parentReply.getFid() != null &&
                            parentReply.getId() == oldReplyTemp.getParentsId() &&
                            reply.getFid() != null &&
                            reply.getFid().equals(oldReplyTemp.getToappuser())
                            ) {
                        replyController.show();
                    } else {
                        // The draft takes the signed-in user's id and appraise type, the parent's
                        // id, this row's did and its author as the target.
                        ReplyTempBean replyTemp = new ReplyTempBean();

                        replyTemp.setAppUserId(currentUser.getUserId());
                        replyTemp.setAppUserType(currentUser.getAppraiseType());
                        replyTemp.setParentsId(parentReply.getId());
                        replyTemp.setStId(reply.getDid());
                        if (!TextUtils.isEmpty(reply.getFusername())) {
                            // With floor 2 and author name A, the header becomes "3楼@A"; without
                            // an author name, the parent's name is used bare.
                            replyTemp.setUserName((floor + 1) + "楼@" + reply.getFusername());
                        } else {
                            replyTemp.setUserName(parentReply.getFusername());
                        }
                        replyTemp.setToappuser(reply.getFid());
                        replyController.setReplyData(replyTemp);
                        replyController.show();
                    }
                }
            }
        };
        holder.itemView.setOnClickListener(l);
        holder.itemView.findViewById(R.id.item_sub_reply_btn).setOnClickListener(l);

        // Copies the text as currently shown in the content view, that is, after ToDBC and
        // emoticon rendering. Returning true consumes the press so the click listener does not
        // also fire.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setItems(new String[]{"复制评论"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtil.copyToBoard(activity,
                                contentText.getText().toString(),
                                "已复制到剪切板");
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                return true;
            }
        });

        // The divider is hidden only on the last row; the else branch restores it on recycled
        // rows.
        if (position == getItemCount() - 1) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
    }

    public void setReplyController(ReplyController replyController) {
        this.replyController = replyController;
    }

    /**
     * The image view is always hidden here, so a row only ever shows text. The content goes
     * through StringUtil.ToDBC before ExpressionUtil renders it into the text view.
     */
    private void bindContent(SubReplyViewHolder holder, String content) {
        final TextView textView = holder.getContentText();
        ImageView imageView = holder.getContentImage();
        imageView.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        content = StringUtil.ToDBC(content);
        ExpressionUtil.analyticEmoticonToTextView(SmContextWrap.obtain(activity), textView, content);
    }

    public void setReplies(List<SmUserDynamicsReplyJson> replies) {
        this.replies = replies;
    }

    @Override
    public int getItemCount() {
        // Reads replies without a null check, so setReplies must be called before the RecyclerView
        // asks for the count.
        return this.replies.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when rows are inserted or removed before
        // it.
        return position;
    }
}
