/*
 * Shows a user's replies in two tabs, question replies and information replies, each a fragment
 * built for the resolved user id. The id is taken, in order, from a serialized UserSystem in the
 * "sm_bundle" extra, that bundle's "uid" int, then the router "uid" string. The start tab comes
 * from the bundle or the router "currIndex" string. The title differs when the id matches the
 * logged-in user.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.ui.adapter.FragmentTabPagerAdapter;

import java.util.ArrayList;

public class MyReplyActivity extends BaseActivity {

    private ViewPager vpAsk;
    private UserSystem userSystem;
    @InjectParam(key = "uid")
    String userIdStr;
    @InjectParam(key = "currIndex")
    String currentIndexStr;
    private long userId = -1;
    private int currIndex = -1;
    TabLayout mTabLayout;
    ArrayList<Fragment> fragmentsList;//存放fragment
    FragmentTabPagerAdapter adapter;
    @Override
    public int getLayoutId() {
        return R.layout.new_reply_result_layout;
    }

    @Override
    protected void initViewsAndEvents() {
        Router.injectParams(this);
        // The bundle is read first, so its UserSystem and currIndex take priority over router
        // params.
        setAnalyze(false);
        Bundle bundle = getIntent().getBundleExtra("sm_bundle");

        if (bundle != null) {
            userSystem = (UserSystem) bundle.getSerializable("UserSystem");
            currIndex = bundle.getInt("currIndex", -1);
        }
        if (userSystem != null) {
            userId = userSystem.getUserId();
        } else {
            if (bundle != null) {
                // Read as an int and widened to long; -1 when the bundle lacks "uid".
                userId = bundle.getInt("uid", -1);
            }
            // Last fallback: parse the router string; an unparseable or missing value leaves -1.
            if (userId == -1) {
                userId = StringUtil.integerValueOf(userIdStr, -1);
            }
        }
        if (currIndex==-1) {
            // With no index from the bundle, the router string is parsed, defaulting to 0 (the
            // first tab).
            currIndex = StringUtil.integerValueOf(currentIndexStr,0);
        }

        UserSystem loginUser = UserDataManager.getInstance().getUserSystem();
        TextView view= (TextView) findViewById(R.id.tv_topbar_title);
        // Equal ids mean the user is viewing their own replies; no login or another id gives the
        // other-user title.
        if(loginUser!=null&&userId==loginUser.getUserId()){
            setToolBarTitle("我的回复");
        }else{
            setToolBarTitle("TA的回复");
        }
        initViewPager();
    }


    private void initViewPager() {
        vpAsk = (ViewPager) findViewById(R.id.vp_ask);
        mTabLayout = (TabLayout)findViewById(R.id.reply_tab_layout);
        fragmentsList = new ArrayList<Fragment>();
        MyAskReplyFragment askFragment = MyAskReplyFragment.newInstance(userId, true);
        MyInfomationReplyFragment infomationFragment = MyInfomationReplyFragment.newInstance(userId, true);
        fragmentsList.add(askFragment);
        fragmentsList.add(infomationFragment);
        ArrayList<String> titleList = new ArrayList<String>();
        titleList.add("提问回复");
        titleList.add("资讯回复");
        //给ViewPager添加适配器
        adapter = new FragmentTabPagerAdapter(getSupportFragmentManager(), fragmentsList, titleList);
        vpAsk.setAdapter(adapter);
        vpAsk.setCurrentItem(currIndex);
        // Runs after the adapter is set, so TabLayout builds its tabs from the adapter's page
        // titles and follows the current item.
        mTabLayout.setupWithViewPager(vpAsk);
    }
}
