/*
 * Shows a paged list of question entries matching a search term passed in the fragment arguments
 * under "key", searched on behalf of the logged-in user. initViewsAndEvents binds the views, fixes
 * the starting page at 1 and asks for that page. loadData calls publicSearch with page size 20 and
 * kind 4. Its callback uses dealWithSearchData to turn the JSON string stored under key "4" into
 * entries with Gson. The adapter is built on the first non-empty page, cleared when the starting
 * page comes back and appended to for later pages. Tapping a row opens InformationActivity for
 * that entry's id.
 */
package com.galbedex.sm.ui.views.home;

import android.content.Intent;
import android.os.Bundle;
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
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.SmAskQuestionJson;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;
import com.galbedex.sm.module.quesnews.news.InformationActivity;
import com.galbedex.sm.ui.adapter.SelfTestingResultAdapter;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchTestFragment extends BaseListFragment {
    //用于请求数据用
    private String term;
    /**
     * Page size sent with every publicSearch request.
     */
    private int size = 20;
    /**
     * Search kind sent to publicSearch; dealWithSearchData reads the list from key "4", so the two
     * must change together.
     */
    private int kind = 4;

    //创建listView用的接口
    private OnCreateListAdapterListener adapterListener = new SimpleOnCreateListAdapterListener(){
        // Called when the list is first built; it stores the adapter in mAdapter, which onNext
        // checks for null to decide whether the list still needs building.
        @Override
        public IBaseAdapterImpl onCreateRecyclerViewAdapter() {
            mAdapter = new SelfTestingResultAdapter(SearchTestFragment.this);
            mAdapter.setOnItemClickListener(new RvAdapter.OnRvItemClickListener() {
                @Override
                public void onClick(RecyclerView.ViewHolder holder, int position) {
                    // position indexes straight into the adapter's current data list.
                    SmAskQuestionJson s = mAdapter.getData().get(position);
                    Intent intent = new Intent(getContext(),InformationActivity.class);
                    Bundle bundle = new Bundle();
                    // The receiving activity must read the bundle under "sm_bundle" and then the
                    // id under "smAskQuestionId".
                    bundle.putInt("smAskQuestionId",s.getSmAskQuestionId());
                    intent.putExtra("sm_bundle",bundle);
                    startActivity(intent);
                }
            });
            return mAdapter;
        }
    };

    SelfTestingResultAdapter mAdapter;
    PtrFrameLayout refreshLayout;
    RecyclerView recyclerView;

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        refreshLayout = (PtrFrameLayout) view.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        setPtrFrameLayout(refreshLayout);
        // getArguments() must be non-null here; a missing "key" leaves term null, and null is sent
        // as the search term.
        term = getArguments().getString("key");
        // The starting page must be set before loading, because onNext compares each page with
        // getStartingPageNum() to choose between clearing and appending.
        setStartingPageNum(1);
        loadData(getStartingPageNum());
        if(getLoadingViewManager() != null){
            getLoadingViewManager().setEmptyMessage("没有找到相关信息",null);
        }
    }

    @Override
    protected void loadData(int currentPage) {
        // Without a logged-in user no request is made and the failure view shows a please-log-in
        // message.
        if(getLoginUser() == null){
            if(getLoadingViewManager() != null)
                getLoadingViewManager().showFailed("您未登录，请先登录后再搜索");
        }else {
            HttpManager.getGetModeImpl()
                    .publicSearch(
                            getLoginUser().getUserId(),
                            currentPage,
                            size,
                            term,
                            kind,
                            new ResultUICallback<String>(this) {
                                @Override
                                public void onNext(String result) {
                                    super.onNext(result);
                                    List<SmAskQuestionJson> list = dealWithSearchData(result);
                                    if (list == null || list.isEmpty()) {
                                        // An empty first page reports "no related results", while
                                        // an empty later page, such as page 3 after two full
                                        // pages, reports "no data"; both go through
                                        // onLoadDataFailed.
                                        String noData = currentPage == getStartingPageNum()
                                                ? "没有查询到相关信息" : "没有数据";
                                        onLoadDataFailed(new ReturnJsonCodeException(noData));
                                    } else {
                                        if (mAdapter == null) {
                                            initRecyclerViewOrListView(adapterListener);
                                        }
                                        // Reloading page 1 drops the old rows so a refresh does
                                        // not duplicate them; pages 2 and up are only appended.
                                        if (currentPage == getStartingPageNum()) {
                                            mAdapter.clearData();
                                        }
                                        mAdapter.addDataList(list);
                                    }

                                }

                                @Override
                                public void onComplete() {
                                    super.onComplete();
                                }
                            }.unShowDefaultMessage());
        }
    }

    /**
     * Returns null for empty input, for a missing "4" key (get throws JSONException, which is
     * caught) or for an empty value, and otherwise returns the parsed list.
     */
    private List<SmAskQuestionJson> dealWithSearchData(String s){
        if(StringUtil.HasData(s)){
            try {
                JSONObject jsonObject = new JSONObject(s);
                String dataSource = (String) jsonObject.get("4");
                if(StringUtil.HasData(dataSource)){
                    // The anonymous TypeToken keeps the generic element type, so Gson builds a
                    // List of SmAskQuestionJson.
                    return GsonSingleton.getInstance().fromJson(dataSource,new TypeToken<List<SmAskQuestionJson>>(){}.getType());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public int getLayoutID() {
        // This layout must hold refresh_layout and recycler_view, which initViewsAndEvents looks
        // up.
        return R.layout.fragment_base_list;
    }
}
