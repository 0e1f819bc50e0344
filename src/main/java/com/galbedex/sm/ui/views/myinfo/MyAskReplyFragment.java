/*
 * Lists a user's question replies page by page from the getMyReplys30 request. The request uses
 * the user id passed in the arguments and the status from getReplyStatus, which subclasses can
 * override. A logged-in user is required; without one the fragment sends the user to login and
 * builds no list. Each response body is parsed with Gson into SmAskReplyJson items and fed to an
 * AskReplyAdapter. The adapter is created lazily on the first response. Tapping an item opens the
 * question detail for kind 1 and the information screen for any other kind.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseListFragment;
import com.galbedex.base.views.impl.IBaseAdapterImpl;
import com.galbedex.base.views.impl.OnCreateListAdapterListener;
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener;
import com.galbedex.base.views.widget.rv.RvAdapter;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.common.GsonSingleton;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.SmAskReplyJson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;
import com.galbedex.sm.module.quesnews.impl.UserDataView;
import com.galbedex.sm.module.quesnews.news.InformationActivity;
import com.galbedex.sm.module.quesnews.ques.QuestionDetailActivity;
import com.galbedex.sm.ui.adapter.AskReplyAdapter;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class MyAskReplyFragment extends BaseListFragment implements UserDataView {
	private RecyclerView listView;
	private List<SmAskReplyJson> smlist;
	private AskReplyAdapter adapter;
	private PtrFrameLayout id_swipe_ly;
	private AppBarLayout appBarLayout;
	private long userId;
    private boolean isFromOther;
	/**
	 * The refresh flag controls whether pull-to-refresh is attached in initViewsAndEvents.
	 */
	public static MyAskReplyFragment newInstance(long userId,boolean enableRefresh){
		MyAskReplyFragment myAskReplyFragment=new MyAskReplyFragment();
		Bundle arg=new Bundle();
		arg.putLong("userId",userId);
        arg.putBoolean("refresh",enableRefresh);
		myAskReplyFragment.setArguments(arg);
		return myAskReplyFragment;
	}

	@Override
	protected void initViewsAndEvents(View view) {
		Bundle arg=getArguments();
		if(arg!=null){
			// A missing "userId" falls back to -1. With no arguments at all, userId keeps its
			// default of 0.
			userId=arg.getLong("userId",-1);
		}

		UserSystem userSystem=getLoginUser();
		// Returning here leaves id_swipe_ly null, so later loadUserData calls do nothing.
		if(userSystem==null){
			ActivityRouter.goToLoginActivity(getContext());
			return;
		}
		if(getLoadingViewManager()!=null){
			getLoadingViewManager().setEmptyMessage("没有任何提问回复",null);
			getLoadingViewManager().loading();
		}
		// True when the listed user is not the logged-in one; the value is later passed to the
		// adapter's setIsSelf as it is.
		isFromOther = userSystem.getUserId() != userId;
		if(getLoadingViewManager()!=null){
			getLoadingViewManager().isLoading();
		}
		id_swipe_ly = (PtrFrameLayout) view
				.findViewById(R.id.id_swipe_ly);
		if(getArguments().getBoolean("refresh",true)){
			// setAppbarLayout must be called before this method runs for the app bar to be linked
			// to pull-to-refresh.
			if(appBarLayout!=null){
				setPtrFrameLayout(id_swipe_ly,appBarLayout,0);
			}else{
				setPtrFrameLayout(id_swipe_ly);
			}
		}
		listView = (RecyclerView) view.findViewById(R.id.rv);
		id_swipe_ly.autoRefresh();
		loadData(getStartingPageNum());
	}

	@Override
	public RecyclerView getRecyclerView() {
		return listView;
	}

	@Override
	protected void loadData(final int page) {
		HttpManager.getGetModeImpl().getMyReplys30(page, userId,getReplyStatus(),new ResultUICallback<String>(this) {
			@Override
			public void onNext(String s) {
                super.onNext(s);
				// The listener adds smlist while building the adapter. On the first response that
				// is whatever smlist held before this body is parsed.
				if (adapter == null) {
					initRecyclerViewOrListView(adapterListener);
				}
				// A null or empty body, or one that parses to null, is reported through onError as
				// "没有数据" instead of updating the list.
				if (s != null && StringUtil.HasData(s)) {
					smlist= GsonSingleton.getInstance().fromJson(s,new TypeToken<List<SmAskReplyJson>>() {}.getType());
					if (smlist == null) {
						this.onError(new ReturnJsonCodeException("没有数据"));
						return;
					}
					// Page 0 replaces the shown replies; later pages append to them.
					if(page==0){
						adapter.clearData();
					}
					adapter.addDataList(smlist);
				}else{
					this.onError(new ReturnJsonCodeException("没有数据"));
				}
			}
		}.unShowDefaultMessage());
	}

	private OnCreateListAdapterListener adapterListener=new SimpleOnCreateListAdapterListener() {
		@Override
		public IBaseAdapterImpl onCreateRecyclerViewAdapter() {
			// Adapter mode is 1 when the status is 2 and 0 otherwise, so this class, with status
			// 1, uses mode 0.
			adapter = new AskReplyAdapter(MyAskReplyFragment.this,getReplyStatus() == 2 ? 1 : 0);
			adapter.addDataList(smlist);
            adapter.setIsSelf(isFromOther);
			listView.setAdapter(adapter);
			adapter.hideFooter();
			adapter.setOnItemClickListener(new RvAdapter.OnRvItemClickListener() {
				@Override
				public void onClick(RecyclerView.ViewHolder vh, int pos) {
					// Taps at positions past the data, such as a footer row, are ignored.
					if(pos>=adapter.getData().size()){
						return;
					}
					SmAskReplyJson smAskReplyJson=adapter.getData().get(pos);
					if(smAskReplyJson.getKind()==1){
						Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
						// Only the kind-1 path sends the reply id, as a string under "replyid",
						// along with the question id.
						intent.putExtra("replyid", smAskReplyJson.getSmAskReplyId() + "");
						Bundle arg = new Bundle();
						arg.putInt("smAskQuestionId", smAskReplyJson.getSmAskQuestionId());
						intent.putExtra("sm_bundle", arg);
						startActivity(intent);
					}else{
						Intent intent=new Intent(getActivity(),InformationActivity.class);
						Bundle arg=new Bundle();
						arg.putInt("smAskQuestionId",smAskReplyJson.getSmAskQuestionId());
						intent.putExtra("sm_bundle",arg);
						startActivity(intent);
					}
				}
			});
			return adapter;
		}
	};

	@Override
	public void loadUserData() {
		// A reload is only started once the views have been set up.
		if(id_swipe_ly!=null){
			loadData(getStartingPageNum());
		}
	}
	
	/** Status sent to getMyReplys30: 1 lists question replies. */
	protected int getReplyStatus(){
		return 1;
	}

	public void setAppbarLayout(AppBarLayout appbarLayout){
		this.appBarLayout=appbarLayout;
	}

	@Override
	public int getLayoutID() {
		return R.layout.index_data_layout;
	}
}
