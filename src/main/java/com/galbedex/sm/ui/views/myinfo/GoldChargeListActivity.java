/*
 * Lists the gold recharge tiers for the logged-in user and opens payment for the chosen one. After
 * a login check it shows the balance and asks prepaidlist for the tiers. In the callback it turns
 * each tier into one text row. The click listener maps the row position back to the same tier list
 * to start the pay screen.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.PrepaidJsonA;
import com.galbedex.sm.db.entity.PrepaidJsonB;
import com.galbedex.sm.db.entity.UserSystem;

import java.util.List;

/**
 * The gold recharge list: the user's balance and the recharge tiers the server lists
 * (PostModel.prepaidlist). Choosing one opens the order confirmation (CheckDepositActivity), which
 * pays through PayManager.
 */
public class GoldChargeListActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_gold_charge_list;
    }

    @Override
    protected void initViewsAndEvents() {
        setToolBarTitle("金币充值");
        UserSystem user = getLoginUser();
        // Without a login the screen closes and no request is made.
        if (user == null) {
            ActivityRouter.goToLoginActivity(this);
            finish();
            return;
        }
        ((TextView) findViewById(R.id.gold_charge_balance)).setText("当前金币：" + user.getUserPoints());
        final ListView list = (ListView) findViewById(R.id.gold_charge_list);
        // The callback is tied to this activity, and the list and its click handling are set only
        // when a result arrives.
        HttpManager.getPostModelImpl().prepaidlist(user.getUserId(), 0, new ResultUICallback<PrepaidJsonA>(this) {
            @Override
            public void onNext(PrepaidJsonA prepaid) {
                // Base handling runs first, before the list is built.
                super.onNext(prepaid);
                final List<PrepaidJsonB> tiers = prepaid.getList();
                // One line per tier, in list order. For example, jinbi 100 and jine 10 give "100金币
                // ￥10", and an empty list gives an empty ListView.
                String[] lines = new String[tiers.size()];
                for (int i = 0; i < lines.length; i++) {
                    lines[i] = tiers.get(i).getJinbi() + "金币    ￥" + tiers.get(i).getJine();
                }
                list.setAdapter(new ArrayAdapter<String>(GoldChargeListActivity.this, android.R.layout.simple_list_item_1, lines));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The row position is the tier index because lines was built in the same
                        // order.
                        PrepaidJsonB tier = tiers.get(position);
                        // The tier's amount, gold and content go to the pay screen along with the
                        // code 1044.
                        ActivityRouter.startPayActivity(GoldChargeListActivity.this, tier.getJine(),
                                tier.getJinbi(), tier.getContent(), 1044);
                    }
                });
            }
        });
    }
}
