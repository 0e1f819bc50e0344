/*
 * Shows the logged-in user's points history as plain text rows. After a login check, an empty
 * ArrayAdapter is attached. getPointHistorys then fills it in its callback through formatLine and
 * shows an empty notice when nothing came back.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.PointHistory;
import com.galbedex.sm.db.entity.UserSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user's integral (points) history, one line per entry: date, message and the
 * signed amount.
 */
public class IntegralHistoryActivity extends BaseActivity {
    /**
     * Created empty in initViewsAndEvents and refilled on each result.
     */
    private ArrayAdapter<String> adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_integral_history;
    }

    @Override
    protected void initViewsAndEvents() {
        setToolBarTitle("积分记录");
        UserSystem user = getLoginUser();
        if (user == null) {
            ActivityRouter.goToLoginActivity(this);
            finish();
            return;
        }
        ListView listView = (ListView) findViewById(R.id.integral_list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        HttpManager.getGetModeImpl().getPointHistorys(user.getUserId(), 0, 0, new ResultUICallback<List<PointHistory>>(this) {
            @Override
            public void onNext(List<PointHistory> list) {
                super.onNext(list);
                // Cleared first, so a repeated result replaces the rows instead of appending to
                // them. A null list is treated as empty.
                adapter.clear();
                if (list != null) {
                    for (PointHistory p : list) {
                        adapter.add(formatLine(p));
                    }
                }
                // The empty notice needs a loading view manager; without one, the list just stays
                // blank.
                if (adapter.isEmpty() && getLoadingViewManager() != null) {
                    getLoadingViewManager().showEmpty("没有积分记录");
                }
            }
        });
    }

    static String formatLine(PointHistory p) {
        // Only positive amounts get a "+". Negatives keep their own "-" and zero shows bare: 5
        // gives "+5", -3 gives "-3", and 0 gives "0".
        String sign = p.getGold() > 0 ? "+" : "";
        return p.getDates() + "  " + p.getMsg() + "  " + sign + p.getGold();
    }
}
