/*
 * Runs a reply bar made of a text field, an emoji panel and a send button, and posts the typed
 * text as a reply to the target held in replyData. The constructor finds the bar in the page, or
 * inflates and attaches one, then routes all three controls to onClick. onClick either toggles the
 * emoji panel or calls send. send checks the text, the login and the target, then calls one of two
 * HttpManager endpoints chosen by replySocial. On success the callback clears the text and
 * notifies OnCommentSuccessListener; on error or completion it re-enables the send button.
 */
package com.galbedex.base.views.widget.reply;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.galbedex.base.R;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.widget.dialog.FaceExpressionView;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.comment.view.SmToast;
import com.galbedex.sm.db.entity.ReplyTempBean;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.UserSystem;

import java.util.Locale;

/**
 * 详情页底部只带表情的回复栏：文字加表情，发送给 replyData 描述的回复对象
 * （问题/资讯/测试的回复，setReplySocial(true) 时为社交动态的回复）。
 * 使用页面布局里的 reply_just_face_layout；页面布局没有时把 reply_with_just_face_manager 布局加到页面底部。
 */
public class ReplyWithJustFaceManager implements ReplyController, View.OnClickListener {

    private final Activity activity;
    private final View rootLayout;
    private final EditText editText;
    private final View faceBtn;
    private final View sendBtn;
    private final FaceExpressionView faceView;
    /**
     * Starts as an empty bean, so send stops with a toast until setReplyData supplies a target
     * with stId and toappuser.
     */
    private ReplyTempBean replyData = new ReplyTempBean();
    /**
     * Chooses the endpoint in send: true calls addSocialReply, false calls addStarsignTarotReply.
     */
    private boolean replySocial;
    private OnCommentSuccessListener onCommentSuccessListener;

    /**
     * 评论成功的回调
     */
    public interface OnCommentSuccessListener {
        void onSuccess();
    }

    public ReplyWithJustFaceManager(Activity activity, View contentView) {
        this.activity = activity;
        // A bar already in the page layout is used first. attachLayout runs only when this lookup
        // returns null, and it throws if there is nowhere to put the bar.
        View layout = contentView.findViewById(R.id.reply_just_face_layout);
        if (layout == null) {
            layout = attachLayout(contentView);
        }
        rootLayout = layout;
        editText = (EditText) rootLayout.findViewById(R.id.reply_just_face_et);
        faceBtn = rootLayout.findViewById(R.id.reply_just_face_btn);
        sendBtn = rootLayout.findViewById(R.id.reply_just_face_send);
        faceView = (FaceExpressionView) rootLayout.findViewById(R.id.reply_just_face_view);
        // Links the emoji panel to the text field and starts the panel hidden.
        faceView.setEditText(editText);
        faceView.setVisibility(View.GONE);
        faceBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        // A tap on the text field also goes to onClick, which hides the emoji panel there.
        editText.setOnClickListener(this);
    }

    /**
     * 页面布局里没有回复栏时加到页面底部
     */
    private View attachLayout(View contentView) {
        // Prefers the content view's parent when it is a FrameLayout, so the bar can sit over the
        // bottom of the page. Otherwise it uses the content view itself if that is a ViewGroup.
        // Anything else leaves no container and throws.
        ViewGroup parent = contentView.getParent() instanceof FrameLayout
                ? (ViewGroup) contentView.getParent()
                : (contentView instanceof ViewGroup ? (ViewGroup) contentView : null);
        if (parent == null) {
            throw new IllegalStateException("no place for the reply bar");
        }
        // Inflated against parent without attaching, so the layout params from the XML are built
        // for that parent type before addView.
        View layout = LayoutInflater.from(activity).inflate(R.layout.reply_with_just_face_manager, parent, false);
        if (parent instanceof FrameLayout) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            parent.addView(layout, lp);
        } else {
            // A parent that is not a FrameLayout keeps the params the inflater built, so placement
            // follows the XML and that parent's own layout rules.
            parent.addView(layout);
        }
        return layout;
    }

    /**
     * 回复的是社交动态
     */
    public void setReplySocial(boolean replySocial) {
        this.replySocial = replySocial;
    }

    public void setOnCommentSuccessListener(OnCommentSuccessListener onCommentSuccessListener) {
        this.onCommentSuccessListener = onCommentSuccessListener;
    }

    @Override
    public ReplyTempBean getReplyData() {
        return replyData;
    }

    @Override
    public void setReplyData(ReplyTempBean replyData) {
        // A null bean or the same instance is ignored and the hint is not rebuilt. A new bean
        // replaces the old one whole, including any content it carries.
        if (replyData == null || this.replyData == replyData) {
            return;
        }
        this.replyData = replyData;
        updateHint();
    }

    private void updateHint() {
        // With no user name the generic hint string is shown; otherwise the hint is the reply
        // prefix followed by that name.
        if (TextUtils.isEmpty(replyData.getUserName())) {
            editText.setHint(R.string.reply_just_face_hint);
        } else {
            editText.setHint(String.format(Locale.CHINESE, "回复%1s:", replyData.getUserName()));
        }
    }

    @Override
    public void show() {
        rootLayout.setVisibility(View.VISIBLE);
        // The hint is rebuilt here as well, so changes made to the bean returned by getReplyData
        // still reach it. setReplyData would ignore such a bean as the same instance.
        updateHint();
        faceView.setVisibility(View.GONE);
        editText.requestFocus();
        // The keyboard request is posted 100 ms after focus is requested instead of being made
        // directly.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtil.showSoftInputWindow(editText);
            }
        }, 100);
    }

    /**
     * 收起表情和键盘，保留已输入的文字
     */
    public void dismiss() {
        faceView.setVisibility(View.GONE);
        // Only focus, the panel and the keyboard are dropped; send calls this once before the
        // request and again on success.
        editText.clearFocus();
        AppUtil.closeInputWindow(editText);
    }

    @Override
    public void onClick(View v) {
        if (v == faceBtn) {
            // Works as a toggle. An open panel is hidden and the keyboard is brought back. A
            // closed panel is shown only 200 ms after the keyboard close is requested, so the
            // panel and the keyboard do not appear together.
            if (faceView.getVisibility() == View.VISIBLE) {
                faceView.setVisibility(View.GONE);
                AppUtil.showSoftInputWindow(editText);
            } else {
                AppUtil.closeInputWindow(editText);
                faceView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        faceView.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }
        } else if (v == editText) {
            faceView.setVisibility(View.GONE);
        } else if (v == sendBtn) {
            send();
        }
    }

    private void send() {
        // The trimmed text is what gets sent; input made only of whitespace counts as empty and
        // stops here.
        String content = editText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(activity, "请输入回复内容", Toast.LENGTH_SHORT).show();
            return;
        }
        UserSystem user = UserDataManager.getInstance().getUserSystem();
        // With no logged-in user the page goes to the login screen and nothing is sent; the typed
        // text stays in the field.
        if (user == null) {
            ActivityRouter.goToLoginActivity(activity);
            return;
        }
        // The sender id comes from the target bean when it has one, and otherwise from the
        // logged-in user.
        Long fromUser = replyData.getAppUserId() != null ? replyData.getAppUserId() : user.getUserId();
        // Both endpoint calls need the target id and the addressed user; if either is missing,
        // send aborts before the button is disabled.
        if (replyData.getStId() == null || replyData.getToappuser() == null) {
            SmToast.showToastRight(activity, "用户数据获取失败");
            return;
        }
        // The button is disabled before the request so a second tap cannot post twice; onError and
        // onComplete both turn it back on.
        sendBtn.setEnabled(false);
        dismiss();
        ResultUICallback<ReturnJson> callback = new ResultUICallback<ReturnJson>(activity, true, false) {
            @Override
            public void onNext(ReturnJson res) {
                super.onNext(res);
                // Only code 1 counts as success. Any other code goes to onError with the server's
                // content as its message, so server refusals and transport errors take the same
                // path.
                if (res.getCode() == 1) {
                    SmToast.showToast(activity, res.getContent());
                    editText.setText("");
                    // Clears the draft kept in replyData as well as the text in the field.
                    replyData.setContent("");
                    dismiss();
                    if (onCommentSuccessListener != null) {
                        onCommentSuccessListener.onSuccess();
                    }
                } else {
                    onError(new Throwable(res.getContent()));
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                sendBtn.setEnabled(true);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                sendBtn.setEnabled(true);
            }
        };
        callback.setDialogMessage("评论中...");
        // The two endpoints take the same values in a different order; the tarot one also gets an
        // empty string in its fourth argument.
        if (replySocial) {
            HttpManager.getPostModelImpl().addSocialReply(fromUser, replyData.getToappuser(), replyData.getStId(),
                    content, replyData.getParentsId(), callback);
        } else {
            HttpManager.getPostModelImpl().addStarsignTarotReply(content, fromUser, replyData.getParentsId(), "",
                    replyData.getStId(), replyData.getToappuser(), callback);
        }
    }
}
