/*
 * Hosts a two-tab pager with a follow list and a fans list for one user. It takes the UserSystem
 * from the intent bundle, falls back to the logged-in user, and sends the user to login and closes
 * if neither exists. The other flag comes from the bundle, or else from a router-injected string,
 * and both fragments receive it.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.UserSystem;

public class FollowAndFansActivity extends BaseActivity {
    public static final String EXTRA_NAME_BUNDLE="sm_bundle";
    public static final String EXTRA_NAME_US="UserSystem";
    public static final String EXTRA_NAME_OTHER_ID="other";
    /**
     * Filled by Router.injectParams from the route's parameters, and read only when the bundle
     * gives 0.
     */
    @InjectParam(key = EXTRA_NAME_OTHER_ID)
    String otherStr;

    TabLayout tabLayout;
    ViewPager viewpager;
    ImageButton ibBack;

    private UserSystem userSystem;
     private int other = 0;

    @Override
    protected void initViewsAndEvents() {
        // Must run before otherStr is read further down.
        Router.injectParams(this);
        setAnalyze(false);
        ibBack= (ImageButton) findViewById(R.id.follow_ib_back);
        tabLayout= (TabLayout) findViewById(R.id.tab_layout);
        viewpager= (ViewPager) findViewById(R.id.viewpager);
        Bundle bundle= getIntent().getBundleExtra(EXTRA_NAME_BUNDLE);
        if(bundle!=null){
            userSystem= (UserSystem) bundle.getSerializable(EXTRA_NAME_US);
            other = bundle.getInt(EXTRA_NAME_OTHER_ID, 0);
        }
        if(userSystem==null){
            userSystem=getLoginUser();
        }
        if(userSystem==null){
			ActivityRouter.goToLoginActivity(this);
            // The return stops the pager from being built with a null user.
            finish();
            return;
        }
        // A bundle value of 0 can't be told apart from a missing one. In both cases otherStr is
        // parsed, so "1" gives 1 and hides the follow buttons in FansFragment.
        if(other == 0) other = StringUtil.integerValueOf(otherStr,0);
        ibBack.setOnClickListener(new View.OnClickListener() {//返回
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // FragmentPagerAdapter calls getItem only when the fragment manager doesn't already hold
        // that page. Position 0 is HotFragment and every other position is FansFragment.
        FragmentPagerAdapter pagerAdapter=new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if(position==0){
                    return HotFragment.newInstance(userSystem,other);
                }else {
                    return FansFragment.newInstance(userSystem,other);
                }
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                if(position==0){
                    return "关注";
                }else {
                    return "粉丝";
                }

            }
        };
        viewpager.setAdapter(pagerAdapter);
        // Builds the tabs from the pager, using getPageTitle for the labels.
        tabLayout.setupWithViewPager(viewpager);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_follows_fans;
    }
}
