/*
 * Shows the mixed search results for the term passed under the argument key "key", asking
 * publicSearch for pages of 20 for the logged-in user with the current kind. The response is a
 * JSON object, and dealWithSearchData turns each string value under the keys "1" to "5" into one
 * OverallSituation row tagged with that key as its kind. RxAsyncHandler runs that parse, and its
 * onNext adds the rows to an OverallSituationAdapter that is created lazily. Tapping a row stores
 * the row's kind in the kind field and, inside SearchActivity, passes it to onResearch, so later
 * loads from this fragment send that kind too.
 */
package com.galbedex.sm.ui.views.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.views.base.BaseListFragment;
import com.galbedex.base.views.impl.IBaseAdapterImpl;
import com.galbedex.base.views.impl.OnCreateListAdapterListener;
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener;
import com.galbedex.base.views.widget.rv.RvAdapter;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.net.impl.RxAsyncHandler;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.OverallSituation;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;
import com.galbedex.sm.ui.adapter.OverallSituationAdapter;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchAllFragment extends BaseListFragment{
    private String term;
    PtrFrameLayout refreshLayout;
    RecyclerView recyclerView;
    //搜索内容每页的返回数据
    private int size = 20;
    /**
     * Sent as the kind filter on every request; it starts at 0 and is overwritten by the kind of
     * the last tapped row.
     */
    private int kind = 0;
    OverallSituationAdapter mAdapter;
    /**
     * Supplies the adapter to initRecyclerViewOrListView; mAdapter stays null until this method
     * runs, which loadData checks before first using it.
     */
    private OnCreateListAdapterListener adapterListener = new SimpleOnCreateListAdapterListener(){
        @Override
        public IBaseAdapterImpl onCreateRecyclerViewAdapter() {
            mAdapter = new OverallSituationAdapter(SearchAllFragment.this);
            //在搜索页面下，切换页面查看全部搜索结果
            mAdapter.setOnItemClickListener(new RvAdapter.OnRvItemClickListener() {
                @Override
                public void onClick(RecyclerView.ViewHolder viewHolder, int position) {
                    // The position indexes straight into the adapter's data list, whose entries
                    // are the OverallSituation items built by dealWithSearchData.
                    OverallSituation item = (OverallSituation) mAdapter.getData().get(position);
                    kind = item.getKind();
                    // Outside SearchActivity the tap only changes kind for this fragment's own
                    // later loads.
                    if (getActivity() instanceof SearchActivity){
                        ((SearchActivity)getActivity()).onResearch(kind);
                    }

                }
            });
            return mAdapter;
        }
    };


    @Override
    protected void initViewsAndEvents(View view) {
        refreshLayout = (PtrFrameLayout) view.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        setPtrFrameLayout(refreshLayout);
        // The fragment must be created with arguments that carry the search term under "key";
        // without a bundle, getArguments() is null here.
        term = getArguments().getString("key");
        // Set before the first load, because loadData compares page with the starting number to
        // choose between replacing rows and appending them.
        setStartingPageNum(1);
        loadData(getStartingPageNum());
        if(getLoadingViewManager() != null) {
            getLoadingViewManager().setEmptyMessage("没有找到相关信息", null);
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    protected void loadData(final int page) {
        // Without a logged-in user no request is sent; the failure text is shown only when a
        // loading view manager exists.
        if(getLoginUser() == null){
            if(getLoadingViewManager() != null) {
                getLoadingViewManager().showFailed("您未登录，请先登录后再搜索");
            }
            return;
        }
        HttpManager.getGetModeImpl().publicSearch(getLoginUser().getUserId(), page, size, term, kind, new ResultUICallback<String>(this) {
            @Override
            public void onNext(final String result) {
                super.onNext(result);
                // Only a response that StringUtil.hasDatas accepts is parsed; anything else goes
                // to onError with the no-data exception.
                if(StringUtil.hasDatas(result)) {
                    new RxAsyncHandler<List<OverallSituation>>(SearchAllFragment.this) {
                        @Override
                        public List<OverallSituation> doSomethingBackground() {
                            return dealWithSearchData(result);
                        }

                        @Override
                        public void onNext(List<OverallSituation> overallSituations) {
                            // A null list (input with no data) and an empty list (text that is not
                            // a JSON object, or no usable keys) both take the failure branch.
                            if (overallSituations != null && !overallSituations.isEmpty()) {
                                if (mAdapter == null) {
                                    initRecyclerViewOrListView(adapterListener);
                                }
                                // Page 1 clears the old rows so a refresh replaces them: page 1
                                // with 5 items leaves exactly 5 rows, and page 2 with 3 more makes
                                // 8.
                                if (page == getStartingPageNum()) {
                                    mAdapter.clearData();
                                }
                                mAdapter.addDataList(overallSituations);
                                onLoadDataCompleted(true);
                            } else {
                                String exceptionMessage;
                                // An empty first page gets the nothing-found text; an empty later
                                // page gets the plain no-data text.
                                exceptionMessage = page == getStartingPageNum() ? "没有查询到相关信息" : "没有数据";
                                onLoadDataFailed(new ReturnJsonCodeException(exceptionMessage));
                            }

                        }
                    }.execute();
                }else{
                    onError(new ReturnJsonCodeException("没有数据"));
                }
            }
        }.unShowDefaultMessage());
    }

    /**
     * Returns null for input that StringUtil.HasData rejects and an empty list when the text is
     * not a JSON object. Otherwise it returns one item for each key "1" to "5", in that order,
     * whose value is not null and has data. For example, {"1":"[..]","3":"","4":null} yields a
     * single item of kind 1, because "3" has no data and isNull treats "4" as null.
     */
    private List<OverallSituation> dealWithSearchData(String data){
        List<OverallSituation> result = new ArrayList<>();
        if(!StringUtil.HasData(data)){
            return null;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            return result;
        }
        // A JSONException raised during the key checks returns the items gathered so far instead
        // of dropping them.
        try {
            // isNull is true both for a missing key and for an explicit JSON null, so an absent
            // key is skipped before get could throw.
            if(!json.isNull("1")){
                String content = (String) json.get("1");
                if(StringUtil.HasData(content)){
                    OverallSituation item = new OverallSituation();
                    item.setKind(1);
                    item.setJson(content);
                    result.add(item);
                }
            }
            if(!json.isNull("2")){
                String content = (String) json.get("2");
                if(StringUtil.HasData(content)){
                    OverallSituation item = new OverallSituation();
                    item.setKind(2);
                    item.setJson(content);
                    result.add(item);
                }
            }
            if(!json.isNull("3")){
                String content = (String) json.get("3");
                if(StringUtil.HasData(content)){
                    OverallSituation item = new OverallSituation();
                    item.setKind(3);
                    item.setJson(content);
                    result.add(item);
                }
            }
            if(!json.isNull("4")){
                String content = (String) json.get("4");
                if(StringUtil.HasData(content)){
                    OverallSituation item = new OverallSituation();
                    item.setKind(4);
                    item.setJson(content);
                    result.add(item);
                }
            }
            if(!json.isNull("5")){
                String content = (String) json.get("5");
                if(StringUtil.HasData(content)){
                    OverallSituation item = new OverallSituation();
                    item.setKind(5);
                    item.setJson(content);
                    result.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return result;
        }

        return result;
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_base_list;
    }
}
