package com.galbedex.sm.ui.views.myinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.CashOrderTemp;
import com.galbedex.sm.db.entity.PointHistory;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.me.EarnJobsTest;
import com.galbedex.stub.server.MeRoutes;
import com.galbedex.stub.server.SmStubServer;
import com.galbedex.stub.server.StubReply;
import com.galbedex.stub.server.StubServerTesting;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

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
        Intent exchange = shadowOf(ruck).getNextStartedActivity();
        GoldConvertActivity convert = Robolectric.buildActivity(GoldConvertActivity.class, exchange).setup().get();
        assertEquals("可用金币：2", ((TextView) convert.findViewById(R.id.gold_convert_left)).getText().toString());

        // opened again after the user logged out: the page sends them to log in
        UserDataManager.getInstance().logout(null);
        convert = Robolectric.buildActivity(GoldConvertActivity.class, exchange).setup().get();
        assertTrue(convert.isFinishing());
        assertTrue(shadowOf(convert).getNextStartedActivity().getComponent().getClassName().contains("Login"));
    }

    @Test
    public void walletsGoldRecordsListTheSignInGoldAndShowTheirEmptyWordsOnlyWhenEmpty() throws Exception {
        server = StubServerTesting.startAndPointApp();
        long uid = login().getUserId();
        // signed in yesterday and today
        MeRoutes.of(server).setClock(() -> System.currentTimeMillis() - 24 * 3600 * 1000L);
        StubServerTesting.Result<String> signed = new StubServerTesting.Result<>();
        HttpManager.getGetModeImpl().signIn(uid, signed);
        signed.await();
        MeRoutes.of(server).setClock(System::currentTimeMillis);
        signed = new StubServerTesting.Result<>();
        HttpManager.getGetModeImpl().signIn(uid, signed);
        signed.await();
        login();
        RuckActivity ruck = Robolectric.buildActivity(RuckActivity.class).setup().get();
        GridView grid = ruck.findViewById(R.id.recharge_grid);

        grid.performItemClick(null, 0, 0);
        MyPublicRecordActivity income = Robolectric.buildActivity(MyPublicRecordActivity.class, shadowOf(ruck).getNextStartedActivity()).setup().get();
        RecyclerView rows = income.findViewById(R.id.record_rv);
        StubServerTesting.idleUntil(() -> ((BaseRVAdapter<?>) rows.getAdapter()).getData().size() == 2);
        View page = income.getWindow().getDecorView();
        shown(page);
        View row = rows.getChildAt(0);
        assertEquals("签到", ((TextView) row.findViewById(R.id.record_item_content)).getText().toString());
        assertEquals("+4金币", ((TextView) row.findViewById(R.id.record_item_gold)).getText().toString());
        assertEquals(new SimpleDateFormat("MM-dd", Locale.CHINA).format(new Date()), ((TextView) row.findViewById(R.id.record_item_time)).getText().toString());
        assertEquals("+2金币", ((TextView) rows.getChildAt(1).findViewById(R.id.record_item_gold)).getText().toString());
        assertFalse(shown(page).contains("没有收入记录"));
        // both rows show: the list asks its next page and ends
        StubServerTesting.idleUntil(() -> shown(page).contains("没有更多了"));
        assertFalse(shown(page).contains("正在加载..."));

        // the 消费记录 (type -1) has no gain in it: its list is empty and says so
        grid.performItemClick(null, 1, 1);
        MyPublicRecordActivity spent = Robolectric.buildActivity(MyPublicRecordActivity.class, shadowOf(ruck).getNextStartedActivity()).setup().get();
        StubServerTesting.idleUntil(() -> shown(spent.getWindow().getDecorView()).contains("没有消费记录"));
        assertEquals(0, ((BaseRVAdapter<?>) ((RecyclerView) spent.findViewById(R.id.record_rv)).getAdapter()).getData().size());
    }

    @Test
    @Config(qualifiers = "w412dp-h915dp-xxhdpi")
    public void walletsWithdrawalRecordsShowEachWithdrawalOnceAndEnd() throws Exception {
        server = StubServerTesting.startAndPointApp();
        long uid = login().getUserId();
        RuckActivity ruck = masterWalletWithTwoWithdrawals(uid);

        // 2 rows fit: the list ends under them without a touch
        RecyclerView rows = withdrawalRows(ruck);
        StubServerTesting.idleUntil(() -> "没有更多了".equals(EarnJobsTest.drawnFooter(rows)));
        assertEquals(2, distinctOrders(rows));

        // 45 rows, opened again: each once, and the end once scrolled to the bottom
        withdraw(uid, 102, 43);
        RecyclerView more = withdrawalRows(ruck);
        StubServerTesting.idleUntil(() -> {
            more.scrollBy(0, 1000);
            return "没有更多了".equals(EarnJobsTest.drawnFooter(more));
        });
        assertEquals(45, distinctOrders(more));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void withdrawalRecordsFillThePageUnderTheirSummaryReloadOnAPullAndShowTheEmptyPageWithNone() throws Exception {
        server = StubServerTesting.startAndPointApp();
        long uid = login().getUserId();
        MeRoutes.of(server).approveMaster(uid);
        login();
        RuckActivity ruck = Robolectric.buildActivity(RuckActivity.class).setup().get();
        ((GridView) ruck.findViewById(R.id.recharge_grid)).performItemClick(null, 2, 2);
        View none = Robolectric.buildActivity(MentionRecordActivity.class, shadowOf(ruck).getNextStartedActivity()).setup().get().getWindow().getDecorView();
        StubServerTesting.idleUntil(() -> texts(none).contains("没有提现记录哦~"));

        // 45: the rows run from under the summary to the bottom of the page
        cashAccountWithGold(uid);
        withdraw(uid, 100, 45);
        RecyclerView rows = withdrawalRows(ruck);
        View summary = rows.getRootView().findViewById(R.id.record_txt);
        StubServerTesting.idleUntil(() -> summary.isShown() && rows.getChildCount() > 0 && !rows.isLayoutRequested());
        int[] list = new int[2], above = new int[2];
        rows.getLocationInWindow(list);
        summary.getLocationInWindow(above);
        assertEquals(above[1] + summary.getHeight(), list[1]);
        assertEquals(rows.getRootView().getHeight(), list[1] + rows.getHeight());
        assertTrue(rows.getChildAt(rows.getChildCount() - 1).getBottom() >= rows.getHeight());

        // a 46th, then a pull on the rows: it comes first
        withdraw(uid, 200, 1);
        pull(rows);
        StubServerTesting.idleUntil(() -> ((TextView) rows.getChildAt(0).findViewById(R.id.record_mention_txt)).getText().toString().startsWith("201金币"));
    }

    /** a finger pulls the list's pull frame down and lets go */
    private static void pull(RecyclerView rows) {
        PtrFrameLayout frame = (PtrFrameLayout) rows.getParent();
        // the paused looper's clock stands still while the frame's scroller posts itself again: it scrolls at once
        frame.setDurationToClose(0);
        frame.setDurationToCloseHeader(0);
        long t = SystemClock.uptimeMillis();
        for (int y = 100; y <= 800; y += 100) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + y, y == 100 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 300, y, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 300, 800, 0));
    }

    /** 提现记录 opened from the wallet grid, its list once its rows came */
    private static RecyclerView withdrawalRows(RuckActivity ruck) throws Exception {
        GridView grid = ruck.findViewById(R.id.recharge_grid);
        assertEquals("提现记录", ((TextView) grid.getAdapter().getView(2, null, grid).findViewById(R.id.namere_text)).getText().toString());
        grid.performItemClick(null, 2, 2);
        MentionRecordActivity records = Robolectric.buildActivity(MentionRecordActivity.class, shadowOf(ruck).getNextStartedActivity()).setup().get();
        RecyclerView rows = records.findViewById(R.id.record_list);
        StubServerTesting.idleUntil(() -> !((BaseRVAdapter<?>) rows.getAdapter()).getData().isEmpty());
        return rows;
    }

    /** the rows in the list's adapter, each order counted once; fails on a row shown twice */
    private static int distinctOrders(RecyclerView rows) {
        List<?> data = ((BaseRVAdapter<?>) rows.getAdapter()).getData();
        Set<String> orders = new HashSet<>();
        for (Object row : data) {
            orders.add(((CashOrderTemp) row).getOrdernumber());
        }
        assertEquals(data.size(), orders.size());
        return orders.size();
    }

    /** lays the page out as a display would and lists the texts it shows */
    private static List<String> shown(View page) {
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        return texts(page);
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** an Alipay account to withdraw to, and gold for the withdrawals */
    /** only a master's wallet has 提现记录: an account to withdraw to, gold for 45 withdrawals, 2 made; the wallet opened */
    private RuckActivity masterWalletWithTwoWithdrawals(long uid) throws Exception {
        MeRoutes.of(server).approveMaster(uid);
        cashAccountWithGold(uid);
        withdraw(uid, 100, 2);
        login();
        return Robolectric.buildActivity(RuckActivity.class).setup().get();
    }

    private void cashAccountWithGold(long uid) throws Exception {
        StubServerTesting.Result<String> added = new StubServerTesting.Result<>();
        HttpManager.getPostModelImpl().addCashAccount(uid, 2, 0, "zhangsan@example.com", "张三", 1, "13800000000", "", added);
        added.await();
        StubServerTesting.giveGold(server, uid, 6000);
    }

    /** withdrawals to an Alipay account, gold+1 .. gold+n each: every one a 消费记录 of its own */
    private static void withdraw(long uid, int gold, int n) throws Exception {
        for (int i = 1; i <= n; i++) {
            StubServerTesting.Result<ReturnJson> done = new StubServerTesting.Result<>();
            HttpManager.getPostModelImpl().addCashOrder(uid, 1, gold + i, 0, done);
            assertEquals(1, done.await().value.getCode());
        }
    }

    /** waits for the footer drawn under the rows to read words, dragged down at each look when drag says so */
    private static void footerReads(RecyclerView rows, String words, boolean drag) throws Exception {
        try {
            StubServerTesting.idleUntil(() -> {
                if (drag) {
                    rows.scrollBy(0, 1000);
                }
                return words.equals(EarnJobsTest.drawnFooter(rows));
            });
        } catch (AssertionError e) {
            assertEquals(words, EarnJobsTest.drawnFooter(rows));
            throw e;
        }
    }

    @Test
    @Config(qualifiers = "w412dp-h915dp-xxhdpi")
    public void spentRecordsEndUnderTheirRowsWhenTheGoldHeaderFailsAfterTheirFirstPage() throws Exception {
        server = StubServerTesting.startAndPointApp();
        long uid = login().getUserId();
        cashAccountWithGold(uid);
        withdraw(uid, 100, 5);
        login();
        RuckActivity ruck = Robolectric.buildActivity(RuckActivity.class).setup().get();
        GridView grid = ruck.findViewById(R.id.recharge_grid);

        // 5 records: the gold header's request is held until page 0's rows show and the list waits for it, then fails
        CountDownLatch header = new CountDownLatch(1);
        StubServerTesting.failNext(server, "appuser/valuechanged", StubReply.badRequest("请求有误"), header);
        grid.performItemClick(null, 1, 1);
        MyPublicRecordActivity spent = Robolectric.buildActivity(MyPublicRecordActivity.class, shadowOf(ruck).getNextStartedActivity()).setup().get();
        RecyclerView rows = spent.findViewById(R.id.record_rv);
        StubServerTesting.idleUntil(() -> rows.getChildCount() == 6 && "正在加载...".equals(EarnJobsTest.drawnFooter(rows)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        header.countDown();
        // the failed request ends: the list looks at its bottom again, without a touch
        footerReads(rows, "没有更多了", false);
        assertEquals(6, rows.getChildCount());

        // 45 records: dragged to the bottom of page 0 while the header is out, then dragged on after it failed
        withdraw(uid, 105, 40);
        CountDownLatch header45 = new CountDownLatch(1);
        StubServerTesting.failNext(server, "appuser/valuechanged", StubReply.badRequest("请求有误"), header45);
        grid.performItemClick(null, 1, 1);
        MyPublicRecordActivity spent45 = Robolectric.buildActivity(MyPublicRecordActivity.class, shadowOf(ruck).getNextStartedActivity()).setup().get();
        RecyclerView rows45 = spent45.findViewById(R.id.record_rv);
        BaseRVAdapter<?> adapter = (BaseRVAdapter<?>) rows45.getAdapter();
        StubServerTesting.idleUntil(() -> {
            rows45.scrollBy(0, 1000);
            return adapter.getData().size() == 20 && "正在加载...".equals(EarnJobsTest.drawnFooter(rows45));
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        header45.countDown();
        footerReads(rows45, "没有更多了", true);
        Set<Integer> golds = new HashSet<>();
        for (Object row : adapter.getData()) {
            golds.add(((PointHistory) row).getGold());
        }
        assertEquals(45, adapter.getData().size());
        assertEquals(45, golds.size());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void withdrawalAndSpentRecordsSayTheirRowsFailedUnderAnAnsweredHeaderAndATapBringsThem() throws Exception {
        server = StubServerTesting.startAndPointApp();
        long uid = login().getUserId();
        RuckActivity ruck = masterWalletWithTwoWithdrawals(uid);
        GridView grid = ruck.findViewById(R.id.recharge_grid);

        // 提现记录 opened: its records answer HTTP 400, then its summary answers; it says so and a tap brings the 2
        CountDownLatch summary = new CountDownLatch(1);
        StubServerTesting.failNext(server, "and_clt_cashorder.html?doAction=getCashRecords", StubReply.badRequest("请求有误"), new CountDownLatch(0));
        StubServerTesting.holdBack(server, "and_clt_cashorder.html?doAction=getCashSumMonth", request -> true, summary);
        grid.performItemClick(null, 2, 2);
        MentionRecordActivity records = Robolectric.buildActivity(MentionRecordActivity.class, shadowOf(ruck).getNextStartedActivity()).setup().get();
        View page = records.getWindow().getDecorView();
        RecyclerView rows = records.findViewById(R.id.record_list);
        StubServerTesting.idleUntil(() -> texts(page).contains("重新加载"));
        summary.countDown();
        StubServerTesting.idleUntil(() -> texts(page).contains("累计提现 : 203金币，本月提现 : 203金币"));
        footerReads(rows, "加载失败，点击重试", false);
        assertFalse(texts(page).contains("没有提现记录哦~"));
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        footerReads(rows, "没有更多了", false);
        assertEquals(2, distinctOrders(rows));

        // a third, then a pull: the summary answers, then the records fail; a tap brings the new one first
        withdraw(uid, 200, 1);
        failedPull(rows, "and_clt_cashorder.html?doAction=getCashRecords", () -> texts(page).contains("累计提现 : 404金币，本月提现 : 404金币"));
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        StubServerTesting.idleUntil(() -> ((TextView) rows.getChildAt(0).findViewById(R.id.record_mention_txt)).getText().toString().startsWith("201金币"));

        // 消费记录, its 3 withdrawals, a fourth, then a pull: the gold header answers, then page 0 fails; a tap brings it first
        grid.performItemClick(null, 1, 1);
        MyPublicRecordActivity spent = Robolectric.buildActivity(MyPublicRecordActivity.class, shadowOf(ruck).getNextStartedActivity()).setup().get();
        RecyclerView spentRows = spent.findViewById(R.id.record_rv);
        footerReads(spentRows, "没有更多了", false);
        TextView gold = spent.findViewById(R.id.total_gold_tv);
        String before = gold.getText().toString();
        withdraw(uid, 300, 1);
        failedPull(spentRows, "and_clt_point.html?doAction=getHs", () -> !before.equals(gold.getText().toString()));
        spentRows.getChildAt(spentRows.getChildCount() - 1).performClick();
        StubServerTesting.idleUntil(() -> ((TextView) spentRows.getChildAt(0).findViewById(R.id.record_item_gold)).getText().toString().endsWith("301金币"));
        footerReads(spentRows, "没有更多了", false);
        assertEquals(5, spentRows.getChildCount());
    }

    /** a pull whose rows request (path) answers HTTP 400 once header says the other request answered: the footer says so */
    private void failedPull(RecyclerView rows, String path, Callable<Boolean> header) throws Exception {
        CountDownLatch answered = new CountDownLatch(1);
        StubServerTesting.failNext(server, path, StubReply.badRequest("请求有误"), answered);
        pull(rows);
        StubServerTesting.idleUntil(header);
        answered.countDown();
        footerReads(rows, "加载失败，点击重试", false);
    }
}
