/*
 * Settings screen for choosing one of three image display modes kept in SmSystemSetting's
 * imageShow value: 0 for adjust, 1 for always and 2 for never. The three rows act as a
 * single-choice group. setupCheckBox reflects the stored value on open, and onClick checks the
 * tapped row and writes its value back into the setting.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.model.entity.SmSystemSetting;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.sm.R;

public class SettingImageShowActivity extends BaseActivity implements
		View.OnClickListener {
	RelativeLayout settingImageShowAdjust;
	CheckBox settingImageShowAdjustCb;
	RelativeLayout settingImageShowAlways;
	CheckBox settingImageShowAlwaysCb;
	RelativeLayout settingImageShowNo;
	CheckBox settingImageShowNoCb;

	@Override
	public int getLayoutId() {

		return R.layout.activity_setting_image_show;
	}

	@Override
	protected void initViewsAndEvents() {
		settingImageShowAdjust = (RelativeLayout) findViewById(R.id.setting_image_show_adjust);
		settingImageShowAdjustCb = (CheckBox) findViewById(R.id.setting_image_show_adjust_cb);
		settingImageShowAlways = (RelativeLayout) findViewById(R.id.setting_image_show_always);
		settingImageShowAlwaysCb = (CheckBox) findViewById(R.id.setting_image_show_always_cb);
		settingImageShowNo = (RelativeLayout) findViewById(R.id.setting_image_show_no);
		settingImageShowNoCb = (CheckBox) findViewById(R.id.setting_image_show_no_cb);


		setToolBarTitle("图片浏览设置");
		setToolBarBack(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The right toolbar button is hidden, so selections are stored directly on tap with no
		// confirm step.
		hideToolBarRightButton();
		// Must be fetched before setupCheckBox is called and before any row can be clicked, since
		// onClick writes to it.
		mSetting = UserDataManager.getInstance().getUserSetting();
		setupCheckBox(mSetting.getImageShow());

		settingImageShowAdjust.setOnClickListener(this);
		settingImageShowAlways.setOnClickListener(this);
		settingImageShowNo.setOnClickListener(this);
	}

	private SmSystemSetting mSetting;

	/**
	 * Clears all three boxes first so exactly one stays checked. Any value outside 0 to 2 falls
	 * back to checking the always box.
	 */
	private void setupCheckBox(int which) {
		settingImageShowAlwaysCb.setChecked(false);
		settingImageShowAdjustCb.setChecked(false);
		settingImageShowNoCb.setChecked(false);
		switch (which) {
		case 0:
			settingImageShowAdjustCb.setChecked(true);
			break;
		case 1:

			settingImageShowAlwaysCb.setChecked(true);
			break;
		case 2:
			settingImageShowNoCb.setChecked(true);
			break;
		default:
			settingImageShowAlwaysCb.setChecked(true);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Starts at 1, so the always row, which has no case of its own, selects mode 1 through the
		// default branch.
		int which = 1;
		switch (v.getId()) {
		case R.id.setting_image_show_adjust:
			which = 0;
			break;
		case R.id.setting_image_show_no:
			which = 2;
			break;
		default:
			break;
		}
		setupCheckBox(which);
		// The new mode is written into mSetting after the checkboxes update.
		mSetting.setImageShow(which);
	}
}
