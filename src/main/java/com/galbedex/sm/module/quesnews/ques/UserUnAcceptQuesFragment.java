/*
 * Lists a given user's unaccepted questions in a paged RecyclerView, set up the same way as the
 * accepted list but in lazy fragment mode. Every request, whether through the paged loadData(int)
 * or the plain loadData(), calls getMyAsks with type 1 and reports to the one shared callback
 * field. That callback parses the JSON and builds the adapter on the first data. It replaces the
 * rows when the base class's current page is at or before the starting page, and appends them
 * otherwise. Tapping a row opens QuestionDetailActivity with that item.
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
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener;
import com.galbedex.base.views.widget.rv.RvAdapter;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.common.GsonSingleton;
import com.galbedex.sm.db.entity.SmAskQuestionJson;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;
import com.galbedex.sm.module.quesnews.adapter.QuizAdapter;
import com.galbedex.sm.module.quesnews.impl.UserDataView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * 用户未采纳的提问
 */
public class UserUnAcceptQuesFragment extends BaseListFragment implements UserDataView{

    private long userId;
    private RecyclerView listView;
    private QuizAdapter adapter;
    private AppBarLayout mAppBarLayout;
    /**
     * Kept as a field so loadUserData can tell whether the views have been set up.
     */
    private PtrFrameLayout id_swipe_ly = null;

    public static UserUnAcceptQuesFragment newInstance(long userId, boolean canRefresh){
        UserUnAcceptQuesFragment fragment = new UserUnAcceptQuesFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("userId", userId);
        bundle.putBoolean("refresh", canRefresh);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
	public int getLayoutID() {
		return R.layout.index_data_layout;
	}

    @Override
    public void beforeSetContentView() {
        setIsLazyFragmentMode(true);
    }

    @Override
	protected void initViewsAndEvents(View view) {

        Bundle bundle = getArguments();
        if (bundle != null) {
            // When the key is missing, the id falls back to -1.
            userId = bundle.getLong("userId", -1);
        }

		if (getLoadingViewManager() != null) {
			getLoadingViewManager().setEmptyMessage("没有未采纳的提问", null);
			getLoadingViewManager().loading();
		}

		id_swipe_ly = (PtrFrameLayout) view.findViewById(R.id.id_swipe_ly);
		if (getArguments() != null && getArguments().getBoolean("refresh", true)) {
			// mAppBarLayout must be set through setAppbarLayout before this runs, or the plain
			// single-argument setup is used.
			if(mAppBarLayout!=null){
                setPtrFrameLayout(id_swipe_ly,mAppBarLayout,0);
            }else {
                setPtrFrameLayout(id_swipe_ly);
            }
		}
		listView = (RecyclerView) view.findViewById(R.id.rv);
        loadData(getStartingPageNum());

	}

    /**
     * Builds the adapter once; later calls return the same instance with its click handler already
     * set.
     */
    private SimpleOnCreateListAdapterListener listAdapterListener = new SimpleOnCreateListAdapterListener() {
        @Override
        public IBaseAdapterImpl onCreateRecyclerViewAdapter() {
            if(adapter==null){
                adapter = new QuizAdapter(getActivity());
                adapter.setOnItemClickListener(new RvAdapter.OnRvItemClickListener() {
                    @Override
                    public void onClick(RecyclerView.ViewHolder holder, int position) {
                        final SmAskQuestionJson qjson = adapter.getData().get(position);
                        Intent intent2 = new Intent(getActivity(), QuestionDetailActivity.class);
                        Bundle bundle2 = new Bundle();
                        bundle2.putSerializable("SmAskQuestionJson", qjson);
                        intent2.putExtra("sm_bundle", bundle2);
                        startActivity(intent2);
                    }
                });
            }
            return adapter;
        }
    };
    /**
     * A single callback instance, created with the fragment, serves every request, so all
     * responses write into the same adapter.
     */
    ResultUICallback<String> callback = new ResultUICallback<String>(UserUnAcceptQuesFragment.this) {
        @Override
        public void onNext(String s) {
            super.onNext(s);
            String json = s;
            List<SmAskQuestionJson> smlist = null;
            // A null body, or one HasData rejects, leaves smlist null and goes to onError. An
            // empty JSON array gives an empty list, which can clear the rows but adds nothing.
            if (json != null && StringUtil.HasData(json)) {
                smlist = GsonSingleton.getInstance().fromJson(json,
                        new TypeToken<List<SmAskQuestionJson>>() {
                        }.getType());
            }
            if (smlist == null) {
                onError(new ReturnJsonCodeException("没有数据"));
            } else {

                // The adapter is created on the first successful parse rather than at view setup.
                if(adapter==null){
                    initRecyclerViewOrListView(listAdapterListener);
                }
                // This decision reads the base class's page counter, not the page that was
                // requested. When getNowPage is at or below getStartingPageNum the rows are
                // replaced; any later page is appended.
                if(getNowPage()<=getStartingPageNum()){
                    adapter.clearData();
                }
                adapter.addDataList(smlist);
                // Redraws the whole list after the new page is added.
                adapter.notifyDataSetChanged();
            }
        }
    }.unShowDefaultMessage();
    /**
     * Always requests page 0. Whether the rows are replaced still depends on getNowPage in the
     * callback, not on this argument.
     */
    public void loadData() {
        HttpManager.getGetModeImpl().getMyAsks(userId, 0, 1, callback);
    }

    @Override
    public void loadUserData() {
        // Runs only after initViewsAndEvents has found the swipe layout; before that, the call
        // does nothing.
        if (id_swipe_ly != null) {
            loadData(getStartingPageNum());
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        return listView;
    }

    @Override
    protected void loadData(int page) {
        // Type 1 selects the unaccepted questions, where the accepted list passes 2.
        HttpManager.getGetModeImpl().getMyAsks(userId, page, 1, callback);
    }

    public void setAppbarLayout(AppBarLayout appbar){
        mAppBarLayout = appbar;
    }
}
