/*
 * Lets the logged-in user ask for a withdrawal. The withdrawable balance is fetched when the
 * screen opens, checkForm checks the form, and the trimmed fields are sent through
 * MeService.withdraw. Once the server accepts, its message is shown, the amount is cleared and the
 * balance is fetched again. Logged-out users are sent to login and the screen closes.
 */
package com.galbedex.sm.module.me.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.comment.view.SmToast;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.module.me.MeClient;
import com.galbedex.sm.module.me.R;

/**
 * 提现：显示可提现余额，填写金额（整元）、真实姓名和支付宝账号或银行卡后提交申请。
 * The request is only recorded by the server; the money is paid out by hand later.
 */
public class EarnMoneyDepositActivity extends BaseActivity {

    private TextView surplusTv;
    private EditText amountEt;
    private EditText nameEt;
    private EditText alipayEt;
    private EditText bankEt;
    private EditText bankCardEt;

    @Override
    public int getLayoutId() {
        return R.layout.activity_earn_money_deposit;
    }

    @Override
    protected void initViewsAndEvents() {
        setToolBarTitle("提现");
        // Returning here leaves every view field null and skips loadSurplus, so nothing below may
        // run without a logged-in user.
        if (getLoginUser() == null) {
            ActivityRouter.goToLoginActivity(this);
            finish();
            return;
        }
        surplusTv = (TextView) findViewById(R.id.activity_earn_deposit_surplus_tv);
        amountEt = (EditText) findViewById(R.id.activity_earn_deposit_amount_et);
        nameEt = (EditText) findViewById(R.id.activity_earn_deposit_name_et);
        alipayEt = (EditText) findViewById(R.id.activity_earn_deposit_alipay_et);
        bankEt = (EditText) findViewById(R.id.activity_earn_deposit_bank_et);
        bankCardEt = (EditText) findViewById(R.id.activity_earn_deposit_bank_card_et);
        findViewById(R.id.activity_earn_deposit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        loadSurplus();
    }

    private void loadSurplus() {
        MeClient.getHttpModel().getSurplus(getLoginUser().getUserId(), new ResultUICallback<ReturnJson>(this) {
            @Override
            public void onNext(ReturnJson returnJson) {
                super.onNext(returnJson);
                // The balance is shown as the server's content text, exactly as sent.
                surplusTv.setText(returnJson.getContent());
            }
        });
    }

    /**
     * Checks the form on the device; the server checks the amount against the balance again.
     */
    private void submit() {
        String error = checkForm(amountEt.getText().toString().trim(), nameEt.getText().toString().trim(),
                alipayEt.getText().toString().trim(), bankEt.getText().toString().trim(), bankCardEt.getText().toString().trim());
        if (error != null) {
            SmToast.showToast(this, error);
            return;
        }
        // checkForm has already parsed the same trimmed text, so this parse cannot fail.
        int amount = Integer.parseInt(amountEt.getText().toString().trim());
        MeClient.getHttpModel().withdraw(getLoginUser().getUserId(), amount, nameEt.getText().toString().trim(),
                alipayEt.getText().toString().trim(), bankEt.getText().toString().trim(), bankCardEt.getText().toString().trim(),
                new ResultUICallback<ReturnJson>(this, true) {
                    @Override
                    public void onNext(ReturnJson returnJson) {
                        super.onNext(returnJson);
                        SmToast.showToast(EarnMoneyDepositActivity.this, returnJson.getContent());
                        // Only the amount is cleared; the name and account fields stay filled for
                        // another request.
                        amountEt.setText("");
                        loadSurplus();
                    }
                });
    }

    /**
     * @return the message to show, or null when the form may be sent: a whole amount above 0, a
     * real name, and an Alipay account or both a bank and a card number
     */
    static String checkForm(String amount, String realName, String alipay, String bank, String bankCard) {
        int value;
        try {
            // Non-numbers, decimals such as "12.5", empty text and values beyond int range such as
            // "3000000000" all throw here and get the amount message.
            value = Integer.parseInt(amount);
        } catch (NumberFormatException e) {
            return "请输入提现金额（整元）";
        }
        // "0" and "-5" parse but are refused with the same message.
        if (value <= 0) {
            return "请输入提现金额（整元）";
        }
        if (TextUtils.isEmpty(realName)) {
            return "请输入真实姓名";
        }
        // An Alipay account alone is enough. Otherwise both bank and card number must be filled;
        // for example, a bank with an empty card number fails.
        if (TextUtils.isEmpty(alipay) && (TextUtils.isEmpty(bank) || TextUtils.isEmpty(bankCard))) {
            return "请填写支付宝账号或银行卡信息";
        }
        return null;
    }
}
