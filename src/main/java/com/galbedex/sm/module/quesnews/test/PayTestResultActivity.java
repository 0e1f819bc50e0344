/*
 * Shows a paid-test result taken from the SmPayTestResult under "data" in the "sm_bundle" extra,
 * with a pay bar when the record is unpaid. initViewsAndEvents closes the screen at once if there
 * is no result; otherwise it lists the result through PayTestResultAdapter and uses isPaid to
 * decide whether the bar shows. The pay button sends uid and the record id to
 * PayTestApi.payPayTest, and an error message is written into the bar's tip text.
 */
package com.galbedex.sm.module.quesnews.test;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galbedex.base.model.net.SmHttpClient;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.net.retrofit.RetrofitManager;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmPayTestResult;
import com.galbedex.sm.db.entity.SmPayTestUserValue;
import com.galbedex.sm.module.quesnews.adapter.PayTestResultAdapter;
import com.galbedex.sm.module.quesnews.ques.R;

import java.util.Map;

/**
 * A paid test's result: the person's birth data and the readings, from the SmPayTestResult under
 * "data" in the "sm_bundle" extra. A record not paid yet (status other than 1) has no readings and
 * shows its price with the pay button; the readings come only with a paid record.
 */
public class PayTestResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set once in initViewsAndEvents; onClick reads the record id from its user.
     */
    private SmPayTestResult result;
    private TextView payTipTv;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay_test_result;
    }

    @Override
    protected void initViewsAndEvents() {
        setToolBarTitle("测算结果");
        Bundle bundle = getIntent().getBundleExtra("sm_bundle");
        // A missing bundle, or a bundle without data, gives null, and the screen closes before any
        // view is set up.
        result = bundle == null ? null : (SmPayTestResult) bundle.getSerializable("data");
        if (result == null) {
            finish();
            return;
        }
        RecyclerView rv = (RecyclerView) findViewById(R.id.pay_test_result_rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        PayTestResultAdapter adapter = new PayTestResultAdapter(this, result);
        adapter.unShowFooterView();
        rv.setAdapter(adapter);
        payTipTv = (TextView) findViewById(R.id.pay_test_result_pay_tip);
        View payLayout = findViewById(R.id.pay_test_result_pay_layout);
        // isPaid is also true when there is no user, so the bar is hidden and no price is read
        // from a null user.
        if (isPaid(result.getUser())) {
            payLayout.setVisibility(View.GONE);
        } else {
            payLayout.setVisibility(View.VISIBLE);
            // For example, a price of 9.9 reads 支付 9.9 元查看完整测算结果.
            payTipTv.setText("支付 " + result.getUser().getPrice() + " 元查看完整测算结果");
            findViewById(R.id.pay_test_result_pay_btn).setOnClickListener(this);
        }
    }

    /**
     * Paid only with status 1; a result without a person is not behind payment.
     */
    static boolean isPaid(SmPayTestUserValue user) {
        // Status is a boxed value: null, 0 and any value other than 1 all count as unpaid, and the
        // null check keeps unboxing from throwing.
        return user == null || (user.getStatus() != null && user.getStatus() == 1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pay_test_result_pay_btn) {
            Map<String, String> params = SmHttpClient.getInitParamsMap();
            params.put("uid", String.valueOf(getLoginUser() == null ? 0 : getLoginUser().getUserId()));
            params.put("mid", String.valueOf(result.getUser().getId()));
            ResultUICallback<ReturnJson> callback = new ResultUICallback<ReturnJson>(this, true, false) {
                @Override
                public void onError(Throwable e) {
                    // After the base handling, the error text replaces the price tip so it stays
                    // visible in the bar.
                    super.onError(e);
                    payTipTv.setText(e.getMessage());
                }
            };
            RetrofitManager.createApi(PayTestApi.class).payPayTest(params)
                    .compose(RetrofitManager.rxTransformer(callback.getBindLifeObject(), ReturnJson.class))
                    .subscribe(callback);
        }
    }
}
