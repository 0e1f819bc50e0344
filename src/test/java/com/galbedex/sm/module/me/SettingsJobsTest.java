/*
 * Drives the settings screens against a stub server that is started fresh for each test, with a
 * user logged in on it and stored in UserDataManager; tearDown stops the server. Each test builds
 * real activities with Robolectric, clicks their views, replays the intents they start into the
 * next activity, and waits on StubServerTesting.idleUntil for asynchronous results. Some state
 * outlives a single test: the crash table, the default uncaught-exception handler and
 * NetConfig.GET_URL_NEW. The crash tests therefore restore the handler, and the crash-list test
 * empties the table.
 */
package com.galbedex.sm.module.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.NetConfig;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.util.CrashHandler;
import com.galbedex.base.views.widget.fx.FloatingService;
import com.galbedex.sm.db.DBCommonSession;
import com.galbedex.sm.db.entity.CrashBean;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.me.view.system.CrashDetailActivity;
import com.galbedex.sm.module.me.view.system.CrashListActivity;
import com.galbedex.sm.module.me.view.system.DevServerSelectorDialog;
import com.galbedex.sm.module.me.view.system.DevSettingActivity;
import com.galbedex.sm.module.me.view.system.FloatSettingActivity;
import com.galbedex.sm.module.me.view.system.MasterSettingActivity;
import com.galbedex.sm.module.me.view.system.OtherSettingsActivity;
import com.galbedex.stub.server.MeRoutes;
import com.galbedex.stub.server.SmStubServer;
import com.galbedex.stub.server.StubServerTesting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/** The settings screens, the crash list and a crash's detail, and the developer server choice. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private SmStubServer server;
    /**
     * The logged-in user; its id addresses the direct server calls and the MeRoutes changes.
     */
    private UserSystem me;

    @Before
    public void setUp() throws Exception {
        server = StubServerTesting.startAndPointApp();
        me = StubServerTesting.login("device-settings-jobs");
        UserDataManager.getInstance().setUserSystem(me);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aCrashIsListedAndShownInDetail() throws Exception {
        // the crash handler SmApp installs records the crash, then hands it on (here to a no-op)
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // A no-op default handler, so that when the crash handler passes the exception on, nothing
        // tears down the test.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
        // init is called only after the no-op is in place, so the no-op is the current default it
        // passes crashes on to.
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        // Sending one IllegalStateException through the new default handler records a crash
        // without any thread really dying.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        // Restore the runner's own handler so later failures are reported normally.
        Thread.setDefaultUncaughtExceptionHandler(before);

        DevSettingActivity dev = Robolectric.buildActivity(DevSettingActivity.class).setup().get();
        // This row opens the crash list; the intent it starts is replayed to build
        // CrashListActivity.
        dev.findViewById(R.id.ll_list_contacts_layout).performClick();
        CrashListActivity list = Robolectric.buildActivity(CrashListActivity.class, shadowOf(dev).getNextStartedActivity()).setup().get();
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.recycler_view);
        rv.measure(0, 0);
        // Giving the RecyclerView a 1080 by 1920 area lets it bind rows that can be clicked.
        rv.layout(0, 0, 1080, 1920);
        // Rows load asynchronously, so the test waits for a bound holder at position 0 before
        // clicking it.
        StubServerTesting.idleUntil(() -> rv.findViewHolderForAdapterPosition(0) != null);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        CrashDetailActivity detail = Robolectric.buildActivity(CrashDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) detail.findViewById(R.id.crash_item_content)).getText().toString().contains("IllegalStateException: boom"));
    }

    @Test
    public void theCrashListShowsEachCrashOnceInPagesOfTen() throws Exception {
        // the crash table outlives a test here (the database helper is shared): it starts and ends empty
        DBCommonSession<CrashBean> table = new DBCommonSession<>(RuntimeEnvironment.getApplication(), CrashBean.class);
        // Start from an empty table so the counts below cover only this test's crashes.
        table.deleteAll();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        // Keep a reference to the recording handler and put the previous default back at once;
        // crashes are then sent through this reference.
        Thread.UncaughtExceptionHandler crashes = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(before);
        // recorded carries over between rounds: round one records crashes 0 to 9, and round two
        // adds 10 to 24, so the table then holds 25.
        int recorded = 0;
        // By the test's name, 10 fills exactly one page, and 25 needs pages of 10, 10 and 5 that
        // must be fetched while scrolling.
        for (int total : new int[]{10, 25}) {
            while (recorded < total) {
                crashes.uncaughtException(Thread.currentThread(), new IllegalStateException("crash " + recorded++));
            }
            DevSettingActivity dev = Robolectric.buildActivity(DevSettingActivity.class).setup().get();
            dev.findViewById(R.id.ll_list_contacts_layout).performClick();
            CrashListActivity list = Robolectric.buildActivity(CrashListActivity.class, shadowOf(dev).getNextStartedActivity()).setup().get();
            RecyclerView rv = (RecyclerView) list.findViewById(R.id.recycler_view);
            // scrolled down step by step to its end, the list asks for each next page; each bound row's crash is read
            Map<Integer, String> shown = new HashMap<>();
            // 40 passes of a 400-pixel scroll allow up to 16000 pixels of travel; passes past the
            // end only re-read rows that were already seen.
            for (int i = 0; i < 40; i++) {
                rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                rv.layout(0, 0, 1080, 1920);
                for (int c = 0; c < rv.getChildCount(); c++) {
                    TextView content = rv.getChildAt(c).findViewById(R.id.crash_item_content);
                    if (content != null) {
                        // Keyed by adapter position, so a row bound in several passes counts once;
                        // the value is the first line of the crash text, which differs for each
                        // crash here.
                        shown.put(rv.getChildAdapterPosition(rv.getChildAt(c)), content.getText().toString().split("\n")[0]);
                    }
                }
                rv.scrollBy(0, 400);
                // Advancing the main looper by 50 ms lets the next page load and bind before the
                // next pass.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            assertEquals(total, shown.size());
            // Distinct first lines equal to the total mean no crash was listed twice.
            assertEquals(total, new HashSet<>(shown.values()).size());
        }
        // Empty the table again for the other tests, then release the shared helper.
        table.deleteAll();
        table.releaseHelper();
    }

    @Test
    public void aMasterSetsItselfBusy() throws Exception {
        // Approve the user as a master directly on the server, then reload the user so the stored
        // copy carries the approval.
        MeRoutes.of(server).approveMaster(me.getUserId());
        StubServerTesting.Result<UserSystem> approved = new StubServerTesting.Result<>();
        HttpManager.getGetModeImpl().getUserById(me.getUserId(), approved);
        UserDataManager.getInstance().setUserSystem(approved.await().value);
        OtherSettingsActivity settings = Robolectric.buildActivity(OtherSettingsActivity.class).setup().get();
        settings.findViewById(R.id.ll_master_layout).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        MasterSettingActivity master = Robolectric.buildActivity(MasterSettingActivity.class, next).setup().get();
        ((RadioGroup) master.findViewById(R.id.master_online_layout)).check(R.id.master_status_buzy);
        // The busy choice is sent to the server; this success toast marks its reply.
        StubServerTesting.idleUntil(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        TextView onetime = master.findViewById(R.id.onetime_setting_swith);
        assertEquals("关闭", onetime.getText().toString());
        // The one-time switch reads 关闭, and the label beside it is its parent's first child.
        assertEquals("接受亲测订单", ((TextView) ((android.view.ViewGroup) onetime.getParent()).getChildAt(0)).getText().toString());
        // Busy is kept as online value 1, both in the local user and on the server read back
        // below.
        assertEquals(1, UserDataManager.getInstance().getUserSystem().getOnline());
        StubServerTesting.Result<UserSystem> read = new StubServerTesting.Result<>();
        HttpManager.getGetModeImpl().getOtherUserById(me.getUserId(), 0, read);
        assertEquals(1, read.await().value.getOnline());
    }

    @Test
    public void theLocalServerChoiceReadsTheServerSetting() throws Exception {
        String local = NetConfig.GET_URL_NEW;
        // Save the configured URL and point the field elsewhere, so the next check passes only if
        // the dialog writes the saved value back.
        NetConfig.GET_URL_NEW = "http://sm.server-one.example/sm/";
        DevSettingActivity dev = Robolectric.buildActivity(DevSettingActivity.class).setup().get();
        DevServerSelectorDialog dialog = new DevServerSelectorDialog(dev);
        dialog.show();
        ((RadioGroup) dialog.findViewById(R.id.dev_dialog_v_rg)).check(R.id.dev_dialog_v_rb_3);
        dialog.findViewById(R.id.dev_dialog_submit).performClick();
        // Submitting the third option puts the saved URL back into NetConfig and stores network
        // type 2 and the same domain in the user settings.
        assertEquals(local, NetConfig.GET_URL_NEW);
        assertEquals(2, UserDataManager.getInstance().getUserSetting().getNetworkType());
        assertEquals(local, UserDataManager.getInstance().getUserSetting().getNetworkDomainName());
    }

    @Test
    public void theFloatWindowStartsAndShowsOnTheDesktopOnlyWithTheUsagePermission() throws Exception {
        // the user's values from the server bring the float window's data, as after login
        StubServerTesting.idleUntil(() -> {
            // The user's remaining data is asked for on each poll until the float window JSON has
            // arrived.
            UserDataManager.getInstance().checkUserRemainedData(null, null);
            return UserDataManager.getInstance().getFloatJson() != null;
        });
        // The float window starts off, so the open button turns it on.
        UserDataManager.getInstance().getUserSetting().setIsFloat(false);
        FloatSettingActivity floats = Robolectric.buildActivity(FloatSettingActivity.class).setup().get();
        floats.findViewById(R.id.float_setting_open).performClick();
        assertTrue(UserDataManager.getInstance().getUserSetting().isFloat());
        Intent started = shadowOf(floats).getNextStartedService();
        assertEquals(FloatingService.class.getName(), started.getComponent().getClassName());
        // The -1 default tells a missing extra apart from the 0 placement.
        assertEquals(0, started.getIntExtra(FloatingService.WHERE_2_SHOW, -1));

        CheckBox desk = (CheckBox) floats.findViewById(R.id.float_setting_desk_cb);
        ShadowAppOpsManager ops = shadowOf((AppOpsManager) floats.getSystemService(Context.APP_OPS_SERVICE));
        // With usage-stats access ignored, the desktop checkbox does not stay checked.
        ops.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), floats.getPackageName(), AppOpsManager.MODE_IGNORED);
        desk.performClick();
        assertFalse(desk.isChecked());
        // Once access is allowed, the same click sticks, sets placement 1 and starts
        // FloatingService again with that value.
        ops.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), floats.getPackageName(), AppOpsManager.MODE_ALLOWED);
        desk.performClick();
        assertTrue(desk.isChecked());
        assertEquals(1, UserDataManager.getInstance().getUserSetting().getWhere2ShowFloatView());
        assertEquals(1, shadowOf(floats).getNextStartedService().getIntExtra(FloatingService.WHERE_2_SHOW, -1));
    }
}
