/*
 * Lists the logged-in user's master question orders of one type, given by the "type" argument,
 * page by page with pull-to-refresh. The adapter is created on the first response. A starting-page
 * response replaces the list, and later pages append to it. A broadcast receiver registered on the
 * activity refreshes the cached user. The list reloads from its start when a payment made from the
 * adapter finishes, or when result code 1011 comes back.
 */
package com.galbedex.module.qince.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.galbedex.base.model.net.callback.OkHttpListUICallBack;
import com.galbedex.base.views.base.BaseListFragment;
import com.galbedex.base.views.impl.IBaseAdapterImpl;
import com.galbedex.base.views.impl.OnCreateListAdapterListener;
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener;
import com.galbedex.base.views.widget.rv.RvAdapter;
import com.galbedex.module.qince.Qince;
import com.galbedex.module.qince.R;
import com.galbedex.module.qince.order.MyOrderAdapter;
import com.galbedex.module.qince.masterapi.QinceManagerProvider;
import com.galbedex.sm.db.entity.MasterQuestion;
import com.galbedex.sm.db.entity.UserSystem;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

public class MasterMyOrderFragment extends BaseListFragment {

    RecyclerView recyclerView;

    PtrFrameLayout refreshLayout;

    private UserSystem me;

    /**
     * Question type id from the "type" argument, sent with every page request.
     */
    private int questionType;
    /**
     * Created by adapterListener when the first response arrives; null until then.
     */
    MyOrderAdapter mAdapter;

    /**
     * Registered in initViewsAndEvents and unregistered in onDestroy.
     */
    private MyReceiver myReceiver;

    /**
     * Passed to initRecyclerViewOrListView; besides returning the adapter, it assigns mAdapter,
     * which loadData uses right after.
     */
    private OnCreateListAdapterListener adapterListener = new SimpleOnCreateListAdapterListener() {
        @Override
        public IBaseAdapterImpl onCreateRecyclerViewAdapter() {
            mAdapter = new MyOrderAdapter(MasterMyOrderFragment.this, getLoginUser());
            mAdapter.setPayResultListener(new MyOrderAdapter.PayResultListener() {
                @Override
                public void onPayResult() {
                    // A finished payment can change order states, so the list reloads from its
                    // starting page.
                    loadData(getStartingPageNum());
                }
            });
            mAdapter.setOnItemClickListener(new RvAdapter.OnRvItemClickListener() {
                @Override
                public void onClick(RecyclerView.ViewHolder holder, int position) {
                    // Ignores a position beyond the loaded items: with 3 items, position 3 does
                    // nothing.
                    if (mAdapter.getData().size() - 1 < position) {
                        return;
                    }
                    Integer id = mAdapter.getData().get(position).getId();
                    // A missing id is passed as -1; 10540 is the request code for the detail
                    // activity.
                    Qince.openMyOrderDetailActivity(getActivity(), id == null ? -1 : id, 10540);
                }
            });
            mAdapter.unShowFooterView();
            return mAdapter;
        }
    };

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_base_list;
    }

    @Override
    public void beforeSetContentView() {
        setIsLazyFragmentMode(true);
    }

    @Override
    protected void initViewsAndEvents(View rootView) {
        // The receiver is tied to the activity, so onDestroy unregisters it through the same
        // activity.
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.myinfo.fragment");
        getActivity().registerReceiver(myReceiver, intentFilter);

        // getInt gives 0 when the "type" key is missing.
        questionType = getArguments().getInt("type");
        // Read once here; later only the receiver replaces it.
        me  = getLoginUser();
        recyclerView =  rootView.findViewById(R.id.recycler_view);
        refreshLayout =  rootView.findViewById(R.id.refresh_layout);
        setPtrFrameLayout(refreshLayout);

        // The empty message is set only when a loading view manager exists.
        if (getLoadingViewManager() != null) {
            getLoadingViewManager().setEmptyMessage("没有相关的亲测订单",null);
        }
    }

    @Override
    protected void onFirstUserVisible() {
        loadData(getStartingPageNum());
    }

    @Override
    protected void loadData(final int page) {
        // Without a user, no request is sent and the list stays as it is.
        if (me == null) return;

        QinceManagerProvider.getQinceManager().loadMasterQuestions(me.getAppraiseType(),
                questionType,
                page,
                me.getUserId(),
                new OkHttpListUICallBack<MasterQuestion>(this, new TypeToken<List<MasterQuestion>>(){}.getType()) {
                    private List<MasterQuestion> mData;

                    @Override
                    public void _onResponse(Call call, List<MasterQuestion> t) throws IOException {
                        mData = t;
                        // The first response creates the adapter before data is added.
                        if (mAdapter == null)
                            initRecyclerViewOrListView(adapterListener);

                        // A request for the starting page, or a lower one, replaces the list;
                        // later pages append to it.
                        if (page <= getStartingPageNum())
                            mAdapter.clearData();
                        mAdapter.addDataList(mData);
                    }

                    @Override
                    public void _onFailure(Call call, Throwable e) {
                        super._onFailure(call, e);
                    }
                }.unShowDefaultMessage()
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1011 reloads the first page. The hosting activity hands the code on to each
        // page, and refreshes its pager.
        if (resultCode == 1011) {
            loadData(getStartingPageNum());
        }
    }

    @Override
    public void onDestroy() {
        // Paired with the registration in initViewsAndEvents, and done before super.onDestroy.
        if (myReceiver != null)
            getActivity().unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    /**
     * A broadcast with action "com.myinfo.fragment" makes the next request use the current login
     * user.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.myinfo.fragment".equals(intent.getAction())) {
                me = getLoginUser();
            }
        }
    }
}
