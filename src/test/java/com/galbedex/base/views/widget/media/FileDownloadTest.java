package com.galbedex.base.views.widget.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.galbedex.base.R;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.views.FileDownloadListActivity;
import com.galbedex.sm.db.DBCommonSession;
import com.galbedex.sm.db.entity.SmDownloadJson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.stub.server.SmStubServer;
import com.galbedex.stub.server.StubServerTesting;
import com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Downloading a file with progress (SmFileDownLoader against the stub server), the download
 * list (FileDownloadListActivity over the kept download records), and pausing and resuming a
 * download from that list.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SmStubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // An earlier test's sign-in stays in the database, which outlives the test's application.
        DBCommonSession<UserSystem> users = new DBCommonSession<>(app, UserSystem.class);
        users.deleteAll();
        users.releaseHelper();
        UserDataManager.getInstance().setUserSystem(null);
        server = StubServerTesting.startAndPointApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadReportsProgressAndKeepsTheFile() throws Exception {
        byte[] data = new byte[200 * 1024];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        server.common().publishRelease("9.9.9", false, Arrays.asList("x"), data);
        String url = server.getBaseUrl() + "release/sm-9.9.9.apk";
        final List<Integer> progress = new ArrayList<>();
        final File[] done = new File[1];
        final Throwable[] failed = new Throwable[1];
        SmFileDownLoader.getInstance().download(url, folder.getRoot().getPath(), new SmFileDownLoader.SimpleOnFileDownloadListener() {
            @Override
            public void onProgress(int value) {
                progress.add(value);
            }

            @Override
            public void onSuccess(File file) {
                done[0] = file;
            }

            @Override
            public void onFailed(Throwable t) {
                failed[0] = t;
            }
        });
        StubServerTesting.idleUntil(() -> done[0] != null || failed[0] != null);
        assertNull(failed[0]);
        assertEquals("sm-9.9.9.apk", done[0].getName());
        assertArrayEquals(data, Files.readAllBytes(done[0].toPath()));
        assertTrue(progress.toString(), !progress.isEmpty() && progress.get(progress.size() - 1) >= 90);
    }

    private static SmDownloadJson record(int id, String name, int state, long current, long total) {
        SmDownloadJson json = new SmDownloadJson();
        json.setId(id);
        json.setUid(0);
        json.setUrl("http://127.0.0.1:1/sm/" + name);
        json.setFileName(name);
        json.setState(state);
        json.setCurrent(current);
        json.setTotal(total);
        return json;
    }

    @Test
    public void downloadListShowsRunningThenFinishedTasks() throws Exception {
        DBCommonSession<SmDownloadJson> session = new DBCommonSession<>(app, SmDownloadJson.class);
        session.deleteAll();
        session.insert(record(11, "done.pdf", SmFileDownLoader.completed, 2 * 1024 * 1024, 2 * 1024 * 1024));
        session.insert(record(12, "half.mp3", SmFileDownLoader.paused, 512 * 1024, 2 * 1024 * 1024));
        session.releaseHelper();

        FileDownloadListActivity activity = Robolectric.buildActivity(FileDownloadListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        StubServerTesting.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        RecyclerView.ViewHolder first = row(list, 0);
        RecyclerView.ViewHolder second = row(list, 1);
        assertEquals("正在下载", text(first, R.id.download_build_title));
        assertEquals("half.mp3", text(first, R.id.download_title));
        assertEquals("512K/2.00M", text(first, R.id.download_sub_title));
        assertEquals("暂停", text(first, R.id.download_sub_progress_text));
        assertEquals("下载完成", text(second, R.id.download_build_title));
        assertEquals("done.pdf", text(second, R.id.download_title));
        assertEquals("完成", text(second, R.id.download_sub_progress_text));
        activity.finish();
    }

    @Test
    public void downloadPausesAndResumesFromTheList() throws Exception {
        byte[] data = new byte[4 * 1024 * 1024];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i / 7);
        }
        server.common().publishRelease("9.9.8", false, Arrays.asList("x"), data);
        // Standing in for the system: binding the download library's service hands over the
        // binder of that service, the device is on Wi-Fi (mobile data would first ask) and its
        // storage has room.
        IBinder binder = Robolectric.buildService(SeparateProcessService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SeparateProcessService.class), binder);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowStatFs.registerStats(folder.getRoot(), 1 << 16, 1 << 16, 1 << 16);
        DBCommonSession<SmDownloadJson> session = new DBCommonSession<>(app, SmDownloadJson.class);
        session.deleteAll();
        SmDownloadJson json = new SmDownloadJson();
        json.setUrl(server.getBaseUrl() + "release/sm-9.9.8.apk");
        json.setDirpath(folder.getRoot().getPath());
        SmFileDownLoader.getInstance().download(json, false);

        FileDownloadListActivity activity = Robolectric.buildActivity(FileDownloadListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        StubServerTesting.idleUntil(() -> state(session) == SmFileDownLoader.progress && progressText(list) != null);
        progressText(list).performClick();
        StubServerTesting.idleUntil(() -> state(session) == SmFileDownLoader.paused
                && "暂停".equals(progressText(list).getText().toString()));
        File file = new File(json.getDirpath(), "sm-9.9.8.apk");
        assertFalse(file.exists());

        progressText(list).performClick();
        // The app hands FileDownloader's callbacks to the main thread 5 a second (interval 1000 ms),
        // so the records lag behind the download: the whole file is what tells it finished.
        StubServerTesting.idleUntil(() -> file.exists());
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        // the resumed download keeps its row: the list shows it finished
        StubServerTesting.idleUntil(() -> state(session) == SmFileDownLoader.completed);
        StubServerTesting.idleUntil(() -> "完成".equals(progressText(list).getText().toString()));
        session.releaseHelper();
        activity.finish();
    }

    private static int state(DBCommonSession<SmDownloadJson> session) throws Exception {
        List<SmDownloadJson> rows = session.selectAll();
        return rows == null ? SmFileDownLoader.INVALID_STATUS : rows.get(0).getState();
    }

    private static TextView progressText(RecyclerView list) {
        RecyclerView.ViewHolder row = row(list, 0);
        return row == null ? null : row.itemView.findViewById(R.id.download_sub_progress_text);
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }
}
