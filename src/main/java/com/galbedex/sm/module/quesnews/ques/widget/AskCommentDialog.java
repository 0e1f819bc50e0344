/*
 * The setters only store the head URLs, names and both listeners in fields, and onCreate reads
 * those fields once, when the dialog is first shown, so calls made after that are not displayed.
 * The handled flag is shared by the submit button and the cancel listener. Submit sets it and then
 * dismisses. A cancel, from the button or the back key, reports only while the flag is still
 * clear. The flag is never reset, so the cancel listener runs at most once for this object.
 */
package com.galbedex.sm.module.quesnews.ques.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.module.quesnews.ques.R;

/**
 * Rating dialog shown after the asker accepts a master's reply: the master's and the asker's
 * heads and names, a 1-5 star level and an optional comment. "Submit" hands the level and the
 * comment to the submit listener; "cancel" (the button or backing out) hands over to the cancel
 * listener, which the callers use to send the default rating. Either way the dialog closes.
 */
public class AskCommentDialog extends Dialog {

    public interface OnSubmitClickListener {
        void onSubmit(int level, String content);
    }

    /**
     * Held so that onCreate can pass it to ImageLoader.
     */
    private final Activity activity;
    private String masterHead, userHead, masterName, userName;
    private View.OnClickListener onCancelClickListener;
    private OnSubmitClickListener onSubmitClickListener;
    /**
     * Set once an outcome has been reported and never cleared again.
     */
    private boolean handled;

    public AskCommentDialog(Activity activity) {
        super(activity, R.style.dialog);
        this.activity = activity;
    }

    /**
     * Only stored here. onCreate resolves these through HttpStringUtil and loads them, so this
     * must be called before the first show.
     */
    public AskCommentDialog setHeader(String masterHeadUrl, String userHeadUrl) {
        this.masterHead = masterHeadUrl;
        this.userHead = userHeadUrl;
        return this;
    }

    public AskCommentDialog setName(String masterName, String userName) {
        this.masterName = masterName;
        this.userName = userName;
        return this;
    }

    /**
     * The listener receives the cancel TextView as its view, however the dialog was cancelled,
     * including by the back key.
     */
    public AskCommentDialog setOnCancelClickListener(View.OnClickListener listener) {
        this.onCancelClickListener = listener;
        return this;
    }

    public AskCommentDialog setOnSubmitClickListener(OnSubmitClickListener listener) {
        this.onSubmitClickListener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ask_comment);
        // Touching outside does not close the dialog, so it closes only through the two buttons or
        // the back key.
        setCanceledOnTouchOutside(false);
        ImageLoader.getInstance().loadCircle(activity, HttpStringUtil.getImageRealUrl(masterHead),
                (ImageView) findViewById(R.id.iv_ask_comment_master_head), R.drawable.icon_head_circle_default);
        ImageLoader.getInstance().loadCircle(activity, HttpStringUtil.getImageRealUrl(userHead),
                (ImageView) findViewById(R.id.iv_ask_comment_user_head), R.drawable.icon_head_circle_default);
        ((TextView) findViewById(R.id.tv_ask_comment_master_name)).setText(masterName);
        ((TextView) findViewById(R.id.tv_ask_comment_user_name)).setText(userName);
        final RatingBar ratingBar = (RatingBar) findViewById(R.id.rb_ask_comment_level);
        final EditText content = (EditText) findViewById(R.id.et_ask_comment_content);
        findViewById(R.id.tv_ask_comment_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls cancel() rather than dismiss() so that the OnCancelListener below runs and
                // reports the cancel.
                cancel();
            }
        });
        findViewById(R.id.tv_ask_comment_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set first so that no later cancel of this object also reports. Rounding takes
                // half stars up, e.g. a rating of 3.5 gives level 4.
                handled = true;
                // A level below one star counts as one star.
                int level = Math.max(1, Math.round(ratingBar.getRating()));
                if (onSubmitClickListener != null) {
                    // The comment is trimmed and may be an empty string; it is passed on as it is.
                    onSubmitClickListener.onSubmit(level, content.getText().toString().trim());
                }
                // dismiss() does not fire the OnCancelListener, so a submit never also reports a
                // cancel.
                dismiss();
            }
        });
        // Runs for the cancel button and for the back key alike.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface dialog) {
                // If handled is already true, this object has already reported an outcome, so
                // nothing more is sent.
                if (!handled) {
                    handled = true;
                    if (onCancelClickListener != null) {
                        onCancelClickListener.onClick(findViewById(R.id.tv_ask_comment_cancel));
                    }
                }
            }
        });
    }
}
