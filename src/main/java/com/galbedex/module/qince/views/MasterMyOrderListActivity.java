/*
 * Shows the user's master orders as tabs, one MasterMyOrderFragment per question type. The type
 * list first comes from the "data" intent extra and is then replaced by UserDataManager's result.
 * The tabs are built only after that call answers; on failure they use the intent's list. The
 * first tab shown is the one whose type id matches the "position" extra. A 1011 result makes the
 * pager rebuild its pages, and each fragment receives it.
 */
package com.galbedex.module.qince.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.module.qince.R;
import com.galbedex.sm.db.entity.MasterQuestionType;
import com.galbedex.sm.module.im.RongImManager;

import java.util.ArrayList;

public class MasterMyOrderListActivity extends BaseActivity {


    /**
     * String form of the "position" extra, set by Router.injectParams; used only when getIntExtra
     * finds no int value.
     */
    @InjectParam(key = "position")
    String indexStr;

    ViewPager orderVp;
    TabLayout tabLayout;

    /**
     * Backs every tab; it may be null when neither source supplies a list, which gives zero tabs.
     */
    ArrayList<MasterQuestionType> masterQuestionTypes;

    private FragmentPagerAdapter fragmentPagerAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_myorder;
    }

    /**
     * Index of the tab to open first; stays 0 when no type matches.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!RongImManager.getInstance().isConnected())
            RongImManager.getInstance().init(this);
    }

    @Override
    protected void initViewsAndEvents() {
        setAnalyze(false);
        // Must run before the callback below reads indexStr.
        Router.injectParams(this);
        setToolBarTitle("我的订单");
        orderVp = (ViewPager) findViewById(R.id.order_vp);
        tabLayout = (TabLayout) findViewById(R.id.order_tab_layout);

        masterQuestionTypes = getIntent().getParcelableArrayListExtra("data");
        UserDataManager.getInstance().getMasterQuestionTypes(new UserDataManager.OnFromFileCallback<ArrayList<MasterQuestionType>>() {
            @Override
            public void onSuccess(ArrayList<MasterQuestionType> questionTypes) {
                masterQuestionTypes = questionTypes;
                // getIntExtra gives -1 when the extra is absent or not an int. Example: a string
                // extra "3" yields -1 here, then indexStr gives 3, and the tab with type id 3
                // opens.
                int index = getIntent().getIntExtra("position", -1);
                if (index == -1) index = StringUtil.integerValueOf(indexStr, -1);
                if (masterQuestionTypes != null) {
                    for (int i = 0; i < masterQuestionTypes.size(); i++) {

                        // Matches type ids, not list indexes; if several types share the id, the
                        // last one wins.
                        if (masterQuestionTypes.get(i).getTypeId() == index) {
                            position = i;
                        }
                    }
                }
                initTabLayout();
            }

            @Override
            public void onFailed(Throwable e) {
                // Falls back to the list from the intent, which may be null, and to the first tab.
                initTabLayout();
            }
        });
    }

    private void initTabLayout() {
        fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            // Number of upcoming getItemPosition calls that must report POSITION_NONE;
            // notifyDataSetChanged sets it from getCount.
            private int mChildCount = 0;
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = new MasterMyOrderFragment();
                Bundle bdl = new Bundle();
                // The type id goes into the "type" argument, which MasterMyOrderFragment reads for
                // its requests.
                bdl.putInt("type", masterQuestionTypes.get(position).getTypeId());
                fragment.setArguments(bdl);
                return fragment;
            }

            @Override
            public int getCount() {
                return masterQuestionTypes == null ? 0 : masterQuestionTypes.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return masterQuestionTypes.get(position).getTypename();
            }

            @Override
            public void notifyDataSetChanged() {
                mChildCount = getCount();
                super.notifyDataSetChanged();
            }

            @Override
            public int getItemPosition(Object object) {
                // Example: with 3 tabs, the next 3 calls return POSITION_NONE, so the pager
                // rebuilds each page it holds; after that, the default answer is returned.
                if (mChildCount > 0) {
                    mChildCount--;
                    return POSITION_NONE;
                }
                return super.getItemPosition(object);
            }
        };
        orderVp.setAdapter(fragmentPagerAdapter);
        // Keeps up to five pages on each side attached, so switching between them does not drop
        // their loaded lists.
        orderVp.setOffscreenPageLimit(5);
        tabLayout.setupWithViewPager(orderVp);
        // Applied after the tabs are linked, so the matched type opens first.
        orderVp.setCurrentItem(position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1011 is the result code MasterMyOrderFragment reloads on: each page gets it here, as the
        // detail is opened from this activity.
        if (resultCode == 1011) {
            // Arms getItemPosition so the pager rebuilds its pages before each fragment receives
            // the result.
            fragmentPagerAdapter.notifyDataSetChanged();
            for (Fragment page : getSupportFragmentManager().getFragments())
                page.onActivityResult(requestCode, resultCode, data);
        }
    }
}
