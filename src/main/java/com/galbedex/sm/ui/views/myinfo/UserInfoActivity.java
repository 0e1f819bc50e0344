/*
 * Shows another user's profile screen: the user id comes from an intent extra or, failing that, an
 * injected route parameter, and the presenter loads the profile for it. On each result the
 * activity either creates one of two fragments, chosen by appraise type, or passes the data to the
 * fragment it already has. The fragment hands its root view to onFragmentViewCreate, which
 * attaches one shared scroll listener; that listener drives toolbar background alpha, title
 * visibility, back icon and title line. Reloads go through loadData, triggered by the retry
 * button, by a "com.myinfo.fragment" broadcast and by cache failures.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.comment.util.ScreenUtils;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.sm.R;
import com.galbedex.sm.presenter.OtherUserPresenter;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.db.exception.SmCacheException;
import com.galbedex.sm.module.im.RongImManager;
import com.galbedex.sm.ui.contract.UserInfoView2;

@Presenter(OtherUserPresenter.class)
public class UserInfoActivity extends BaseActivity<OtherUserPresenter> implements
		UserInfoView2 {

	/**
	 * Filled by Router.injectParams, so it is only usable after that call in initViewsAndEvents;
	 * it is a fallback string source for the user id.
	 */
	@InjectParam(key = "idstr")
	String uidStr;
	ImageButton masterBackIv;
	/**
	 * Id of the profile shown; 0 means no usable id, and in that case the screen shows a failure
	 * and never calls the presenter.
	 */
	private long otherUid;
	private UserInfoPageScrollListener scrollListener;

	@Override
	protected void initViewsAndEvents() {
		setAnalyze(false);
		setStatusBar(true, true);
		// Must run before uidStr is parsed further down, or the fallback id is always empty.
		Router.injectParams(this);
		masterBackIv = (ImageButton) findViewById(R.id.master_back_iv);
		masterToolbarLayout = (FrameLayout) findViewById(R.id.master_toolbar_layout);
		statusIv = (ImageView) findViewById(R.id.userinfo_status_iv);
		masterTitleTv = ((TextView) findViewById(R.id.master_title_tv));
		toolBarBgLayout = findViewById(R.id.master_toolbar_bg);
		// The receiver registered here is unregistered in onDestroy, which null-checks it in case
		// this method never ran.
		myReceiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.myinfo.fragment");
		registerReceiver(myReceiver, intentFilter);
		masterBackIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		Intent intent = getIntent();
		// Example: with no "otherUserId" extra the value is 0, so a uidStr of "123" gives 123; if
		// that also parses to nothing, the default 0 leads to the early return below.
		this.otherUid = intent.getLongExtra("otherUserId", 0);
		if (otherUid == 0) {
			otherUid = StringUtil.integerValueOf(uidStr, 0);
		}
		toolBarBgLayout.setAlpha(1.0f);

		if (otherUid == 0) {
			if (getLoadingViewManager() != null) {
				getLoadingViewManager().showFailed("获取资料失败了~");
			}
			return;
		}
		getLoadingViewManager().setOnRefreshClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadData();
					}
				});
		if (getLoadingViewManager() != null) {
			getLoadingViewManager().setEmptyMessage("用户信息获取失败，或用户不存在",
					null);
		}
		// The first load uses loadOtherUserInfo, while loadData, used for retries, uses
		// loadOtherUserById.
		getPresenter().loadOtherUserInfo(otherUid, getLoginUser());
	}

	public void loadData() {
		// Reloads are skipped entirely when no user is logged in.
		if (getLoginUser() == null)
			return;
		getPresenter().loadOtherUserById(otherUid, getLoginUser());
	}


	private Fragment mFragment;
	/**
	 * True from onSaveInstanceState until the next onResume; while set, no new fragment
	 * transaction is started.
	 */
	private boolean isSaveInstanceState;
	private UserSystem mUserSystem;

	@Override
	public void onGetUserInfoResult(UserSystem userSystem, boolean isCache) {
		// Kept so onLoadDataFailed can tell whether a profile has already been shown.
		mUserSystem = userSystem;
		RongImManager instance = RongImManager.getInstance();
		instance.refreshUserInfoCache(userSystem);
		// Resets the toolbar to its transparent state with the title hidden; the scroll listener
		// reveals them again as the page scrolls.
		masterBackIv.setImageResource(R.drawable.icon_back_arrow_normal);
		toolBarBgLayout.setAlpha(0f);
		masterTitleTv.setVisibility(View.GONE);
		masterTitleTv.setText(userSystem.getUserName());

		// The first result creates the fragment: appraise type 1 picks MasterInfoRvFragment,
		// anything else NormalUserInfoFragment. Later results only reach onDataChanged, and only
		// if the fragment implements IUserInfoHandler.
		if (mFragment == null && !isSaveInstanceState) {
			if (userSystem.getAppraiseType() == 1) {
				mFragment = MasterInfoRvFragment.obtain(otherUid,
						userSystem, isCache);
			} else {
				mFragment = NormalUserInfoFragment
						.obtain(otherUid, userSystem, isCache);
			}
			FragmentTransaction supportTrsaction = getSupportFragmentManager().beginTransaction();
			supportTrsaction.replace(R.id.user_info_content, mFragment);
			// Allowing state loss avoids the exception a normal commit throws once state has been
			// saved.
			supportTrsaction.commitAllowingStateLoss();
		} else {
			if (mFragment instanceof IUserInfoHandler) {
				((IUserInfoHandler) mFragment).onDataChanged(userSystem,
						isCache);
			}
		}
		// Posted through the title view, so the loading view closes about 200 ms later on the UI
		// thread.
		masterTitleTv.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getLoadingViewManager() != null) {
					getLoadingViewManager().dismiss();
				}
			}
		}, 200);
	}

	@Override
	public void onLoadDataFailed(Throwable e) {
		super.onLoadDataFailed(e);
		// With no profile yet, the toolbar stays transparent and the title invisible; after one
		// loaded, both stay shown.
		toolBarBgLayout.setAlpha(mUserSystem == null ? 0f:1f);
		masterTitleTv.setVisibility(mUserSystem == null ? View.INVISIBLE : View.VISIBLE);
		// A cache failure is followed by a load by id through loadData.
		if(e instanceof SmCacheException){
			loadData();
		}
	}

	@Override
	protected void onDestroy() {
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState,
	                                PersistableBundle outPersistentState) {
		isSaveInstanceState = true;
		super.onSaveInstanceState(outState, outPersistentState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isSaveInstanceState = false;
	}

	TextView masterTitleTv;
	private View toolBarBgLayout;
	FrameLayout masterToolbarLayout;

	public View getToolbarLayout() {
		return masterToolbarLayout;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_normal_user_info;
	}

	/**
	 * One listener instance is created lazily and shared; AppBarLayout roots get offset callbacks,
	 * RecyclerView roots get scroll callbacks, and other roots get nothing.
	 */
	public void onFragmentViewCreate(View rootView) {
		if (scrollListener == null) {
			scrollListener = new UserInfoPageScrollListener(masterToolbarLayout);
		}
		if (rootView != null && rootView instanceof AppBarLayout) {
			((AppBarLayout) rootView).addOnOffsetChangedListener(scrollListener);
		} else if (rootView != null && rootView instanceof RecyclerView) {
			((RecyclerView) rootView).addOnScrollListener(scrollListener);
		}
	}

	ImageView statusIv;

	/**
	 * Tracks the scrolled distance in hasScrollY and fades the toolbar background in 0.05 steps,
	 * with hard switches at thresholds.
	 */
	class UserInfoPageScrollListener extends RecyclerView.OnScrollListener implements AppBarLayout.OnOffsetChangedListener {

		private int mHeight;
		private int verticalOffset = 0;
		private int hasScrollY = 0;

		UserInfoPageScrollListener(View rootView) {
			statusIv = (ImageView) rootView.findViewById(R.id.userinfo_status_iv);
			// mHeight is 100 dp in pixels and is the distance beyond which the toolbar turns fully
			// opaque.
			mHeight = ScreenUtils.dp2px(rootView.getContext(), 100);
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			onScrollChange(dy, recyclerView);
		}

		@Override
		public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
			// Offsets are negative as the bar collapses, so dy is the previous offset minus the
			// new one: going from 0 to -30 gives dy = 30, a downward scroll.
			int dy = this.verticalOffset - verticalOffset;

			this.verticalOffset = verticalOffset;
			onScrollChange(dy, appBarLayout);
		}

		private AppBarLayout.OnOffsetChangedListener onOffsetChangedListener;

		public void onScrollChange(int dy, View view) {
			float alpha = toolBarBgLayout.getAlpha();
			if (dy == 0) {
				findViewById(R.id.master_title_line).setVisibility(View.GONE);
			}
			if (view instanceof RecyclerView) {
				// For a RecyclerView the distance is recomputed from the layout on every call; for
				// an AppBarLayout it is summed from the deltas.
				hasScrollY = getScrollYDistance((LinearLayoutManager) ((RecyclerView) view).getLayoutManager());
			} else if (view instanceof AppBarLayout) {
				hasScrollY += dy;
				if (onOffsetChangedListener == null) {
					// Added once, on the first AppBarLayout callback, to snap the extremes: offset
					// 0 makes the toolbar transparent, full collapse makes it opaque with the
					// title.
					onOffsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
						@Override
						public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
							if (verticalOffset == 0) {
								toolBarBgLayout.setAlpha(0f);
								masterTitleTv.setVisibility(View.GONE);
							} else if (-verticalOffset == appBarLayout.getTotalScrollRange()) {
								toolBarBgLayout.setAlpha(1f);
								masterTitleTv.setVisibility(View.VISIBLE);
							}
						}
					};
					((AppBarLayout) view).addOnOffsetChangedListener(onOffsetChangedListener);
				}
			}

			if (dy > 0) {
				// Fading in starts only after scrolling past the toolbar background's own measured
				// height.
				if (alpha < 1 && toolBarBgLayout != null && hasScrollY >= toolBarBgLayout.getMeasuredHeight()) {
					toolBarBgLayout.setAlpha(alpha + 0.05f);
				}
				// A total past mHeight, or a single jump larger than it, forces the fully opaque
				// look: dark back icon, title colour and divider line.
				if (hasScrollY > mHeight || dy > mHeight) {
					toolBarBgLayout.setAlpha(1f);
					masterBackIv.setImageResource(R.drawable.icon_back_arrow_selector);
					masterTitleTv.setTextColor(ContextCompat.getColor(masterBackIv.getContext(), R.color.text_33));
					findViewById(R.id.master_title_line).setVisibility(View.VISIBLE);
				}
				if (toolBarBgLayout.getAlpha() >= 1) {
					masterTitleTv.setVisibility(View.VISIBLE);
				}
			} else if (dy < 0) {
				// Fades out only while above the top region below mHeight; at or under a third of
				// the toolbar height it snaps to transparent. For example, a 150 px toolbar snaps
				// at 50 px or less.
				if (alpha > 0 && hasScrollY < mHeight) {
					toolBarBgLayout.setAlpha(alpha - 0.05f);
					findViewById(R.id.master_title_line).setVisibility(View.GONE);
				}
				if (toolBarBgLayout != null && hasScrollY <= (toolBarBgLayout.getMeasuredHeight() / 3)) {
					toolBarBgLayout.setAlpha(0f);
					masterBackIv.setImageResource(R.drawable.icon_back_arrow_normal);
				}
				if (toolBarBgLayout.getAlpha() <= 0) {
					masterTitleTv.setVisibility(View.GONE);
				}
			}
		}

		public int getScrollYDistance(LinearLayoutManager linearLayoutManager) {
			int position = linearLayoutManager.findFirstVisibleItemPosition();
			View firstVisiableChildView = linearLayoutManager.findViewByPosition(position);
			int itemHeight = firstVisiableChildView.getHeight();
			// Assumes every item is as tall as the first visible one: position 3, height 200 and
			// top -40 give 3 * 200 + 40 = 640.
			return (position) * itemHeight - firstVisiableChildView.getTop();
		}
	}


	private MyReceiver myReceiver;

	/**
	 * Any "com.myinfo.fragment" broadcast triggers a reload of the shown profile.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.myinfo.fragment".equals(intent.getAction())) {
				loadData();
			}
		}
	}
}
