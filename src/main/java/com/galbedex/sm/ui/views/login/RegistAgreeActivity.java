/*
 * Shows the user agreement by setting the toolbar title and loading a bundled HTML page from the
 * app assets into the layout's WebView.
 */
package com.galbedex.sm.ui.views.login;

import android.webkit.WebView;

import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.sm.R;

public class RegistAgreeActivity extends BaseActivity{
	
	
	@Override
	protected void initViewsAndEvents() {
		setToolBarTitle("用户协议");
		WebView webView = (WebView)findViewById(R.id.agreement_web);
		webView.loadUrl("file:///android_asset/user_agreement.html");
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_regist_agree;
	}

}
