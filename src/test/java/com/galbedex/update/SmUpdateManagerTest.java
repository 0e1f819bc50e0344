/*
 * Runs SmUpdateManager.checkSmUpdate against an in-process stub server that has published a
 * release, then reads the outcome through a pass-check listener and Robolectric's latest dialog.
 * setUp grants storage permission, registers the screen manager for activity lifecycle callbacks,
 * turns automatic update on, starts the server and points the app at it, and only then builds an
 * activity. Each test publishes a version, runs the check, and runs the main looper until the
 * listener records an offer or a pass; tearDown stops the server.
 */
package com.galbedex.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.galbedex.base.R;
import com.galbedex.base.UserDataManager;
import com.galbedex.comment.util.ActivityManagerUtil;
import com.galbedex.sm.db.entity.SmUpdateJson;
import com.galbedex.sm.listeners.DownloadAppIntentService;
import com.galbedex.stub.server.SmStubServer;
import com.galbedex.stub.server.StubServerTesting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * Checking for an update against the stub server: a newer release shows the update dialog, the
 * same version passes without one, and "不再提醒" turns the automatic check off.
 */
@RunWith(RobolectricTestRunner.class)
public class SmUpdateManagerTest {

    private SmStubServer server;
    private FragmentActivity activity;

    /**
     * The anonymous listener writes into single-element arrays that the test methods read, and
     * JUnit creates a new test instance for each method, so every test starts with empty slots.
     */
    private final SmUpdateJson[] offered = new SmUpdateJson[1];
    private final boolean[] passed = new boolean[1];
    private final SmUpdateManager.OnPassUpdateCheckListener listener = new SmUpdateManager.SimpleOnPassUpdateCheckListener() {
        @Override
        public void onNewVersion(SmUpdateJson updateJson) {
            offered[0] = updateJson;
        }

        @Override
        public void onPass() {
            passed[0] = true;
        }
    };

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.registerActivityLifecycleCallbacks(ActivityManagerUtil.getScreenManager());
        // Automatic update starts on in every test, so the final assertion of the first test shows
        // that the dialog's "no more reminders" button is what turned it off.
        UserDataManager.getInstance().getUserSetting().setAutoUpdate(true);
        server = StubServerTesting.startAndPointApp();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newerReleaseShowsTheUpdateDialog() throws Exception {
        // The payload is 3 * 1024 * 1024 bytes, which the dialog's size line shows as 3.0m; the
        // false flag comes back as "0" from getIsupdate below.
        server.common().publishRelease("2.7.0", false, Arrays.asList("修复了已知问题", "新增下载列表"), new byte[3 * 1024 * 1024]);
        SmUpdateManager.getInstance().checkSmUpdate(activity, true, listener);
        StubServerTesting.idleUntil(() -> offered[0] != null);
        assertEquals("2.7.0", offered[0].getVersionname());
        assertEquals("0", offered[0].getIsupdate());
        // The download address must lie on the stub server, because the download test fetches this
        // same URL from it.
        assertTrue(offered[0].getUrl(), offered[0].getUrl().startsWith(server.getBaseUrl()));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog);
        assertTrue(dialog.isShowing());
        assertEquals("新版本(2.7.0)", ((TextView) dialog.findViewById(R.id.update_dialog_title)).getText().toString());
        assertEquals("修复了已知问题\n新增下载列表\n\n更新包大小：3.0m",
                ((TextView) dialog.findViewById(R.id.update_dialog_message)).getText().toString());

        // "不再提醒" and "以后再说": the dialog closes, the check passes and stops being automatic
        dialog.findViewById(R.id.update_dialog_no_more).performClick();
        dialog.findViewById(R.id.update_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(passed[0]);
        assertFalse(UserDataManager.getInstance().getUserSetting().isAutoUpdate());
    }

    @Test
    public void acceptedUpdateDownloadsAsksTheInstallerAndPasses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 600 * 1024 = 614400 bytes, and 600 / 1024 = 0.5859 MiB, which the dialog shows as 0.59m;
        // that means the size is rounded to two places, since truncating would give 0.58.
        server.common().publishRelease("2.7.1", false, Arrays.asList("修复了已知问题"), new byte[600 * 1024]);
        SmUpdateManager.getInstance().checkSmUpdate(activity, true, listener);
        StubServerTesting.idleUntil(() -> offered[0] != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("修复了已知问题\n\n更新包大小：0.59m", ((TextView) dialog.findViewById(R.id.update_dialog_message)).getText().toString());

        // Standing in for the system: the storage is mounted, and binding the app's download
        // service hands over its binder.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // (BaseConfig keeps the storage folder of the run's first test, which each test's sandbox moves)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                java.nio.file.Paths.get(com.galbedex.base.config.BaseConfig.DEFAULT_OUTSIDE_DIR).getParent());
        Intent bind = new Intent().setClassName(app, UpdateDialog.DOWNLOAD_SERVICE).putExtra("downUrl", offered[0].getUrl());
        // The service is created from the same bind intent and its onBind binder is registered
        // with the shadow application, so when the dialog binds DownloadAppIntentService it
        // receives this binder.
        IBinder binder = Robolectric.buildService(DownloadAppIntentService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadAppIntentService.class), binder);
        dialog.findViewById(R.id.update_dialog_update).performClick();
        // The download runs against the stub server over several looper turns, so the test waits
        // for onPass instead of waiting a fixed time.
        StubServerTesting.idleUntil(() -> passed[0]);
        assertFalse(dialog.isShowing());
        // getNextStartedActivity removes the intents in the order they were started, so the
        // install request must be the first activity started after the click.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void sameVersionPassesWithoutADialog() throws Exception {
        // With this version the check must end in onPass without offering anything, and
        // getLatestDialog being null shows that no dialog was built at any point in this test.
        server.common().publishRelease("2.6.3", true, Arrays.asList("同一版本"), new byte[10]);
        SmUpdateManager.getInstance().checkSmUpdate(activity, true, listener);
        StubServerTesting.idleUntil(() -> passed[0]);
        assertNull(offered[0]);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
