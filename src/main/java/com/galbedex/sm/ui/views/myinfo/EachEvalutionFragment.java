/*
 * Loads one tab of a user's evaluations from the server, page by page, into a pull-to-refresh
 * list. The evaluation type and user id come from fragment arguments read in initViewsAndEvents.
 * Because lazy mode is on, the first request waits until the fragment is first visible. Each
 * response builds MasterEvaluationAdapter through adapterListener if none exists, clears it when
 * the starting page arrives, then appends the items.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultListUICallback;
import com.galbedex.base.views.base.BaseListFragment;
import com.galbedex.base.views.impl.IBaseAdapterImpl;
import com.galbedex.base.views.impl.OnCreateListAdapterListener;
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.MasterEvaluation;
import com.galbedex.sm.ui.adapter.MasterEvaluationAdapter;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class EachEvalutionFragment extends BaseListFragment {

	@Override
	public RecyclerView getRecyclerView() {
		return recyclerView;
	}

	RecyclerView recyclerView;
	PtrFrameLayout refreshLayout;
	private int type;

	@Override
	public void beforeSetContentView() {
		// Lazy mode is set before the content view, so the first load comes from
		// onFirstUserVisible rather than at creation.
		setIsLazyFragmentMode(true);
	}

	@Override
	protected void initViewsAndEvents(View view) {
		refreshLayout = (PtrFrameLayout) view.findViewById(R.id.refresh_layout);
		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		if(getArguments()!=null){
			// "key" carries the tab position used as the evaluation type; with no arguments both
			// type and uid stay 0.
			type = getArguments().getInt("key");
			uid = getArguments().getLong("uid");
		}
		if (getLoadingViewManager() != null) {
			getLoadingViewManager().setEmptyMessage("没有相关的评价信息", null);
		}
		// Pages are numbered from 0, so page 0 counts as a refresh.
		setStartingPageNum(0);
		setPtrFrameLayout(refreshLayout);
	}

	@Override
	protected void onFirstUserVisible() {
		loadData(getStartingPageNum());
	}

	private long uid;

	@Override
	protected void loadData(final int page) {
		HttpManager.getGetModeImpl().getMasterAppraise(page, uid, type, new ResultListUICallback<List<MasterEvaluation>>(this) {

			@Override
			public void onNext(List<MasterEvaluation> t) {
				super.onNext(t);
				if (mAdapter == null) {
					initRecyclerViewOrListView(adapterListener);
				}
				// A page at or below the starting page replaces the list; any later page is
				// appended.
				if (page <= getStartingPageNum()) {
					mAdapter.clearData();
				}
				mAdapter.addDataList(t);
			}

		}.unShowDefaultMessage());

	}

	/**
	 * Called only from the first response, so the adapter exists only once data has arrived.
	 */
	private OnCreateListAdapterListener adapterListener = new SimpleOnCreateListAdapterListener() {

		@Override
		public IBaseAdapterImpl onCreateRecyclerViewAdapter() {
			mAdapter = new MasterEvaluationAdapter(EachEvalutionFragment.this);
			mAdapter.setNoDataMsg("没有评价");
			mAdapter.unShowFooterView();
			return mAdapter;
		}
	};

	private MasterEvaluationAdapter mAdapter;

	@Override
	public int getLayoutID() {
		return R.layout.fragment_base_list;
	}

}
