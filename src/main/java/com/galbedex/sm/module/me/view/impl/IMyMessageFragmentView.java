package com.galbedex.sm.module.me.view.impl;

/**
 * A message list page inside MyGlobalMessageActivity; the activity's "全部已读" reaches the shown
 * page through this.
 */
public interface IMyMessageFragmentView {

    /**
     * Marks every message of this page read on the server and reloads the page.
     */
    void onReadAllMessage();
}
