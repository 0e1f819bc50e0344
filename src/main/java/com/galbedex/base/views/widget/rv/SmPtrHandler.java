/*
 * Adapts a pull-to-refresh frame to one Runnable: a pull is allowed only while the content can be
 * pulled down, and a started refresh runs that Runnable.
 */
package com.galbedex.base.views.widget.rv;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 下拉刷新的回调：内容滚动到顶部时才能下拉，开始刷新时执行 refreshAction。
 */
public class SmPtrHandler extends PtrDefaultHandler {

    private final Runnable refreshAction;

    public SmPtrHandler(Runnable refreshAction) {
        this.refreshAction = refreshAction;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // With no action the refresh ends at once, so the header does not stay in the refreshing
        // state; with an action, this handler never calls refreshComplete itself.
        if (refreshAction != null) {
            refreshAction.run();
        } else {
            frame.refreshComplete();
        }
    }
}
