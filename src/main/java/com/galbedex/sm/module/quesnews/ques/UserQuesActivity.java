/*
 * Shows one user's questions in two tabs, unaccepted and accepted. The user id comes from a
 * UserSystem in the "sm_bundle" extras or, failing that, from the router-injected "uid" string. A
 * zero id or a missing logged-in user closes the screen before any view is built. The title
 * depends on whether the id is the logged-in user's own. A receiver for "com.askques.accept"
 * reloads both tabs when the intent carries "hasAccept", and it is unregistered in onDestroy.
 */
package com.galbedex.sm.module.quesnews.ques;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.impl.MyFragmentPagerAdapter;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.sm.db.entity.UserSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户的所有提问
 */
public class UserQuesActivity extends BaseActivity {
	/**
	 * Filled by Router.injectParams and used only when the extras carry no UserSystem.
	 */
	@InjectParam(key="uid") String userIdStr;
	MyFragmentPagerAdapter adapter;
	/**
	 * Not assigned in this class, so at its default 0 the pager opens on the first tab.
	 */
	int currIndex;
	ArrayList<Fragment> fragmentsList;
    private ViewPager vpAsk;

	/** 跳转到该activity的时候需要传递的person数据的key */
	public static final String EXTRA_NAME_US="UserSystem",EXTAR_NAME_BUNDLE="sm_bundle";
	@Override public int getLayoutId() {
		return R.layout.search_result_layout;
	}

	@Override protected void initViewsAndEvents() {
		setAnalyze(false);
		Router.injectParams(this);
		Bundle b =getIntent().getBundleExtra(EXTAR_NAME_BUNDLE);
		UserSystem us = null;
		if(b!=null) {
			us=(UserSystem) b.getSerializable(EXTRA_NAME_US);
		}
		// A UserSystem in the extras takes priority. For example, if there is no bundle and uid is
		// "123", the id becomes 123; if both are absent, it is 0 and the screen exits below.
		long uid=us!=null?us.getUserId():StringUtil.integerValueOf(userIdStr, 0);
		if(uid==0) {
			Toast.makeText(this, "用户数据获取失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		UserSystem cus =UserDataManager.getInstance().getUserSystem();
		// Without a logged-in user this opens login and closes this screen, so no tabs or receiver
		// are set up.
		if(cus==null){
			ActivityRouter.goToLoginActivity(this);
			finish();
			return;
		}

		// Compares the shown user with the logged-in user to pick the "my questions" title or the
		// "their questions" title.
		if(uid==cus.getUserId()){
			setToolBarTitle(getString(R.string.my_ask_title));
		}else{
			setToolBarTitle("TA的提问");
		}

		TabLayout tab_title = (TabLayout) findViewById(R.id.result_ask_tab_layout);
		vpAsk = (ViewPager) findViewById(R.id.vp_ask);
		fragmentsList = new ArrayList<>();
		UserUnAcceptQuesFragment unlist = UserUnAcceptQuesFragment.newInstance(uid,true);

		UserAcceptedQuesFragment acceptedlist = UserAcceptedQuesFragment.newInstance(uid,true);
		// The order matters: the receiver casts index 0 to UserUnAcceptQuesFragment and index 1 to
		// UserAcceptedQuesFragment.
		fragmentsList.add(unlist);
		fragmentsList.add(acceptedlist);
		List<String> titles = new ArrayList<>();
		titles.add("待采纳");
		titles.add("已采纳");
		adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList, titles);

		tab_title.setupWithViewPager(vpAsk);

		vpAsk.setAdapter(adapter);
		vpAsk.setCurrentItem(currIndex);

		//注册
		receiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.askques.accept");
		// Registered only on the success path, so after an early exit receiver stays null and
		// onDestroy skips unregistering.
		registerReceiver(receiver, intentFilter);

	}

	private MyReceiver receiver;

	@Override
	protected void onDestroy() {
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	private class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if(intent!=null&& "com.askques.accept".equals(intent.getAction())){
					if(intent.hasExtra("hasAccept")){
						// Both tab fragments must exist before either is cast and reloaded.
						if(vpAsk==null||fragmentsList==null||fragmentsList.size()<=1){
							return;
						}else{
							//重新请求两个数据列表的数据
							UserUnAcceptQuesFragment f1 = (UserUnAcceptQuesFragment) fragmentsList.get(0);
							// Starts the unaccepted list again from its first page, replacing its rows.
							f1.refreshData();
							UserAcceptedQuesFragment f2 = (UserAcceptedQuesFragment) fragmentsList.get(1);
							// Page 0 makes the accepted list clear its rows before adding the new
							// ones.
							f2.loadData(0);
						}
					}
				}
			} catch (Exception e) {
				// Exceptions such as a failed cast are only printed, so a failed reload does not
				// crash the app.
				e.printStackTrace();
			}
		}
	}
}
