/*
 * Drives the social screens under Robolectric against a stub server started per test, mixing
 * direct request-layer calls with built activities whose lists are polled until they reach an
 * expected state. The request helpers block on Waits holders, so seeding posts and floors and
 * reading them back happens in order before any screen opens. setUp swaps in an image loader proxy
 * that answers null to every call, starts the server, logs in two users and makes me the current
 * user; tearDown stops the server. The paging tests arm failNext and holdBack on the server before
 * opening a screen, so a first page fails once and later page requests are counted.
 */
package com.galbedex.sm.module.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.ViewGroup;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.views.widget.rv.RecyclerViewVLayoutAdapter;
import com.galbedex.comment.util.ScreenUtils;
import com.galbedex.net.NetLib;
import com.galbedex.net.loader.glide.ImageLoader;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmSocialDetailJson;
import com.galbedex.sm.db.entity.SmSocialTopicItemJson;
import com.galbedex.sm.db.entity.SmUserDynamicsReplyJson;
import com.galbedex.sm.db.entity.SocialJson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.me.EarnJobsTest;
import com.galbedex.sm.module.social.views.AppointmentDialog;
import com.galbedex.sm.module.social.views.MySocialActivity;
import com.galbedex.sm.module.social.views.SocialAddActivity;
import com.galbedex.sm.module.social.views.SocialDetailActivity;
import com.galbedex.sm.module.social.views.SocialTopicDetailActivity;
import com.galbedex.sm.module.social.views.SocialTopicListActivity;
import com.galbedex.sm.ui.views.home.MainFragmentActivity;
import com.galbedex.sm.ui.views.home.MainSocialListFragment;
import com.galbedex.stub.server.SmStubServer;
import com.galbedex.stub.server.StubReply;
import com.galbedex.stub.server.StubServerTesting;
import com.galbedex.stub.server.Waits;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.List;

/**
 * The social square's jobs through the app's screens and request layer against the stub server:
 * posting text with a picture, a post's detail with its floors and sub-replies, replying, praising,
 * my posts, the topic list and a topic's posts.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

    /** a 1x1 GIF: SocialAddActivity sends .gif files as they are */
    private static final byte[] GIF = {71, 73, 70, 56, 57, 97, 1, 0, 1, 0, -128, 0, 0, 0, 0, 0, -1, -1, -1, 33, -7, 4, 1,
            0, 0, 0, 0, 44, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 68, 1, 0, 59};

    /**
     * Started in setUp and stopped in tearDown, so each test runs against its own server; the
     * paging tests also hand it to failNext and holdBack.
     */
    private SmStubServer server;
    /**
     * The current user the screens act as, set in setUp.
     */
    private UserSystem me;
    /**
     * A second account that authors most seeded posts, so follow, my-posts and reply flows involve
     * two different user ids.
     */
    private UserSystem other;

    @Before
    public void setUp() throws Exception {
        // the screens' pictures are not what these tests look at
        NetLib.initImageLoader((ImageLoader) Proxy.newProxyInstance(ImageLoader.class.getClassLoader(),
                new Class<?>[]{ImageLoader.class}, (proxy, method, args) -> null));
        // The two device ids give two users; only me becomes the current user, so other is reached
        // only through the explicit user ids the helpers pass.
        server = StubServerTesting.startAndPointApp();
        me = StubServerTesting.login("device-social-me");
        other = StubServerTesting.login("device-social-other");
        UserDataManager.getInstance().setUserSystem(me);
    }

    @After
    public void tearDown() {
        // Without this the next test's startAndPointApp would start beside a server still running.
        server.stop();
    }

    /**
     * Sends a text post with a null picture, then reads the author's page list back and returns
     * the id of its first element, which relies on the newest post coming first; the square test's
     * "[第3条, 第2条, 第1条]" after posting 1 to 3 shows that order. A null tag means no topic.
     */
    private int post(UserSystem user, String text, String tag) throws Exception {
        Waits.One<ReturnJson> r = new Waits.One<>();
        HttpManager.getPostModelImpl().addSocialAsk(user.getUserId(), 0, text, null, "", 0L, tag, r);
        r.await();
        // Any answer other than "发布成功" fails the test here, before the lookup could pick up an
        // older post.
        assertEquals("发布成功", r.value.getContent());
        return posts(user.getUserId()).get(0).getId();
    }

    private List<SocialJson> posts(long uid) throws Exception {
        Waits.List<List<SocialJson>> r = new Waits.List<>();
        HttpManager.getGetModeImpl().getSocialPageList(uid, -1, 0, r);
        r.await();
        // An empty list instead of null lets polls such as !posts(...).isEmpty() run before
        // anything is posted without a NullPointerException.
        return r.value == null ? Collections.<SocialJson>emptyList() : r.value;
    }

    /**
     * Page 0 of a post's floors as seen by me; the value can be null, so callers that index into
     * getList() expect at least one reply to exist.
     */
    private SmSocialDetailJson replies(int did) throws Exception {
        Waits.List<SmSocialDetailJson> r = new Waits.List<>();
        HttpManager.getGetModeImpl().getDynamicsReplylist(did, 0, me.getUserId(), r);
        r.await();
        return r.value;
    }

    /**
     * A null parent makes a top-level floor; passing a floor's id makes a sub-reply under that
     * floor, as the detail test does.
     */
    private void reply(UserSystem from, int did, long to, String text, Integer parent) throws Exception {
        Waits.One<ReturnJson> r = new Waits.One<>();
        HttpManager.getPostModelImpl().addSocialReply(from.getUserId(), to, did, text, parent, r);
        r.await();
        assertEquals("回复成功", r.value.getContent());
    }

    /**
     * Returns 0 while the list is missing or has no adapter yet, so polls can call it while a
     * screen is still loading.
     */
    private static int rows(View root, int rvId) {
        RecyclerView rv = (RecyclerView) root.findViewById(rvId);
        return rv == null || rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /**
     * The detail screen reads the post id from a Bundle nested under the "sm_bundle" extra, not
     * from a top-level extra; setup() takes the activity through create, start and resume.
     */
    private static SocialDetailActivity openDetail(int did) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("did", did);
        intent.putExtra("sm_bundle", bundle);
        return Robolectric.buildActivity(SocialDetailActivity.class, intent).setup().get();
    }

    @Test
    public void postTextWithAPictureFromTheAddScreen() throws Exception {
        // The picture has to be a real file, since the screen is handed a path to it.
        File gif = new File(RuntimeEnvironment.getApplication().getCacheDir(), "post_picture.gif");
        try (FileOutputStream out = new FileOutputStream(gif)) {
            out.write(GIF);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialAddActivity.class);
        intent.putExtra("usertype", "0");
        SocialAddActivity activity = Robolectric.buildActivity(SocialAddActivity.class, intent).setup().get();
        EditText content = (EditText) activity.findViewById(R.id.add_social_et);
        content.append("今天心情不错");
        // Delivers the path as if it had been picked; with text already in the box, the send
        // button is expected to be enabled.
        activity.onGetPhoto(Collections.singletonList(gif.getPath()));
        assertTrue(activity.findViewById(R.id.btn_reply).isEnabled());
        activity.findViewById(R.id.btn_reply).performClick();

        // The click sends in the background, so the server is polled until my first post appears.
        StubServerTesting.idleUntil(() -> !posts(me.getUserId()).isEmpty());
        SocialJson posted = posts(me.getUserId()).get(0);
        assertEquals("今天心情不错", posted.getContent());
        assertNotNull(posted.getPhotourls());
        // Picture addresses are joined with '#', so one picture gives exactly one part.
        assertEquals(1, posted.getPhotourls().split("#").length);
        // the picture loads from the address the app makes of it
        assertArrayEquals(GIF, fetch(HttpStringUtil.getImageRealUrl(posted.getPhotourls())));
    }

    /**
     * Reads the whole body in 4096-byte chunks; a status other than 200 fails with the address as
     * the message.
     */
    private static byte[] fetch(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        assertEquals(address, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void topicTagStaysInThePostBox() throws Exception {
        // opened through a topic's 参与: the box starts with the topic's tag
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialAddActivity.class);
        intent.putExtra("usertype", "0");
        intent.putExtra("tag", "塔罗");
        SocialAddActivity activity = Robolectric.buildActivity(SocialAddActivity.class, intent).setup().get();
        // Runs any work the screen posted to the main looper, so the box's starting text is in
        // place before it is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        EditText content = (EditText) activity.findViewById(R.id.add_social_et);
        // The tag is wrapped in '#' and followed by a space, and typing appends after it.
        assertEquals("#塔罗# ", content.getText().toString());
        content.append("抽到了星星");
        activity.findViewById(R.id.btn_reply).performClick();
        StubServerTesting.idleUntil(() -> !posts(me.getUserId()).isEmpty());
        // The server keeps the tag apart from the text, so it comes back as the post's own field.
        assertEquals("塔罗", posts(me.getUserId()).get(0).getTag());
    }

    @Test
    public void followingAPostsAuthorIsRemembered() throws Exception {
        int did = post(other, "关注我吧", null);
        SocialDetailActivity first = openDetail(did);
        TextView follow = followButton(first);
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        // The button's text changes only once the server has answered the follow.
        StubServerTesting.idleUntil(() -> "已关注".contentEquals(follow.getText()));
        // Finished so that the second open builds a new screen instead of reusing this one's
        // state.
        first.finish();

        // opened again, the detail shows the follow the server keeps (once its answer follows the cached one)
        TextView again = followButton(openDetail(did));
        StubServerTesting.idleUntil(() -> "已关注".contentEquals(again.getText()));
    }

    /**
     * Waits for at least two rows, then measures and lays out the list at a fixed size; until it
     * is laid out the RecyclerView has created no children, and findViewById would return null.
     */
    private static TextView followButton(SocialDetailActivity activity) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.social_detail_rv);
        StubServerTesting.idleUntil(() -> rows(activity.getWindow().getDecorView(), R.id.social_detail_rv) >= 2);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return (TextView) list.findViewById(R.id.social_detail_follow);
    }

    @Test
    public void appointmentDialogNamesItsBoxesAndSends() throws Exception {
        int did = post(other, "可预约的动态", null);
        SocialDetailActivity activity = openDetail(did);
        // A one-element array, because the lambda cannot assign a local variable.
        final boolean[] sent = new boolean[1];
        // The dialog is aimed at me and the post, and its listener records that the server's
        // answer arrived.
        AppointmentDialog dialog = new AppointmentDialog(activity).setTarget(me.getUserId(), did).setListener(() -> sent[0] = true);
        dialog.show();
        EditText phone = (EditText) dialog.findViewById(R.id.dialog_appointment_phone);
        EditText wx = (EditText) dialog.findViewById(R.id.dialog_appointment_wx);
        TextView submit = (TextView) dialog.findViewById(R.id.dialog_appointment_submit);
        assertEquals("请输入手机号码", phone.getHint().toString());
        assertEquals("请输入微信号", wx.getHint().toString());
        assertEquals("取消", ((TextView) dialog.findViewById(R.id.dialog_appointment_cancel)).getText().toString());
        assertEquals("提交", submit.getText().toString());
        phone.setText("13800001111");
        wx.setText("wx_me");
        submit.performClick();
        // the server took it: the dialog hears the answer
        StubServerTesting.idleUntil(() -> sent[0]);
    }

    @Test
    public void detailShowsFloorsAndSubRepliesAndTakesAReplyAndAPraise() throws Exception {
        // Seeds one floor from me and one sub-reply from other under it, so the detail has exactly
        // one floor with one sub-reply.
        int did = post(other, "大家看看我的星盘", null);
        reply(me, did, other.getUserId(), "很有意思", null);
        // The only floor is element 0, and its id becomes the parent of the sub-reply.
        int floor = replies(did).getList().get(0).getId();
        reply(other, did, me.getUserId(), "谢谢", floor);

        SocialDetailActivity activity = openDetail(did);
        final View root = activity.getWindow().getDecorView();
        // the post header, its one floor and the footer
        StubServerTesting.idleUntil(() -> rows(root, R.id.social_detail_rv) >= 3);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.social_detail_rv);
        // Laid out so the floor's row and its nested sub-reply list exist as child views.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        RecyclerView sub = (RecyclerView) list.findViewById(R.id.video_detail_item_sub_comment_rv);
        assertNotNull(sub);
        assertEquals(1, sub.getAdapter().getItemCount());
        // the sub-reply's date, names and words read on its light fill
        int fill = ((android.graphics.drawable.ColorDrawable) list.findViewById(R.id.video_detail_item_sub_reply_layout).getBackground()).getColor();
        // An opaque ARGB value; the four texts below are checked against this fill.
        assertEquals(0xFFF2F2F2, fill);
        for (int id : new int[]{R.id.tv_time, R.id.item_sub_reply_name, R.id.item_sub_reply_name2, R.id.tv_content}) {
            TextView word = sub.getChildAt(0).findViewById(id);
            // Each text's contrast against the fill must be at least 4; the failure message is the
            // text itself.
            assertTrue(word.getText() + "", StubServerTesting.contrast(word.getCurrentTextColor(), fill) >= 4);
        }

        // praise the floor from its row
        list.findViewById(R.id.video_detail_item_zany_count).performClick();
        // The praise is confirmed on the server side by polling the floor's like count.
        StubServerTesting.idleUntil(() -> replies(did).getList().get(0).getLikecount() == 1);

        // reply to the post from the reply bar
        ((EditText) activity.findViewById(R.id.reply_just_face_et)).setText("我也来说两句");
        activity.findViewById(R.id.reply_just_face_send).performClick();
        // The new reply lands second, after the existing floor, so floors come oldest first; the
        // 15-floor test expects 1 to 15 in that order.
        StubServerTesting.idleUntil(() -> replies(did).getList().size() == 2);
        SmUserDynamicsReplyJson mine = replies(did).getList().get(1);
        assertEquals("我也来说两句", mine.getContent());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics
    public void replyBarShowsItsSendWordWhole() throws Exception {
        // Posts as other and opens that post's detail in one step.
        TextView send = openDetail(post(other, "今天的运势", null)).findViewById(R.id.reply_just_face_send);
        assertEquals("发送", send.getText().toString());
        // Room is the view's height less its top and bottom padding; a text layout taller than
        // this would be cut. NATIVE graphics gives real font metrics, which the height check
        // depends on.
        int room = send.getHeight() - send.getTotalPaddingTop() - send.getTotalPaddingBottom();
        assertTrue(send.getLayout().getHeight() + " in " + room, send.getLayout().getHeight() <= room);
    }

    @Test
    public void myPostsListOnlyMine() throws Exception {
        // One post of mine and one of other's, so a count of 1 in my list shows the other one is
        // left out.
        post(me, "我的第一条动态", null);
        post(other, "别人的动态", null);
        MySocialActivity activity = Robolectric.buildActivity(MySocialActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MySocialActivity.class)).setup().get();
        StubServerTesting.idleUntil(() -> activity.getItemAdapter().getValue().getItemCount() == 1);
        // Cross-checks that the server also holds exactly one post of mine.
        assertEquals(1, posts(me.getUserId()).size());
    }

    @Test
    public void topicListAndATopicsPosts() throws Exception {
        // Two posts share the tag 塔罗 and one has none, so the topic list should hold one topic
        // with a count of 2.
        post(me, "塔罗抽到了星星", "塔罗");
        post(other, "我抽到了太阳", "塔罗");
        post(other, "没有话题的动态", null);

        SocialTopicListActivity list = Robolectric.buildActivity(SocialTopicListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SocialTopicListActivity.class)).setup().get();
        // the topic and the list's footer
        StubServerTesting.idleUntil(() -> rows(list.getWindow().getDecorView(), R.id.recycler_view) >= 2);

        Waits.List<List<SmSocialTopicItemJson>> topics = new Waits.List<>();
        HttpManager.getGetModeImpl().getDynamicsWordList(topics);
        topics.await();
        // The untagged post makes no topic of its own.
        assertEquals(1, topics.value.size());
        assertEquals("塔罗", topics.value.get(0).getTitle());
        assertEquals(2, topics.value.get(0).getCount());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialTopicDetailActivity.class);
        // The topic screen takes the topic's title under the "data" extra.
        intent.putExtra("data", "塔罗");
        SocialTopicDetailActivity detail = Robolectric.buildActivity(SocialTopicDetailActivity.class, intent).setup().get();
        StubServerTesting.idleUntil(() -> rows(detail.getWindow().getDecorView(), R.id.recycler_view) >= 2);
        // The screen stays open with that extra.
        assertFalse(detail.isFinishing());
    }

    @Test
    public void twoTopicsShowOnceEachAndTheirListEndsAlsoWhenOpenedAgain() throws Exception {
        post(me, "塔罗抽到了星星", "塔罗");
        post(other, "今天的星座", "星座");
        // Opened twice, so the second open starts from whatever the first left behind, and both
        // must end with the same two rows.
        for (int open = 0; open < 2; open++) {
            SocialTopicListActivity list = Robolectric.buildActivity(SocialTopicListActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), SocialTopicListActivity.class)).setup().get();
            RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_view);
            StubServerTesting.idleUntil(() -> {
                // Exact measure specs give a real 1080x1920 size, so rows and the footer are
                // created and bound.
                rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                rows.layout(0, 0, 1080, 1920);
                return find(rows, R.id.footview_text, "没有更多了") != null;
            });
            // nothing more is asked: the two stay, once each
            for (int i = 0; i < 10; i++) {
                // Real sleeps plus idling the main looper give any late load-more request time to
                // arrive and be shown before the count is checked.
                Thread.sleep(20);
                Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                rows.layout(0, 0, 1080, 1920);
            }
            // Only the two topics are in the adapter's data; a second page or a reload would have
            // added duplicates.
            assertEquals(2, ((com.galbedex.base.views.widget.rv.BaseRVAdapter<?>) rows.getAdapter()).getData().size());
            assertTrue(find(rows, R.id.footview_text, "没有更多了") != null);
        }
    }

    @Test
    public void aPostsFloorsEndUnderThemAndAPostWithNoneInvitesTheFirst() throws Exception {
        // Two floors should end with the no-more footer, while a post with no floors should show
        // the invitation to reply first.
        int did = post(other, "两层楼的动态", null);
        reply(me, did, other.getUserId(), "一楼", null);
        reply(me, did, other.getUserId(), "二楼", null);
        footer(openDetail(did), "没有更多了");
        footer(openDetail(post(other, "没人回复的动态", null)), "你是第一个，快来抢楼吧~");
    }

    /** waits for the laid-out detail's list to end with those words */
    private static void footer(SocialDetailActivity activity, String words) throws Exception {
        // Each poll lays the list out again, because the footer row is created and bound only
        // during layout.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.social_detail_rv);
        StubServerTesting.idleUntil(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 4000);
            return find(list, R.id.footview_text, words) != null;
        });
    }

    /** the text view with that id and text under view, or null */
    private static TextView find(View view, int id, String text) {
        // Any view carrying that id is cast to TextView, so the id must belong to text views only.
        if (view.getId() == id && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        // A depth-first search that returns the first match; for a view that is not a ViewGroup
        // the loop never runs.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The square: the 发现 tab's 社交动态 page, on a new main screen. */
    private static View square() {
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class)).setup().get();
        // Tab 2 is selected and then fetched, and the looper is idled so the tab's fragment has a
        // view before its pager is looked up.
        main.selectTab(2);
        Fragment relax = main.getTabFragment(2);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager) relax.getView().findViewById(R.id.fragment_relax_view_pager)).setCurrentItem(2);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View square = null;
        // If several child fragments are MainSocialListFragment, the last one's view wins; null is
        // returned when there is none.
        for (Fragment f : relax.getChildFragmentManager().getFragments()) {
            if (f instanceof MainSocialListFragment) {
                square = f.getView();
            }
        }
        return square;
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void theSquareOverItsCacheWaitsForATapWhenItsFirstPageFailsAndThenShowsEachPostOnce() throws Exception {
        // Three posts make the first page the screen later holds in its cache.
        for (int i = 1; i <= 3; i++) {
            post(other, "第" + i + "条", null);
        }
        RecyclerView first = square().findViewById(R.id.recycler_view);
        // The first open must reach its end, so its three posts are in place before more are
        // added.
        StubServerTesting.idleUntil(() -> "没有更多了".equals(EarnJobsTest.drawnFooter(first)));
        // Adds 25 more, 28 in all, so the server now holds more than the three the screen holds.
        for (int i = 4; i <= 28; i++) {
            post(other, "第" + i + "条", null);
        }

        // opened again over its cache of 3, page 0 answers HTTP 400 once: the footer waits for a tap, no next page is asked
        CountDownLatch now = new CountDownLatch(0);
        StubServerTesting.failNext(server, "dynamics/mainlist", StubReply.badRequest("请求有误"), now);
        AtomicInteger nextPages = new AtomicInteger();
        // The predicate only counts requests: incrementAndGet starts from 1 here, so it never
        // drops below 0 and the predicate answers false every time.
        StubServerTesting.holdBack(server, "dynamics/pagelist", request -> nextPages.incrementAndGet() < 0, now);
        RecyclerView rows = square().findViewById(R.id.recycler_view);
        StubServerTesting.idleUntil(() -> "加载失败，点击重试".equals(EarnJobsTest.drawnFooter(rows)));
        // Twenty rounds of a short sleep and 100 ms of looper time give an automatic next-page
        // request room to happen; none may.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(0, nextPages.get());
        // The failed first page leaves the three posts from the cache on screen, newest first.
        assertEquals("[第3条, 第2条, 第1条]", contents(rows).toString());

        // a tap asks page 0 again; dragged, the 28 show once each and end
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        StubServerTesting.idleUntil(() -> {
            // Each poll scrolls down 1000 px to trigger loading the next page until the no-more
            // footer is drawn.
            rows.scrollBy(0, 1000);
            return "没有更多了".equals(EarnJobsTest.drawnFooter(rows));
        });
        List<String> expected = new ArrayList<>();
        for (int i = 28; i >= 1; i--) {
            expected.add("第" + i + "条");
        }
        assertEquals(expected, contents(rows));
        // After the retried first page, two more pages were asked for, and the list above shows
        // they added no duplicates.
        assertEquals(2, nextPages.get());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void aPostFromTheSquareWaitsForATapWhenItsFloorPageFailsAndThenShowsEachFloorOnce() throws Exception {
        // Fifteen floors from me on one post of other's.
        int did = post(other, "十五层楼", null);
        for (int i = 1; i <= 15; i++) {
            reply(me, did, other.getUserId(), "第" + i + "楼", null);
        }
        RecyclerView posts = square().findViewById(R.id.recycler_view);
        StubServerTesting.idleUntil(() -> "没有更多了".equals(EarnJobsTest.drawnFooter(posts)));

        // its row tapped, the floors' page 0 answers HTTP 400 once: the footer waits for a tap, no page is asked by itself
        CountDownLatch now = new CountDownLatch(0);
        // The first floor-list request fails with HTTP 400.
        StubServerTesting.failNext(server, "dynamics/replylist", StubReply.badRequest("请求有误"), now);
        List<String> pages = new CopyOnWriteArrayList<>();
        // List.add returns true, so the negation answers false every time; the predicate only
        // records each request's page parameter in order.
        StubServerTesting.holdBack(server, "dynamics/replylist", request -> !pages.add(request.param("page")), now);
        // Taps the square row whose text is that post's content, which starts the detail screen.
        for (int i = 0; i < posts.getChildCount(); i++) {
            if (find(posts.getChildAt(i), R.id.social_item_content, "十五层楼") != null) {
                posts.getChildAt(i).performClick();
            }
        }
        // Robolectric records the started intent without launching it, so the detail is built from
        // that intent here.
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        RecyclerView floors = Robolectric.buildActivity(SocialDetailActivity.class, opened).setup().get().findViewById(R.id.social_detail_rv);
        StubServerTesting.idleUntil(() -> "加载失败，点击重试".equals(EarnJobsTest.drawnFooter(floors)));
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Only the failed page 0 was asked; nothing else was requested before the tap.
        assertEquals("[0]", pages.toString());

        // a tap asks page 0 again; dragged, the 15 show once each and end
        floors.getChildAt(floors.getChildCount() - 1).performClick();
        StubServerTesting.idleUntil(() -> {
            floors.scrollBy(0, 1000);
            return "没有更多了".equals(EarnJobsTest.drawnFooter(floors));
        });
        List<String> expected = new ArrayList<>();
        for (int i = 1; i <= 15; i++) {
            expected.add("第" + i + "楼");
        }
        List<String> shown = new ArrayList<>();
        for (Object floor : ((com.galbedex.base.views.widget.rv.BaseRVAdapter<?>) floors.getAdapter()).getData()) {
            shown.add(((SmUserDynamicsReplyJson) floor).getContent());
        }
        assertEquals(expected, shown);
        // The failed page 0, its retry, then page 1, and no page asked twice after success.
        assertEquals("[0, 0, 1]", pages.toString());
    }

    /**
     * The square's adapter is a RecyclerViewVLayoutAdapter whose data items are SocialJson, and
     * this lists their texts in the order shown.
     */
    private static List<String> contents(RecyclerView rows) {
        List<String> contents = new ArrayList<>();
        for (Object post : ((RecyclerViewVLayoutAdapter<?>) rows.getAdapter()).getData()) {
            contents.add(((SocialJson) post).getContent());
        }
        return contents;
    }

    @Test
    public void squareShowsATopicWithATopicSizedIcon() throws Exception {
        // A 400x300 bitmap compressed to PNG and sent Base64-encoded without line breaks as the
        // post's picture, together with the tag 塔罗.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Waits.One<ReturnJson> r = new Waits.One<>();
        HttpManager.getPostModelImpl().addSocialAsk(me.getUserId(), 0, "抽到了星星",
                Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP), "", 0L, "塔罗", r);
        r.await();

        final View root = square();
        final TextView[] topic = new TextView[1];
        // The default icon width in pixels for 20 dp on this device's density, computed by the
        // app's own helper.
        final int defaultWidth = ScreenUtils.dp2px(RuntimeEnvironment.getApplication(), 20);
        StubServerTesting.idleUntil(() -> {
            // Each poll measures and lays out the whole square at 1080x3000, then looks up the
            // topic's text view and its left drawable's bounds.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 3000);
            topic[0] = find(root, R.id.social_huati_item_text, "塔罗");
            return topic[0] != null && topic[0].getCompoundDrawables()[0].getBounds().width() != defaultWidth;
        });
        // the size of the square's own default icon, 20x30 dp at density 3, beside the topic's name
        assertEquals(new Rect(0, 0, 60, 90), topic[0].getCompoundDrawables()[0].getBounds());
    }
}
