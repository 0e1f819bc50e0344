/*
 * Shows the About Us page. The only filled-in view is the version line, made by formatting the
 * about_us_version string with the app's version name from AppUtil.
 */
package com.galbedex.sm.module.me.view.system;

import android.widget.TextView;

import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.sm.module.me.R;

/**
 * 关于我们：应用名、版本号与简介
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initViewsAndEvents() {
        setToolBarTitle("关于我们");
        TextView version = (TextView) findViewById(R.id.about_us_version_tv);
        version.setText(getString(R.string.about_us_version, AppUtil.getAppVersionName(this)));
    }
}
