/*
 * Hosts the ranking tabs: four list fragments for ranking types 0 to 3, shown in a ViewPager that
 * is linked to a TabLayout with matching titles. The app bar from the main activity is handed to
 * each child. A refresh request is forwarded to whichever child page is current.
 */
package com.galbedex.sm.ui.views.home;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.views.base.BaseFragment;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.quesnews.impl.FragmentRefreshListener;
import com.galbedex.sm.ui.adapter.FragmentTabPagerAdapter;

import java.util.ArrayList;

public class RankingFragment extends BaseFragment implements FragmentRefreshListener {

    private ViewPager viewPager;
    FragmentTabPagerAdapter pagerAdapter;
    private AppBarLayout appBarLayout;
    private TabLayout mTabLayout;
    private UserSystem loginUser;

    @Override
    protected void initViewsAndEvents(View rootView) {
        // Read once here and passed into every child's arguments.
        loginUser = UserDataManager.getInstance().getUserSystem();
        // When the host is not MainFragmentActivity, the app bar stays null and each child gets
        // null.
        if (getActivity() instanceof MainFragmentActivity) {
            appBarLayout = ((MainFragmentActivity) getActivity()).getRankAppBarLayout();
        }
        viewPager = rootView.findViewById(R.id.viewPager);
        mTabLayout = rootView.findViewById(R.id.rank_tab_layout);
        initViewPager();
    }

    private void initViewPager() {
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        // The int is the ranking type; the position in this list must match the title order below.
        fragmentList.add(RankingMainOrWeeklyListFragment.newInstance(0, loginUser, appBarLayout));
        fragmentList.add(RankingMainOrWeeklyListFragment.newInstance(1, loginUser, appBarLayout));
        fragmentList.add(RankingMainOrWeeklyListFragment.newInstance(2, loginUser, appBarLayout));
        fragmentList.add(RankingMainOrWeeklyListFragment.newInstance(3, loginUser, appBarLayout));

        ArrayList<String> titles = new ArrayList<>();
        titles.add("收入周榜");
        titles.add("推荐榜");
        titles.add("资深榜");
        titles.add("订单榜");

        pagerAdapter = new FragmentTabPagerAdapter(getChildFragmentManager(), fragmentList, titles);

        viewPager.setAdapter(pagerAdapter);
        // ViewPager treats a limit below 1 as its default of 1, so neighbouring pages are still
        // created.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setCurrentItem(0);

        mTabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_ranking;
    }


    @Override
    public void onCurrentItemChanged(int itemSinceVisible) {

    }

    @Override
    public void onRefresh() {
        if (pagerAdapter != null) {
            // Asks the adapter for the fragment at the current page and refreshes it only if it
            // implements the listener; before the pager is set up nothing happens.
            Object object = pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            if (object instanceof FragmentRefreshListener) {
                ((FragmentRefreshListener) object).onRefresh();
            }
        }
    }
}
