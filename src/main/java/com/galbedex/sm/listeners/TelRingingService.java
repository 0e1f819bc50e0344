/*
 * Shows a transparent 250 by 250 pixel WebView, loaded with a page from the app's assets, as a
 * window over other apps at the left edge. The view is added in onCreate and removed in onDestroy;
 * binding is not supported.
 */
package com.galbedex.sm.listeners;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class TelRingingService extends Service {

	private WindowManager windowManager;
	private WebView webView;
	private WindowManager.LayoutParams layoutParams = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		webView = new WebView(this);
		webView.setBackgroundColor(0); // 设置透明背景色
		// 启用插件
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setJavaScriptEnabled(true);
		// 设置滚动条样式
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebChromeClient(new WebChromeClient());
		webView.loadUrl("file:///android_asset/sample/index.html");
		windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();
		// TYPE_PHONE windows draw above other apps and need the draw-over-other-apps permission,
		// or addView throws.
		layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE; 
		layoutParams.format = PixelFormat.RGBA_8888;
		// Not focusable and not touch-modal, so keys and touches outside the box still reach the
		// app underneath.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		layoutParams.gravity = Gravity.LEFT | Gravity.CENTER;
		layoutParams.x = 0;
		layoutParams.y = 0;
		layoutParams.width = 250;
		layoutParams.height = 250;
		windowManager.addView(webView, layoutParams);
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		// The view is taken out of the WindowManager before it is destroyed, so the overlay
		// disappears and no destroyed view stays attached.
		windowManager.removeView(webView);
		webView.destroy();
		webView = null;
		super.onDestroy();
	}
}
