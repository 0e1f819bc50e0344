/*
 * Lists a given user's accepted questions in a paged RecyclerView. newInstance stores the user id
 * and a refresh flag as arguments. initViewsAndEvents reads them, shows the loading state, sets up
 * pull-to-refresh when allowed and requests the starting page. Each loadData call fetches one page
 * through getMyAsks with type 2 and parses the JSON into SmAskQuestionJson items. The adapter is
 * created on the first response, page 0 clears it, and every page's items are appended. Tapping a
 * row opens QuestionDetailActivity with that item.
 */
package com.galbedex.sm.module.quesnews.ques;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.views.base.BaseListFragment;
import com.galbedex.base.views.impl.IBaseAdapterImpl;
import com.galbedex.base.views.impl.OnCreateListAdapterListener;
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener;
import com.galbedex.base.views.widget.rv.RvAdapter;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.common.GsonSingleton;
import com.galbedex.sm.db.entity.SmAskQuestionJson;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;
import com.galbedex.sm.module.quesnews.adapter.QuizAdapter;
import com.galbedex.sm.module.quesnews.impl.UserDataView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 已采纳的提问
 */
public class UserAcceptedQuesFragment extends BaseListFragment implements UserDataView {
	/**
	 * Holds only the most recently parsed page; each response replaces it.
	 */
	private ArrayList<SmAskQuestionJson> smlist;
	private long userId;
	private RecyclerView listView;
	private QuizAdapter adapter;
	/**
	 * Must be set through setAppbarLayout before initViewsAndEvents runs, or the plain
	 * single-argument pull-to-refresh setup is used.
	 */
	AppBarLayout appLayout;
	private OnCreateListAdapterListener adapterListener = new SimpleOnCreateListAdapterListener() {
		@Override
		public IBaseAdapterImpl onCreateRecyclerViewAdapter() {
			// When the fragment is detached, no adapter is built and the current value is
			// returned, which is null before the first build.
			if(getActivity()!=null){
				adapter = new QuizAdapter(getActivity());
				adapter.setOnItemClickListener(new RvAdapter.OnRvItemClickListener() {
					@Override
					public void onClick(RecyclerView.ViewHolder holder, int position) {

						// The position comes from the adapter's own data, so it matches the rows
						// currently shown.
						final SmAskQuestionJson qjson = adapter.getData().get(position);

						Intent intent2 = new Intent(getActivity(), QuestionDetailActivity.class);
						Bundle bundle2 = new Bundle();
						bundle2.putSerializable("SmAskQuestionJson", qjson);
						intent2.putExtra("sm_bundle", bundle2);
						startActivity(intent2);
					}
				});
				adapter.hideFooter();
			}
			return adapter;
		}
	};
	public static UserAcceptedQuesFragment newInstance(long userId, boolean canRefresh){
		UserAcceptedQuesFragment fragment = new UserAcceptedQuesFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("userId", userId);
		bundle.putBoolean("refresh", canRefresh);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void initViewsAndEvents(View view) {
		if (getArguments() != null) {
			// When the key is missing, the id falls back to -1.
			userId = getArguments().getLong("userId", -1);
		}
		smlist = new ArrayList<>();
		if (getLoadingViewManager() != null) {
			getLoadingViewManager().setEmptyMessage("还没有任何已采纳的提问", null);
			getLoadingViewManager().loading();
		}

		PtrFrameLayout swipeLayout = (PtrFrameLayout) view.findViewById(R.id.id_swipe_ly);
		listView = (RecyclerView) view.findViewById(R.id.rv);
		// Pull-to-refresh is attached only when the "refresh" argument is true, which is also the
		// default.
		if (getArguments().getBoolean("refresh", true)) {
			//可刷新
			if(appLayout!=null){
				setPtrFrameLayout(swipeLayout,appLayout,0);
			}else{
				setPtrFrameLayout(swipeLayout);
			}
		}

		loadData(getStartingPageNum());

	}

	@Override
	public int getLayoutID() {
		return R.layout.index_data_layout;
	}



	@Override
	public RecyclerView getRecyclerView() {
		return listView;
	}

	@Override
	protected void loadData(final int page) {
		HttpManager.getGetModeImpl().getMyAsks(userId, page, 2, new ResultUICallback<String>(UserAcceptedQuesFragment.this) {
			@Override public void onNext(String s) {
				super.onNext(s);
				// The adapter is built on the first response instead of at view setup, so the list
				// has no adapter until data arrives.
				if(adapter==null){
					initRecyclerViewOrListView(adapterListener);
				}
				String json = s;
				// A null body, or one StringUtil.HasData rejects, goes to onError with a "no data"
				// exception instead of clearing the list.
				if (json != null && StringUtil.HasData(json)) {
					smlist = (ArrayList<SmAskQuestionJson>) GsonSingleton.getInstance().fromJson(json, new TypeToken<List<SmAskQuestionJson>>() {
					}.getType());
					if (smlist == null) {
						onError(new ReturnJsonCodeException("没有数据"));
					} else {
						// Stops when initRecyclerViewOrListView produced no adapter, for example
						// because the activity was already gone.
						if (adapter == null){
							return;
						}

						// Only page 0 replaces the rows; later pages append. For example, with 25
						// rows shown, a page-0 reply of 10 items leaves 10 rows, while a page-1
						// reply of 10 leaves 35.
						if(page==0&&adapter!=null){
							adapter.clearData();
						}
						adapter.addDataList(smlist);
					}
				} else {
					onError(new ReturnJsonCodeException("没有数据"));
				}
			}
		}.unShowDefaultMessage());
	}

	@Override
	public void loadUserData() {
		if (listView != null) {
			loadData(getStartingPageNum());
		}
	}

	public void setAppbarLayout(AppBarLayout app){
		this.appLayout = app;
	}
}
