package com.galbedex.sm.module.quesnews.impl;

/**
 * A page of a tab pager that its host can ask to refresh (the current page) or to show one of its
 * own sub-pages (the main screen's second page index).
 */
public interface IFragmentRefreshListener {
    void onRefresh();

    void onCurrentItemChanged(int page);
}
