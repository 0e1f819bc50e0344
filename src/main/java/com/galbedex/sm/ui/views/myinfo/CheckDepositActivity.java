package com.galbedex.sm.ui.views.myinfo;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.sm.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Confirms a gold recharge order. The order arrives as the router's "data" extra (the JSON of a
 * PrepaidJsonB: jinbi, jine, content, payway). No payment service is available in this build, so
 * paying never succeeds: the screen says the order was not paid and returns RESULT_CANCELED.
 */
public class CheckDepositActivity extends BaseActivity {
    int gold;
    int money;

    @Override
    public int getLayoutId() {
        return R.layout.activity_check_deposit;
    }

    @Override
    protected void initViewsAndEvents() {
        setToolBarTitle("确认充值");
        String data = getIntent().getStringExtra("data");
        if (!TextUtils.isEmpty(data)) {
            JsonObject order = new JsonParser().parse(data).getAsJsonObject();
            gold = order.has("jinbi") ? order.get("jinbi").getAsInt() : 0;
            money = order.has("jine") ? order.get("jine").getAsInt() : 0;
        }
        ((TextView) findViewById(R.id.check_deposit_gold)).setText(gold + "金币");
        ((TextView) findViewById(R.id.check_deposit_money)).setText("￥" + money);
        findViewById(R.id.check_deposit_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(CheckDepositActivity.this, "支付未完成", Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
