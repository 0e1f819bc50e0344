/*
 * Builds a two-page screen: a ranking page and a social feed page (MainSocialListFragment with
 * user type 1), switched by a tab strip above a ViewPager. initViewsAndEvents sizes the collapsing
 * header, hands the app bar to the host activity, sets up the certification and search buttons,
 * then builds the pager. The app bar must reach the activity before initViewPager runs, because
 * the feed page reads it back when it sets up pull-to-refresh. onRefresh and onCurrentItemChanged
 * let the host refresh the visible page or switch pages.
 */
package com.galbedex.sm.ui.views.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.util.ColorUtils;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseFragment;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.comment.util.ScreenUtils;
import com.galbedex.net.analyze.SmClickAgent;
import com.galbedex.sm.R;
import com.galbedex.sm.module.quesnews.impl.FragmentRefreshListener;
import com.galbedex.sm.ui.views.widget.SmColorTransitionPagerTitleView;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

/**
 * 大师排行
 */
public class MainRankFragment extends BaseFragment implements View.OnClickListener, FragmentRefreshListener {

    private TextView btnApplyingForCertificate;
    private ViewPager viewPager;
    private MagicIndicator tabLayout;
    private FragmentPagerAdapter mViewPagerAdapter;
    private AppBarLayout appBarLayout;

    @Override
    protected void initViewsAndEvents(View rootView) {
        setAnalyze(false);
        setupAppbarLayoutHeight(rootView);
        // Registered before initViewPager, so the feed page can already find this app bar when its
        // own views are set up.
        appBarLayout = rootView.findViewById(R.id.appbar_layout);
        if (getActivity() instanceof MainFragmentActivity) {
            ((MainFragmentActivity) getActivity()).setRankAppBarLayout(appBarLayout);
        }
        viewPager = rootView.findViewById(R.id.viewPager);
        tabLayout = rootView.findViewById(R.id.fragment_main_rank_indicator);
        btnApplyingForCertificate = rootView.findViewById(R.id.btn_applying_for_certificate);
        // A null login user also falls through to the else branch, so signed-out users see the
        // button; only appraise type 1 hides it.
        if (getLoginUser() != null && getLoginUser().getAppraiseType() == 1) {
            btnApplyingForCertificate.setVisibility(View.GONE);
        } else {
            Drawable drawable = ColorUtils.setTintColorRes(getContext(), R.drawable.icon_master_certification, R.color.text_red);
            // setCompoundDrawables draws using the drawable's own bounds, so without this the icon
            // would have zero size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            btnApplyingForCertificate.setCompoundDrawables(null, drawable, null, null);
            btnApplyingForCertificate.setVisibility(View.VISIBLE);
            btnApplyingForCertificate.setOnClickListener(this);
        }
        // The same button is looked up twice: first to take clicks, then to get a tinted search
        // icon.
        rootView.findViewById(R.id.toolbar_right_ib).setOnClickListener(this);
        ImageView toolbarRightIb = rootView.findViewById(R.id.toolbar_right_ib);
        Drawable drawable = ColorUtils.setTintColorRes(getContext(), R.drawable.main_icon_img_sousuo, R.color.app_main_color);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        toolbarRightIb.setImageDrawable(drawable);
        initViewPager();
    }

    /**
     * 折叠栏高度设为toolbar与relativeLayout高度之和
     */
    private void setupAppbarLayoutHeight(View rootView) {
        View view = rootView.findViewById(R.id.toolbar);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        view.setLayoutParams(layoutParams);
        CollapsingToolbarLayout layout = rootView.findViewById(R.id.main_rank_toolbar_layout);
        ViewGroup.LayoutParams layoutParams1 = layout.getLayoutParams();
        ViewGroup.LayoutParams layoutParams2 = ((RelativeLayout) rootView.findViewById(R.id.relativeLayout)).getLayoutParams();
        // Example: toolbar 56 px plus relativeLayout 100 px gives a 156 px header; both heights
        // must be exact sizes in the layout, since MATCH_PARENT and WRAP_CONTENT are negative
        // constants and would spoil the sum.
        layoutParams1.height = layoutParams.height + layoutParams2.height;
        layout.setLayoutParams(layoutParams1);
    }

    private void initViewPager() {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Must stay equal to the pager adapter's count, and the title branch below covers
                // only positions 0 and 1.
                return 2;
            }


            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                SmColorTransitionPagerTitleView simplePagerTitleView = new SmColorTransitionPagerTitleView(context);
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                simplePagerTitleView.setNormalColor(ScreenUtils.getColorFromRes(context, R.color.text_99));
                simplePagerTitleView.setSelectedColor(ScreenUtils.getColorFromRes(context, R.color.text_33));
                // Position 0 gets the ranking title; every other position gets the feed title.
                if (position == 0) {
                    simplePagerTitleView.setText("大师排行");
                } else {
                    simplePagerTitleView.setText("大师动态");
                }

                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The final position captured here makes tapping a title jump straight to
                        // its page.
                        viewPager.setCurrentItem(position);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(1);
                indicator.setColors(ContextCompat.getColor(context, R.color.app_main_color));
                indicator.setRoundRadius(ScreenUtils.dp2px(context, 5));
                return indicator;
            }
        });
        tabLayout.setNavigator(commonNavigator);
        if (tabLayout != null && viewPager != null) {
            // Keeps the indicator line and title colours following the pager's scroll and
            // selection.
            ViewPagerHelper.bind(tabLayout, viewPager);
        }
        mViewPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // getItem only runs when the FragmentManager has no fragment for that position
                // yet, so each page is created once and then reused.
                if (position == 0)
                    return new RankingFragment();
                else
                    return MainSocialListFragment.getInstance(1);
            }

            @Override
            public int getCount() {
                return 2;
            }
        };
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(mViewPagerAdapter);
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_main_rank;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Logs the click under the clicked view's resource entry name before handling it.
        SmClickAgent.onEvent(getContext(), AppUtil.getResourceNameFromResId(v.getContext(), v.getId()));
        if (R.id.btn_applying_for_certificate == id) {
            btnApplyingForCertificate.setEnabled(false);
            ActivityRouter.startActivity(getActivity(), ActivityRouterConfig.APPLY_TO_MASTER_ACTIVITY, 0);
            btnApplyingForCertificate.setEnabled(true);
        } else if (R.id.toolbar_right_ib == id) {
            ActivityRouter.startActivity(getContext(), ActivityRouterConfig.ACTIVITY_SEARCH, 0);
        }
    }

    @Override
    public void onRefresh() {
        if (viewPager != null) {
            // FragmentPagerAdapter.instantiateItem returns the fragment already added for this
            // position, or creates it through getItem, so the refresh reaches the live page.
            Object object = mViewPagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            if (object instanceof FragmentRefreshListener) {
                ((FragmentRefreshListener) object).onRefresh();
            }
        }
    }

    @Override
    public void onCurrentItemChanged(int currentItem) {
        // Out-of-range indexes are ignored: with a count of 2, a request for item 2 does nothing.
        // The switch is made without animation.
        if (viewPager != null && currentItem < mViewPagerAdapter.getCount()) {
            viewPager.setCurrentItem(currentItem, false);
        }
    }
}
