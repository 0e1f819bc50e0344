/*
 * Hosts the sub-conversation list layout under the title "我的聊天" ("my chats"). Each time the screen
 * is destroyed, it sends the unread-message broadcast through BaseConfig.
 */
package com.galbedex.sm.module.im.activity;

import com.galbedex.base.config.BaseConfig;
import com.galbedex.base.views.base.BaseActivity;

import io.rong.imkit.R;

public class SubConversationListActivity extends BaseActivity{
    @Override
    public int getLayoutId() {
        return R.layout.activity_subconversationlist;
    }

    @Override
    protected void initViewsAndEvents() {
        setToolBarTitle("我的聊天");
    }

    @Override
    protected void onDestroy() {
        // Fires on every exit from this list, after the user may have read messages here.
        BaseConfig.sendUnreadMessageBroadcast(this);
        super.onDestroy();
    }
}
