package com.galbedex.sm.ui.views.myinfo;

import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedex.base.model.PayManager;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.CouponJson;
import com.galbedex.sm.db.entity.UserSystem;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Confirms a gold recharge order. The order arrives as the router's "data" extra (the JSON of a
 * PrepaidJsonB: jinbi, jine, content, payway). It pays by WeChat or Alipay through PayManager, which
 * orders on the server and hands the order to the pay app; when that app reports the payment
 * done the screen returns RECHARGED (the code its callers take as 充值完成), otherwise it shows
 * why and stays (RESULT_CANCELED).
 */
public class CheckDepositActivity extends BaseActivity {
    /** result code of a completed recharge, as QuestionDetailActivity and MyOrderDetailActivity read it */
    static final int RECHARGED = 1314;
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
                UserSystem user = getLoginUser();
                if (user == null) {
                    ActivityRouter.goToLoginActivity(CheckDepositActivity.this);
                    return;
                }
                if (((CompoundButton) findViewById(R.id.check_deposit_wechat)).isChecked()) {
                    PayManager.startWeChatPay(CheckDepositActivity.this, user.getUserId(), money, gold, 0, "", -1, "", payResult);
                } else {
                    PayManager.startAlipay(CheckDepositActivity.this, user.getUserId(), money, gold, 0, "", -1, "", payResult);
                }
            }
        });
    }

    private final PayManager.OnPayResultListener payResult = new PayManager.OnPayResultListener() {
        @Override
        public void onSuccess(String orderId, CouponJson couponJson) {
            setResult(RECHARGED);
            finish();
        }

        @Override
        public void onFailed(String message) {
            setResult(RESULT_CANCELED);
            Toast.makeText(CheckDepositActivity.this, message, Toast.LENGTH_SHORT).show();
        }
    };
}
