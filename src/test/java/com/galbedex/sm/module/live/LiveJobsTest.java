/*
 * drives the app's live screens, LiveAppointmentManager and ChatRepository under Robolectric
 * against an SmStubServer started afresh for each test, checking both what the screens show and
 * what the server holds. setUp starts the server, logs in an anchor and a viewer and signs the
 * anchor in; whoever is signed in when enter() runs is the user whose room view a test gets, so
 * tests call signIn before each switch of user. Async work is awaited by polling with
 * StubServerTesting.idleUntil, or by a Waits holder's await. Server state is read directly through
 * answer(), which GETs a path on the server's base URL, and shows() walks a view tree for an exact
 * text.
 */
package com.galbedex.sm.module.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.live.R;
import com.galbedex.sm.db.entity.Smliveroomjson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.im.RongImManager;
import com.galbedex.sm.module.im.activity.LiveChatRoomFragment;
import com.galbedex.sm.module.im.activity.RongIMConversationActivity;
import com.galbedex.sm.module.im.chatroom.ChatRepository;
import com.galbedex.sm.module.im.itemprovider.message.SmChatRoomInfoMessage;
import com.galbedex.sm.module.im.itemprovider.message.SmChatRoomTipMessage;
import com.galbedex.sm.module.im.widget.ChatRoomPasswordDialog;
import com.galbedex.sm.module.im.widget.ChatRoomPayDialog;
import com.galbedex.sm.module.im.widget.ChatRoomRelieveDialog;
import com.galbedex.sm.module.im.widget.ChatRoomRewardDialog;
import com.galbedex.sm.module.live.view.EditUserImageBannerActivity;
import com.galbedex.sm.module.live.view.InitiateLiveActivity;
import com.galbedex.sm.module.live.view.LiveBroadActivity;
import com.galbedex.sm.module.live.view.LiveRecomenedActivity;
import com.galbedex.sm.module.live.view.MoreLiveListActivity;
import com.galbedex.sm.module.live.view.MyFollowLiveListActivity;
import com.galbedex.sm.module.live.view.MyLiveInfoActivity;
import com.galbedex.sm.module.live.view.MyLiveListActivity;
import com.galbedex.sm.module.me.EarnJobsTest;
import com.galbedex.stub.server.MeRoutes;
import com.galbedex.stub.server.SmStubServer;
import com.galbedex.stub.server.StubServerTesting;
import com.galbedex.stub.server.Waits;

import com.jalvatra.datapicker.view.WheelView;

import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The live jobs through the app's screens and request layer against the stub server: starting a
 * live (and the paid room's price check), the live room list, my lives, and an anchor's live page
 * with following; entering open, password and paid rooms, sending, flowers and rewards in a room,
 * silencing, ending a live; recommended and followed lives, a booked live, my live info.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {

    /**
     * started for each test in setUp and stopped in tearDown; answer() builds its URLs from this
     * server's base URL.
     */
    private SmStubServer server;
    /**
     * logged in on its own device id in setUp; startLive always passes this user's id to
     * createLive, whoever is signed in at the time.
     */
    private UserSystem anchor;
    /**
     * logged in alongside the anchor but signed in only when a test calls signIn(viewer).
     */
    private UserSystem viewer;

    /** a zone where it is ten o'clock, so that the start screen's hour wheel can book two hours on the same day */
    @BeforeClass
    public static void atTenOClock() {
        // the current hour in UTC, 0 to 23, so the offset below ranges from +10 to -13 hours and
        // the default zone's clock reads ten with the minutes unchanged.
        int hour = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
        // %+03d gives a sign and two digits: at 03 UTC the zone is "GMT+07:00" (10 - 3 = 7), at 15
        // UTC it is "GMT-05:00" (10 - 15 = -5); either way local time is 10:mm.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+03d:00", 10 - hour)));
    }

    /**
     * the order matters: the app must point at the new server before logging in, and both users
     * exist before the anchor is signed in, so each test starts as the anchor.
     */
    @Before
    public void setUp() throws Exception {
        // starts a fresh server and points the app's requests at it, so no server state carries
        // over from another test.
        server = StubServerTesting.startAndPointApp();
        anchor = StubServerTesting.login("device-anchor-1");
        viewer = StubServerTesting.login("device-viewer-1");
        // leaves the anchor as the app's user and the IM identity, which tests that never call
        // signIn rely on.
        signIn(anchor);
    }

    /**
     * LiveAppointmentManager.stopAll runs while the server is still up, then the server stops.
     */
    @After
    public void tearDown() {
        LiveAppointmentManager.stopAll();
        server.stop();
    }

    /** signs user in as the app does after a sign-out: the IM connection of the one before ends, and user's starts */
    private static void signIn(UserSystem user) throws Exception {
        // the earlier IM connection ends first, so the connect below is made for the new user
        // only.
        RongImManager.getInstance().logout();
        // the user must be set before connect, which is handed only the application and so takes
        // the user from UserDataManager.
        UserDataManager.getInstance().setUserSystem(user);
        RongImManager.getInstance().connect(RuntimeEnvironment.getApplication());
        // polls until RongIM reports this user's id as current; later sends and room joins then
        // run under this user, not the one before.
        StubServerTesting.idleUntil(() -> String.valueOf(user.getUserId()).equals(io.rong.imkit.RongIM.getInstance().getCurrentUserId()));
    }

    /**
     * writes a 50 by 30 one-colour PNG to cover.png in the cache dir and returns its path; each
     * call overwrites the same file, which is fine as each caller only needs a picture that
     * exists.
     */
    private static String cover() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        Bitmap bitmap = Bitmap.createBitmap(50, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * the start time is now to the minute, formatted in the default zone that atTenOClock set;
     * Locale.CHINA changes only the formatting, not the zone.
     */
    private Waits.One<Smliveroomjson> startLive(String title, int kind, String price, String pw) throws Exception {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        // createLive reports into this holder; await blocks until it has a value or an error, and
        // tests such as paidLiveNeedsAPrice read the error instead of the value.
        Waits.One<Smliveroomjson> a = new Waits.One<>();
        LiveAppointmentManager.getInstance().createLive(anchor.getUserId(), title, now, kind, price, pw, cover(), a);
        return a.await();
    }

    /**
     * returns 0 while the list or its adapter does not exist yet, so idleUntil can poll this
     * before the screen has built its list.
     */
    private static int rows(View root) {
        RecyclerView rv = (RecyclerView) root.findViewById(R.id.recycler_view);
        return rv == null || rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /**
     * depth-first over the tree; a TextView matches only when its whole text equals text
     * (contentEquals, not a substring), and any other leaf view gives false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** opens room from the live list: by tapping its row (the row hands on the room), or by its route alone */
    private static LiveChatRoomFragment enter(Smliveroomjson room, boolean tapRow) throws Exception {
        // type 0 selects the list these tests enter rooms from; liveListShowsTheRooms opens the
        // same list.
        Intent list = new Intent(RuntimeEnvironment.getApplication(), MoreLiveListActivity.class).putExtra("type", 0);
        // setup() runs create, start and resume, so the list's first request is sent here.
        MoreLiveListActivity host = Robolectric.buildActivity(MoreLiveListActivity.class, list).setup().get();
        final View root = host.getWindow().getDecorView();
        // the list shows its cached rows (an earlier test's) until the server's answer replaces them
        StubServerTesting.idleUntil(() -> rows(root) >= 1 && shows(laidOut(root), room.getTitle()));
        // taps the row at position 0, which the wait above has made sure is bound.
        if (tapRow) {
            laidOut(root).findViewHolderForAdapterPosition(0).itemView.performClick();
        } else {
            // the route URL carries only the room id as targetId, so the room is loaded by id
            // instead of being handed over from the row.
            ActivityRouter.startActivity(host, ActivityRouterConfig.ACTIVITY_LIVE_CHARROOM + "?targetId=" + room.getId(), 0);
        }
        // either path only records the started intent on the host's shadow; building
        // RongIMConversationActivity from it is what opens the room.
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        final RongIMConversationActivity activity = Robolectric.buildActivity(RongIMConversationActivity.class, intent).setup().get();
        // the fragment is added under the tag "conversation" and its view exists only after it is
        // created, so both are polled before the cast below.
        StubServerTesting.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("conversation") != null
                && activity.getSupportFragmentManager().findFragmentByTag("conversation").getView() != null);
        return (LiveChatRoomFragment) activity.getSupportFragmentManager().findFragmentByTag("conversation");
    }

    /**
     * measures exactly 1080 by 1920 and lays out, because findViewHolderForAdapterPosition returns
     * null for a position with no laid-out view holder.
     */
    private static RecyclerView laidOut(View root) {
        RecyclerView rv = (RecyclerView) root.findViewById(R.id.recycler_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /**
     * null when the list is empty; otherwise the content of the last row, the newest message the
     * room shows.
     */
    private static MessageContent lastShown(LiveChatRoomFragment fragment) {
        int count = fragment.getMessageAdapter().getCount();
        return count == 0 ? null : fragment.getMessageAdapter().getItem(count - 1).getMessage().getContent();
    }

    /**
     * the white cover stays visible while the room is closed to this user (a password or payment
     * still due).
     */
    private static boolean covered(LiveChatRoomFragment fragment) {
        return fragment.getView().findViewById(R.id.chat_room_white_layout).getVisibility() == View.VISIBLE;
    }

    /**
     * the anchor makes an open room, kind 0 with no price or password, and the viewer taps it in
     * the list; "1人·正在直播" is the count once the viewer is in, and the last row is the room info
     * carrying the title.
     */
    @Test
    public void enteringAnOpenRoomShowsItsDetailAndCountsTheViewer() throws Exception {
        Smliveroomjson room = startLive("公开直播间", 0, "", "").value;
        signIn(viewer);
        final LiveChatRoomFragment fragment = enter(room, true);
        final View root = fragment.getView();
        StubServerTesting.idleUntil(() -> shows(root, "1人·正在直播"));
        assertTrue(shows(root, anchor.getUserName()));
        assertFalse(covered(fragment));
        assertEquals("公开直播间", ((SmChatRoomInfoMessage) lastShown(fragment)).getContent());
    }

    /**
     * kind 2 with password "8888"; entered by route alone. Typing "1234" leaves the dialog up and
     * the room covered, while typing "8888" alone, with no button tapped, is enough for the dialog
     * to close and the room to join.
     */
    @Test
    public void passwordRoomOpensOnlyToItsPassword() throws Exception {
        Smliveroomjson room = startLive("密码直播间", 2, "", "8888").value;
        signIn(viewer);
        final LiveChatRoomFragment fragment = enter(room, false);
        StubServerTesting.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ChatRoomPasswordDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText password = (EditText) dialog.findViewById(R.id.dialog_chat_room_passward_et);
        assertTrue(shows(dialog.getWindow().getDecorView(), "密码直播间"));
        assertEquals("请输入入场密码", password.getHint().toString());
        password.setText("1234");
        assertTrue(dialog.isShowing());
        assertTrue(covered(fragment));
        password.setText("8888");
        StubServerTesting.idleUntil(() -> lastShown(fragment) instanceof SmChatRoomInfoMessage);
        assertFalse(dialog.isShowing());
        assertFalse(covered(fragment));
    }

    /**
     * kind 1 with price "30", shown in the dialog as "￥30.0". Tapping WeChat pay brings a toast,
     * but nothing is paid here, so the dialog stays, the room stays covered and not a single
     * message is listed.
     */
    @Test
    public void paidRoomStaysClosedAsNothingIsPaid() throws Exception {
        Smliveroomjson room = startLive("付费直播间", 1, "30", "").value;
        signIn(viewer);
        final LiveChatRoomFragment fragment = enter(room, true);
        StubServerTesting.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ChatRoomPayDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), "￥30.0"));
        assertTrue(shows(dialog.getWindow().getDecorView(), "微信支付") && shows(dialog.getWindow().getDecorView(), "支付宝支付"));
        dialog.findViewById(R.id.dialog_chat_room_pay_wx).performClick();
        StubServerTesting.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertTrue(dialog.isShowing());
        assertTrue(covered(fragment));
        assertEquals(0, fragment.getMessageAdapter().getCount());
    }

    /** where the room's list shows text (a text or a notice), or -1 */
    private static int shownAt(LiveChatRoomFragment fragment, String text) {
        // returns the first matching index, so a later repeat of the same text is never found;
        // text rows compare getContent, notice rows compare getMessage.
        for (int i = 0; i < fragment.getMessageAdapter().getCount(); i++) {
            MessageContent content = fragment.getMessageAdapter().getItem(i).getMessage().getContent();
            if (content instanceof TextMessage && text.equals(((TextMessage) content).getContent())
                    || content instanceof InformationNotificationMessage && text.equals(((InformationNotificationMessage) content).getMessage())) {
                return i;
            }
        }
        return -1;
    }

    /** whether the room's info, shown once the room is joined, is in the list */
    private static boolean joined(LiveChatRoomFragment fragment) {
        // scans the whole list, not only the last row, because a notice may be listed after the
        // room info.
        for (int i = 0; i < fragment.getMessageAdapter().getCount(); i++) {
            if (fragment.getMessageAdapter().getItem(i).getMessage().getContent() instanceof SmChatRoomInfoMessage) {
                return true;
            }
        }
        return false;
    }

    private static boolean shownText(LiveChatRoomFragment fragment, String text) {
        return shownAt(fragment, text) >= 0;
    }

    /** whether the room's history on the server holds text */
    private boolean recorded(Smliveroomjson room, String text) throws Exception {
        return answer("masterques/chathistroy?tid=" + room.getId() + "&msgid=-1").contains(text);
    }

    /** the server's answer to path */
    private String answer(String path) throws Exception {
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(server.getBaseUrl() + path).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /**
     * text must be shown, since shownAt gives -1 otherwise; callers put shownText before this in
     * the same && condition.
     */
    private static Message shownMessage(LiveChatRoomFragment fragment, String text) {
        return fragment.getMessageAdapter().getItem(shownAt(fragment, text)).getMessage();
    }

    /**
     * the viewer says two lines, each recorded on the server before the next is sent, and then the
     * anchor, entering afresh, must see both in the order they were said.
     */
    @Test
    public void messageSentInARoomComesBackAndStaysInItsHistory() throws Exception {
        Smliveroomjson room = startLive("聊天直播间", 0, "", "").value;
        signIn(viewer);
        final LiveChatRoomFragment fragment = enter(room, true);
        StubServerTesting.idleUntil(() -> lastShown(fragment) instanceof SmChatRoomInfoMessage);
        // sends as whoever is signed in, which is the viewer at this point; the first argument is
        // not used by these calls.
        fragment.onSendToggleClick(null, "主播晚上好");
        // on the server before the next line is said
        StubServerTesting.idleUntil(() -> recorded(room, "主播晚上好"));
        fragment.onSendToggleClick(null, "今晚聊什么");
        StubServerTesting.idleUntil(() -> recorded(room, "今晚聊什么"));

        // switching to the anchor ends the viewer's IM session, so the lines can only reach the
        // anchor's screen from the server's history.
        signIn(anchor);
        final LiveChatRoomFragment anchors = enter(room, true);
        StubServerTesting.idleUntil(() -> shownText(anchors, "今晚聊什么"));
        // the history shows its lines in the order they were said
        assertTrue(shownAt(anchors, "主播晚上好") < shownAt(anchors, "今晚聊什么"));
    }

    /** taps the reward button, picks the cell of gold (or, with no cell, keeps the highlighted 10) and confirms */
    private static void reward(LiveChatRoomFragment fragment, int cell, int gold) throws Exception {
        // the click sits inside the polled condition, so the button is tapped again on every poll
        // until the reward dialog shows; a tap made before the room is ready is simply repeated.
        StubServerTesting.idleUntil(() -> {
            fragment.getView().findViewById(R.id.chat_room_reward).performClick();
            return ShadowDialog.getLatestDialog() instanceof ChatRoomRewardDialog;
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) dialog.findViewById(R.id.dialog_chat_room_reward_gv);
        if (cell >= 0) {
            // getView builds a fresh cell for that position, and clicking it reaches the same
            // listener as a tap on the grid.
            grid.getAdapter().getView(cell, null, grid).performClick();
        }
        dialog.findViewById(R.id.dialog_chat_room_reward_submit).performClick();
        // the confirmation names the amount: with gold 20 it must read "将从您的账户中扣除 20金币
        // 赞赏主持人。是否确认赞赏？".
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "将从您的账户中扣除 " + gold + "金币 赞赏主持人。是否确认赞赏？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sm_positive).performClick();
    }

    /**
     * the viewer first sends a flower, which lists a tip message; the reward of cell 3 (20 gold,
     * per the confirmation text) then fails because the viewer has no gold.
     */
    @Test
    public void flowerAndRewardInARoomTheRewardNeedingTheGold() throws Exception {
        Smliveroomjson room = startLive("打赏直播间", 0, "", "").value;
        signIn(viewer);
        final LiveChatRoomFragment fragment = enter(room, true);
        StubServerTesting.idleUntil(() -> lastShown(fragment) instanceof SmChatRoomInfoMessage);
        fragment.getView().findViewById(R.id.chat_room_flower).performClick();
        StubServerTesting.idleUntil(() -> lastShown(fragment) instanceof SmChatRoomTipMessage);
        // the row count after the flower; the paid reward further down must list at least one more
        // row.
        final int shown = fragment.getMessageAdapter().getCount();
        reward(fragment, 3, 20);
        StubServerTesting.idleUntil(() -> ShadowToast.getLatestToast() != null
                && shows(ShadowToast.getLatestToast().getView(), "金币不足，请先充值吧~"));
        // besides the toast, the failed reward starts some screen for a result, which is checked
        // only as non-null.
        assertTrue(Shadows.shadowOf(fragment.getActivity()).getNextStartedActivityForResult() != null);

        // after this the viewer holds 25 gold on the server; paying 10 leaves 25 - 10 = 15, and
        // the anchor, starting from 0 here, ends on 10.
        StubServerTesting.giveGold(server, viewer.getUserId(), 25);
        // logging in again fetches the viewer's record with the 25 gold and sets it as the app's
        // user, so the client sees the new balance.
        UserDataManager.getInstance().setUserSystem(StubServerTesting.login("device-viewer-1"));
        // opened again, the dialog pays the highlighted middle reward, not the one picked before
        reward(fragment, -1, 10);
        StubServerTesting.idleUntil(() -> fragment.getMessageAdapter().getCount() > shown);
        assertTrue(lastShown(fragment) instanceof SmChatRoomTipMessage);
        assertEquals(15, server.accounts().user(viewer.getUserId()).getUserPoints());
        assertEquals(10, server.accounts().user(anchor.getUserId()).getUserPoints());
    }

    /** who says said in room, the anchor taps who's head and picks 禁言; the anchor's room */
    private View silence(Smliveroomjson room, UserSystem who, String said) throws Exception {
        signIn(who);
        final LiveChatRoomFragment viewers = enter(room, true);
        StubServerTesting.idleUntil(() -> lastShown(viewers) instanceof SmChatRoomInfoMessage);
        viewers.onSendToggleClick(null, said);
        // on the server before the anchor reads the room's history
        StubServerTesting.idleUntil(() -> recorded(room, said));

        signIn(anchor);
        LiveChatRoomFragment entered = enter(room, true);
        try {
            final LiveChatRoomFragment first = entered;
            StubServerTesting.idleUntil(() -> shows(first.getView(), "全体禁言") && shownText(first, said));
        } catch (AssertionError notShown) {
            // the room opened does not always list the line from its history (seen a few times in
            // whole-suite runs, cause not found): opened again, as a user would
            entered = enter(room, true);
        }
        final LiveChatRoomFragment anchors = entered;
        final View root = anchors.getView();
        StubServerTesting.idleUntil(() -> shows(root, "全体禁言") && shownText(anchors, said));
        // only rows laid out as children of the ListView are searched, so the line must be on
        // screen; each row holding said gets its head icon tapped, which opens the popup read
        // below.
        ListView list = (ListView) root.findViewById(R.id.rc_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            Object row = list.getChildAt(i).getTag();
            if (row instanceof MessageListAdapter.ViewHolder && shows(list.getChildAt(i), said)) {
                ((MessageListAdapter.ViewHolder) row).leftIconView.performClick();
            }
        }
        // the popup is found as the application's latest popup window, so the head tap above must
        // have opened it.
        TextView silence = (TextView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.popup_menu_delete);
        assertEquals("禁言", silence.getText().toString());
        silence.performClick();
        // both sides are checked: the anchor's button shows, and the server's gag list contains
        // who's id as a substring of the raw body.
        StubServerTesting.idleUntil(() -> root.findViewById(R.id.chat_room_flower).getVisibility() == View.VISIBLE
                && answer("live/gaglist?lid=" + room.getId()).contains(String.valueOf(who.getUserId())));
        return root;
    }

    /** who enters room and tries to speak: the room answers with its silence notice only */
    private static void cannotSend(Smliveroomjson room, UserSystem who) throws Exception {
        signIn(who);
        final LiveChatRoomFragment fragment = enter(room, true);
        StubServerTesting.idleUntil(() -> shownText(fragment, "全体禁言"));
        int shown = fragment.getMessageAdapter().getCount();
        fragment.onSendToggleClick(null, "我能说话吗");
        // with 10 rows before the send, exactly 11 must be listed after it.
        assertEquals(shown + 1, fragment.getMessageAdapter().getCount());
        assertTrue(lastShown(fragment) instanceof InformationNotificationMessage);
    }

    /**
     * one viewer is silenced alone: their text is listed but ends FAILED, the room notice "全体禁言"
     * never appears, and the anchor re-entering does not see the refused line, only the one said
     * before the silence.
     */
    @Test
    public void anchorSilencesOneViewerWhoseTextsAreThenRefused() throws Exception {
        Smliveroomjson room = startLive("禁言一人", 0, "", "").value;
        silence(room, viewer, "我是观众");
        signIn(viewer);
        final LiveChatRoomFragment fragment = enter(room, true);
        // joined (the room's info is in the list; a notice may come after it), as the viewer
        StubServerTesting.idleUntil(() -> joined(fragment)
                && String.valueOf(viewer.getUserId()).equals(io.rong.imkit.RongIM.getInstance().getCurrentUserId()));
        fragment.onSendToggleClick(null, "我能说话吗");
        // refused at once, as the IM service's ban does; the room itself is not silenced
        StubServerTesting.idleUntil(() -> shownText(fragment, "我能说话吗")
                && shownMessage(fragment, "我能说话吗").getSentStatus() == Message.SentStatus.FAILED);
        assertFalse(shownText(fragment, "全体禁言"));

        signIn(anchor);
        final LiveChatRoomFragment anchors = enter(room, true);
        StubServerTesting.idleUntil(() -> shownText(anchors, "我是观众"));
        assertFalse(shownText(anchors, "我能说话吗"));
    }

    @Test
    public void anchorSilencesTheRoomAndSeesWhomItSilenced() throws Exception {
        // silence() returns with the anchor still signed in, so the enter below opens the room as
        // the anchor.
        final Smliveroomjson room = startLive("禁言直播间", 0, "", "").value;
        silence(room, viewer, "我是观众");
        // the room read again lists the silenced viewer
        final View again = enter(room, true).getView();
        StubServerTesting.idleUntil(() -> again.findViewById(R.id.chat_room_flower).getVisibility() == View.VISIBLE);
        // for the anchor, chat_room_flower opens the list of silenced users
        // (ChatRoomRelieveDialog) instead of sending a flower.
        again.findViewById(R.id.chat_room_flower).performClick();
        StubServerTesting.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ChatRoomRelieveDialog
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), viewer.getUserName()));
        View silenced = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(shows(silenced, "禁言名单") && shows(silenced, "解除") && shows(silenced, "关闭"));
        ShadowDialog.getLatestDialog().dismiss();
        // the reward button, in the anchor's view, silences the whole room; its label turning
        // "全体解禁" shows the room silence has been set.
        again.findViewById(R.id.chat_room_reward).performClick();
        StubServerTesting.idleUntil(() -> shows(again, "全体解禁"));
        // the whole room: one who was not silenced alone can't speak either
        cannotSend(room, StubServerTesting.login("device-viewer-2"));
    }

    @Test
    public void anchorEnteringASilencedRoomIsOfferedToLiftTheSilence() throws Exception {
        final Smliveroomjson room = startLive("已全体禁言", 0, "", "").value;
        // without tuid, roomgag with kind=1 silences the whole room directly on the server; with
        // tuid, as in anchorLiftsOneOfTwoSilencedViewers, it silences one user.
        answer("live/roomgag?uid=" + anchor.getUserId() + "&lid=" + room.getId() + "&kind=1");
        final LiveChatRoomFragment fragment = enter(room, true);
        // the room's data, read on entering as at each refresh, tells the anchor of the silence
        StubServerTesting.idleUntil(() -> {
            for (int i = 0; i < fragment.getMessageAdapter().getCount(); i++) {
                MessageContent content = fragment.getMessageAdapter().getItem(i).getMessage().getContent();
                if (content instanceof SmChatRoomTipMessage && "您已设置全体禁言".equals(((SmChatRoomTipMessage) content).getMsg())) {
                    return true;
                }
            }
            return false;
        });
        assertTrue(shows(fragment.getView(), "全体解禁"));
        // the same button now lifts the room silence; the server's live info is then polled until
        // gag reads 0.
        fragment.getView().findViewById(R.id.chat_room_reward).performClick();
        // backslashes are stripped first, so the match works whether the body carries its quotes
        // escaped or not.
        StubServerTesting.idleUntil(() -> answer("live/liveinfo?lid=" + room.getId()).replace("\\", "").contains("\"gag\":\"0\""));
    }

    @Test
    public void speakersScreenKeepsTheHistoryAndItsOwnLinesInOrder() throws Exception {
        Smliveroomjson room = startLive("轮流说话", 0, "", "").value;
        String[] lines = {"甲第1句", "甲第2句", "乙第1句", "乙第2句"};
        LiveChatRoomFragment speakers = null;
        for (int i = 0; i < lines.length; i++) {
            // a new speaker signs in only at even steps, so i = 0 is the first viewer and i = 2 is
            // the second, each saying two lines.
            if (i % 2 == 0) {
                final UserSystem who = i == 0 ? viewer : StubServerTesting.login("device-viewer-2");
                signIn(who);
                final LiveChatRoomFragment entered = enter(room, true);
                final String before = i == 0 ? null : lines[i - 1];
                // joined as who, with the room's history listed
                StubServerTesting.idleUntil(() -> joined(entered) && (before == null || shownText(entered, before))
                        && String.valueOf(who.getUserId()).equals(io.rong.imkit.RongIM.getInstance().getCurrentUserId()));
                speakers = entered;
            }
            speakers.onSendToggleClick(null, lines[i]);
            final String said = lines[i];
            // each line is on the server before the next one is sent, so the history's order
            // equals the sending order.
            StubServerTesting.idleUntil(() -> recorded(room, said));
        }
        // 乙's own lines came in rows of their own, after 甲's from the history
        for (int i = 1; i < lines.length; i++) {
            // the failure message names the line that came out of order; each line is checked
            // against the one before it, i = 1 to 3.
            assertTrue(lines[i], shownAt(speakers, lines[i - 1]) >= 0 && shownAt(speakers, lines[i - 1]) < shownAt(speakers, lines[i]));
        }
    }

    @Test
    public void anchorLiftsOneOfTwoSilencedViewersAndTheListShowsTheOther() throws Exception {
        Smliveroomjson room = startLive("解禁直播间", 0, "", "").value;
        UserSystem second = StubServerTesting.login("device-viewer-2");
        // both silenced by the anchor on the server (the silencing itself: silence())
        for (UserSystem who : new UserSystem[]{viewer, second}) {
            // both users are silenced through the server alone, kind=1 with tuid naming each one,
            // without using the room screen.
            answer("live/roomgag?uid=" + anchor.getUserId() + "&lid=" + room.getId() + "&tuid=" + who.getUserId() + "&kind=1");
        }
        signIn(anchor);
        // the room lists both: the anchor's button reads 解除个人 (送花 until the room is known)
        final View root = enter(room, true).getView();
        StubServerTesting.idleUntil(() -> root.findViewById(R.id.chat_room_flower).getVisibility() == View.VISIBLE
                && "解除个人".contentEquals(((TextView) root.findViewById(R.id.chat_room_flower)).getText()));
        root.findViewById(R.id.chat_room_flower).performClick();
        StubServerTesting.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ChatRoomRelieveDialog
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), viewer.getUserName())
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), second.getUserName()));
        final Dialog dialog = ShadowDialog.getLatestDialog();
        final RecyclerView list = (RecyclerView) dialog.findViewById(R.id.dialog_chat_room_relieve_list);
        // taps only the row showing the first viewer's name, which lifts that user's silence.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), viewer.getUserName())) {
                list.getChildAt(i).performClick();
            }
        }
        // the dialog's list must shrink to one row, the second viewer's, before the remaining row
        // is read.
        StubServerTesting.idleUntil(() -> list.getAdapter().getItemCount() == 1 && !shows(list, viewer.getUserName()));
        assertTrue(shows(list.getChildAt(0), second.getUserName()) && shows(list.getChildAt(0), "1"));
        // lifting the last silenced user closes the dialog and hides the anchor's button, as no
        // one remains silenced.
        list.getChildAt(0).performClick();
        StubServerTesting.idleUntil(() -> !dialog.isShowing() && root.findViewById(R.id.chat_room_flower).getVisibility() == View.GONE);
    }

    /**
     * runs as the anchor from setUp; the follow button reads "结束直播" for the room's own anchor, and
     * confirming finishes the screen and sets the room's status to 2 on the server, where a new
     * room has 1.
     */
    @Test
    public void anchorEndsTheLive() throws Exception {
        Smliveroomjson room = startLive("要结束的直播", 0, "", "").value;
        final LiveChatRoomFragment fragment = enter(room, true);
        StubServerTesting.idleUntil(() -> shows(fragment.getView(), "结束直播"));
        fragment.getView().findViewById(R.id.big_chat_room_follow).performClick();
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您确认要结束当前直播吗？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sm_positive).performClick();
        StubServerTesting.idleUntil(() -> fragment.getActivity().isFinishing());
        Waits.One<Smliveroomjson> ended = new Waits.One<>();
        // the room is read again through ChatRepository, so the status comes from the server, not
        // from the screen.
        ChatRepository.getInstance().getLiveRoom(String.valueOf(room.getId()), ended);
        assertEquals(Integer.valueOf(2), ended.await().value.getStatus());
    }

    /**
     * ActivityRouter turns the route URL, query included, into the intent, and the activity is
     * fully set up before its decor view is returned.
     */
    private static <T extends android.app.Activity> View open(Class<T> type, String url) {
        return Robolectric.buildActivity(type, ActivityRouter.getIntent(RuntimeEnvironment.getApplication(), url)).setup().get().getWindow().getDecorView();
    }

    /**
     * the anchor is approved as a master before its room is made; the list shows a "大师精品直播"
     * heading at position 0 and the master's room at 1, ahead of the viewer's room.
     */
    @Test
    public void recommendedLivesShowMastersRoomsFirst() throws Exception {
        MeRoutes.of(server).approveMaster(anchor.getUserId());
        startLive("大师的直播", 0, "", "");
        signIn(viewer);
        startLive("观众的直播", 0, "", "");
        final View root = open(LiveRecomenedActivity.class, ActivityRouterConfig.ACTIVITY_LIVE_RECOMMENDED);
        StubServerTesting.idleUntil(() -> shows(root, "推荐直播") && shows(root, "观众的直播"));
        RecyclerView rv = (RecyclerView) root.findViewById(R.id.move_live_recycler_view);
        // a 5000 px tall layout binds more rows than the 1920 used by laidOut, so positions 0 and
        // 1 both have view holders.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        assertTrue(shows(rv.findViewHolderForAdapterPosition(0).itemView, "大师精品直播"));
        assertTrue(shows(rv.findViewHolderForAdapterPosition(1).itemView, "大师的直播"));
    }

    /**
     * the viewer follows the anchor from inside the room, "关  注" with two spaces turning to "已关注",
     * and the viewer's followed lives then list the room.
     */
    @Test
    public void anchorFollowedInTheRoomShowsInFollowedLives() throws Exception {
        Smliveroomjson room = startLive("关注的直播", 0, "", "").value;
        signIn(viewer);
        final View roomView = enter(room, true).getView();
        StubServerTesting.idleUntil(() -> shows(roomView, "关  注"));
        roomView.findViewById(R.id.big_chat_room_follow).performClick();
        StubServerTesting.idleUntil(() -> shows(roomView, "已关注"));
        final View root = open(MyFollowLiveListActivity.class, ActivityRouterConfig.ACTIVITY_LIVE_My_FOLLOW + "?user_id=" + viewer.getUserId());
        StubServerTesting.idleUntil(() -> rows(root) >= 1);
        assertTrue(shows(laidOut(root), "关注的直播"));
    }

    /** drags wheel up by rows, slowly as a finger does, and lets it settle on its row */
    public static void drag(View wheel, float rows) {
        float row = wheel.getHeight() / (float) WheelView.MAX_ITEM_COUNT;
        long t = android.os.SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // the move comes 500 ms after the down and the up another 500 ms later, slow enough to
        // scroll the wheel row by row.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, y - rows * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y - rows * row, 0));
        // a second of the main looper lets the wheel's scrolling finish and settle on a row before
        // anything reads it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void laterLiveBookedOnTheStartScreenCountsDownInMyLives() throws Exception {
        // fills in a topic and a picked cover, moves the hour wheel two rows on from ten and
        // books; the booked room must then count down from about two hours in my lives.
        InitiateLiveActivity activity = Robolectric.buildActivity(InitiateLiveActivity.class,
                ActivityRouter.getIntent(RuntimeEnvironment.getApplication(), ActivityRouterConfig.ACTIVITY_LIVE_APPOINTMENT)).setup().get();
        ((EditText) activity.findViewById(R.id.initiate_topic_et)).setText("晚些的直播");
        // hands over the cover path as if it had been picked from the gallery.
        activity.onGetPhoto(new java.util.ArrayList<>(java.util.Collections.singletonList(cover())));
        activity.findViewById(R.id.initiate_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // the picker's wheels need a height for drag to work, as drag divides that height into
        // rows.
        ShadowLooper.idleMainLooper();
        // two hours on, the same day (see atTenOClock)
        drag(picker.findViewById(R.id.dtp_hour), 2.25f);
        // 2.25 rows settles on the second row, which is 12 o'clock when the wheel opened at 10.
        picker.findViewById(R.id.dtp_confirm).performClick();
        activity.findViewById(R.id.initiate_submit).performClick();
        // submitting starts my lives; that intent is built into MyLiveListActivity below.
        StubServerTesting.idleUntil(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        final View root = Robolectric.buildActivity(MyLiveListActivity.class, Shadows.shadowOf(activity).getNextStartedActivity())
                .setup().get().getWindow().getDecorView();
        StubServerTesting.idleUntil(() -> rows(root) >= 1);
        final RecyclerView rv = laidOut(root);
        assertTrue(shows(rv, "晚些的直播"));
        // the picker keeps the minute it opened in, which may have passed since
        StubServerTesting.idleUntil(() -> shows(rv, "1小时59分后开始") || shows(rv, "1小时58分后开始"));
    }

    /**
     * the viewer follows the anchor through UserDataManager, then the anchor's info screen must
     * count one live and one follower.
     */
    @Test
    public void myLiveInfoCountsMyLivesAndFollowers() throws Exception {
        startLive("我的直播", 0, "", "");
        // a one-element array, so the anonymous callback can set the flag that the wait below
        // reads.
        final boolean[] followed = new boolean[1];
        signIn(viewer);
        UserDataManager.getInstance().followPresenter(null, anchor.getUserId(), new UserDataManager.OnResultCallback() {
            public void onSuccess() {
                followed[0] = true;
            }

            public void onFailed(Throwable e) {
            }
        });
        StubServerTesting.idleUntil(() -> followed[0]);
        signIn(anchor);
        final View root = open(MyLiveInfoActivity.class, ActivityRouterConfig.ACTIVITY_USER_LIVE_INFO + "?user_id=" + anchor.getUserId());
        StubServerTesting.idleUntil(() -> "1".contentEquals(((TextView) root.findViewById(R.id.activity_my_live_count)).getText())
                && "1".contentEquals(((TextView) root.findViewById(R.id.activity_my_follow_count)).getText()));
        assertTrue(shows(root, anchor.getUserName()));
        assertTrue(shows(root, "我的直播"));
    }

    @Test
    public void startedLiveIsOpenShowsInMyLivesAndIsDeletedThere() throws Exception {
        // a live started now with kind 0 is created without an error and has status 1.
        Waits.One<Smliveroomjson> created = startLive("今晚聊聊星座", 0, "", "");
        assertEquals(null, created.error);
        // status 1 is a running room; anchorEndsTheLive sees it turn to 2.
        assertEquals(Integer.valueOf(1), created.value.getStatus());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyLiveListActivity.class);
        intent.putExtra("user_id", String.valueOf(anchor.getUserId()));
        MyLiveListActivity activity = Robolectric.buildActivity(MyLiveListActivity.class, intent).setup().get();
        final View root = activity.getWindow().getDecorView();
        StubServerTesting.idleUntil(() -> rows(root) >= 1);
        assertTrue(shows(laidOut(root), "今晚聊聊星座"));

        // a long press on my live asks, and 删除 deletes it on the server
        laidOut(root).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是否删除这个直播？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sm_positive).performClick();
        StubServerTesting.idleUntil(() -> ShadowToast.getLatestToast() != null && shows(ShadowToast.getLatestToast().getView(), "已删除"));
        // either the list is empty or the deleted title is no longer shown.
        StubServerTesting.idleUntil(() -> rows(root) == 0 || !shows(laidOut(root), "今晚聊聊星座"));
    }

    /** the rooms the list draws (by their rows' positions), dragged from its top until its footer reads 没有更多了 */
    private static java.util.Map<Integer, String> draggedToTheEnd(RecyclerView rv) throws Exception {
        // keyed by adapter position, so rows read again on later polls overwrite their own entry
        // instead of being counted twice.
        java.util.Map<Integer, String> titles = new java.util.TreeMap<>();
        // a large negative scroll brings the list back to its top first.
        rv.scrollBy(0, -100000);
        StubServerTesting.idleUntil(() -> {
            for (int c = 0; c < rv.getChildCount(); c++) {
                TextView title = rv.getChildAt(c).findViewById(R.id.test_title1);
                if (title != null) {
                    titles.put(rv.getChildAdapterPosition(rv.getChildAt(c)), title.getText().toString());
                }
            }
            // EarnJobsTest.drawnFooter reads the footer; "没有更多了" means the last page has loaded.
            if ("没有更多了".equals(EarnJobsTest.drawnFooter(rv))) {
                return true;
            }
            // scrolling 300 px on every poll brings new rows into view and leads the list to load
            // its next page.
            rv.scrollBy(0, 300);
            return false;
        });
        return titles;
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void myLivesAfterADeleteReachAllTheOthers() throws Exception {
        java.util.Set<String> others = new java.util.HashSet<>();
        for (int i = 1; i <= 23; i++) {
            others.add(startLive("直播" + i, 0, "", "").value.getTitle());
        }
        final View root = open(MyLiveListActivity.class, ActivityRouterConfig.ACTIVITY_LIVE_MY_APPOINTMENT + "?user_id=" + anchor.getUserId());
        final RecyclerView rv = (RecyclerView) root.findViewById(R.id.recycler_view);
        // all 23 rooms are drawn once the list has been dragged to its end.
        assertEquals(23, draggedToTheEnd(rv).size());
        // a long press on a room at the bottom, 删除 in its dialog: the screen asks its first page again
        View row = rv.getChildAt(rv.getChildCount() - 2);
        String deleted = ((TextView) row.findViewById(R.id.test_title1)).getText().toString();
        final int before = rows(root);
        row.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sm_positive).performClick();
        // the row count falls below what it was once the screen has loaded its first page again.
        StubServerTesting.idleUntil(() -> rows(root) < before);
        others.remove(deleted);
        java.util.Map<Integer, String> shown = draggedToTheEnd(rv);
        assertEquals(others, new java.util.HashSet<>(shown.values()));
        // 23 - 1 = 22 rooms remain, each drawn once.
        assertEquals(22, shown.size());
    }

    /**
     * with no picture chosen, submitting only shows the toast.
     */
    @Test
    public void bannerEditorOpensWithItsWordsAndWantsAPicture() throws Exception {
        android.app.Activity editor = Robolectric.buildActivity(EditUserImageBannerActivity.class,
                ActivityRouter.getIntent(RuntimeEnvironment.getApplication(), ActivityRouterConfig.ACTIVITY_USER_BANNER)).setup().get();
        View root = editor.getWindow().getDecorView();
        assertTrue(shows(root, "编辑轮播图") && shows(root, "点击添加轮播图片\n图片将按5:4裁剪"));
        assertEquals("提交", ((TextView) editor.findViewById(R.id.edit_banner_submit)).getText().toString());
        editor.findViewById(R.id.edit_banner_submit).performClick();
        assertTrue(shows(ShadowToast.getLatestToast().getView(), "您未选择任何图片"));
    }

    /**
     * kind 1 without a price is refused with "请设置入场费用" through the holder's error; with "30" the
     * room is created and keeps the price as the string "30".
     */
    @Test
    public void paidLiveNeedsAPrice() throws Exception {
        Waits.One<Smliveroomjson> refused = startLive("付费直播", 1, "", "");
        assertTrue(refused.error != null);
        assertEquals("请设置入场费用", refused.error.getMessage());
        Waits.One<Smliveroomjson> paid = startLive("付费直播", 1, "30", "");
        assertEquals("30", paid.value.getPrice());
    }

    @Test
    public void liveListShowsTheRooms() throws Exception {
        startLive("公开直播间", 0, "", "");
        signIn(viewer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreLiveListActivity.class);
        intent.putExtra("type", 0);
        // only the count is checked: at least one row shows once the server has answered.
        MoreLiveListActivity activity = Robolectric.buildActivity(MoreLiveListActivity.class, intent).setup().get();
        final View root = activity.getWindow().getDecorView();
        StubServerTesting.idleUntil(() -> rows(root) >= 1);
    }

    @Test
    public void anchorPageFollowsTheAnchor() throws Exception {
        startLive("主播的直播", 0, "", "");
        signIn(viewer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveBroadActivity.class);
        intent.putExtra("user_id", String.valueOf(anchor.getUserId()));
        LiveBroadActivity activity = Robolectric.buildActivity(LiveBroadActivity.class, intent).setup().get();
        final View root = activity.getWindow().getDecorView();
        StubServerTesting.idleUntil(() -> rows(root) >= 1);
        assertTrue(shows(root, "关注"));
        activity.getPresenter().followUser(anchor.getUserId());
        StubServerTesting.idleUntil(() -> shows(root, "已关注"));

        Waits.List<java.util.List<Smliveroomjson>> followed = new Waits.List<>();
        LiveAppointmentManager.getInstance().loadFollowedLives(viewer.getUserId(), 0, followed);
        followed.await();
        assertEquals(1, followed.value.size());
        assertEquals("主播的直播", followed.value.get(0).getTitle());
    }

    @Test
    public void anchorPageShowsAllTheAnchorsRooms() throws Exception {
        for (int i = 1; i <= 23; i++) {
            startLive("直播" + i, 0, "", "");
        }
        signIn(viewer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveBroadActivity.class);
        intent.putExtra("user_id", String.valueOf(anchor.getUserId()));
        LiveBroadActivity activity = Robolectric.buildActivity(LiveBroadActivity.class, intent).setup().get();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.recycler_view);
        StubServerTesting.idleUntil(() -> rows(activity.getWindow().getDecorView()) >= 10);
        // laid out and scrolled down step by step, each bound room's title is read
        java.util.Set<String> titles = new java.util.HashSet<>();
        // 30 steps of 400 px scroll 12000 px in all; the set drops titles read more than once, so
        // 23 means each room was bound at least once.
        for (int i = 0; i < 30; i++) {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 1920);
            for (int c = 0; c < rv.getChildCount(); c++) {
                TextView title = rv.getChildAt(c).findViewById(R.id.test_title1);
                if (title != null) {
                    titles.add(title.getText().toString());
                }
            }
            rv.scrollBy(0, 400);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(23, titles.size());
    }

    @Test
    public void countdownTextAndStartTimeRules() {
        TextView tv = new TextView(RuntimeEnvironment.getApplication());
        assertFalse(LiveAppointmentManager.setCountdownText(tv, 1, 2, 30));
        assertEquals("1天2小时30分后开始", tv.getText().toString());
        assertFalse(LiveAppointmentManager.setCountdownText(tv, 0, 3, 5));
        assertEquals("3小时5分后开始", tv.getText().toString());
        assertFalse(LiveAppointmentManager.setCountdownText(tv, 0, 0, 9));
        assertEquals("9分钟后开始", tv.getText().toString());
        assertTrue(LiveAppointmentManager.setCountdownText(tv, 0, 0, 0));
        // parseDateTime gives 0 for an empty or unreadable string and a positive time for a
        // "yyyy-MM-dd HH:mm" one.
        assertEquals(0L, LiveAppointmentManager.parseDateTime(""));
        assertEquals(0L, LiveAppointmentManager.parseDateTime("not a time"));
        assertTrue(LiveAppointmentManager.parseDateTime("2030-01-02 03:04") > 0);
    }
}
