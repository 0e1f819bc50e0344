/*
 * Shows the logged-in user's income summary and opens the income history, ranking, share-address
 * and withdrawal screens. onResume fetches the summary through MeClient and writes it into four
 * text views, showing empty amounts as 0.00. A logged-out user is sent to login from
 * initViewsAndEvents, and the summary is not loaded until a user is logged in.
 */
package com.galbedex.sm.module.me.view;

import android.view.View;
import android.widget.TextView;

import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.sm.module.me.MeClient;
import com.galbedex.sm.module.me.R;
import com.galbedex.sm.module.me.entity.EarnIncomeJson;

/**
 * 赚钱：推广收入统计，入口到账单记录、排行榜、生成地址和提现
 */
public class EarnMoneyActivity extends BaseActivity implements View.OnClickListener {

    private TextView todayTv;
    private TextView totalTv;
    private TextView surplusTv;
    private TextView inviteTv;

    @Override
    public int getLayoutId() {
        return R.layout.activity_earn_money;
    }

    @Override
    protected void initViewsAndEvents() {
        setToolBarTitle("赚钱");
        todayTv = (TextView) findViewById(R.id.activity_earn_money_today_tv);
        totalTv = (TextView) findViewById(R.id.activity_earn_money_total_tv);
        surplusTv = (TextView) findViewById(R.id.activity_earn_money_surplus_tv);
        inviteTv = (TextView) findViewById(R.id.activity_earn_money_invite_tv);
        findViewById(R.id.activity_earn_money_history_tv).setOnClickListener(this);
        findViewById(R.id.activity_earn_money_rank_tv).setOnClickListener(this);
        findViewById(R.id.activity_earn_money_share_btn).setOnClickListener(this);
        findViewById(R.id.activity_earn_money_deposit_btn).setOnClickListener(this);
        // The page stays open behind the login screen, and onResume loads the summary once a user
        // is logged in.
        if (getLoginUser() == null) {
            ActivityRouter.goToLoginActivity(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so a withdrawal made on the deposit screen shows here at once.
        if (getLoginUser() != null) {
            loadIncome();
        }
    }

    private void loadIncome() {
        // getLoginUser() is non-null here only because onResume checks it before calling.
        MeClient.getHttpModel().getEarnIncome(getLoginUser().getUserId(), new ResultUICallback<EarnIncomeJson>(this) {
            @Override
            public void onNext(EarnIncomeJson income) {
                super.onNext(income);
                todayTv.setText(money(income.getTodayIncome()));
                totalTv.setText(money(income.getTotalIncome()));
                surplusTv.setText(money(income.getSurplus()));
                // The invite count fills the earn_money_invite_num format string.
                inviteTv.setText(getString(R.string.earn_money_invite_num, income.getInviteNum()));
            }
        });
    }

    private static String money(String value) {
        // null or "" gives "0.00"; any other text, such as "12.5", is shown unchanged.
        return value == null || value.isEmpty() ? "0.00" : value;
    }

    @Override
    public void onClick(View v) {
        // Each of the four buttons opens its screen through ActivityRouter by route constant;
        // other views do nothing.
        int id = v.getId();
        if (id == R.id.activity_earn_money_history_tv) {
            ActivityRouter.startActivity(this, ActivityRouterConfig.ACTIVITY_ME_EARN_MONEY_HISTORY, 0);
        } else if (id == R.id.activity_earn_money_rank_tv) {
            ActivityRouter.startActivity(this, ActivityRouterConfig.ACTIVITY_ME_EARN_MONEY_RANK, 0);
        } else if (id == R.id.activity_earn_money_share_btn) {
            ActivityRouter.startActivity(this, ActivityRouterConfig.ACTIVITY_ME_EARN_MONEY_SHARE, 0);
        } else if (id == R.id.activity_earn_money_deposit_btn) {
            ActivityRouter.startActivity(this, ActivityRouterConfig.ACTIVITY_ME_EARN_MONEY_DEPOSIT, 0);
        }
    }
}
