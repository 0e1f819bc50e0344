package com.galbedex.sm.ui.views.myinfo;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.UserSystem;

/**
 * The gold recharge list: the user's balance and the recharge amounts. Choosing one opens the
 * order confirmation (CheckDepositActivity), which never marks an order paid.
 */
public class GoldChargeListActivity extends BaseActivity {
    /** Yuan per choice; one yuan buys RATE gold. */
    static final int[] AMOUNTS = {6, 30, 68, 128, 328};
    static final int RATE = 10;

    @Override
    public int getLayoutId() {
        return R.layout.activity_gold_charge_list;
    }

    @Override
    protected void initViewsAndEvents() {
        setToolBarTitle("金币充值");
        UserSystem user = getLoginUser();
        if (user == null) {
            ActivityRouter.goToLoginActivity(this);
            finish();
            return;
        }
        ((TextView) findViewById(R.id.gold_charge_balance)).setText("当前金币：" + user.getUserPoints());
        String[] lines = new String[AMOUNTS.length];
        for (int i = 0; i < AMOUNTS.length; i++) {
            lines[i] = goldFor(AMOUNTS[i]) + "金币    ￥" + AMOUNTS[i];
        }
        ListView list = (ListView) findViewById(R.id.gold_charge_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivityRouter.startPayActivity(GoldChargeListActivity.this, AMOUNTS[position],
                        goldFor(AMOUNTS[position]), "金币充值", 1044);
            }
        });
    }

    static int goldFor(int yuan) {
        return yuan * RATE;
    }
}
