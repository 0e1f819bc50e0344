/*
 * Exercises SmFileDownLoader and FileDownloadListActivity in three ways: a plain download from the
 * stub server, a list built from stored SmDownloadJson records, and a download paused and resumed
 * twice by tapping its row. setUp clears the stored users and the current user, then starts a stub
 * server that tearDown stops. Each DBCommonSession a test opens is released once that test is done
 * with it. The pause test uses its own HttpServer, which serves byte ranges and slows down past a
 * limit that can be moved. Rows are read through helpers that lay out the RecyclerView before
 * finding holders by position.
 */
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
import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.FileDownloadListActivity;
import com.galbedex.sm.db.DBCommonSession;
import com.galbedex.sm.db.entity.SmDownloadJson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.stub.server.SmStubServer;
import com.galbedex.stub.server.StubServerTesting;
import com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService;
import com.sun.net.httpserver.HttpServer;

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
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
        // The in-memory user is cleared as well, so no signed-in user carries over into the list
        // tests.
        UserDataManager.getInstance().setUserSystem(null);
        server = StubServerTesting.startAndPointApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadReportsProgressAndKeepsTheFile() throws Exception {
        // 200 KiB of bytes that cycle through 0 to 255.
        byte[] data = new byte[200 * 1024];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        // Publishes the bytes as release 9.9.9, which the next line fetches at
        // release/sm-9.9.9.apk.
        server.common().publishRelease("9.9.9", false, Arrays.asList("x"), data);
        String url = server.getBaseUrl() + "release/sm-9.9.9.apk";
        final List<Integer> progress = new ArrayList<>();
        final File[] done = new File[1];
        final Throwable[] failed = new Throwable[1];
        // The files go straight into the temporary folder, and each progress value is appended in
        // the order it arrives.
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
        // The saved file takes its name from the last segment of the URL.
        assertEquals("sm-9.9.9.apk", done[0].getName());
        assertArrayEquals(data, Files.readAllBytes(done[0].toPath()));
        // Only requires the last progress value to be at least 90, not exactly 100.
        assertTrue(progress.toString(), !progress.isEmpty() && progress.get(progress.size() - 1) >= 90);
    }

    /**
     * Builds a stored record under uid 0 whose URL is never fetched; state, current and total
     * decide how the list shows it.
     */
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
        // finished too, its last block written
        session.insert(record(13, "block.pdf", SmFileDownLoader.blockComplete, 1024 * 1024, 1024 * 1024));
        // The session is released before the activity opens the same table.
        session.releaseHelper();

        FileDownloadListActivity activity = Robolectric.buildActivity(FileDownloadListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        StubServerTesting.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // Running rows come before finished ones: the paused half.mp3 is row 0, the blockComplete
        // block.pdf is row 1 under the finished header, and done.pdf is row 2.
        RecyclerView.ViewHolder first = row(list, 0);
        RecyclerView.ViewHolder second = row(list, 2);
        assertEquals("正在下载", text(first, R.id.download_build_title));
        assertEquals("half.mp3", text(first, R.id.download_title));
        // Sizes are shown as current over total: 512*1024 bytes reads as 512K, and 2*1024*1024
        // reads as 2.00M.
        assertEquals("512K/2.00M", text(first, R.id.download_sub_title));
        assertEquals("暂停", text(first, R.id.download_sub_progress_text));
        assertEquals("下载完成", text(row(list, 1), R.id.download_build_title));
        assertEquals("block.pdf", text(row(list, 1), R.id.download_title));
        assertEquals("done.pdf", text(second, R.id.download_title));
        assertEquals("完成", text(second, R.id.download_sub_progress_text));
        // the state word (white on a full bar) lies on its bar
        android.view.View word = second.itemView.findViewById(R.id.download_sub_progress_text);
        android.view.View bar = second.itemView.findViewById(R.id.download_sub_progress);
        // Both views are measured in window coordinates, and the word's rectangle must lie wholly
        // inside the bar's.
        int[] at = new int[2];
        int[] barAt = new int[2];
        word.getLocationInWindow(at);
        bar.getLocationInWindow(barAt);
        assertTrue(barAt[0] <= at[0] && barAt[1] <= at[1] && barAt[0] + bar.getWidth() >= at[0] + word.getWidth()
                && barAt[1] + bar.getHeight() >= at[1] + word.getHeight());
        activity.finish();
    }

    @Test
    public void downloadPausesAndResumesFromTheList() throws Exception {
        // 4 MiB whose byte values change every 7 bytes.
        byte[] data = new byte[4 * 1024 * 1024];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i / 7);
        }
        // Past `allowed` bytes the file comes as a trickle, so each round is caught mid-way.
        AtomicLong allowed = new AtomicLong(data.length / 8 * 7);
        // The limit starts at 7/8 of the file: 4194304 / 8 * 7 = 3670016 bytes are served fast.
        HttpServer files = gatedFileServer(data, allowed);
        // Standing in for the system: binding the download library's service hands over the
        // binder of that service, the device is on Wi-Fi (mobile data would first ask) and its
        // storage has room.
        IBinder binder = Robolectric.buildService(SeparateProcessService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SeparateProcessService.class), binder);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Registers 65536 blocks, all of them free and available, for the temporary folder.
        ShadowStatFs.registerStats(folder.getRoot(), 1 << 16, 1 << 16, 1 << 16);
        DBCommonSession<SmDownloadJson> session = new DBCommonSession<>(app, SmDownloadJson.class);
        // The table starts out holding only the finished done.pdf.
        session.deleteAll();
        // a second file, downloaded before
        session.insert(record(11, "done.pdf", SmFileDownLoader.completed, 2 * 1024 * 1024, 2 * 1024 * 1024));
        // The record carries only a URL and a folder; the loader fills in the rest.
        SmDownloadJson json = new SmDownloadJson();
        json.setUrl("http://127.0.0.1:" + files.getAddress().getPort() + "/sm-9.9.8.apk");
        json.setDirpath(folder.getRoot().getPath());

        // The router's intent for the download-task screen is kept so the same list can be
        // reopened later.
        Intent intent = ActivityRouter.getIntent(app, ActivityRouterConfig.ACTIVITY_DOWNLOAD_TASK);
        FileDownloadListActivity activity = Robolectric.buildActivity(FileDownloadListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        SmFileDownLoader.getInstance().download(json, false);
        // The file at its final name exists only once the download completes, which the checks
        // below rely on.
        File file = new File(json.getDirpath(), "sm-9.9.8.apk");
        // two rounds of pause and resume, each resumed row running again while the bytes come
        for (int round = 1; round <= 2; round++) {
            // Waits until the stored record is in progress and row 0 shows the download word
            // followed by a percentage.
            StubServerTesting.idleUntil(() -> shows(session, list, SmFileDownLoader.progress, "下载\\d+%"));
            // Tapping the state text on a running row pauses it, and the tap at the end of the
            // round resumes it.
            progressText(list).performClick();
            // A pause counts only when both the stored record and the loader's own state for this
            // URL and path agree.
            StubServerTesting.idleUntil(() -> shows(session, list, SmFileDownLoader.paused, "暂停")
                    && SmFileDownLoader.getInstance().checkUrlDownloadState(json.getUrl(), file.getPath()) == SmFileDownLoader.paused);
            assertFalse(file.exists());
            assertEquals("done.pdf", text(row(list, 1), R.id.download_title));
            // Each round raises the limit by 4194304 / 32 = 131072 bytes, so the resumed download
            // runs fast before it reaches the trickle again.
            allowed.addAndGet(data.length / 32);
            progressText(list).performClick();
        }
        StubServerTesting.idleUntil(() -> shows(session, list, SmFileDownLoader.progress, "下载\\d+%"));
        // Raising the limit to the full file length lets the rest stream at full speed.
        allowed.set(data.length);
        StubServerTesting.idleUntil(() -> state(session) == SmFileDownLoader.completed);
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        activity.finish();
        // Stops the file server with no delay.
        files.stop(0);

        // a freshly opened list reads both finished
        activity = Robolectric.buildActivity(FileDownloadListActivity.class, intent).setup().get();
        RecyclerView again = activity.findViewById(R.id.recycler_view);
        StubServerTesting.idleUntil(() -> again.getAdapter() != null && again.getAdapter().getItemCount() == 2);
        assertEquals("sm-9.9.8.apk", text(row(again, 0), R.id.download_title));
        // 4194304 bytes are shown as 4.00M.
        assertEquals("4.00M/4.00M", text(row(again, 0), R.id.download_sub_title));
        assertEquals("完成", text(row(again, 0), R.id.download_sub_progress_text));
        assertEquals("完成", text(row(again, 1), R.id.download_sub_progress_text));
        // The stored current byte count matches the full file length.
        assertEquals(data.length, session.select("fileName", "sm-9.9.8.apk").get(0).getCurrent());
        session.releaseHelper();
        activity.finish();
    }

    /**
     * Serves data (and the byte range asked for) on loopback at a fast link's pace up to allowed,
     * and past it as a trickle (a paused reader is never left waiting).
     */
    private static HttpServer gatedFileServer(byte[] data, AtomicLong allowed) throws Exception {
        // Port 0 gives a free port on loopback; the test reads it back through getAddress.
        HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool gives each request its own thread, so a trickling response to a paused
        // reader cannot hold up the resumed request.
        files.setExecutor(Executors.newCachedThreadPool());
        files.createContext("/", exchange -> {
            // When the Range header is missing, String.valueOf turns it into "null", which does
            // not match, so the whole file is sent with status 200.
            Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
            int from = range.matches() ? Integer.parseInt(range.group(1)) : 0;
            // An open-ended range runs to the last byte; for example "bytes=131072-" serves bytes
            // 131072 to 4194303.
            int to = range.matches() && !range.group(2).isEmpty() ? Integer.parseInt(range.group(2)) : data.length - 1;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            // The length is that of the inclusive range; for the whole file it is 4194304.
            exchange.sendResponseHeaders(range.matches() ? 206 : 200, to + 1 - from);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int at = from, n; at <= to; at += n) {
                    // The limit is read again for every chunk: below it, 16 KiB is written every
                    // 10 ms; at or past it, 1 KiB every 100 ms.
                    boolean open = at < allowed.get();
                    n = Math.min(open ? 16 * 1024 : 1024, to + 1 - at);
                    out.write(data, at, n);
                    out.flush();
                    Thread.sleep(open ? 10 : 100);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the sleep cleared.
                Thread.currentThread().interrupt();
            }
        });
        files.start();
        return files;
    }

    private static int state(DBCommonSession<SmDownloadJson> session) throws Exception {
        List<SmDownloadJson> rows = session.select("fileName", "sm-9.9.8.apk");
        // INVALID_STATUS stands for a missing record, so it never equals a real state that a
        // caller is waiting for.
        return rows == null || rows.isEmpty() ? SmFileDownLoader.INVALID_STATUS : rows.get(0).getState();
    }

    /** the package's record holds state and its row (the first) shows word */
    private static boolean shows(DBCommonSession<SmDownloadJson> session, RecyclerView list, int state, String word) throws Exception {
        TextView text = progressText(list);
        // The word is a regular expression matched against the whole text.
        return state(session) == state && text != null && text.getText().toString().matches(word);
    }

    private static TextView progressText(RecyclerView list) {
        RecyclerView.ViewHolder row = row(list, 0);
        return row == null ? null : row.itemView.findViewById(R.id.download_sub_progress_text);
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Measures and lays out the list at 1080x1920 before looking up a holder, so holders for
        // the visible positions are bound.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }
}
