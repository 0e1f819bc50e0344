/*
 * Hosts three message pages in a ViewPager with tabs: question messages, system messages and the
 * chat list. It opens on the page the intent's data names. The pages array holds each page's
 * fragment, filled both when getItem creates one and when the pager restores one, so the toolbar's
 * 全部已读 can reach the page on screen. That action is passed only to a page that implements
 * IMyMessageFragmentView.
 */
package com.galbedex.sm.module.me.view.message;

import android.net.Uri;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.sm.module.im.activity.SmConversationListFragment;
import com.galbedex.sm.module.me.R;
import com.galbedex.sm.module.me.view.impl.IMyMessageFragmentView;

/**
 * 我的消息：问答消息、系统消息与我的聊天三页，标题栏右侧“全部已读”作用于当前页。
 * The page to open comes from the "openpage" query parameter of the intent's data (0: question
 * messages, 1: system messages, 2: the chats, listed by the conversation types that the same data names),
 * as RongImManager.openConversationList builds it.
 */
public class MyGlobalMessageActivity extends BaseActivity {

    /**
     * The titles also fix the page count and the range of indexes openPage accepts.
     */
    static final String[] TITLES = {"问答消息", "系统消息", "我的聊天"};

    AppBarLayout appbarLayout;
    private ViewPager viewPager;
    /**
     * One slot per page, indexed by pager position. A slot is null until that page has been
     * created or restored.
     */
    private final Fragment[] pages = new Fragment[TITLES.length];

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_global_message;
    }

    /** the app bar the message lists collapse with */
    public AppBarLayout getAppbarLayout() {
        return appbarLayout;
    }

    @Override
    protected void initViewsAndEvents() {
        setToolBarTitle("我的消息");
        appbarLayout = (AppBarLayout) findViewById(R.id.my_global_message_appbar);
        viewPager = (ViewPager) findViewById(R.id.my_global_message_vp);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.my_global_message_tab);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // A new fragment is created only for an empty slot.
                if (pages[position] == null) {
                    pages[position] = position == 0 ? new QuesMessageFragment()
                            : position == 1 ? new MyMessageFragment() : new SmConversationListFragment();
                }
                return pages[position];
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }

            @Override
            public Object instantiateItem(android.view.ViewGroup container, int position) {
                // FragmentPagerAdapter returns a fragment the FragmentManager already holds
                // without calling getItem, for example after the activity is recreated. Storing
                // the result here keeps pages pointing at the fragment actually shown.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                pages[position] = fragment;
                return fragment;
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        // Set after the tabs are linked to the pager, so the matching tab is selected as well.
        viewPager.setCurrentItem(openPage(getIntent().getData()));
        setToolBarRight("全部已读", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment shown = pages[viewPager.getCurrentItem()];
                // A null slot, or a page without the interface, makes the button do nothing.
                if (shown instanceof IMyMessageFragmentView) {
                    ((IMyMessageFragmentView) shown).onReadAllMessage();
                }
            }
        });
    }

    /**
     * The page asked for by the data's "openpage", kept within the pages there are; 0 without one.
     */
    static int openPage(Uri data) {
        // For example, "2" gives 2, " 1 " gives 1 after trimming, "5" or "-1" gives 0, "abc" gives
        // 0, and missing data or a missing parameter gives 0.
        String page = data == null ? null : data.getQueryParameter("openpage");
        try {
            int index = page == null ? 0 : Integer.parseInt(page.trim());
            return index < 0 || index >= TITLES.length ? 0 : index;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
