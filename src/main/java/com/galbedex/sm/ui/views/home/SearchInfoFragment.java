/*
 * Lists news search results for the term passed under the argument key "key", asking publicSearch
 * for pages of 20 with kind fixed at 3. dealWithSearchData reads the string under key "3" of the
 * response, and Gson turns it into SmAskQuestionJson objects. loadData shows these in an
 * InformationResultAdapter that is created lazily, where the first page replaces the rows and
 * later pages append. Tapping a row opens InformationActivity with the id of that item.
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
import com.galbedex.sm.ui.adapter.InformationResultAdapter;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: (搜索结果显示页:相关资讯)
 */

public class SearchInfoFragment extends BaseListFragment{
    private String term;
    PtrFrameLayout refreshLayout;
    RecyclerView recyclerView;
    //搜索内容每页的返回数据
    private int size = 20;
    /**
     * Fixed at 3, matching the response key that dealWithSearchData reads.
     */
    private int kind = 3;
    InformationResultAdapter mAdapter;
    private OnCreateListAdapterListener adapterListener = new SimpleOnCreateListAdapterListener(){
        @Override
        public IBaseAdapterImpl onCreateRecyclerViewAdapter() {
            // mAdapter becomes non-null only here, so loadData builds the adapter the first time
            // it has rows to show.
            mAdapter = new InformationResultAdapter(SearchInfoFragment.this);
            //搜索详情页复用列表滴啊更多相关资讯条目后的跳转逻辑
            mAdapter.setOnItemClickListener(new RvAdapter.OnRvItemClickListener() {
                @Override
                public void onClick(RecyclerView.ViewHolder viewHolder, final int position) {
                    // Only the item's id goes along, as "smAskQuestionId" inside the "sm_bundle"
                    // bundle, not the whole item.
                    SmAskQuestionJson item = (SmAskQuestionJson) mAdapter.getData().get(position);
                    Intent intent = new Intent(getContext(), InformationActivity.class);
                    Bundle data = new Bundle();
                    data.putInt("smAskQuestionId",item.getSmAskQuestionId());
                    intent.putExtra("sm_bundle",data);
                    startActivity(intent);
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
        // Must precede the first load, since loadData compares against this value to decide when
        // to clear the rows.
        setStartingPageNum(1);
        loadData(getStartingPageNum());
        if(getLoadingViewManager() != null) {
            getLoadingViewManager().setEmptyMessage("没有找到相关信息", null);
        }
    }

    @Override
    protected void loadData(final int page) {
        // A missing login stops the request; the failure text is shown only if a loading view
        // manager exists.
        if(getLoginUser() == null){
            if(getLoadingViewManager() != null) {
                getLoadingViewManager().showFailed("您未登录，请先登录后再搜索");
            }
            return;
        }
        HttpManager.getGetModeImpl().publicSearch(getLoginUser().getUserId(), page, size, term, kind, new ResultUICallback<String>(this) {
            @Override
            public void onNext(String result) {
                super.onNext(result);
                // Parsed inside the network callback; null and empty results both take the failure
                // branch below.
                List<SmAskQuestionJson> questions = dealWithSearchData(result);
                if (questions != null && !questions.isEmpty()) {
                    if (mAdapter == null) {
                        initRecyclerViewOrListView(adapterListener);
                    }
                    // The first page clears the existing rows, so a refresh shows fresh results,
                    // while each later page of up to 20 is appended.
                    if (page == getStartingPageNum()) {
                        mAdapter.clearData();
                    }
                    mAdapter.addDataList(questions);
                } else {
                    String exceptionMessage;
                    // The first page and later pages report an empty result with different texts.
                    exceptionMessage = page == getStartingPageNum() ? "没有查询到相关信息" : "没有数据";
                    onLoadDataFailed(new ReturnJsonCodeException(exceptionMessage));
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        }.unShowDefaultMessage());
    }

    /**
     * Returns null when the input has no data, when key "3" is absent (the JSONException from
     * json.get is caught), or when its value has no data. Otherwise it returns the Gson-parsed
     * list of SmAskQuestionJson.
     */
    private List<SmAskQuestionJson> dealWithSearchData(String data){
        List<SmAskQuestionJson> result = null;
        if(!StringUtil.HasData(data)){
            return null;
        }
        try {
            JSONObject json = new JSONObject(data);
            String content = (String) json.get("3");
            if(StringUtil.HasData(content)){
                // The TypeToken preserves List<SmAskQuestionJson> as the target type for Gson.
                Type type = new TypeToken<List<SmAskQuestionJson>>(){}.getType();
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
