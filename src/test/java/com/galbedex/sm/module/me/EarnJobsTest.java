package com.galbedex.sm.module.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galbedex.base.UserDataManager;
import com.galbedex.net.NetLib;
import com.galbedex.net.loader.glide.ImageLoader;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.me.entity.EarnHistoryJson;
import com.galbedex.sm.module.me.view.EarnMoneyActivity;
import com.galbedex.sm.module.me.view.EarnMoneyDepositActivity;
import com.galbedex.sm.module.me.view.system.AboutUsActivity;
import com.galbedex.sm.module.me.view.system.OtherSettingsActivity;
import com.galbedex.stub.server.MeRoutes;
import com.galbedex.stub.server.SmStubServer;
import com.galbedex.stub.server.StubServerTesting;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Earning (income, history, ranking, share address, withdrawal) and the settings screens against
 * the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class EarnJobsTest {

    private SmStubServer server;
    private UserSystem me;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the screens' pictures are not looked at here: an image loader that draws nothing
        NetLib.initImageLoader((ImageLoader) Proxy.newProxyInstance(ImageLoader.class.getClassLoader(),
                new Class<?>[]{ImageLoader.class}, (proxy, method, args) -> null));
        MeClient.init(app);
        server = StubServerTesting.startAndPointApp();
        me = StubServerTesting.login("device-earn-jobs");
        UserDataManager.getInstance().setUserSystem(me);
        MeRoutes.of(server).credit(me.getUserId(), 1250, "推广收入");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void incomeScreenShowsTheServersNumbersAndWithdrawalIsRecorded() throws Exception {
        final EarnMoneyActivity earn = Robolectric.buildActivity(EarnMoneyActivity.class).setup().get();
        StubServerTesting.idleUntil(() -> "12.50".equals(text(earn, R.id.activity_earn_money_surplus_tv)));
        assertEquals("12.50", text(earn, R.id.activity_earn_money_total_tv));

        earn.findViewById(R.id.activity_earn_money_deposit_btn).performClick();
        Intent next = shadowOf(earn).getNextStartedActivity();
        assertEquals(EarnMoneyDepositActivity.class.getName(), next.getComponent().getClassName());

        final EarnMoneyDepositActivity deposit = Robolectric.buildActivity(EarnMoneyDepositActivity.class, next).setup().get();
        StubServerTesting.idleUntil(() -> "12.50".equals(text(deposit, R.id.activity_earn_deposit_surplus_tv)));
        ((EditText) deposit.findViewById(R.id.activity_earn_deposit_amount_et)).setText("10");
        ((EditText) deposit.findViewById(R.id.activity_earn_deposit_name_et)).setText("张三");
        ((EditText) deposit.findViewById(R.id.activity_earn_deposit_alipay_et)).setText("zhangsan@example.com");
        deposit.findViewById(R.id.activity_earn_deposit_btn).performClick();
        StubServerTesting.idleUntil(() -> "2.50".equals(text(deposit, R.id.activity_earn_deposit_surplus_tv)));
        assertEquals(250, MeRoutes.of(server).balanceFen(me.getUserId()));
    }

    @Test
    public void historyRankingAndShareAddressComeFromTheServer() throws Exception {
        StubServerTesting.Result<List<EarnHistoryJson>> history = new StubServerTesting.Result<>();
        MeClient.getHttpModel().getEarnHistoryPage(me.getUserId(), 1, history);
        history.await();
        assertEquals(1, history.value.size());
        assertEquals("12.50", history.value.get(0).getIncomeTotal());

        StubServerTesting.Result<List<EarnHistoryJson>> rank = new StubServerTesting.Result<>();
        MeClient.getHttpModel().getEarnHistory(1, rank);
        rank.await();
        assertEquals(me.getUserName(), rank.value.get(0).getUsername());

        StubServerTesting.Result<EarnHistoryJson> share = new StubServerTesting.Result<>();
        MeClient.getHttpModel().getEarnHistoryItem(me.getUserId(), share);
        share.await();
        assertTrue(share.value.getDis_url(), share.value.getDis_url().endsWith("share/invite?uid=" + me.getUserId()));
    }

    @Test
    public void settingsOpenAboutUs() throws Exception {
        OtherSettingsActivity settings = Robolectric.buildActivity(OtherSettingsActivity.class).setup().get();
        settings.findViewById(R.id.ll_about).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), next.getComponent().getClassName());
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, next).setup().get();
        assertTrue(text(about, R.id.about_us_version_tv).startsWith("版本"));
    }
}
