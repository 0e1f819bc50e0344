package com.galbedex.sm.ui.views.myinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.PointHistory;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.stub.server.SmStubServer;
import com.galbedex.stub.server.StubServerTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The wallet (我的钱包), the gold exchange page and the gold records it opens, for a user who earned gold by signing in. */
@RunWith(RobolectricTestRunner.class)
public class RuckJobsTest {
    private SmStubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    private UserSystem login() throws Exception {
        UserSystem user = StubServerTesting.login("device-ruck");
        UserDataManager.getInstance().setUserSystem(user);
        return user;
    }

    @Test
    public void walletShowsTheGoldAndOpensTheExchangePage() throws Exception {
        server = StubServerTesting.startAndPointApp();
        StubServerTesting.Result<String> signed = new StubServerTesting.Result<>();
        HttpManager.getGetModeImpl().signIn(login().getUserId(), signed);
        signed.await();
        login();

        Intent intent = ActivityRouter.getIntent(RuntimeEnvironment.getApplication(), ActivityRouterConfig.ACTIVITY_MY_RUCK);
        assertEquals(RuckActivity.class.getName(), intent.getComponent().getClassName());
        RuckActivity ruck = Robolectric.buildActivity(RuckActivity.class, intent).setup().get();
        GridView grid = ruck.findViewById(R.id.recharge_grid);
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("2金币", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.records_of_gold_txt)).getText().toString());
        assertEquals("金币兑换", ((TextView) grid.getAdapter().getView(2, null, grid).findViewById(R.id.namere_text)).getText().toString());

        grid.performItemClick(null, 2, 2);
        GoldConvertActivity convert = Robolectric.buildActivity(GoldConvertActivity.class, shadowOf(ruck).getNextStartedActivity()).setup().get();
        assertEquals("可用金币：2", ((TextView) convert.findViewById(R.id.gold_convert_left)).getText().toString());
    }

    @Test
    public void walletsIncomeRecordListsTheSignInGold() throws Exception {
        server = StubServerTesting.startAndPointApp();
        StubServerTesting.Result<String> signed = new StubServerTesting.Result<>();
        HttpManager.getGetModeImpl().signIn(login().getUserId(), signed);
        signed.await();
        login();
        RuckActivity ruck = Robolectric.buildActivity(RuckActivity.class).setup().get();
        GridView grid = ruck.findViewById(R.id.recharge_grid);

        grid.performItemClick(null, 0, 0);
        MyPublicRecordActivity income = Robolectric.buildActivity(MyPublicRecordActivity.class, shadowOf(ruck).getNextStartedActivity()).setup().get();
        RecyclerView rows = income.findViewById(R.id.record_rv);
        StubServerTesting.idleUntil(() -> ((BaseRVAdapter<?>) rows.getAdapter()).getData().size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        View row = rows.getChildAt(0);
        assertEquals("签到", ((TextView) row.findViewById(R.id.record_item_content)).getText().toString());
        assertEquals("+2金币", ((TextView) row.findViewById(R.id.record_item_gold)).getText().toString());
        assertEquals(new SimpleDateFormat("MM-dd", Locale.CHINA).format(new Date()), ((TextView) row.findViewById(R.id.record_item_time)).getText().toString());

        // the 消费记录 (type -1) has no gain in it
        StubServerTesting.Result<List<PointHistory>> spent = new StubServerTesting.Result<>();
        HttpManager.getGetModeImpl().getPointHistorys(ruck.getLoginUser().getUserId(), -1, 0, spent);
        assertEquals(0, spent.await().value.size());
    }
}
