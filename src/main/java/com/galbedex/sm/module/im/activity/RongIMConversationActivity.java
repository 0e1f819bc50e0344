/*
 * Hosts one IM conversation, either a private chat or a chat room, described entirely by the
 * launching intent's data URI. onCreate reads the target id, title, mid and isAssess query
 * parameters and takes the conversation type from the last path segment. initViewsAndEvents then
 * sets up the toolbar for that type and calls isReconnect, which connects to IM if needed and, for
 * a rong-scheme URI, attaches the conversation fragment either at once or after a token reconnect
 * succeeds. enterFragment creates the fragment once and reuses it, handing it a rebuilt or
 * original URI. On destroy a chat room is quit; other types send the unread-message broadcast.
 */
package com.galbedex.sm.module.im.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galbedex.base.SmApplication;
import com.galbedex.base.config.BaseConfig;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.im.RongImManager;

import io.rong.imkit.R;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.UriFragment;
import io.rong.imlib.model.Conversation;

import java.util.Locale;
import java.util.Map;

public class RongIMConversationActivity extends BaseActivity {
    /**
     * Raw isAssess query value; it is forwarded both in the fragment URI and to setChatOver.
     */
    private String openInputManagerLayer;
    private Conversation.ConversationType mConversationType;
    private String mid;
    private String targetId;
    private String title;
    private TextView loadingTipTv;
    /**
     * Null until the first enterFragment call; after that the same instance is reused, and its
     * class depends on the conversation type, so callers check both null and type before casting.
     */
    UriFragment fragment;

    public int getLayoutId() {
        return R.layout.rc_rongim_activity;
    }

    protected void onCreate(Bundle savedInstanceState) {
        Uri intent = this.getIntent().getData();
        // All fields come from the data URI. Without a URI, super.onCreate runs and the activity finishes.
        if (intent == null) {
            super.onCreate(savedInstanceState);
            this.finish();
        } else {
            this.targetId = intent.getQueryParameter("targetId");
            this.title = intent.getQueryParameter("title");
            this.mid = intent.getQueryParameter("mid");
            this.openInputManagerLayer = intent.getQueryParameter("isAssess");
            // For example, a path ending in /conversation/private gives "PRIVATE"; a segment that
            // names no ConversationType makes valueOf throw IllegalArgumentException.
            String type = intent.getLastPathSegment().toUpperCase(Locale.ROOT);
            this.mConversationType = Conversation.ConversationType.valueOf(type);
            // The fields are set before super.onCreate so anything the base class runs during
            // creation already sees them.
            super.onCreate(savedInstanceState);
        }
    }

    protected void initViewsAndEvents() {
        this.setAnalyze(false);
        this.loadingTipTv = (TextView) this.findViewById(R.id.conversation_loading_tip);
        // loadingTipTv is looked up before the type setup below, because the chat-room branch
        // hides it.
        this.setToolBarTitle(this.title);
        this.setupActivityByConversationType(this.mConversationType);
        this.isReconnect(this.getIntent());
    }

    private void setupActivityByConversationType(Conversation.ConversationType type) {
        if (type == Conversation.ConversationType.PRIVATE) {
            this.setToolBarRight("同步记录", 11, true, new View.OnClickListener() {
                public void onClick(View v) {
                    if (RongIMConversationActivity.this.fragment != null && RongIMConversationActivity.this.fragment instanceof MyConversationFragment) {
                        ((MyConversationFragment) RongIMConversationActivity.this.fragment).onSyncHistory();
                    }

                }
            });
            // Looks up the peer's name only when no usable title was passed ("null" counts as
            // none) and a user is logged in. targetId must be all digits and shorter than 10
            // characters so parseInt cannot overflow: 9 digits reach at most 999,999,999, below
            // 2,147,483,647.
            if ((TextUtils.isEmpty(this.title) || "null".equals(this.title)) && this.getLoginUser() != null && TextUtils.isDigitsOnly(this.targetId) && this.targetId.length() < 10) {
                HttpManager.getGetModeImpl().getOtherUserById(Integer.parseInt(this.targetId), this.getLoginUser().getUserId(), new ResultUICallback<UserSystem>() {
                    public void onNext(UserSystem userSystem) {
                        super.onNext(userSystem);
                        // Goes through setTitle below, which ignores a null user name.
                        RongIMConversationActivity.this.setTitle(userSystem.getUserName());
                    }
                });
            }
        } else if (type == Conversation.ConversationType.CHATROOM) {
            this.loadingTipTv.setVisibility(View.GONE);
            // Chat rooms show no loading tip and use a fixed toolbar title.
            this.setToolBarTitle("直播");
        }

    }

    private void isReconnect(Intent intent) {
        // Reads the saved IM token from the rongIM preferences, the same names held by
        // IMRouteRegistry.
        Map tokens = AppUtil.getFromSharePreferences(SmApplication.getBaseContext(), "rongIM", new String[]{"token", "uid"});
        String token = (String) tokens.get("token");
        // IM is initialised and connected before the URI is checked, so this happens even when no
        // fragment is attached.
        if (!RongImManager.getInstance().isConnected()) {
            RongImManager.getInstance().init(this);
            RongImManager.getInstance().connect(this);
        }

        // Only a rong-scheme URI leads to a fragment; any other scheme leaves the screen with just
        // the toolbar.
        if (intent != null && intent.getData() != null && intent.getData().getScheme().equals("rong")) {

            // push=true, or no RongIM instance, forces a reconnect with the saved token, and the
            // fragment is attached only in its success callback; otherwise it is attached
            // immediately.
            if (intent.getData().getQueryParameter("push") != null && intent.getData().getQueryParameter("push").equals("true")) {

                this.reconnect(token);
            } else if (RongIM.getInstance() == null) {

                this.reconnect(token);
            } else {
                this.enterFragment(this.mConversationType, this.targetId);
            }
        }
    }

    private void reconnect(String token) {
        // Reconnects only in the process named after the package; in any other process nothing
        // happens and no fragment is attached.
        if (this.getApplicationInfo().packageName.equals(SmApplication.getCurProcessName(this.getApplicationContext()))) {
            RongImManager.getInstance().connectRongIM(token, new RongImManager.DefaultConnectCallback() {
                public void onSuccess(String userid) {
                    super.onSuccess(userid);
                    RongIMConversationActivity.this.enterFragment(RongIMConversationActivity.this.mConversationType, RongIMConversationActivity.this.targetId);
                }
            });
        }

    }

    private void enterFragment(Conversation.ConversationType mConversationType, String mTargetId) {
        Uri data;
        if (mConversationType == Conversation.ConversationType.PRIVATE) {
            // Added once under the tag "conversation"; a later call, such as the retry in
            // notifyGetInfoBack, reuses it and only resets its URI.
            if (this.fragment == null) {
                this.fragment = new MyConversationFragment();
                FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.conversation_layout, this.fragment, "conversation");
                transaction.commit();
            }

            data = Uri.parse("rong://" + this.getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversation")
                    .appendPath(mConversationType.getName().toLowerCase())
                    .appendQueryParameter("targetId", mTargetId)
                    .appendQueryParameter("title", this.title)
                    .appendQueryParameter("mid", this.mid)
                    .appendQueryParameter("isAssess", this.openInputManagerLayer).build();

            this.fragment.setUri(data);
            ((MyConversationFragment) this.fragment).setChatOver(this.openInputManagerLayer);
        } else if (mConversationType == Conversation.ConversationType.CHATROOM) {
            if (this.fragment == null) {
                this.fragment = new LiveChatRoomFragment();
                FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.conversation_layout, this.fragment, "conversation");
                transaction.commit();
            }

            // A chat room reuses the launching URI as is, falling back to a chat-room URI built
            // from the target id with an empty second argument.
            data = this.getIntent().getData();
            if (data == null) {
                data = RongImManager.getInstance().buildChatRoomUri(this, mTargetId, "");
            }

            this.fragment.setUri(data);
        }

    }

    public String getToolBarTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        if (title != null) {
            this.setToolBarTitle(title);
        }

    }

    /**
     * true hides the loading tip. false turns it into a retry prompt whose tap reruns
     * enterFragment, which reuses the existing fragment.
     */
    public void notifyGetInfoBack(boolean flag) {
        if (flag) {
            this.loadingTipTv.setVisibility(View.GONE);
        } else {
            this.loadingTipTv.setText("网络错误，点击重新加载");
            this.loadingTipTv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    RongIMConversationActivity.this.loadingTipTv.setText("数据加载中...");
                    RongIMConversationActivity.this.enterFragment(RongIMConversationActivity.this.mConversationType, RongIMConversationActivity.this.targetId);
                }
            });
        }

    }

    public void showSyncHistoryNotice() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pup_notice_message_tip, null);
        // Popup sized by its content (-2 is WRAP_CONTENT) and not focusable; the transparent
        // background drawable lets outside touches dismiss it.
        PopupWindow popupWindow = new PopupWindow(contentView, -2, -2, false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Anchored under the btn_reply view, found anywhere in this window's view tree.
        popupWindow.showAsDropDown(this.findViewById(R.id.btn_reply));
    }

    protected void onDestroy() {
        // Leaving a chat room quits it on the IM side; other conversation types send the
        // unread-message broadcast instead.
        if (this.mConversationType == Conversation.ConversationType.CHATROOM) {
            RongIM.getInstance().quitChatRoom(this.targetId, null);
        } else {
            BaseConfig.sendUnreadMessageBroadcast(this);
        }

        super.onDestroy();
    }
}
