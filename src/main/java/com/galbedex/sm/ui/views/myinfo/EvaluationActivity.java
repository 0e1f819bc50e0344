/*
 * Shows a user's evaluations in four tabs: all, good, neutral and bad, each backed by an
 * EachEvalutionFragment. The user comes as a Serializable "user" entry in the "sm_bundle" extra;
 * without it the pager is never set up. Each fragment receives the user's id and its tab position
 * as the evaluation type. Tab titles show counts read from the user once, when the adapter is
 * created.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.UserSystem;

public class EvaluationActivity extends BaseActivity {
	TabLayout activityEvalutionTab;

	ViewPager activityEvalutionVp;
	UserSystem mUser;

	@Override
	protected void initViewsAndEvents() {
		setAnalyze(false);
		activityEvalutionTab = (TabLayout) findViewById(R.id.activity_evalution_tab);
		activityEvalutionVp = (ViewPager) findViewById(R.id.activity_evalution_vp);
		setToolBarTitle("用户评价");
		Bundle bundle = getIntent().getBundleExtra("sm_bundle");
		if (bundle != null) {
			mUser = (UserSystem) bundle.getSerializable("user");
		}
		// Without a user the method returns before creating the adapter, leaving the tabs and
		// pager empty.
		if(mUser==null){
			return;
		}
		FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			int goodopinion =  mUser.getGoodopinion();
			int normalopinion = mUser.getNormalopinion();
			int badopinion =  mUser.getBadopinion();
			// The "all" count is the sum of the three others, for example 5 + 2 + 1 = 8 shown as
			// "所有  (8)".
			int allopinion = goodopinion + normalopinion + badopinion;

			@Override
			public Fragment getItem(int position) {
				Fragment fragment = new EachEvalutionFragment();
				Bundle args = new Bundle();
				args.putLong("uid", mUser.getUserId());
				// Position 0 to 3 becomes the fragment's type, read back from "key".
				args.putInt("key", position);
				fragment.setArguments(args);
				return fragment;
			}

			@Override
			public int getCount() {
				return 4;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				if (position == 0) {
					return "所有  (" + allopinion + ")";
				} else if (position == 1) {
					return "好评  (" + goodopinion + ")";
				} else if (position == 2) {
					return "中评  (" + normalopinion + ")";
				} else if (position == 3) {
					return "差评  (" + badopinion + ")";
				}
				return super.getPageTitle(position);
			}
		};
		activityEvalutionVp.setAdapter(pagerAdapter);
		// A limit of 4 keeps every other page alive, so a tab that has loaded is not recreated
		// when the user swipes away and back.
		activityEvalutionVp.setOffscreenPageLimit(4);
		activityEvalutionTab.setupWithViewPager(activityEvalutionVp);
	}
	@Override
	public int getLayoutId() {
		return R.layout.activity_evalution;
	}

}
