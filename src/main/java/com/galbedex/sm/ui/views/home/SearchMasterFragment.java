/*
 * Lists ranking search results for the term passed under the argument key "key", asking
 * publicSearch for pages of 20 with kind fixed at 2. A response with data is handed to
 * RxAsyncHandler, whose doSomethingBackground runs dealWithSearchData, reading the string under
 * key "2" and letting Gson turn it into TotalRank objects. Its onNext then fills a
 * RankingListAdapter that is created lazily and reports success or failure to the base list
 * fragment. Tapping a row opens the user info screen for that row's user id.
 */
package com.galbedex.sm.ui.views.home;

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
import com.galbedex.net.impl.RxAsyncHandler;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.TotalRank;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;
import com.galbedex.sm.ui.adapter.RankingListAdapter;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: (搜索结果显示页:搜索达人榜结果)
 */

public class SearchMasterFragment extends BaseListFragment{
    private String term;
    PtrFrameLayout refreshLayout;
    RecyclerView recyclerView;
    //搜索内容每页的返回数据
    private int size = 20;
    /**
     * Fixed at 2, the same key that dealWithSearchData reads from the response.
     */
    private int kind = 2;
    RankingListAdapter mAdapter;
    private OnCreateListAdapterListener adapterListener = new SimpleOnCreateListAdapterListener(){
        @Override
        public IBaseAdapterImpl onCreateRecyclerViewAdapter() {
            // mAdapter is assigned only here, so it stays null until loadData first has rows and
            // calls initRecyclerViewOrListView.
            mAdapter = new RankingListAdapter(SearchMasterFragment.this);
            //搜索详情页复用列表，不屏蔽列表点击后打开用户详情的功能
            mAdapter.setOnItemClickListener(new RvAdapter.OnRvItemClickListener() {
                @Override
                public void onClick(RecyclerView.ViewHolder viewHolder, int position) {
                    // The position indexes into the adapter's TotalRank list, and its getAppuserId
                    // value is what ActivityRouter receives.
                    TotalRank item = (TotalRank) mAdapter.getData().get(position);
                    ActivityRouter.startUserInfoActivity(getContext(),item.getAppuserId());
                }
            });
            return mAdapter;
        }
    };

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        refreshLayout = (PtrFrameLayout) view.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        setPtrFrameLayout(refreshLayout);
        // Requires arguments that carry the search term under "key".
        term = getArguments().getString("key");
        // Set before the first load, because loadData treats this page number as the one that
        // clears the existing rows.
        setStartingPageNum(1);
        loadData(getStartingPageNum());
        if(getLoadingViewManager() != null) {
            getLoadingViewManager().setEmptyMessage("没有找到相关信息", null);
        }
    }


    @Override
    protected void loadData(final int page) {
        // No request goes out without a logged-in user; the failure text is shown only if a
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
                // A response with no data skips parsing and goes straight to onError with the
                // no-data exception.
                if(!StringUtil.HasData(result)){
                    onError(new ReturnJsonCodeException("没有数据"));
                }else{
                    // The parse goes through RxAsyncHandler, and only its onNext touches the
                    // adapter and the load state.
                    new RxAsyncHandler<List<TotalRank>>(SearchMasterFragment.this){

                        @Override
                        public List<TotalRank> doSomethingBackground() {
                            return dealWithSearchData(result);
                        }

                        @Override
                        public void onNext(List<TotalRank> totalRanks) {
                            // Both a null list (key "2" absent, its value empty, or the text not a
                            // JSON object) and an empty list take the failure branch.
                            if (totalRanks != null && !totalRanks.isEmpty()) {
                                if (mAdapter == null) {
                                    initRecyclerViewOrListView(adapterListener);
                                }
                                // Page 1 clears the old rows: a refresh with 12 results shows
                                // exactly 12 rows, and page 2 then appends its own rows after
                                // them.
                                if (page == getStartingPageNum()) {
                                    mAdapter.clearData();
                                }
                                mAdapter.addDataList(totalRanks);
                                // Reports success to the base list fragment only after the rows
                                // have been added.
                                onLoadDataCompleted(true);
                            } else {
                                String exceptionMessage;
                                // An empty first page gets the nothing-found text; an empty later
                                // page gets the no-data text.
                                exceptionMessage = page == getStartingPageNum() ? "没有查询到相关信息" : "没有数据";
                                onLoadDataFailed(new ReturnJsonCodeException(exceptionMessage));
                            }
                        }
                    }.execute();

                }


            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        }.unShowDefaultMessage());
    }

    /**
     * Returns null when the input has no data, when key "2" is absent (the JSONException from
     * json.get is caught), or when its value has no data. Otherwise it returns Gson's list of
     * TotalRank.
     */
    private List<TotalRank> dealWithSearchData(String data){
        List<TotalRank> result = null;
        if(!StringUtil.HasData(data)){
            return null;
        }
        try {
            JSONObject json = new JSONObject(data);
            String content = (String) json.get("2");
            if(StringUtil.HasData(content)){
                // TypeToken carries the List<TotalRank> element type through to Gson, so the
                // entries are TotalRank objects.
                Type type = new TypeToken<List<TotalRank>>(){}.getType();
                result = GsonSingleton.getInstance().fromJson(content,type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    @Override
    public int getLayoutID() {
        return R.layout.fragment_base_list;
    }
}
