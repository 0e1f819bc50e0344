/*
 * Walks the course features through the app's real activities, fragments and request layer,
 * against a stub server that setUp seeds with a logged-in user and one course of two chapters.
 * Helpers read a course detail, open a detail screen, lay out its list until a view appears, count
 * adapter rows, post replies over HTTP, and scroll the reply list to its footer. Most checks poll
 * with idleUntil because answers arrive off the test thread. Some tests hold back a server route
 * behind a latch to force the order of answers, stand in for the download service, the network and
 * the storage, or draw natively to measure contrast and text fit.
 */
package com.galbedex.sm.module.curricula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.live.R;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmCourseChapterJson;
import com.galbedex.sm.db.entity.SmCourseJson;
import com.galbedex.sm.db.entity.SmCourseReplyJson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.curricula.session.SessionBuyDialogFragment;
import com.galbedex.sm.module.curricula.view.CollectSessionActivity;
import com.galbedex.sm.module.curricula.view.MySessionFragmentActivity;
import com.galbedex.sm.module.curricula.view.SessionDetailActivity;
import com.galbedex.sm.module.curricula.view.SessionListFragment;
import com.galbedex.sm.module.curricula.view.SessionReplyActivity;
import com.galbedex.sm.module.curricula.view.SessionReplyListActivity;
import com.galbedex.sm.module.live.LiveAppointmentManager;
import com.galbedex.sm.module.me.EarnJobsTest;
import com.galbedex.stub.server.SmStubServer;
import com.galbedex.stub.server.SocialRoutes;
import com.galbedex.stub.server.StubServerTesting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

/**
 * The courses' jobs through the app's screens and request layer against the stub server: the course
 * list, a course's detail and chapters, buying (the payment answers unpaid and the course stays
 * locked), collecting and the collected list, my courses, a course's replies and replying.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest {

    private SmStubServer server;
    private UserSystem me;
    /**
     * The id of the course added in setUp. Every test that opens a detail without adding its own
     * course uses it.
     */
    private int sid;

    @Before
    public void setUp() throws Exception {
        server = StubServerTesting.startAndPointApp();
        me = StubServerTesting.login("device-course-me");
        UserDataManager.getInstance().setUserSystem(me);
        // The course is created fresh for each test, so its chapter list holds just the two added
        // below unless a test adds more.
        SocialRoutes.Course course = SocialRoutes.of(server).addCourse("六爻速成", "起卦与断卦。", 20);
        sid = course.getSid();
        // The first chapter is added with 0 as its last argument and the second with 5. The detail
        // test expects them to answer status 0 and status 1, and the second one to have no docurl.
        SocialRoutes.of(server).addChapter(sid, 4, "第一课 起卦", 0);
        SocialRoutes.of(server).addChapter(sid, 4, "第二课 断卦", 5);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the detail straight through the request layer as the current user, bypassing the
     * screens. await blocks until the callback has filled value.
     */
    private SmCourseJson detail() throws Exception {
        StubServerTesting.Result<SmCourseJson> r = new StubServerTesting.Result<>();
        LiveAppointmentManager.getInstance().loadCourseDetail(sid, me.getUserId(), r);
        r.await();
        return r.value;
    }

    private static int rows(View root, int rvId) {
        // A null root, a missing list or a list with no adapter yet all count as zero rows, so
        // polls can call this before the screen has loaded.
        RecyclerView rv = root == null ? null : (RecyclerView) root.findViewById(rvId);
        return rv == null || rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    @Test
    public void courseListShowsTheCatalogue() throws Exception {
        Intent i = intent(CollectSessionActivity.class);
        // The kind extra picks which list the hosted fragment loads; the more-list kind is the one
        // used for the catalogue.
        i.putExtra("kind", SessionListFragment.Companion.getMoreListType());
        CollectSessionActivity activity = Robolectric.buildActivity(CollectSessionActivity.class, i).setup().get();
        // The list is the activity's first fragment. Its view is read inside the poll because it
        // may not exist yet.
        final Fragment list = activity.getSupportFragmentManager().getFragments().get(0);
        // the starting catalogue's two courses, the one added here and the footer
        StubServerTesting.idleUntil(() -> rows(list.getView(), R.id.recycler_view) >= 4);
    }

    @Test
    public void detailShowsChaptersAndBuyingLeavesTheCourseLocked() throws Exception {
        Intent i = intent(SessionDetailActivity.class);
        i.putExtra("scid", sid);
        SessionDetailActivity activity = Robolectric.buildActivity(SessionDetailActivity.class, i).setup().get();
        // The detail is usable only once getMData is set and carries a chapter list, and both
        // arrive asynchronously.
        StubServerTesting.idleUntil(() -> activity.getMData() != null && activity.getMData().getChapterlist() != null);
        List<SmCourseChapterJson> chapters = activity.getMData().getChapterlist();
        assertEquals(2, chapters.size());
        assertEquals(Integer.valueOf(0), chapters.get(0).getStatus());
        assertEquals(Integer.valueOf(1), chapters.get(1).getStatus());
        assertNull(chapters.get(1).getDocurl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.session_btn_buy).getVisibility());

        // buy the whole course with WeChat: the server makes an order, the payment answers unpaid
        activity.findViewById(R.id.session_btn_buy).performClick();
        // The click shows the pay dialog under the tag pay; the poll waits until that fragment is
        // attached.
        StubServerTesting.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("pay") != null);
        SessionBuyDialogFragment pay = (SessionBuyDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("pay");
        pay.getDialog().findViewById(R.id.dialog_session_buy_submit).performClick();
        // Submitting makes an order on the stub server for this user, and the order is read back
        // to check that it stays unpaid.
        StubServerTesting.idleUntil(() -> !SocialRoutes.of(server).orders(me.getUserId()).isEmpty());
        assertFalse(SocialRoutes.of(server).orders(me.getUserId()).get(0).isPaid());

        // A fresh read proves nothing unlocked: buy stays "0", and the second chapter keeps status
        // 1 and no docurl.
        SmCourseJson after = detail();
        assertEquals("0", after.getBuy());
        assertEquals(Integer.valueOf(1), after.getChapterlist().get(1).getStatus());
        assertNull(after.getChapterlist().get(1).getDocurl());
    }

    @Test
    public void collectingACourseListsItInTheCollectedList() throws Exception {
        Intent i = intent(SessionDetailActivity.class);
        i.putExtra("scid", sid);
        SessionDetailActivity activity = Robolectric.buildActivity(SessionDetailActivity.class, i).setup().get();
        StubServerTesting.idleUntil(() -> activity.getMData() != null && activity.getMData().getChapterlist() != null);
        activity.findViewById(R.id.session_iv_collect).performClick();
        // The collect tap is confirmed on the server side by polling detail() until collection
        // reads "1".
        StubServerTesting.idleUntil(() -> "1".equals(detail().getCollection()));

        // the collected list (the kind its screens call "收藏")
        Intent list = intent(CollectSessionActivity.class);
        // The collected list is opened with the bought-type kind plus the user id, and at least
        // two rows are waited for.
        list.putExtra("kind", SessionListFragment.Companion.getMyBoughtType());
        list.putExtra("user_id", me.getUserId());
        CollectSessionActivity collected = Robolectric.buildActivity(CollectSessionActivity.class, list).setup().get();
        final Fragment f = collected.getSupportFragmentManager().getFragments().get(0);
        StubServerTesting.idleUntil(() -> rows(f.getView(), R.id.recycler_view) >= 2);
    }

    @Test
    public void myCoursesShowsBoughtAndCollectedTabs() throws Exception {
        MySessionFragmentActivity activity = Robolectric.buildActivity(MySessionFragmentActivity.class,
                intent(MySessionFragmentActivity.class)).setup().get();
        android.support.design.widget.TabLayout tabs = (android.support.design.widget.TabLayout) activity.findViewById(R.id.my_session_tab_layout);
        // The tab titles are compared as literal text.
        assertEquals(2, tabs.getTabCount());
        assertEquals("已购买", tabs.getTabAt(0).getText().toString());
        assertEquals("已收藏", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void replyingToACourseShowsInItsReplyList() throws Exception {
        Intent i = intent(SessionReplyActivity.class);
        // The reply screen takes scid as a string, while the list and detail screens take it as an
        // int.
        i.putExtra("scid", String.valueOf(sid));
        SessionReplyActivity activity = Robolectric.buildActivity(SessionReplyActivity.class, i).setup().get();
        ((EditText) activity.findViewById(R.id.session_reply_et)).setText("讲得很清楚");
        activity.findViewById(R.id.session_reply_submit).performClick();
        // The test waits for the reply screen to finish itself after submitting.
        StubServerTesting.idleUntil(() -> activity.isFinishing());

        // first open, nothing cached yet: the list loads from the server
        Intent li = intent(SessionReplyListActivity.class);
        li.putExtra("scid", sid);
        SessionReplyListActivity list = Robolectric.buildActivity(SessionReplyListActivity.class, li).setup().get();
        StubServerTesting.idleUntil(() -> rows(list.getWindow().getDecorView(), R.id.recycler_view) >= 2);
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.recycler_view);
        // Measuring and laying out at 1080 by 1920 binds the first rows, so the reply text view
        // can be found in the list.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        assertEquals("讲得很清楚", ((TextView) rv.findViewById(R.id.session_item_reply_content)).getText().toString());
        // The course's reply count, read back from the server, must have risen by at least one.
        assertTrue(detail().getReplycount() >= 1);
    }

    /** a reply to the course, posted as the reply screen posts it */
    private void reply(String content) throws Exception {
        // Posts straight to course/reply as a form body and requires the success text in the
        // answer.
        assertTrue(EarnJobsTest.http(server.getBaseUrl() + "course/reply", "uid=" + me.getUserId() + "&sid=" + sid + "&content=" + content).contains("评价成功"));
    }

    /** 课程评价 as the detail opens it, scrolled down until its footer reads 没有更多了 */
    private SessionReplyListActivity replyListToItsEnd() throws Exception {
        Intent li = intent(SessionReplyListActivity.class);
        li.putExtra("scid", sid);
        SessionReplyListActivity list = Robolectric.buildActivity(SessionReplyListActivity.class, li).setup().get();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        // Each poll scrolls another 1000 pixels so that further pages are asked for. It passes
        // once the drawn footer shows the end text.
        StubServerTesting.idleUntil(() -> {
            rv.scrollBy(0, 1000);
            return "没有更多了".equals(EarnJobsTest.drawnFooter(rv));
        });
        return list;
    }

    @Test
    @Config(qualifiers = "w412dp-h915dp-xxhdpi")
    public void replyListReopenedShowsEachReplyOnceWhenItsFirstPageAnswersAfterTheCache() throws Exception {
        // Opening the list to its end after three replies caches those three. Replies 4 to 25 then
        // add 22 more, for 25 in all, which the reopened list must show.
        for (int i = 1; i <= 3; i++) {
            reply("评价" + i);
        }
        replyListToItsEnd();
        for (int i = 4; i <= 25; i++) {
            reply("评价" + i);
        }
        // the cached 3 show first; page 0's answer is held back long enough for a next page to have been asked
        List<Integer> asked = new CopyOnWriteArrayList<>();
        CountDownLatch release = new CountDownLatch(1);
        // Records every page that is asked for and holds back only page 0, so the cached rows and
        // later pages can come before the first page's answer.
        StubServerTesting.holdBack(server, "course/replylist", r -> {
            asked.add(r.intParam("page", 0));
            return r.intParam("page", 0) == 0;
        }, release);
        // The latch opens by itself after 1000, so page 0's answer comes last.
        StubServerTesting.openAfter(release, 1000);
        SessionReplyListActivity list = replyListToItsEnd();
        Set<String> shown = new HashSet<>();
        for (Object row : list.getAdapter().getData()) {
            shown.add(((SmCourseReplyJson) row).getContent());
        }
        // 25 rows with 25 distinct contents means no reply was shown twice once page 0 arrived.
        // The asked list requires pages 0, 1 and 2 to be asked once each, in that order.
        assertEquals(25, list.getAdapter().getData().size());
        assertEquals(25, shown.size());
        assertEquals(Arrays.asList(0, 1, 2), asked);
    }

    /**
     * Unlike the earlier detail tests, this takes the course id as an argument, so courses added
     * within a test can be opened too.
     */
    private static SessionDetailActivity openDetail(int sid) throws Exception {
        Intent i = intent(SessionDetailActivity.class);
        i.putExtra("scid", sid);
        SessionDetailActivity activity = Robolectric.buildActivity(SessionDetailActivity.class, i).setup().get();
        StubServerTesting.idleUntil(() -> activity.getMData() != null && activity.getMData().getChapterlist() != null);
        return activity;
    }

    /** the detail's list laid out, and the first view with that id in it */
    private static View inList(SessionDetailActivity activity, int id) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.session_rv);
        // Lays the list out 6000 pixels tall on each poll so rows far down are bound, and passes
        // once a view with that id exists. The first match in tree order is returned.
        StubServerTesting.idleUntil(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 6000);
            return list.findViewById(id) != null;
        });
        return list.findViewById(id);
    }

    @Test
    public void replyingFromTheDetailShowsTheNewCount() throws Exception {
        SessionDetailActivity activity = openDetail(sid);
        // A fresh course starts with the count reading "(0)".
        assertEquals("(0)", ((TextView) inList(activity, R.id.session_item_reply_count)).getText().toString());
        inList(activity, R.id.session_item_reply_more).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The more button starts the reply screen for a result with request code 1011, and that
        // started intent is what builds the reply screen.
        assertEquals(1011, started.requestCode);
        SessionReplyActivity reply = Robolectric.buildActivity(SessionReplyActivity.class, started.intent).setup().get();
        ((EditText) reply.findViewById(R.id.session_reply_et)).setText("受益匪浅");
        reply.findViewById(R.id.session_reply_submit).performClick();
        StubServerTesting.idleUntil(reply::isFinishing);
        // The reply screen's result code and data are handed to the detail as its activity result.
        // The count must then refresh to "(1)".
        shadowOf(activity).receiveResult(started.intent, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
        StubServerTesting.idleUntil(() -> "(1)".contentEquals(((TextView) inList(activity, R.id.session_item_reply_count)).getText()));
    }

    @Test
    public void aFreeChapterOpensItsPageFromAFullAddress() throws Exception {
        SessionDetailActivity activity = openDetail(sid);
        TextView start = (TextView) inList(activity, R.id.session_item_catalogue_btn);
        assertEquals("开始学习", start.getText().toString());
        // a tap picks the chapter and opens its page
        start.performClick();
        // The page's address comes from the url extra and must begin with the stub server's base
        // address. Fetching it must give 200 and a body containing the chapter's title.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String address = web.getStringExtra("url");
        assertTrue(address, address.startsWith(server.getBaseUrl()));
        HttpURLConnection page = (HttpURLConnection) new URL(address).openConnection();
        assertEquals(200, page.getResponseCode());
        // The \A delimiter makes next() return the whole body as one token.
        try (Scanner in = new Scanner(page.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            assertTrue(in.next().contains("第一课 起卦"));
        }
    }

    @Test
    public void aFreeDocumentChapterDownloadsAndOpens() throws Exception {
        int docSid = SocialRoutes.of(server).addCourse("紫微入门", "命盘十二宫。", 10).getSid();
        SocialRoutes.of(server).addChapter(docSid, 3, "第一课 安命宫", 0);
        // standing in for the system, as FileDownloadTest does: the download service's binder,
        // Wi-Fi and room on the storage
        Application app = RuntimeEnvironment.getApplication();
        // The download service's binder is built in-process and registered for binding to that
        // component name.
        IBinder binder = Robolectric.buildService(SeparateProcessService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SeparateProcessService.class), binder);
        // An active, connected Wi-Fi network is reported to the app.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        File dir = new File(LiveAppointmentManager.getUserCacheDir());
        dir.mkdirs();
        // The cache directory reports 65536 blocks in total, free and available, so the downloader
        // finds room.
        ShadowStatFs.registerStats(dir, 1 << 16, 1 << 16, 1 << 16);

        SessionDetailActivity activity = openDetail(docSid);
        String address = activity.getMData().getChapterlist().get(0).getDocurl();
        // The file is expected in the user cache directory, named after the last path segment of
        // the chapter's docurl.
        File file = new File(dir, address.substring(address.lastIndexOf('/') + 1));
        TextView start = (TextView) inList(activity, R.id.session_item_catalogue_btn);
        start.performClick();
        // Waits until the file exists and the button reads 开始学习 again.
        StubServerTesting.idleUntil(() -> file.isFile() && "开始学习".contentEquals(
                ((TextView) inList(activity, R.id.session_item_catalogue_btn)).getText()));
        // ISO-8859-1 maps each byte to one char, so the check reads the file's first five bytes as
        // the PDF signature.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("%PDF-"));

        // the next tap opens the downloaded file, and the chapter counts as studied
        inList(activity, R.id.session_item_catalogue_btn).performClick();
        StubServerTesting.idleUntil(() -> {
            StubServerTesting.Result<SmCourseJson> r = new StubServerTesting.Result<>();
            LiveAppointmentManager.getInstance().loadCourseDetail(docSid, me.getUserId(), r);
            // Reloads the detail on every poll until the first chapter's status reads 3.
            return r.await().value.getChapterlist().get(0).getStatus() == 3;
        });
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the page drawn: the white title on the head's ground
    public void courseTitleReadsOnTheExpandedHead() throws Exception {
        SessionDetailActivity activity = openDetail(sid);
        TextView title = activity.findViewById(R.id.session_tv_title);
        assertEquals("六爻速成", title.getText().toString());
        View root = activity.getWindow().getDecorView();
        // Draws the whole window into a bitmap the size of the decor view. Native graphics mode
        // makes the pixel values real.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        int[] at = new int[2];
        // The location is in window coordinates, which line up with the bitmap because the drawing
        // starts at the decor view's origin.
        title.getLocationInWindow(at);
        // the title's right end, past its words
        int ground = screen.getPixel(at[0] + title.getWidth() - 2, at[1] + title.getHeight() / 2);
        double ratio = StubServerTesting.contrast(title.getCurrentTextColor(), ground);
        // The text colour must reach a contrast of at least 4 against the sampled ground; the
        // pixel in hex and the ratio go into the failure message.
        assertTrue(Integer.toHexString(ground) + " contrast " + ratio, ratio >= 4);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics
    public void chapterButtonsShowTheirWordsWhole() throws Exception {
        // A third chapter is added and marked learned for this user before the detail opens, so
        // there is a button for the first chapter, the priced one and the learned one.
        SocialRoutes.of(server).addChapter(sid, 4, "第三课 断卦实例", 0);
        StubServerTesting.Result<ReturnJson> learned = new StubServerTesting.Result<>();
        HttpManager.getPostModelImpl().setChapterHasLearn(sid, detail().getChapterlist().get(2).getScid(), me.getUserId(), learned);
        learned.await();
        SessionDetailActivity activity = openDetail(sid);
        inList(activity, R.id.session_item_catalogue_btn);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.session_rv);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView btn = (TextView) list.getChildAt(i).findViewById(R.id.session_item_catalogue_btn);
            if (btn != null) {
                words.add(btn.getText().toString());
                // The room is the button's height minus its total top and bottom padding, and the
                // laid-out text must fit within it.
                int room = btn.getHeight() - btn.getTotalPaddingTop() - btn.getTotalPaddingBottom();
                assertTrue(btn.getText() + " " + btn.getLayout().getHeight() + " in " + room, btn.getLayout().getHeight() <= room);
            }
        }
        // Buttons are read in child order, which follows the chapter order here.
        assertEquals(Arrays.asList("开始学习", "购买", "已学习"), words);
    }

    @Test
    public void chapterButtonsAreReadable() throws Exception {
        SessionDetailActivity activity = openDetail(sid);
        inList(activity, R.id.session_item_catalogue_btn);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.session_rv);
        int buttons = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView btn = (TextView) list.getChildAt(i).findViewById(R.id.session_item_catalogue_btn);
            if (btn != null) {
                buttons++;
                // The background's source resource is decoded with ImageIO and sampled at its
                // centre as the colour behind the text.
                int resId = shadowOf(btn.getBackground()).getCreatedFromResId();
                BufferedImage art = ImageIO.read(activity.getResources().openRawResource(resId));
                int back = art.getRGB(art.getWidth() / 2, art.getHeight() / 2);
                double ratio = StubServerTesting.contrast(btn.getCurrentTextColor(), back);
                // The button text needs a contrast of at least 2.5 against that centre colour.
                assertTrue(btn.getText() + " contrast " + ratio, ratio >= 2.5);
            }
        }
        // 开始学习 and 购买
        assertEquals(2, buttons);
    }
}
