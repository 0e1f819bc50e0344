/*
 * Drives the earning screens and the other-settings screen under Robolectric against a stub HTTP
 * server, checking that what the screens show and send matches the server's records. setUp starts
 * a fresh server, logs a device user in, stores it as the current user and credits it 1250 fen, so
 * each test starts from a 12.50 balance; tearDown stops the server. Tests either build an
 * activity, click through it and build the next one from the recorded intent, or call MeClient's
 * HTTP model directly and wait on a Result. Loads finish asynchronously, so idleUntil polls until
 * a screen reaches the expected text. drawnFooter is public static because the messages tests
 * reuse it.
 */
package com.galbedex.sm.module.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.net.NetLib;
import com.galbedex.net.loader.glide.ImageLoader;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.me.entity.EarnHistoryJson;
import com.galbedex.sm.module.me.view.EarnMoneyActivity;
import com.galbedex.sm.module.me.view.EarnMoneyDepositActivity;
import com.galbedex.sm.module.me.view.EarnMoneyHistoryListActivity;
import com.galbedex.sm.module.me.view.EarnMoneyShareActivity;
import com.galbedex.sm.module.me.view.system.AboutUsActivity;
import com.galbedex.sm.module.me.view.system.OtherSettingsActivity;
import com.galbedex.stub.server.MeRoutes;
import com.galbedex.stub.server.SmStubServer;
import com.galbedex.stub.server.StubServerTesting;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Earning (income, history, ranking, share address, withdrawal) and the settings screens against
 * the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class EarnJobsTest {

    /**
     * Started in setUp and stopped in tearDown, so no records carry from one test to the next.
     */
    private SmStubServer server;
    /**
     * The logged-in user whose id keys every credit, balance and request below.
     */
    private UserSystem me;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the screens' pictures are not looked at here: an image loader that draws nothing
        NetLib.initImageLoader((ImageLoader) Proxy.newProxyInstance(ImageLoader.class.getClassLoader(),
                new Class<?>[]{ImageLoader.class}, (proxy, method, args) -> null));
        // Initialised before any test calls MeClient.getHttpModel().
        MeClient.init(app);
        // The server has to exist before login, which is sent to it.
        server = StubServerTesting.startAndPointApp();
        me = StubServerTesting.login("device-earn-jobs");
        // Stored before any screen is built; the activities are built without user extras.
        UserDataManager.getInstance().setUserSystem(me);
        // 1250 fen is shown as 12.50, the figure most assertions below start from.
        MeRoutes.of(server).credit(me.getUserId(), 1250, "推广收入");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Casts to TextView, so an id naming another kind of view throws ClassCastException.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void incomeScreenShowsTheServersNumbersAndWithdrawalIsRecorded() throws Exception {
        final EarnMoneyActivity earn = Robolectric.buildActivity(EarnMoneyActivity.class).setup().get();
        // Nothing has been withdrawn yet, so once the surplus reads 12.50 the total should match
        // it.
        StubServerTesting.idleUntil(() -> "12.50".equals(text(earn, R.id.activity_earn_money_surplus_tv)));
        assertEquals("12.50", text(earn, R.id.activity_earn_money_total_tv));

        earn.findViewById(R.id.activity_earn_money_deposit_btn).performClick();
        // Robolectric only records the intent; the deposit screen runs only once it is built from
        // that intent.
        Intent next = shadowOf(earn).getNextStartedActivity();
        assertEquals(EarnMoneyDepositActivity.class.getName(), next.getComponent().getClassName());

        final EarnMoneyDepositActivity deposit = Robolectric.buildActivity(EarnMoneyDepositActivity.class, next).setup().get();
        StubServerTesting.idleUntil(() -> "12.50".equals(text(deposit, R.id.activity_earn_deposit_surplus_tv)));
        ((EditText) deposit.findViewById(R.id.activity_earn_deposit_amount_et)).setText("10");
        ((EditText) deposit.findViewById(R.id.activity_earn_deposit_name_et)).setText("张三");
        ((EditText) deposit.findViewById(R.id.activity_earn_deposit_alipay_et)).setText("zhangsan@example.com");
        // Withdrawing 10 from 12.50: 1250 - 1000 = 250 fen, which is why the surplus should fall
        // to 2.50 and the server should hold 250.
        deposit.findViewById(R.id.activity_earn_deposit_btn).performClick();
        StubServerTesting.idleUntil(() -> "2.50".equals(text(deposit, R.id.activity_earn_deposit_surplus_tv)));
        assertEquals(250, MeRoutes.of(server).balanceFen(me.getUserId()));
    }

    @Test
    public void historyRankingAndShareAddressComeFromTheServer() throws Exception {
        StubServerTesting.Result<List<EarnHistoryJson>> history = new StubServerTesting.Result<>();
        // Page 1 of this user's history; setUp's single credit gives one row with an income total
        // of 12.50.
        MeClient.getHttpModel().getEarnHistoryPage(me.getUserId(), 1, history);
        history.await();
        assertEquals(1, history.value.size());
        assertEquals("12.50", history.value.get(0).getIncomeTotal());

        StubServerTesting.Result<List<EarnHistoryJson>> rank = new StubServerTesting.Result<>();
        // The only credit on the fresh server is setUp's, so this user is expected to head the
        // ranking.
        MeClient.getHttpModel().getEarnHistory(1, rank);
        rank.await();
        assertEquals(me.getUserName(), rank.value.get(0).getUsername());

        StubServerTesting.Result<EarnHistoryJson> share = new StubServerTesting.Result<>();
        MeClient.getHttpModel().getEarnHistoryItem(me.getUserId(), share);
        share.await();
        // The URL is the failure message, so a mismatch shows the address that came back.
        assertTrue(share.value.getDis_url(), share.value.getDis_url().endsWith("share/invite?uid=" + me.getUserId()));
    }

    /** 账单记录 as 收入 opens it, on the screen's own window: its list */
    private static RecyclerView historyRows() {
        // Opens the income screen, taps its history link and builds the list activity from the
        // intent that tap recorded.
        EarnMoneyActivity earn = Robolectric.buildActivity(EarnMoneyActivity.class).setup().get();
        earn.findViewById(R.id.activity_earn_money_history_tv).performClick();
        return Robolectric.buildActivity(EarnMoneyHistoryListActivity.class, shadowOf(earn).getNextStartedActivity()).setup().get()
                .findViewById(R.id.recycler_view);
    }

    /** the words of the footer as the window drew it last, once the list's changes are drawn */
    public static String drawnFooter(RecyclerView rows) {
        // The last child is taken to be the footer row.
        View last = rows.getChildAt(rows.getChildCount() - 1);
        // Returns "" while there is no child, an animation runs or a layout is pending, so a poll
        // matches only a settled footer.
        TextView words = last == null || rows.isAnimating() || rows.isLayoutRequested() ? null : last.findViewById(R.id.footview_text);
        return words == null ? "" : words.getText().toString();
    }

    @Test
    @Config(qualifiers = "w412dp-h915dp-xxhdpi")
    public void aHistoryWhoseFullFirstPageFitsTheScreenShowsItsNextPageAndEnds() throws Exception {
        // 24 credits plus setUp's make 25 history rows, more than one page of 20.
        for (int i = 1; i < 25; i++) {
            MeRoutes.of(server).credit(me.getUserId(), 100, "推广收入");
        }
        // The tall screen set by the qualifiers lets the whole first page be laid out without
        // scrolling.
        RecyclerView rows = historyRows();
        // pages of 20: the 20 fit, so the next page is asked; its 5 end the list
        StubServerTesting.idleUntil(() -> "没有更多了".equals(drawnFooter(rows)));
        // 25 rows plus the footer give 26 children.
        assertEquals(26, rows.getChildCount());
    }

    @Test
    @Config(qualifiers = "w412dp-h915dp-xxhdpi")
    public void aShortHistoryEndsUnderItsRowsWithoutATouch() throws Exception {
        // With setUp's 12.50 this makes two rows.
        MeRoutes.of(server).credit(me.getUserId(), 300, "推广收入");
        RecyclerView rows = historyRows();
        StubServerTesting.idleUntil(() -> "没有更多了".equals(drawnFooter(rows)));
        // Two rows plus the footer give 3 children, with no scroll or touch.
        assertEquals(3, rows.getChildCount());
    }

    @Test
    public void sharePageSharesUnderTheHintTitleAndSavesTheQrCode() throws Exception {
        // The storage permission is granted before the save is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EarnMoneyActivity earn = Robolectric.buildActivity(EarnMoneyActivity.class).setup().get();
        earn.findViewById(R.id.activity_earn_money_share_btn).performClick();
        Intent next = shadowOf(earn).getNextStartedActivity();
        final EarnMoneyShareActivity share = Robolectric.buildActivity(EarnMoneyShareActivity.class, next).setup().get();
        // The share URL stays empty until the server's share address has arrived.
        StubServerTesting.idleUntil(() -> !share.getShareUrl().isEmpty());

        // the title left empty: the field's hint is the share's title
        share.findViewById(R.id.activity_earn_share_btn).performClick();
        // The content is read from the screen's share value right after the tap.
        assertEquals("有福同享", share.getMShare().getValue().getContent());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        share.findViewById(R.id.activity_earn_share_img_save_tv).performClick();
        // Both the saved and the failed toast end the wait, so a failure is reported by the
        // assertion below rather than by a timeout.
        StubServerTesting.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().matches("图片已保存.*|保存失败"));
        String saved = ShadowToast.getTextOfLatestToast();
        // substring(6) drops the six characters of "图片已保存：", leaving the file path; a length above
        // 0 means a non-empty file was written.
        assertTrue(saved, saved.startsWith("图片已保存：") && new File(saved.substring(6)).length() > 0);
    }

    @Test
    public void pictureShareCarriesTheQrCodeWithTheTitle() throws Exception {
        // the share stand-in logs what each share carries
        com.umeng.socialize.Config.DEBUG = true;
        EarnMoneyActivity earn = Robolectric.buildActivity(EarnMoneyActivity.class).setup().get();
        earn.findViewById(R.id.activity_earn_money_share_btn).performClick();
        final EarnMoneyShareActivity share = Robolectric.buildActivity(EarnMoneyShareActivity.class, shadowOf(earn).getNextStartedActivity()).setup().get();
        StubServerTesting.idleUntil(() -> !share.getShareUrl().isEmpty());
        // The picture part expected in each logged share, built from the share's image address
        // after getImageRealUrl resolves it.
        String picture = "media=UMImage{" + HttpStringUtil.getImageRealUrl(share.getMShare().getValue().getImgurl()) + "}";

        share.findViewById(R.id.activity_earn_share_img_share_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.social_share_wechat).performClick();
        // One ShareAction log line means the first share has been handed over.
        StubServerTesting.idleUntil(() -> ShadowLog.getLogsForTag("ShareAction").size() == 1);
        // the platform's answer ends the first share
        ShadowLooper.idleMainLooper();
        ((EditText) share.findViewById(R.id.activity_earn_share_title_et)).setText("一起来测算");
        // The second share goes out after a title has been typed.
        share.findViewById(R.id.activity_earn_share_img_share_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.social_share_qq).performClick();
        StubServerTesting.idleUntil(() -> ShadowLog.getLogsForTag("ShareAction").size() == 2);
        // The first share, with the title left empty, carries the hint text; the second carries
        // the typed title; both carry the same picture.
        assertEquals("share to WEIXIN: text=有福同享, " + picture, ShadowLog.getLogsForTag("ShareAction").get(0).msg);
        assertEquals("share to QQ: text=一起来测算, " + picture, ShadowLog.getLogsForTag("ShareAction").get(1).msg);
    }

    @Test
    public void aFriendWhoAcceptsTheShareAddressAndRegistersEarnsPromotionIncome() throws Exception {
        StubServerTesting.Result<EarnHistoryJson> share = new StubServerTesting.Result<>();
        MeClient.getHttpModel().getEarnHistoryItem(me.getUserId(), share);
        // With a null form, http sends a GET for the share address.
        String page = http(share.await().value.getDis_url(), null);
        assertTrue(page, page.contains(me.getUserName() + "邀请你"));
        // the page's form, as the friend's browser sends it
        http(server.getBaseUrl() + "share/invite", "uid=" + me.getUserId() + "&phone=13900000031");

        // The registration answer arrives through this waiter.
        com.galbedex.stub.server.Waits.One<String> registered = new com.galbedex.stub.server.Waits.One<>();
        // Registers the phone number that the invite form sent.
        HttpManager.getPostModelImpl().registerMobile("13900000031", "e14fcd72fc01736928c70c08a0328de5", registered);
        // "1" is the answer string this test takes as a completed registration.
        assertEquals("1", registered.await().value);
        final EarnMoneyActivity earn = Robolectric.buildActivity(EarnMoneyActivity.class).setup().get();
        // The invite count turns to 1 once the registered friend is linked to this user.
        StubServerTesting.idleUntil(() -> "已邀请 1 人".equals(text(earn, R.id.activity_earn_money_invite_tv)));
        // 14.50 - 12.50 = 2.00 of promotion income for the one invite.
        assertEquals("14.50", text(earn, R.id.activity_earn_money_total_tv));
    }

    /** GETs url, or POSTs the form when there is one; the page's text */
    public static String http(String url, String form) throws Exception {
        // No timeouts are set, so a stalled server stalls the test.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            // Setting doOutput makes HttpURLConnection send a POST instead of a GET.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // The \A delimiter reads the whole body as one token; an empty body gives "".
        // HttpURLConnection throws IOException here for error statuses.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    @Test
    public void settingsOpenAboutUs() throws Exception {
        // No server data is needed; this only checks navigation and the version label.
        OtherSettingsActivity settings = Robolectric.buildActivity(OtherSettingsActivity.class).setup().get();
        settings.findViewById(R.id.ll_about).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), next.getComponent().getClassName());
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, next).setup().get();
        // Only the "版本" prefix is checked, not the version that follows it.
        assertTrue(text(about, R.id.about_us_version_tv).startsWith("版本"));
    }
}
