/*
 * Contract for a reply input bar: callers read or replace the reply target and ask the bar to show
 * itself.
 */
package com.galbedex.base.views.widget.reply;

import com.galbedex.sm.db.entity.ReplyTempBean;

/**
 * 页面底部的回复输入：回复对象由 ReplyTempBean 描述（被回复的用户、所在的问题/动态、上级回复）。
 */
public interface ReplyController {

    ReplyTempBean getReplyData();

    /**
     * 换一个回复对象
     */
    void setReplyData(ReplyTempBean replyData);

    /**
     * 显示输入框并弹出键盘
     */
    void show();
}
