package com.galbedex.base.views.widget.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Downloading a file with progress (SmFileDownLoader against the stub server) and the download
 * list (FileDownloadListActivity over the kept download records).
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
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        assertEquals("正在下载", text(first, R.id.download_build_title));
        assertEquals("half.mp3", text(first, R.id.download_title));
        assertEquals("512K/2.00M", text(first, R.id.download_sub_title));
        assertEquals("暂停", text(first, R.id.download_sub_progress_text));
        assertEquals("下载完成", text(second, R.id.download_build_title));
        assertEquals("done.pdf", text(second, R.id.download_title));
        assertEquals("完成", text(second, R.id.download_sub_progress_text));
        activity.finish();
    }

    private static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }
}
