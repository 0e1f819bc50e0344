package com.galbedex.sm.ui.views.myinfo;

import android.widget.TextView;

import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.UserSystem;

/**
 * Gold exchange page opened from the wallet (RuckActivity): shows the logged-in user's gold earned,
 * spent and left, and sends a user who is not logged in to the login page. The request layer has
 * no exchange call, so the page only shows the balances.
 */
public class GoldConvertActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_gold_convert;
    }

    @Override
    protected void initViewsAndEvents() {
        setToolBarTitle("金币兑换");
        UserSystem user = getLoginUser();
        if (user == null) {
            ActivityRouter.goToLoginActivity(this);
            finish();
            return;
        }
        ((TextView) findViewById(R.id.gold_convert_total)).setText("累计金币：" + user.getTotalPoints());
        ((TextView) findViewById(R.id.gold_convert_used)).setText("已用金币：" + user.getHadUsePoints());
        ((TextView) findViewById(R.id.gold_convert_left)).setText("可用金币：" + user.getUserPoints());
    }
}
