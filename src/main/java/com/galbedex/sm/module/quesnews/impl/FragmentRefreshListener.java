package com.galbedex.sm.module.quesnews.impl;

/**
 * A page of a main-screen tab that can reload its data when the tab asks it to
 * (e.g. the tab is tapped again); parents pass the call on to their current page.
 */
public interface FragmentRefreshListener {

    void onRefresh();

    /** shows one of its own sub-pages (the main screen's second page index) */
    void onCurrentItemChanged(int position);
}
