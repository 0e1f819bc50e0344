/*
 * Supplies a conversation list filtered for this app: getConversationList fetches the requested
 * types from the IM client, drops chat rooms and private chats sent by the customer-service id,
 * titles untitled customer-service conversations "客服", and hands the rest to the callback.
 * onResume and onPause report page start and end to Umeng analytics under the class name.
 */
package com.galbedex.sm.module.im.activity;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.fragment.IHistoryDataResultCallback;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class SmConversationListFragment extends ConversationListFragment {
    ConversationListAdapter listAdapter;

    /**
     * Keeps a reference to the adapter the base class builds and returns it unchanged.
     */
    public ConversationListAdapter onResolveAdapter(Context context) {
        this.listAdapter = super.onResolveAdapter(context);
        return this.listAdapter;
    }

    public void getConversationList(Conversation.ConversationType[] conversationTypes, final IHistoryDataResultCallback<List<Conversation>> callback) {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            public void onSuccess(List<Conversation> conversations) {
                // A null list is reported through onError, while an empty list yields an empty
                // result.
                if (conversations != null) {
                    List<Conversation> cons = new ArrayList<>();
                    for (Conversation conversation : conversations) {
                        // 跳过客服的单聊会话和聊天室会话
                        if (TextUtils.equals(conversation.getSenderUserId(), "YOUR_CUSTOMER_SERVICE_ID") && conversation.getConversationType() == Conversation.ConversationType.PRIVATE
                                || conversation.getConversationType() == Conversation.ConversationType.CHATROOM) {
                            // && binds tighter than ||, so every CHATROOM conversation is skipped
                            // whatever its sender, but a PRIVATE one only when its sender id
                            // equals the same literal as IMRouteRegistry.CUSTOMER_SERVICE_UID.
                            continue;
                        }
                        if (conversation.getConversationType() == Conversation.ConversationType.CUSTOMER_SERVICE && TextUtils.isEmpty(conversation.getConversationTitle())) {
                            // Changes the title on the SDK's conversation object itself, not on a
                            // copy made here.
                            conversation.setConversationTitle("客服");
                        }

                        cons.add(conversation);
                    }
                    // A null callback is tolerated in every path; the result is then dropped.
                    if (callback != null) {
                        callback.onResult(cons);
                    }
                } else if (callback != null) {
                    callback.onError();
                }

            }

            // The error code is not passed on; the callback only learns that the fetch failed.
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError();
                }

            }
        }, conversationTypes);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 页面统计
        MobclickAgent.onPageStart(getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        // 页面统计
        MobclickAgent.onPageEnd(getClass().getName());
    }
}
