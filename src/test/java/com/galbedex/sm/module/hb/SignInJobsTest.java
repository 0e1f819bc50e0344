/*
 * Drives the VIP club and red pocket screens under Robolectric against a stub server. It asserts
 * both what the views show and what the server's accounts hold afterwards. setUp does several
 * things in order: it installs an image loader that does nothing, initialises HBBuild, starts the
 * server, logs a device in and stores that user in UserDataManager, so every screen built later
 * talks to the stub as a signed-in user. Loads and clicks finish asynchronously, so each step
 * waits with StubServerTesting.idleUntil on a visible text or count before asserting. Gold figures
 * are derived from MeRoutes.signGold(1) rather than written as literals.
 */
package com.galbedex.sm.module.hb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.net.NetLib;
import com.galbedex.net.loader.glide.ImageLoader;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.hb.activity.QDActivity;
import com.galbedex.sm.module.hb.activity.VIPClubActivity;
import com.galbedex.sm.module.me.MeClient;
import com.galbedex.sm.ui.views.myinfo.MyPublicRecordActivity;
import com.galbedex.sm.ui.views.info.DailyAlmanacActivity;
import com.galbedex.stub.server.MeRoutes;
import com.galbedex.stub.server.SmStubServer;
import com.galbedex.stub.server.StubServerTesting;

import java.lang.reflect.Proxy;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Daily sign-in through the VIP club (calendar, reward, tasks) and the red pocket page (sign, open
 * the red packet, records), against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    /**
     * Started in setUp and stopped in tearDown; tests read its accounts to compare with what the
     * screens show.
     */
    private SmStubServer server;
    /**
     * The signed-in user; its id keys the server-side gold and balance checks.
     */
    private UserSystem me;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the screens' pictures are not looked at here: an image loader that draws nothing
        NetLib.initImageLoader((ImageLoader) Proxy.newProxyInstance(ImageLoader.class.getClassLoader(),
                new Class<?>[]{ImageLoader.class}, (proxy, method, args) -> null));
        // Runs with the test application before the server starts and before any activity is
        // built.
        HBBuild.init(app);
        server = StubServerTesting.startAndPointApp();
        me = StubServerTesting.login("device-hb-jobs");
        // Stores the user from the login just above, so the screens built later see a logged-in
        // user.
        UserDataManager.getInstance().setUserSystem(me);
    }

    @After
    public void tearDown() {
        // Each test gets its own server from setUp, so stopping it here keeps one test's sign-ins
        // and payouts out of the next.
        server.stop();
    }

    /**
     * Reads a view's text as a String; the id must name a TextView or the cast throws.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void clubSignInShowsTheStreakTheGoldAndTakesTheTaskReward() throws Exception {
        // setup() drives the activity through create, start and resume, which triggers its first
        // loads from the server.
        final VIPClubActivity club = Robolectric.buildActivity(VIPClubActivity.class).setup().get();
        // The button reading 签到 signals that the club's data has arrived; the task and calendar
        // counts below mean something only after it.
        StubServerTesting.idleUntil(() -> "签到".contentEquals(((TextView) club.findViewById(R.id.club_sign_btn)).getText()));
        final RecyclerView tasks = (RecyclerView) club.findViewById(R.id.club_task_rv);
        assertTrue(tasks.getAdapter().getItemCount() >= 3);
        assertEquals(7, ((RecyclerView) club.findViewById(R.id.club_sign_rv)).getAdapter().getItemCount());

        club.findViewById(R.id.club_sign_btn).performClick();
        // The text changes only once the server's answer is applied, so this wait covers the round
        // trip.
        StubServerTesting.idleUntil(() -> "今日已签到".contentEquals(((TextView) club.findViewById(R.id.club_sign_btn)).getText()));
        assertFalse(club.findViewById(R.id.club_sign_btn).isEnabled());
        // 0xFF333333 is an opaque ARGB colour, compared with the button's text colour in its
        // signed state.
        assertEquals(0xFF333333, ((TextView) club.findViewById(R.id.club_sign_btn)).getCurrentTextColor());
        assertEquals("已连续签到 1 天", text(club, R.id.club_days_tv));
        // The gold shown must equal the server's first-day reward exactly, as MeRoutes.signGold(1)
        // computes it.
        assertEquals(String.valueOf(MeRoutes.signGold(1)), text(club, R.id.club_gold_tv));

        // the sign-in task is done now: its row offers "领取"; taking it adds its 5 gold
        tasks.measure(0, 0);
        // No window is attached under Robolectric, so the list is measured and laid out by hand at
        // 1080 by 1920 pixels; without this, findViewHolderForAdapterPosition returns null.
        tasks.layout(0, 0, 1080, 1920);
        StubServerTesting.idleUntil(() -> tasks.findViewHolderForAdapterPosition(0) != null);
        // Row 0 is taken to be the sign-in task.
        TextView take = tasks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_club_sub);
        assertEquals("领取", take.getText().toString());
        assertEquals(0xFFFFFFFF, take.getCurrentTextColor());
        // The row itself is clicked, not its label.
        tasks.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The screen must show signGold(1) plus the task's 5; the next line checks that the server
        // holds the same sum.
        StubServerTesting.idleUntil(() -> String.valueOf(MeRoutes.signGold(1) + 5).equals(text(club, R.id.club_gold_tv)));
        assertEquals(MeRoutes.signGold(1) + 5, server.accounts().user(me.getUserId()).getUserPoints());
        // the taken task reads 已完成 on its dark ground
        StubServerTesting.idleUntil(() -> {
            // Taking the reward changes the adapter, which requests a layout that nothing performs
            // without a window, so each poll lays the list out again before looking for the row.
            tasks.measure(0, 0);
            tasks.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder row = tasks.findViewHolderForAdapterPosition(0);
            return row != null && "已完成".contentEquals(((TextView) row.itemView.findViewById(R.id.item_club_sub)).getText());
        });
        TextView done = tasks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_club_sub);
        // Robolectric draws no real pixels, so the background is traced to the drawable resource
        // it was created from and decoded with ImageIO.
        java.awt.image.BufferedImage ground = javax.imageio.ImageIO.read(club.getResources().openRawResource(shadowOf(done.getBackground()).getCreatedFromResId()));
        // The pixel at (24, 24) samples the ground; StubServerTesting.contrast of it and the text
        // colour must reach at least 4.
        assertTrue(StubServerTesting.contrast(done.getCurrentTextColor(), ground.getRGB(24, 24)) >= 4);
    }

    /**
     * The qualifiers fix the screen at 411 by 891 dp, so the list's real height decides how many
     * rows fit and where scrolling stops.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void clubTasksShowNoLoadingFooterAndTheirRowStillTakesTheReward() throws Exception {
        // The club is then built from the intent this router call recorded, not from a bare class.
        ActivityRouter.startActivity(RuntimeEnvironment.getApplication(), ActivityRouterConfig.SIGN_IN_ACTIVITY, 0);
        final VIPClubActivity club = Robolectric.buildActivity(VIPClubActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        StubServerTesting.idleUntil(() -> "签到".contentEquals(((TextView) club.findViewById(R.id.club_sign_btn)).getText()));
        // Signing makes the sign-in task takeable, which the wait below watches for on the first
        // child.
        club.findViewById(R.id.club_sign_btn).performClick();
        final RecyclerView tasks = (RecyclerView) club.findViewById(R.id.club_task_rv);
        // the sign-in task is to be taken; dragged to the end, the list ends with the third task, nothing under it
        StubServerTesting.idleUntil(() -> tasks.getChildCount() > 0 && !tasks.isLayoutRequested()
                && "领取".contentEquals(((TextView) tasks.getChildAt(0).findViewById(R.id.item_club_sub)).getText()));
        // 5000 pixels exceeds what the list can scroll, so it stops at its end; idling lets that
        // layout settle before the children are read.
        tasks.scrollBy(0, 5000);
        ShadowLooper.idleMainLooper();
        // The last attached child must be an ordinary task row: it has no footer text view, and
        // its explanation reads 完善个人资料.
        View last = tasks.getChildAt(tasks.getChildCount() - 1);
        assertNull(last.findViewById(R.id.footview_text));
        assertEquals("完善个人资料", ((TextView) last.findViewById(R.id.item_club_explain)).getText().toString());
        // Scrolling back brings the first task to child position 0 again, so getChildAt(0) below
        // is the sign-in row.
        tasks.scrollBy(0, -5000);
        ShadowLooper.idleMainLooper();
        tasks.getChildAt(0).performClick();
        StubServerTesting.idleUntil(() -> String.valueOf(MeRoutes.signGold(1) + 5).equals(text(club, R.id.club_gold_tv)));
    }

    @Test
    public void goldSignedInForCountsInTheBalanceCheckedBeforeSpending() throws Exception {
        final VIPClubActivity club = Robolectric.buildActivity(VIPClubActivity.class).setup().get();
        StubServerTesting.idleUntil(() -> "签到".contentEquals(((TextView) club.findViewById(R.id.club_sign_btn)).getText()));
        club.findViewById(R.id.club_sign_btn).performClick();
        StubServerTesting.idleUntil(() -> "今日已签到".contentEquals(((TextView) club.findViewById(R.id.club_sign_btn)).getText()));

        // the gold records page shows the balance as the check before each spending reads it
        final MyPublicRecordActivity records = Robolectric.buildActivity(MyPublicRecordActivity.class).setup().get();
        // Only the sign-in added gold in this test, so the total must equal signGold(1).
        StubServerTesting.idleUntil(() -> String.valueOf(MeRoutes.signGold(1)).equals(text(records, R.id.total_gold_tv)));
    }

    @Test
    public void clubAlmanacOpensTheMonthAtToday() throws Exception {
        final VIPClubActivity club = Robolectric.buildActivity(VIPClubActivity.class).setup().get();
        // The almanac texts load asynchronously; a non-empty yi text marks that they have arrived.
        StubServerTesting.idleUntil(() -> text(club, R.id.club_huangli_yi_tv).length() > 0);
        String yi = text(club, R.id.club_huangli_yi_tv);
        // The message argument prints the text when the assertion fails.
        assertFalse(yi, yi.contains("#"));
        assertFalse(text(club, R.id.club_huangli_ji_tv).contains("#"));

        club.findViewById(R.id.club_huangli_layout).performClick();
        // The click only records the intent; the almanac is built from it, so it opens with the
        // extras the club passed.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DailyAlmanacActivity almanac = Robolectric.buildActivity(DailyAlmanacActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        Calendar today = Calendar.getInstance();
        // Pages count days from zero: on the 15th of a month the pager must sit on item 14.
        assertEquals(today.get(Calendar.DAY_OF_MONTH) - 1, ((ViewPager) almanac.findViewById(R.id.view_pager)).getCurrentItem());
        // Calendar.MONTH is zero-based, hence the plus one: month index 2 is written 3月.
        assertTrue(text(almanac, R.id.tv_gongliriqi).startsWith(today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1)
                + "月" + today.get(Calendar.DAY_OF_MONTH) + "日"));
        // The almanac repeats the exact yi text the club showed.
        assertEquals(yi, text(almanac, R.id.tv_yi));
    }

    @Test
    public void redPocketSignsOpensThePacketAndListsIt() throws Exception {
        final QDActivity page = Robolectric.buildActivity(QDActivity.class).setup().get();
        // The page's first load shows 0.00; waiting for it ensures the balance request has
        // finished.
        StubServerTesting.idleUntil(() -> "0.00".equals(text(page, R.id.qd_money_tv)));

        page.findViewById(R.id.qd_sign_btn).performClick();
        StubServerTesting.idleUntil(() -> "今日已签到".equals(text(page, R.id.qd_sign_btn)));
        page.findViewById(R.id.qd_open_btn).performClick();
        // Opening the packet moves the shown money to 0.10, which the server holds as 10 in its
        // fen balance (0.10 × 100).
        StubServerTesting.idleUntil(() -> "0.10".equals(text(page, R.id.qd_money_tv)));
        RecyclerView records = (RecyclerView) page.findViewById(R.id.qd_record_rv);
        // Exactly one record: the packet just opened.
        assertEquals(1, ((com.galbedex.base.views.widget.rv.BaseRVAdapter<?>) records.getAdapter()).getData().size());
        assertEquals(10, MeRoutes.of(server).balanceFen(me.getUserId()));
        // The open button stays enabled after opening.
        assertTrue(page.findViewById(R.id.qd_open_btn).isEnabled());
        // nobody has withdrawn: the notice strip has nothing to flip through
        assertFalse(((android.widget.ViewFlipper) page.findViewById(R.id.qd_marquee)).isFlipping());
    }

    @Test
    public void redPocketPageNamesTheLatestWithdrawal() throws Exception {
        // Money is credited before the withdrawal so there is something to withdraw.
        MeRoutes.of(server).credit(me.getUserId(), 1000, "推广收入");
        StubServerTesting.Result<ReturnJson> asked = new StubServerTesting.Result<>();
        MeClient.getHttpModel().withdraw(me.getUserId(), 5, "张三", "zhangsan@example.com", null, null, asked);
        // The withdrawal is awaited before the page is built, so the page's first load already
        // includes it.
        asked.await();
        final QDActivity page = Robolectric.buildActivity(QDActivity.class).setup().get();
        final ViewGroup notices = (ViewGroup) page.findViewById(R.id.qd_marquee);
        // One notice view per withdrawal; exactly one is expected.
        StubServerTesting.idleUntil(() -> notices.getChildCount() == 1);
        assertEquals(me.getUserName() + "刚刚提现了", ((TextView) notices.getChildAt(0).findViewById(R.id.lamap_name)).getText().toString());
        // The withdrawn 5 is shown with two decimals and 元.
        assertEquals("5.00元", ((TextView) notices.getChildAt(0).findViewById(R.id.lamap_money)).getText().toString());
    }
}
