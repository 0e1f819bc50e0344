package com.galbedex.sm.ui.views.home;

import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.ActivityParamsConfig;
import com.galbedex.base.presenter.BasePresenter;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.impl.IBaseView;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.SmMasterType;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.im.RongImManager;
import com.galbedex.sm.module.quesnews.impl.FragmentRefreshListener;
import com.galbedex.sm.module.quesnews.impl.IFragmentRefreshListener;
import com.galbedex.sm.qmsm.view.HomeMainFragment;
import com.galbedex.sm.qmsm.view.MyInfoFragment2;
import com.galbedex.sm.qmsm.view.Sm6MainSelectionFragment;
import com.galbedex.sm.qmsm.view.Sm6NewsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：底部的 tab 切换首页、测算、发现、大师和我的（sm6 版本：精选、资讯、大师和我的）。
 * <p>
 * The route's "type" extra names the app version (sm, sm8, sm6, ...). The extras PAGE_1 and PAGE_2
 * pick the tab and the page inside it. A tab's fragment is made on its first selection and then
 * only hidden and shown. Tapping the selected tab again refreshes it. The tab fragments reach
 * back here for the home's master-type pages, the ranking's app bar and the unread count.
 */
public class MainFragmentActivity extends BaseActivity<BasePresenter<IBaseView>> {

    public static final String TYPE_SM6 = "sm6";
    private static final String TAG_PREFIX = "main_tab_";

    private String type;
    private String[] titles;
    private final List<TextView> tabViews = new ArrayList<>();
    private int currentTab = -1;
    private int unreadCount;
    private ArrayList[] testMasterTypeList;
    private AppBarLayout rankAppBarLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main_fragment;
    }

    @Override
    protected void initViewsAndEvents() {
        type = getIntent().getStringExtra("type");
        titles = TYPE_SM6.equals(type)
                ? new String[]{"精选", "资讯", "大师", "我的"}
                : new String[]{"首页", "测算", "发现", "大师", "我的"};
        LinearLayout tabBar = (LinearLayout) findViewById(R.id.main_tab_bar);
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(this);
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
            tabViews.add(tab);
        }
        showPages(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The badge counts from the start, before 我的 has been opened: the chat's unread messages
        // and the server's unread notices, as MyInfoFragment2 counts them.
        if (UserDataManager.getInstance().getUserSystem() != null) {
            RongImManager.getUnreadMessageCount(new RongImManager.UnreadCountListener() {
                @Override
                public void onUnReadMessage(int count, UserSystem user) {
                    MainFragmentActivity.this.onUnReadMessage(count + (user != null ? user.getUnreadcount() : 0));
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showPages(intent);
    }

    /**
     * Selects the PAGE_1 tab (the first by default), then the PAGE_2 page inside it.
     */
    private void showPages(Intent intent) {
        int page1 = intent.getIntExtra(ActivityParamsConfig.MainView.PAGE_1, 0);
        int page2 = intent.getIntExtra(ActivityParamsConfig.MainView.PAGE_2, -1);
        if (page1 < 0 || page1 >= titles.length) {
            page1 = 0;
        }
        selectTab(page1);
        if (page2 >= 0) {
            Fragment fragment = getTabFragment(page1);
            if (fragment instanceof FragmentRefreshListener) {
                ((FragmentRefreshListener) fragment).onCurrentItemChanged(page2);
            } else if (fragment instanceof IFragmentRefreshListener) {
                ((IFragmentRefreshListener) fragment).onCurrentItemChanged(page2);
            }
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * Shows the tab's fragment and hides the others; the selected tab again is refreshed.
     */
    public void selectTab(int index) {
        if (index == currentTab) {
            Fragment fragment = getTabFragment(index);
            if (fragment instanceof FragmentRefreshListener) {
                ((FragmentRefreshListener) fragment).onRefresh();
            } else if (fragment instanceof IFragmentRefreshListener) {
                ((IFragmentRefreshListener) fragment).onRefresh();
            }
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < titles.length; i++) {
            Fragment fragment = manager.findFragmentByTag(TAG_PREFIX + i);
            if (i == index) {
                if (fragment == null) {
                    fragment = createTabFragment(i);
                    transaction.add(R.id.main_fragment_content, fragment, TAG_PREFIX + i);
                } else {
                    transaction.show(fragment);
                }
                fragment.setUserVisibleHint(true);
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        transaction.commitNowAllowingStateLoss();
        currentTab = index;
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setTextColor(ContextCompat.getColor(this, i == index ? R.color.app_main_color : R.color.text_99));
        }
        updateUnreadTab();
    }

    /**
     * The fragment of a tab already shown once, or null.
     */
    public Fragment getTabFragment(int index) {
        return getSupportFragmentManager().findFragmentByTag(TAG_PREFIX + index);
    }

    private Fragment createTabFragment(int index) {
        if (TYPE_SM6.equals(type)) {
            switch (index) {
                case 0:
                    return new Sm6MainSelectionFragment();
                case 1:
                    return new Sm6NewsFragment();
                case 2:
                    return new MainRankFragment();
                default:
                    return new MyInfoFragment2();
            }
        }
        switch (index) {
            case 0:
                return new HomeMainFragment();
            case 1:
                return new MainTestFragment();
            case 2:
                return new MainRelaxFragment();
            case 3:
                return new MainRankFragment();
            default:
                return new MyInfoFragment2();
        }
    }

    /**
     * The home's master types, split into pages by HomeMainFragment.
     */
    public void setTestMasterTypeList(ArrayList[] pageLists) {
        this.testMasterTypeList = pageLists;
    }

    /**
     * The master types of one page; null before the home has split them or past the last page.
     */
    @SuppressWarnings("unchecked")
    public List<SmMasterType> getTestMasterTypeList(int page) {
        if (testMasterTypeList == null || page < 0 || page >= testMasterTypeList.length) {
            return null;
        }
        return testMasterTypeList[page];
    }

    public AppBarLayout getRankAppBarLayout() {
        return rankAppBarLayout;
    }

    public void setRankAppBarLayout(AppBarLayout rankAppBarLayout) {
        this.rankAppBarLayout = rankAppBarLayout;
    }

    /**
     * The unread messages' count, shown on the "我的" tab.
     */
    public void onUnReadMessage(int count) {
        unreadCount = Math.max(count, 0);
        updateUnreadTab();
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    private void updateUnreadTab() {
        if (tabViews.isEmpty()) {
            return;
        }
        int last = tabViews.size() - 1;
        String title = titles[last];
        tabViews.get(last).setText(unreadCount > 0 ? title + " " + unreadCount : title);
    }

    public String getType() {
        return TextUtils.isEmpty(type) ? "sm" : type;
    }
}
