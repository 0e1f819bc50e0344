package com.galbedex.sm.module.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.common.GsonSingleton;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmAskQuestionJson;
import com.galbedex.sm.db.entity.SmMessageCollection;
import com.galbedex.sm.db.entity.SmMessageReplyJson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.me.view.message.MyGlobalMessageActivity;
import com.galbedex.sm.module.me.view.message.MyMessageFragment;
import com.galbedex.sm.module.me.view.message.QuesMessageFragment;
import com.galbedex.sm.module.quesnews.ques.QuesAskTypeSelectActivity;
import com.galbedex.sm.module.quesnews.ques.QuestionDetailActivity;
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
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * My messages: the system page lists what the server wrote, "全部已读" marks them read, and a
 * message is deleted; a reply to my question shows in 问答消息, and a tap reads it and opens the
 * question.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest {

    private SmStubServer server;
    private UserSystem me;

    @Before
    public void setUp() throws Exception {
        server = StubServerTesting.startAndPointApp();
        me = StubServerTesting.login("device-messages-jobs");
        UserDataManager.getInstance().setUserSystem(me);
        MeRoutes.of(server).credit(me.getUserId(), 300, "推广收入");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<SmMessageCollection> messages() throws Exception {
        StubServerTesting.Result<List<SmMessageCollection>> r = new StubServerTesting.Result<>();
        MeClient.getHttpModel().getMessages(me.getUserId(), 0, r);
        r.await();
        return r.value;
    }

    /** 我的消息 opened on page openpage, as the app's conversation-list link opens it; its page of that kind */
    private static <T extends android.support.v4.app.Fragment> T messagesPage(int openpage, Class<T> kind) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyGlobalMessageActivity.class)
                .setData(Uri.parse("rong://app/conversationlist?openpage=" + openpage));
        MyGlobalMessageActivity activity = Robolectric.buildActivity(MyGlobalMessageActivity.class, intent).setup().get();
        T found = null;
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) {
                found = kind.cast(f);
            }
        }
        return found;
    }

    @Test
    @Config(qualifiers = "w412dp-h915dp-xxhdpi")
    public void systemPageListsTheMessagesAndReadAllMarksThem() throws Exception {
        MeRoutes.of(server).credit(me.getUserId(), 5, "推广收入二");
        final MyMessageFragment page = messagesPage(1, MyMessageFragment.class);
        ViewPager pager = (ViewPager) page.getActivity().findViewById(R.id.my_global_message_vp);
        assertEquals(1, pager.getCurrentItem());
        // the header row, the two message rows and the list's footer
        StubServerTesting.idleUntil(() -> {
            RecyclerView rv = page.getRecyclerView();
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() >= 4 && rv.findViewHolderForAdapterPosition(2) != null;
        });
        assertEquals(0, messages().get(0).getList().get(0).getStatus());
        final RecyclerView.Adapter<?> shown = page.getRecyclerView().getAdapter();
        // each unread row shows its dot; a tapped row is read and its dot goes, the other's stays
        View top = page.getRecyclerView().findViewHolderForAdapterPosition(1).itemView;
        View second = page.getRecyclerView().findViewHolderForAdapterPosition(2).itemView;
        assertEquals("[true, true]", java.util.Arrays.toString(dotsDrawn(top, second)));
        top.performClick();
        assertEquals("[false, true]", java.util.Arrays.toString(dotsDrawn(top, second)));

        page.onReadAllMessage();
        StubServerTesting.idleUntil(() -> messages().get(0).getList().get(0).getStatus() == 1);
        // the list is loaded again, its header too
        StubServerTesting.idleUntil(() -> page.getRecyclerView().getAdapter() != shown
                && page.getRecyclerView().getAdapter().getItemCount() >= 3);
        // the reloaded list ends under its rows as before, without a touch, and no row shows a dot
        StubServerTesting.idleUntil(() -> "没有更多了".equals(EarnJobsTest.drawnFooter(page.getRecyclerView())));
        RecyclerView rv = page.getRecyclerView();
        assertEquals("[false, false]", java.util.Arrays.toString(dotsDrawn(rv.findViewHolderForAdapterPosition(1).itemView, rv.findViewHolderForAdapterPosition(2).itemView)));
    }

    /** whether each row's unread dot is shown with a size */
    private static boolean[] dotsDrawn(View... rows) {
        boolean[] drawn = new boolean[rows.length];
        for (int i = 0; i < rows.length; i++) {
            View dot = rows[i].findViewById(R.id.my_message_item_unread_iv);
            drawn[i] = dot.isShown() && dot.getWidth() > 0 && dot.getHeight() > 0;
        }
        return drawn;
    }

    /** the content texts of the rows the laid-out list shows after scrolling by dy */
    private static String scrolledRows(RecyclerView rv, int dy) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        rv.scrollBy(0, dy);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView content = rv.getChildAt(i).findViewById(R.id.my_message_item_content);
            if (content != null && content.isShown()) {
                texts.append(content.getText()).append('\n');
            }
        }
        return texts.toString();
    }

    @Test
    public void twoSystemMessagesShowAndTheListEndsUnderThem() throws Exception {
        MeRoutes.of(server).credit(me.getUserId(), 5, "推广收入二");
        final RecyclerView rv = messagesPage(1, MyMessageFragment.class).getRecyclerView();
        StubServerTesting.idleUntil(() -> scrolledRows(rv, 0).contains("+3.00元") && scrolledRows(rv, 0).contains("推广收入二")
                && rv.findViewById(R.id.footview_text) != null
                && "没有更多了".equals(((TextView) rv.findViewById(R.id.footview_text)).getText().toString()));
    }

    @Test
    public void scrollingToTheEndOfMyMessagesLoadsTheOlderPage() throws Exception {
        // setUp's message (3.00) is the oldest; a full page of newer ones comes before it
        for (int i = 1; i <= MeRoutes.PAGE_SIZE; i++) {
            MeRoutes.of(server).credit(me.getUserId(), i, "推广收入" + i);
        }
        final RecyclerView rv = messagesPage(1, MyMessageFragment.class).getRecyclerView();
        StubServerTesting.idleUntil(() -> scrolledRows(rv, 0).contains("推广收入20"));
        StubServerTesting.idleUntil(() -> scrolledRows(rv, 100000).contains("+3.00元"));
    }

    /** the notices 系统消息 draws, by their rows' positions, dragged from its top until its footer reads 没有更多了; each settled look reads a run of order, and a footer reading 加载失败，点击重试 is tapped, once in all (taps) */
    private static List<String> draggedToTheEnd(RecyclerView rv, List<String> order, int[] taps) throws Exception {
        java.util.TreeMap<Integer, String> drawn = new java.util.TreeMap<>();
        rv.scrollBy(0, -100000);
        StubServerTesting.idleUntil(() -> {
            if (rv.isAnimating() || rv.isLayoutRequested()) {
                return false;
            }
            int at = -1;
            for (int c = 0; c < rv.getChildCount(); c++) {
                TextView content = rv.getChildAt(c).findViewById(R.id.my_message_item_content);
                if (content != null && content.isShown()) {
                    String text = content.getText().toString();
                    assertTrue(text + " drawn under " + (at < 0 ? "none" : order.get(at)), at < 0 ? order.contains(text) : order.indexOf(text) == at + 1);
                    at = order.indexOf(text);
                    drawn.put(rv.getChildAdapterPosition(rv.getChildAt(c)), text);
                }
            }
            String footer = EarnJobsTest.drawnFooter(rv);
            if ("加载失败，点击重试".equals(footer)) {
                assertEquals("加载失败，点击重试 drawn again after a tap", 0, taps[0]++);
                rv.getChildAt(rv.getChildCount() - 1).performClick();
            }
            if ("没有更多了".equals(footer)) {
                return true;
            }
            rv.scrollBy(0, 300);
            return false;
        });
        return new java.util.ArrayList<>(drawn.values());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void systemMessagesReachTheir45NoticesOnceInOrderThroughAFailedPageTappedAndAgainAfterReadAll() throws Exception {
        // newest first: a sign-in's notice under its own title, then 43 incomes and setUp's under 收入通知
        List<String> order = new java.util.ArrayList<>();
        order.add("推广收入:+3.00元");
        for (int i = 1; i <= 43; i++) {
            MeRoutes.of(server).credit(me.getUserId(), 100, "收入" + i);
            order.add(0, "收入" + i + ":+1.00元");
        }
        StubServerTesting.Result<String> signed = new StubServerTesting.Result<>();
        HttpManager.getGetModeImpl().signIn(me.getUserId(), signed);
        order.add(0, com.galbedex.comment.util.StringUtil.ToDBC(signed.await().value));
        final MyMessageFragment page = messagesPage(1, MyMessageFragment.class);
        final RecyclerView rv = page.getRecyclerView();
        StubServerTesting.idleUntil(() -> rv.findViewById(R.id.my_message_item_content) != null);

        // its page 1 fails once: the footer reads 加载失败，点击重试, and a tap asks it again
        StubServerTesting.failNext(server, "message/mymessages", com.galbedex.stub.server.StubReply.badRequest("page 1 failed"), new java.util.concurrent.CountDownLatch(0));
        int[] taps = new int[1];
        assertEquals(order, draggedToTheEnd(rv, order, taps));
        assertEquals(1, taps[0]);

        // 全部已读 loads its rows again, and a drag reaches them all once more
        final RecyclerView.Adapter<?> shown = rv.getAdapter();
        page.getActivity().findViewById(R.id.toolbar_right_tv).performClick();
        StubServerTesting.idleUntil(() -> rv.getAdapter() != shown && rv.getAdapter().getItemCount() > 20);
        assertEquals(order, draggedToTheEnd(rv, order, taps));
        assertEquals(1, taps[0]);
    }

    /** count income notices, newest first, all under 收入通知 (setUp's is the oldest) */
    private List<String> incomesUnderOneTitle(int count) {
        List<String> order = new java.util.ArrayList<>();
        order.add("推广收入:+3.00元");
        return newerIncomes(order, "收入", count - 1);
    }

    /** count newer income notices (named word 1, word 2, ...) credited on the server and put before order's */
    private List<String> newerIncomes(List<String> order, String word, int count) {
        for (int i = 1; i <= count; i++) {
            MeRoutes.of(server).credit(me.getUserId(), 100, word + i);
            order.add(0, word + i + ":+1.00元");
        }
        return order;
    }

    /** the pages of message/mymessages the app asks from now on, in the order asked */
    private List<Integer> pagesAsked() {
        List<Integer> pages = new java.util.concurrent.CopyOnWriteArrayList<>();
        StubServerTesting.holdBack(server, "message/mymessages", request -> pages.add(request.intParam("page", -1)) && false, new java.util.concurrent.CountDownLatch(0));
        return pages;
    }

    /** 全部已读 tapped in the title bar of page's screen, the pages it asks noted from now on in pages; waits for the rows it loads again */
    private static void readAll(MyMessageFragment page, List<Integer> pages) throws Exception {
        final RecyclerView rv = page.getRecyclerView();
        final RecyclerView.Adapter<?> shown = rv.getAdapter();
        pages.clear();
        page.getActivity().findViewById(R.id.toolbar_right_tv).performClick();
        StubServerTesting.idleUntil(() -> rv.getAdapter() != shown && rv.findViewById(R.id.my_message_item_content) != null);
    }

    private void deleted(int id) throws Exception {
        final boolean[] answered = new boolean[1];
        HttpManager.getPostObject().deleteMessage(me.getUserId(), id, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, java.io.IOException e) {
                answered[0] = true;
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                answered[0] = true;
            }
        });
        StubServerTesting.idleUntil(() -> answered[0]);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void readAllOnAPagedSystemListUnderOneTitleAsksEachPageOnceAndReachesAllItsNoticesOrTheFiveLeft() throws Exception {
        List<String> order = incomesUnderOneTitle(45);
        List<Integer> pages = pagesAsked();
        int[] taps = new int[1];

        // dragged to its end, then 全部已读: a drag reaches all 45 once more, each page asked once
        MyMessageFragment page = messagesPage(1, MyMessageFragment.class);
        StubServerTesting.idleUntil(() -> page.getRecyclerView().findViewById(R.id.my_message_item_content) != null);
        assertEquals(order, draggedToTheEnd(page.getRecyclerView(), order, taps));
        readAll(page, pages);
        assertEquals(order, draggedToTheEnd(page.getRecyclerView(), order, taps));
        assertEquals(java.util.Arrays.asList(0, 1, 2), pages);

        // opened again and dragged until page 1 has come (not ended), then 全部已读
        MyMessageFragment again = messagesPage(1, MyMessageFragment.class);
        RecyclerView rv = again.getRecyclerView();
        StubServerTesting.idleUntil(() -> {
            rv.scrollBy(0, 300);
            return rv.getAdapter() != null && rv.getAdapter().getItemCount() > 40;
        });
        readAll(again, pages);
        assertEquals(order, draggedToTheEnd(rv, order, taps));
        assertEquals(java.util.Arrays.asList(0, 1, 2), pages);

        // the 40 newest removed on the server, then 全部已读: the 5 left and 没有更多了
        for (int round = 0; round < 2; round++) {
            for (com.galbedex.sm.db.entity.SmMessage m : messages().get(0).getList()) {
                deleted(m.getId());
            }
        }
        readAll(again, pages);
        assertEquals(order.subList(40, 45), draggedToTheEnd(rv, order, taps));
        assertEquals(0, taps[0]);

        // the top one deleted from its long-press menu: the 4 others and 没有更多了, no page asked again
        int asked = pages.size();
        int rows = rv.getAdapter().getItemCount();
        RecyclerView.ViewHolder top = rv.findViewHolderForAdapterPosition(1);
        top.itemView.performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_menu_delete).performClick();
        StubServerTesting.idleUntil(() -> rv.getAdapter().getItemCount() == rows - 1);
        assertEquals(order.subList(41, 45), draggedToTheEnd(rv, order, taps));
        assertEquals(asked, pages.size());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void readAllAfterNewerNoticesCameToAnEndedSystemListReachesThemAllAskingPage1() throws Exception {
        // 20 notices, a full page 0: dragged to 没有更多了
        List<String> order = incomesUnderOneTitle(20);
        List<Integer> pages = pagesAsked();
        int[] taps = new int[1];
        MyMessageFragment page = messagesPage(1, MyMessageFragment.class);
        RecyclerView rv = page.getRecyclerView();
        StubServerTesting.idleUntil(() -> rv.findViewById(R.id.my_message_item_content) != null);
        assertEquals(order, draggedToTheEnd(rv, order, taps));
        // 5 newer come while it stays open, then 全部已读: a drag asks page 1 and reaches all 25
        newerIncomes(order, "新收入", 5);
        readAll(page, pages);
        assertEquals(order, draggedToTheEnd(rv, order, taps));
        assertEquals(java.util.Arrays.asList(0, 1), pages);

        // the 20 newest removed: 全部已读 ends the list on the 5 left; 20 newer come, then 全部已读
        for (com.galbedex.sm.db.entity.SmMessage m : messages().get(0).getList()) {
            deleted(m.getId());
        }
        List<String> left = new java.util.ArrayList<>(order.subList(20, 25));
        readAll(page, pages);
        assertEquals(left, draggedToTheEnd(rv, left, taps));
        newerIncomes(left, "再收入", 20);
        readAll(page, pages);
        assertEquals(left, draggedToTheEnd(rv, left, taps));
        assertEquals(java.util.Arrays.asList(0, 1), pages);
        assertEquals(0, taps[0]);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void aSystemPageUnderANewTitleArrivingAtTheBottomLeavesTheNoticesDrawnWhereTheyWere() throws Exception {
        // page 0: 20 incomes under 收入通知; page 1 opens with its own title, 八字合盘
        for (int i = 1; i <= 24; i++) {
            MeRoutes.of(server).addHoroscopeMessage(me.getUserId(), "合盘" + i, "horoscope/matchresult?id=" + i);
        }
        for (int i = 1; i <= 20; i++) {
            MeRoutes.of(server).credit(me.getUserId(), 100, "收入" + i);
        }
        java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
        StubServerTesting.holdBack(server, "message/mymessages", request -> request.intParam("page", 0) == 1, release);
        RecyclerView rv = messagesPage(1, MyMessageFragment.class).getRecyclerView();
        StubServerTesting.idleUntil(() -> {
            rv.scrollBy(0, 300);
            return "正在加载...".equals(EarnJobsTest.drawnFooter(rv));
        });
        // at its bottom, page 1 still held back
        rv.scrollBy(0, 100000);
        StubServerTesting.idleUntil(() -> "正在加载...".equals(EarnJobsTest.drawnFooter(rv)));
        java.util.Map<String, Integer> tops = drawnTops(rv);
        release.countDown();
        StubServerTesting.idleUntil(() -> rv.getAdapter().getItemCount() > 40 && !rv.isLayoutRequested() && !rv.hasPendingAdapterUpdates() && !rv.isAnimating());
        java.util.Map<String, Integer> after = drawnTops(rv);
        after.keySet().retainAll(tops.keySet());
        assertEquals(tops, after);
    }

    /** the top of each notice drawn, by its text */
    private static java.util.Map<String, Integer> drawnTops(RecyclerView rv) {
        java.util.Map<String, Integer> tops = new java.util.TreeMap<>();
        for (int c = 0; c < rv.getChildCount(); c++) {
            TextView content = rv.getChildAt(c).findViewById(R.id.my_message_item_content);
            if (content != null && content.isShown()) {
                tops.put(content.getText().toString(), rv.getChildAt(c).getTop());
            }
        }
        return tops;
    }

    private List<SmMessageReplyJson> quesMessages() throws Exception {
        StubServerTesting.Result<List<SmMessageReplyJson>> r = new StubServerTesting.Result<>();
        MeClient.getHttpModel().getQuesMessages(me.getUserId(), 0, r);
        r.await();
        return r.value;
    }

    /** the shown row of the list that reads text, or null */
    private static View rowShowing(RecyclerView rv, String text) {
        for (int i = 0; rv != null && i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            TextView content = row.findViewById(R.id.ques_message_item_content);
            if (content != null && content.isShown() && text.equals(content.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void aReplyToMyQuestionShowsInQuestionMessagesAndATapReadsItAndOpensTheQuestion() throws Exception {
        UserSystem master = StubServerTesting.login("device-messages-master");
        StubServerTesting.Result<ReturnJson> asked = new StubServerTesting.Result<>();
        HttpManager.getPostModelImpl().addQuesAsk("今年运势如何？", me.getUserId(), "张三", "1990-01-01 08:00", "1", "北京",
                null, "default/questionDefault.jpg", null, 0, "事业", 1, null, 2, 0, asked);
        asked.await();
        StubServerTesting.Result<String> mine = new StubServerTesting.Result<>();
        HttpManager.getGetModeImpl().getMyAsks(me.getUserId(), 0, 1, mine);
        mine.await();
        int qid = GsonSingleton.getInstance().fromJson(mine.value, SmAskQuestionJson[].class)[0].getSmAskQuestionId();
        StubServerTesting.Result<ReturnJson> replied = new StubServerTesting.Result<>();
        HttpManager.getPostModelImpl().addStarsignTarotReply("下半年转好。", master.getUserId(), 0, "", qid, me.getUserId(), replied);
        replied.await();

        final QuesMessageFragment page = messagesPage(0, QuesMessageFragment.class);
        StubServerTesting.idleUntil(() -> rowShowing(page.getRecyclerView(), "下半年转好。") != null);
        View row = rowShowing(page.getRecyclerView(), "下半年转好。");
        assertTrue(row.findViewById(R.id.ques_message_item_unread_iv).isShown());

        // a tap marks it read on the server and opens the question
        row.performClick();
        StubServerTesting.idleUntil(() -> quesMessages().get(0).getStatus() == 1);
        Intent opened = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(qid, opened.getBundleExtra("sm_bundle").getInt("smAskQuestionId"));
    }

    @Test
    public void questionMessagesWithNoneShowTheEmptyPageWhoseButtonOpensTheAskTypes() throws Exception {
        QuesMessageFragment found = messagesPage(0, QuesMessageFragment.class);
        final View page = found.getView();
        StubServerTesting.idleUntil(() -> page.findViewById(R.id.base_loading_button) != null
                && page.findViewById(R.id.base_loading_button).isShown());
        assertEquals("赶快来发帖求测吧", ((TextView) page.findViewById(R.id.base_loading_text)).getText().toString());
        TextView button = page.findViewById(R.id.base_loading_button);
        assertEquals("发帖求测", button.getText().toString());
        button.performClick();
        assertEquals(QuesAskTypeSelectActivity.class.getName(), shadowOf(found.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMessageIsDeleted() throws Exception {
        deleted(messages().get(0).getList().get(0).getId());
        assertTrue(messages().isEmpty());
    }
}
