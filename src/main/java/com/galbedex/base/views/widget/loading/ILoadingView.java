/*
 * Defines the contract for a view that shows loading, empty-data, request-failed and no-network
 * states, with optional custom icons and messages. It also offers dismiss, refresh and empty-click
 * listeners, and queries for the current state.
 */
package com.galbedex.base.views.widget.loading;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface ILoadingView {
	/**
	 * 加载中
	 */
	void loading();
	
	/**
	 * 暂无数据（默认icon）
	 */
	void showEmpty();
	
	/**
	 * 暂无数据（默认icon，自定义提示语）
	 */
	void showEmpty(String alert);
	
	/**
	 * 暂无数据（自定义icon，自定义提示语）
	 */
	void showEmpty(Drawable icon, String alert);
	
	/**
	 * 请求失败（默认icon）
	 */
	void showFailed();
	
	/**
	 * 请求失败（自定义提示语）
	 */
	void showFailed(String info);
	
	/**
	 * 请求失败（没有网络）
	 */
	void showNoNet();

	/**
	 * 隐藏
	 */
	void dismiss();
	
	/**
	 * 获取加载view布局
	 */
	public View getLayoutView();
	
	/**
	 * 设置无数据时的提示信息
	 */
	void setEmptyMessage(String tag, String info);
	
	
	/**
	 * 设置重新刷新按钮点击事件
	 */
	void setOnRefreshClickListener(View.OnClickListener l);
	
	/**
	 * 设置无数据点击事件
	 */
	void setOnEmptyClickListener(View.OnClickListener l);
	
	/**
	 * 该view是否在加载状态
	 */
	boolean  isLoading();
	/**
	 * 该view是否已经显示
	 */
	boolean  isLoadingViewShow();
	/**
	 * 该view是否已经显示无数据页面
	 */
	boolean  isLoadingEmpty();
}
