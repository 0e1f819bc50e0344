/*
 * Shows the user's withdrawal history: a summary line with the total and this month's withdrawn
 * coins, above a list of cash orders. The base list activity drives loading through loadData,
 * using the pull-to-refresh frame and RecyclerView passed to it, and adapterListener builds the
 * adapter on request. Each load sends two independent requests, one for the summary and one for
 * the records, and each one hides its own views and reports an error when it gets nothing.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.views.base.BaseListActivity;
import com.galbedex.base.views.impl.IBaseAdapterImpl;
import com.galbedex.base.views.impl.OnCreateListAdapterListener;
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.common.GsonSingleton;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.CashOrderTemp;
import com.galbedex.sm.db.entity.CashSumMonth;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;
import com.galbedex.sm.ui.adapter.MentionRecordAdapter;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * Description:提现记录
 */

public class MentionRecordActivity extends BaseListActivity {

    TextView tvTopbarTitle;
    ImageButton ibBack;
    ImageButton ibSearch;
    TextView recordTxt;
    RecyclerView recordList;
    PtrFrameLayout refresh;
    LinearLayout msgLinear;
    private List<CashOrderTemp> lists;
    private MentionRecordAdapter recordAdapter;
    private CashSumMonth cashSumMonth;
    /**
     * Read once from the login user in initViewsAndEvents, which needs a logged-in user, and sent
     * with both requests.
     */
    private long userId;

    @Override
    public int getLayoutId() {
        return R.layout.mentionrecord;
    }

    @Override
    protected void initViewsAndEvents() {
        recordTxt = (TextView) findViewById(R.id.record_txt);
        recordList = (RecyclerView)findViewById(R.id.record_list);
        refresh = (PtrFrameLayout)findViewById(R.id.refresh);
        msgLinear = (LinearLayout) findViewById(R.id.msg_linear);

        userId = getLoginUser().getUserId();
        setToolBarTitle("提现记录");
        setPtrFrameLayout(refresh);
        // With no record msg_linear hides the list with its footer: the empty page says it instead.
        getLoadingViewManager().setEmptyMessage("没有提现记录哦~", null);

        // The list is set up before refreshData because the record callback writes into
        // recordAdapter, which only adapterListener assigns.
        initRecyclerViewOrListView(adapterListener);
        refreshData();
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return recordList;
    }

    @Override
    protected void loadData(int pageNum) {
        // Only page 0 loads anything; the summary and the record list are each fetched in full, so
        // a later page adds nothing and ends the list at once.
        if(pageNum == 0){
            // Summary request: the text is parsed into one CashSumMonth. Success shows the totals
            // line and dismisses the loading view; anything else goes through onError, which also
            // hides the line.
            HttpManager.getGetModeImpl().getCashSumMonth(userId, new ResultUICallback<String>(this) {
                @Override
                public void onNext(String data) {
                    super.onNext(data);
                    if(data != null && StringUtil.hasDatas(data)){
                        cashSumMonth = GsonSingleton.getInstance().fromJson(data, CashSumMonth.class);
                        if(cashSumMonth != null){
                            recordTxt.setVisibility(View.VISIBLE);
                            recordTxt.setText("累计提现 : "+cashSumMonth.getSum()+"金币，本月提现 : "+cashSumMonth.getSumMonth()+"金币");
                            if(getLoadingViewManager() != null){
                                getLoadingViewManager().dismiss();
                            }
                            return;
                        }
                    }

                    onError(new ReturnJsonCodeException("没有提现记录哦~"));

                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    recordTxt.setVisibility(View.GONE);
                }
            }.unShowDefaultMessage());

            // Record request: a non-empty list replaces the adapter's rows and shows msg_linear,
            // while an empty or missing list hides it and reports the no-record message. The two
            // requests can finish in either order.
            HttpManager.getGetModeImpl().getCashRecords(userId, new ResultUICallback<String>(this) {
                @Override
                public void onNext(String data) {
                    super.onNext(data);
                    if (data != null && StringUtil.hasDatas(data)) {
                        lists = GsonSingleton.getInstance().fromJson(data, new TypeToken<List<CashOrderTemp>>(){}.getType());
                        if (lists != null && lists.size() > 0) {
                            msgLinear.setVisibility(View.VISIBLE);
                            recordAdapter.clearData();
                            recordAdapter.addDataList(lists);
                            return;
                        }
                    }
                    msgLinear.setVisibility(View.GONE);
                    onError(new ReturnJsonCodeException("没有提现记录哦~"));
                }
            });
        } else {
            onLoadDataCompleted(true);
        }
    }

    /**
     * Supplies the adapter when the base list asks for it and keeps a reference for the record
     * callback.
     */
    private OnCreateListAdapterListener adapterListener = new SimpleOnCreateListAdapterListener() {
        @Override
        public IBaseAdapterImpl onCreateRecyclerViewAdapter() {
            recordAdapter = new MentionRecordAdapter();
            return recordAdapter;
        }
    };
}
