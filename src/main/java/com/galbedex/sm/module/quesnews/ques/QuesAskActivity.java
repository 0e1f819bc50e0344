/*
 * Runs a three-step question-asking flow in a ViewPager with swiping disabled, above a progress
 * bar of three point icons and a line whose width tracks the current step. It starts either from a
 * draft question passed in the launch bundle, rebuilding the ask type from the draft's stored JSON
 * and opening at step two, or from a new empty question with the ask type taken from the bundle.
 * Public getters expose the shared question, ask type and web-origin flag, and onFragmentChanged
 * moves between steps. Pressing back on step one saves a non-empty question as a draft through a
 * lazily opened database session, and onDestroy releases that session.
 */
package com.galbedex.sm.module.quesnews.ques;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galbedex.base.config.BaseConfig;
import com.galbedex.base.util.Formater;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.NoScrollViewPager;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.common.GsonSingleton;
import com.galbedex.sm.db.DBCommonSession;
import com.galbedex.sm.db.entity.MainAskTypeJson;
import com.galbedex.sm.db.entity.SmAskQuestionJson;

import java.sql.SQLException;
import java.text.ParseException;

public class QuesAskActivity extends BaseActivity{

	ImageView masterPoint1;
	ImageView masterPoint2;
	ImageView masterPoint3;
	ImageView masterLine;
	
	private SmAskQuestionJson askQuestionJson;
	private MainAskTypeJson askTypeJson;

	NoScrollViewPager viewpager;
	private DBCommonSession<SmAskQuestionJson> dbCommonSession;
	private boolean isNewBean;
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_ques_ask;
	}

	@Override
	protected void initViewsAndEvents() {
		setAnalyze(false);
		masterLine = (ImageView) findViewById(R.id.master_line);
		masterPoint1 = (ImageView) findViewById(R.id.master_point1);
		masterPoint2 = (ImageView) findViewById(R.id.master_point2);
		masterPoint3 = (ImageView) findViewById(R.id.master_point3);
		viewpager = (NoScrollViewPager) findViewById(R.id.viewpager);
		
		// Without this bundle, askQuestionJson stays null and a new empty question is created
		// below.
		Bundle data = getIntent().getBundleExtra("sm_bundle");
		if (data != null) {
			askQuestionJson = (SmAskQuestionJson) data.getSerializable("SmAskQuestionJson");
			// A passed draft supplies its own ask type from its stored JSON description, so the
			// "ask_type" extra is read only for a new question.
			if (askQuestionJson != null) {
				askTypeJson = GsonSingleton.getInstance().fromJson(askQuestionJson.getSmAskTypeDescription(), MainAskTypeJson.class);
			}else {
				askTypeJson = (MainAskTypeJson) data
						.getSerializable("ask_type");
			}
			isFromWeb = data.getBoolean("from_web");
		}

		// isNewBean is true only when no draft arrived, and a draft skips step one at the end of
		// this method.
		if(askQuestionJson == null){
			isNewBean = true;
			askQuestionJson = new SmAskQuestionJson();
		}
		
		// Posting defers the read until layout has measured the point, since getWidth returns 0
		// before that; the line ends at the centre of the first point.
		masterPoint1.post(new Runnable() {
			@Override
			public void run() {
				if (masterLine != null) {
					ViewGroup.LayoutParams params = masterLine.getLayoutParams();
					params.width = masterPoint1.getWidth() / 2;
					masterLine.setLayoutParams(params);
				}
			}
		});

		setToolBarTitle("我要提问");
		setToolBarRight("温馨提示", 11, true, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new SmDefaultDialog.Builder(QuesAskActivity.this)
						.setMessage(
								QuesAskActivity.this.getString(R.string.offer_reward_warm_prompt))
						.showPositiveButton(false)
						.setNegativeButton("知道了", null)
						.show();
			}
		});
		
		setToolBarBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Positions outside 0 to 2 return null, but getCount limits the pager to those three.
		FragmentPagerAdapter adapter = new FragmentPagerAdapter(
				getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public Fragment getItem(int position) {
				if(position == 0) {
					return new QuesAskFirstFragment();
				}else if(position == 1) {
					return new QuesAskSecondedFragment();
				}else if(position == 2) {
					return new QuesAskThirdFragment();
				}
				return null;
			}
		};
		viewpager.setAdapter(adapter);
		// With swiping off, steps change only through onFragmentChanged.
		viewpager.setNoScroll(true);
		if (!isNewBean) {
			onFragmentChanged(1);
		}
	}

	public MainAskTypeJson getAskTypeJson() {
		return askTypeJson;
	}

	/**
	 * nextPosition must be 0, 1 or 2; any other value sets the line width to 0 and leaves the
	 * icons unchanged. With 40-pixel points, step 1 gives 40 + 20 = 60, the centre of the second
	 * point; step 2 doubles the first point's width.
	 */
	public void onFragmentChanged(final int nextPosition) {
		masterPoint1.post(new Runnable() {
			@Override
			public void run() {
				int width = 0;
				if(nextPosition == 0){
					width = masterPoint1.getWidth() / 2;
				}else if(nextPosition == 1){
					width = masterPoint1.getWidth() + masterPoint2.getWidth() / 2;
				}else if(nextPosition == 2){
					width = masterPoint1.getWidth() * 2 + masterPoint3.getWidth() / 2;
				}
				
				ViewGroup.LayoutParams params = masterLine.getLayoutParams();
				params.width = width;
				masterLine.setLayoutParams(params);
			}
		});
		viewpager.setCurrentItem(nextPosition);
		// The current step shows the in-progress icon, earlier steps the done icon, and later
		// steps the not-done icon.
		if(nextPosition == 0){
			masterPoint1.setImageResource(R.drawable.icon_master_appling);
			masterPoint2.setImageResource(R.drawable.icon_master_nodo);
			masterPoint3.setImageResource(R.drawable.icon_master_nodo);
		}else if(nextPosition == 1){
			masterPoint1.setImageResource(R.drawable.icon_wancheng_normal);
			masterPoint2.setImageResource(R.drawable.icon_master_appling);
			masterPoint3.setImageResource(R.drawable.icon_master_nodo);
		}else if(nextPosition == 2){
			masterPoint1.setImageResource(R.drawable.icon_wancheng_normal);
			masterPoint2.setImageResource(R.drawable.icon_wancheng_normal);
			masterPoint3.setImageResource(R.drawable.icon_master_appling);
		}
	}

	public SmAskQuestionJson getAskQuestionJson() {
		return askQuestionJson;
	}

	private boolean isFromWeb;
	public boolean isFromWeb() {
		return isFromWeb;
	}

	/**
	 * 点击返回按钮 如果是在第2步 返回到第一步（来自网页时直接返回） 如果是在第3步 直接结束
	 * 如果是在第一步 有内容时保存草稿，否则返回前面页面
	 */
	@Override
	public void onBackPressed() {
		// Index 1 is step two.
		if (viewpager.getCurrentItem() == 1) {
			if(isFromWeb()){
				super.onBackPressed();
				return;
			}
			
			AppUtil.closeInputWindow(viewpager);
			onFragmentChanged(0);
		} else if(viewpager.getCurrentItem() == 2){//结束该页面
			super.onBackPressed();
		}else {
			//如果有输入内容或者之前有草稿  则自动保存草稿
			if (askQuestionJson == null
					|| (TextUtils.isEmpty(askQuestionJson.getQueDes())
					&& askQuestionJson.getKind() != -1)) {//没有内容
                super.onBackPressed();
                return;
            }
			
			// Kind -1 marks the question as a draft, which the check above reads.
			askQuestionJson.setKind(-1);
			try {
				// If parsing the time fails, the previous ask time stays and the save still goes
				// ahead.
				askQuestionJson.setAskTime(Formater.returnTime(Formater
						.returnNowTime()));
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			// The type is stored as JSON so that reopening the draft can rebuild it in
			// initViewsAndEvents.
			if (askTypeJson != null) {
				askQuestionJson.setSmAskTypeDescription(GsonSingleton
						.getInstance().toJson(askTypeJson));
			}
			// The session is created on first use or after release; if it cannot be opened, the
			// page closes without saving.
			if (dbCommonSession == null || dbCommonSession.isRelease()) {
				try {
					dbCommonSession = new DBCommonSession<SmAskQuestionJson>(
							QuesAskActivity.this, SmAskQuestionJson.class);
				} catch (SQLException e) {
					e.printStackTrace();
					super.onBackPressed();
					return;
				}
			}
			if (dbCommonSession != null) {
				try {
					dbCommonSession.insertOrUpdate(askQuestionJson);
					BaseConfig.sendAskQuesChangeBroadcast(this);
					
					// The draft is already saved and broadcast before this dialog; its positive
					// button finishes the activity.
					new SmDefaultDialog.Builder(this)
							.setMessage(
									getString(R.string.cancel_ask_tips))
							.setPositiveButton(
									"放弃",
									new SmDefaultDialog.OnClickListener() {
												@Override
												public void onClick(
														Dialog dialog,
														int which) {
													dialog.dismiss();
													QuesAskActivity.this
															.finish();
												}
											}).show();
				} catch (SQLException e) {
					// A failed save closes the page through the normal back path with no dialog.
					e.printStackTrace();
					super.onBackPressed();
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A session exists only if a step-one back press opened one.
		if(dbCommonSession != null){
			dbCommonSession.releaseHelper();
		}
	}
}
