package com.galbedex.sm.module.im.activity;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.NetConfig;
import com.galbedex.base.model.net.SmHttpClient;
import com.galbedex.base.model.net.callback.OkHttpUICallBack;
import com.galbedex.sm.db.entity.QinceConversationJson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.im.chatroom.ChatRepository;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.fragment.IHistoryDataResultCallback;
import io.rong.imlib.model.Message;

import java.io.IOException;
import java.util.List;

/**
 * The private chat of an order (RongIMConversationActivity): the kit's conversation plus the
 * order it belongs to (mid, from the uri), the order's chat data the plug-ins need
 * (QinceConversationJson: master, price, upgrade price), syncing the history from the server, and
 * closing the input once the order's chat is over (isAssess "0", or after an upgrade).
 */
public class MyConversationFragment extends ConversationFragment {

    private String mid;
    private boolean chatOver;
    private QinceConversationJson qinceData;

    @Override
    protected void initFragment(Uri uri) {
        mid = uri.getQueryParameter("mid");
        super.initFragment(uri);
        applyChatOver();
        if (getActivity() instanceof RongIMConversationActivity) {
            ((RongIMConversationActivity) getActivity()).notifyGetInfoBack(true);
        }
        notifyToGetQinceData(null);
    }

    public String getMid() {
        return mid;
    }

    /**
     * @param isAssess the order's isAssess flag from the route; "1" means the order is still open to
     *                 rating and so is its chat, "0" that it was rated and its chat is over
     */
    public void setChatOver(String isAssess) {
        chatOver = "0".equals(isAssess);
        applyChatOver();
    }

    private void applyChatOver() {
        if (getRongExtension() != null) {
            getRongExtension().setVisibility(chatOver ? View.GONE : View.VISIBLE);
        }
    }

    @Nullable
    public QinceConversationJson getQinceData() {
        return qinceData;
    }

    /**
     * Fetches the order's chat data (masterques/chatinfo); then runs onLoaded, if given.
     */
    public void notifyToGetQinceData(@Nullable final Runnable onLoaded) {
        UserSystem user = UserDataManager.getInstance().getUserSystem();
        if (user == null || TextUtils.isEmpty(mid) || TextUtils.isEmpty(getTargetId())) {
            return;
        }
        String url = NetConfig.GET_URL_NEW + "masterques/chatinfo?uid=" + user.getUserId()
                + "&muid=" + Uri.encode(getTargetId()) + "&mid=" + Uri.encode(mid);
        SmHttpClient.executeGET(url, new OkHttpUICallBack<QinceConversationJson>() {
            @Override
            public void _onResponse(okhttp3.Call call, QinceConversationJson entity) throws IOException {
                qinceData = entity;
                // the order's id, where the chat was opened with its number (the pay-finished dialog)
                if (!TextUtils.isEmpty(entity.getMid())) {
                    mid = entity.getMid();
                }
                if (onLoaded != null) {
                    onLoaded.run();
                }
            }
        }.unShowDefaultMessage());
    }

    /**
     * After the trial order was upgraded: its chat is over and the upgrade is no longer offered.
     */
    public void notifyToCloseUpdateModule() {
        qinceData = null;
        chatOver = true;
        applyChatOver();
    }

    /**
     * 同步记录: replaces the stored conversation with the server's history of it, then shows it.
     */
    public void onSyncHistory() {
        UserSystem user = UserDataManager.getInstance().getUserSystem();
        if (user == null || TextUtils.isEmpty(getTargetId())) {
            return;
        }
        ChatRepository.getInstance().loadMessages(mid, user.getUserId(), getTargetId(), new IHistoryDataResultCallback<List<Message>>() {
            @Override
            public void onResult(List<Message> messages) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            reload();
                            Toast.makeText(getContext(), "聊天记录已同步", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 300);
            }

            @Override
            public void onError() {
                if (isAdded()) {
                    Toast.makeText(getContext(), "同步失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
