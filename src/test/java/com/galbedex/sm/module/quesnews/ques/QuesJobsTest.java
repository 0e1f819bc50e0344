/*
 * Drives the question, answer and news screens end to end under Robolectric. Each test seeds data
 * on the stub server through the app's own request layer (ask, reply, praise, accept), builds the
 * screen, and idles until the expected rows or toasts appear. It then often reads the question
 * back from the server to check what the screen sent. setUp logs in an asker and a master and
 * makes the asker the app's current user, so screens act as the asker, while the master acts only
 * through calls that name him. Shared helpers open screens, find laid-out reply rows and walk view
 * trees to read what is actually drawn. A MediaRecorder shadow writes fixed bytes so a voice reply
 * yields a file to upload and replay.
 */
package com.galbedex.sm.module.quesnews.ques;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.record.AudioRecordDataManager;
import com.galbedex.base.util.record.SmAudioPlayManager;
import com.galbedex.common.GsonSingleton;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmAskQuestionJson;
import com.galbedex.sm.db.entity.SmAskReplyJson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.me.EarnJobsTest;
import com.galbedex.sm.module.quesnews.news.InformationActivity;
import com.galbedex.sm.module.quesnews.news.VideoDetailActivity;
import com.galbedex.stub.server.QuesRoutes;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * The jobs of questions, answers and news, through the app's screens and request layer against
 * the stub server: a question's detail with its replies, replying (and the empty reply), accepting,
 * praising and favouriting, a face from the reply bar's panel in a sub-reply, a voice reply
 * recorded, sent, shown and played, my open and accepted questions (loaded again after an accept),
 * a news item with its reply rows and a video item playing its uploaded video.
 */
@RunWith(RobolectricTestRunner.class)
public class QuesJobsTest {

    /**
     * the stub server for the current test; QuesRoutes and the held-back request hooks below are
     * bound to this instance.
     */
    private SmStubServer server;
    /**
     * the user who asks every question made through ask and who is the app's current user from
     * setUp on.
     */
    private UserSystem asker;
    /**
     * the answering user; his replies made through reply open floors addressed to the asker.
     */
    private UserSystem master;

    @Before
    public void setUp() throws Exception {
        // started and pointed at before the logins, so the logins and every request the app makes
        // later in the test reach this instance.
        server = StubServerTesting.startAndPointApp();
        asker = StubServerTesting.login("device-asker-1");
        master = StubServerTesting.login("device-master-1");
        // from here on the screens load and send as the asker; other users' actions in the tests
        // go through reply or presenter calls that pass them explicitly.
        UserDataManager.getInstance().setUserSystem(asker);
    }

    @After
    public void tearDown() {
        // stopped after each test, so the next setUp starts its own server.
        server.stop();
    }

    /** the asker's free question, sent by the app's request layer; its id */
    private int ask(String text) throws Exception {
        // the typed person is fixed (张三, sex "1", born 1990-01-01 08:00 in 北京) with no saved
        // person, so the header shows these fields.
        return ask(text, "张三", "1990-01-01 08:00", "1", "北京", null);
    }

    /** the asker's free question about the person typed in, or (testUser) one of the asker's saved people; its id */
    private int ask(String text, String name, String birth, String sex, String city, String testUser) throws Exception {
        StubServerTesting.Result<ReturnJson> r = new StubServerTesting.Result<>();
        // after testUser the arguments are the same for every question asked here; the first test
        // checks that the header's type label reads 事业财运 for them.
        HttpManager.getPostModelImpl().addQuesAsk(text, asker.getUserId(), name, birth, sex, city,
                testUser, "default/questionDefault.jpg", null, 0, "事业", 1, null, 2, 0, r);
        r.await();
        // the server's confirmation text; any other answer fails the test before the id lookup
        // below runs.
        assertEquals("提问成功", r.value.getContent());
        StubServerTesting.Result<String> mine = new StubServerTesting.Result<>();
        // the id is taken from the first entry of the asker's own list, so this relies on that
        // list putting the newest question first, as the accepted and open lists in the later
        // tests show.
        HttpManager.getGetModeImpl().getMyAsks(asker.getUserId(), 0, 1, mine);
        mine.await();
        // the anonymous TypeToken subclass keeps the generic List type, so Gson builds
        // SmAskQuestionJson elements rather than maps.
        List<SmAskQuestionJson> list = GsonSingleton.getInstance().fromJson(mine.value,
                new com.google.gson.reflect.TypeToken<List<SmAskQuestionJson>>() {}.getType());
        // get(0) throws if the list came back empty, which fails the calling test at the ask.
        return list.get(0).getSmAskQuestionId();
    }

    private void reply(UserSystem from, int questionId, long to, String text) throws Exception {
        // parentId 0 makes the reply a new floor of the question rather than a sub-reply.
        reply(from, questionId, 0, to, text);
    }

    /** a sub-reply under the floor parentId (0: a new floor) */
    private void reply(UserSystem from, int questionId, int parentId, long to, String text) throws Exception {
        StubServerTesting.Result<ReturnJson> r = new StubServerTesting.Result<>();
        // to is the user the reply is addressed to; the detail later exposes it as toappuser, and
        // the name lines render it after 回复.
        HttpManager.getPostModelImpl().addStarsignTarotReply(text, from.getUserId(), parentId, "", questionId, to, r);
        r.await();
        // waited for and checked here, so a test's later screen or server reads already include
        // this reply.
        assertEquals("回复成功", r.value.getContent());
    }

    private static QuestionDetailActivity openDetail(int questionId) throws Exception {
        // the screen reads the question id as an int named smAskQuestionId inside a bundle stored
        // under sm_bundle; the news and video screens below are opened the same way.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("smAskQuestionId", questionId);
        intent.putExtra("sm_bundle", bundle);
        // setup() runs create, start and resume and makes the window visible, so the detail's
        // first load is already requested when this returns.
        return Robolectric.buildActivity(QuestionDetailActivity.class, intent).setup().get();
    }

    /** the latest toast's text, also of the app's own toasts (SmToast), which show it in their view */
    private static String toast() {
        // ShadowToast holds text only for toasts given text directly; a toast built with its own
        // view leaves it null.
        String text = ShadowToast.getTextOfLatestToast();
        Toast latest = ShadowToast.getLatestToast();
        // three cases: text present returns it, no toast at all returns null, otherwise the text
        // is read from id_tv_loadingmsg in the toast's view.
        return text != null || latest == null ? text
                : ((TextView) latest.getView().findViewById(R.id.id_tv_loadingmsg)).getText().toString();
    }

    /** whether a shown text view under root reads text (rows laid out and bound) */
    static boolean shows(View root, String text) {
        // isShown needs the view and all its ancestors visible and attached, so a row that is
        // bound but hidden or scrolled away does not count.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        // the instanceof check sits in the loop condition, so a plain view never enters the loop;
        // the walk is depth first and stops at the first match.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shows(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static int rows(View root, int rvId) {
        RecyclerView rv = (RecyclerView) root.findViewById(rvId);
        // counts adapter items, not laid-out children; 0 when the list or its adapter is not built
        // yet, so idle conditions can be polled from the screen's first frame.
        return rv == null || rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    @Test
    public void questionDetailShowsRepliesAndTakesANewReply() throws Exception {
        // one master reply, so the detail list holds the header, that floor and the footer once
        // loaded.
        int qid = ask("今年的事业运势怎么样？");
        reply(master, qid, asker.getUserId(), "今年下半年有贵人相助。");

        final QuestionDetailActivity activity = openDetail(qid);
        final View root = activity.getWindow().getDecorView();
        // the question header, the master's reply and the footer
        StubServerTesting.idleUntil(() -> rows(root, R.id.rv_question_detail_reply_list) >= 2);
        // the header's type label names the ask type the question was filed under
        StubServerTesting.idleUntil(() -> root.findViewById(R.id.tv_type) != null
                && "事业财运".equals(((TextView) root.findViewById(R.id.tv_type)).getText().toString()));

        // an empty reply gets the app's own answer and sends nothing
        activity.findViewById(R.id.pop_reply_send_btn).performClick();
        // read without idling the looper: the app answers the empty text on the click itself,
        // before any request could run.
        assertEquals("请输入回复内容", toast());

        ((EditText) activity.findViewById(R.id.pop_reply_et)).setText("谢谢大师，我会把握机会。");
        activity.findViewById(R.id.pop_reply_send_btn).performClick();
        // the screen toasts the server's 回复成功, the same text the reply helper checks, once the
        // send has come back.
        StubServerTesting.idleUntil(() -> "回复成功".equals(toast()));

        StubServerTesting.Result<SmAskQuestionJson> detail = new StubServerTesting.Result<>();
        // read back from the server instead of the screen, so the check covers what was actually
        // sent; detailParams adds the id to the client's base parameters.
        HttpManager.getGetModeImpl().getStarsignTarotDetailAndReplys(detailParams(qid), asker.getUserId(), qid, detail);
        detail.await();
        // 2 replies: the master's and the typed one; index 1 below shows the newer reply listed
        // after the older.
        assertEquals(Integer.valueOf(2), detail.value.getReplyCount());
        assertEquals("谢谢大师，我会把握机会。", detail.value.getSmAskReplyJsons().get(1).getReplyDes());
    }

    @Test
    public void aQuestionForASavedPersonShowsThePersonAndHowManyAnsweredAndItsSearchRowItsMostPraisedReply() throws Exception {
        // bridges the okhttp callback to the test thread; get with a 15 s timeout fails the test
        // instead of hanging if the server never answers.
        java.util.concurrent.CompletableFuture<String> saved = new java.util.concurrent.CompletableFuture<>();
        // sex "0" is the one that the header assertion below expects to read 性别：女.
        HttpManager.getTestUserManager().addTestUser(RuntimeEnvironment.getApplication(), asker.getUserId(), "李四", "0",
                "1992-03-04 05:06", "上海", 0, new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        saved.completeExceptionally(e);
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                        // the body is read inside onResponse, while the response is still open.
                        saved.complete(response.body().string());
                    }
                });
        // the reply is a ReturnJson whose content is itself the saved TestUser as JSON, hence two
        // parses; the id is turned into a string for the testUser argument.
        String person = GsonSingleton.getInstance().fromJson(GsonSingleton.getInstance().fromJson(saved.get(15, java.util.concurrent.TimeUnit.SECONDS),
                ReturnJson.class).getContent(), com.galbedex.sm.db.entity.TestUser.class).getTestuserid() + "";
        // the typed person fields are null and the saved person's id is passed instead, so the
        // header must come from that person.
        int qid = ask("婚姻何时到来？", null, null, null, null, person);
        reply(master, qid, asker.getUserId(), "明年春天。");
        reply(master, qid, asker.getUserId(), "宜向东南。");
        StubServerTesting.Result<String> praised = new StubServerTesting.Result<>();
        // praises the second floor (宜向东南。), fetched fresh to learn its id, making it the most
        // praised reply that the search row shows below.
        HttpManager.getGetModeImpl().czReply(String.valueOf(detail(qid).getSmAskReplyJsons().get(1).getSmAskReplyId()), asker, praised);
        // waited for so the praise is stored before any screen loads the question.
        praised.await();

        final View detail = openDetail(qid).getWindow().getDecorView();
        // the header's four lines are joined with \n and must match exactly, including the
        // full-width colons.
        StubServerTesting.idleUntil(() -> detail.findViewById(R.id.tv_be_user_data) != null
                && "被测人：李四\n性别：女\n出生时间：1992-03-04 05:06\n出生地：上海".equals(((TextView) detail.findViewById(R.id.tv_be_user_data)).getText().toString()));

        // the question found by the search: one user answered it, the praised reply is its row's
        com.galbedex.sm.ui.views.home.SearchActivity search = Robolectric.buildActivity(com.galbedex.sm.ui.views.home.SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.galbedex.sm.ui.views.home.SearchActivity.class).putExtra("type", "5")).setup().get();
        ((EditText) search.findViewById(R.id.terms_search_edit)).setText("婚姻");
        search.findViewById(R.id.terms_search_img).performClick();
        // idled once so the click's search request and fragment work are started before the list
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView rows = ((com.galbedex.sm.ui.views.home.SearchAskFragment) search.getSupportFragmentManager()
                .findFragmentById(R.id.search_result_content)).getRecyclerView();
        StubServerTesting.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        // a layout at a fixed size is forced so the first row's child views exist and are bound
        // before they are read.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        // both replies are the master's, so one answering user is counted although there are two
        // replies.
        assertEquals("1", ((TextView) rows.getChildAt(0).findViewById(R.id.item_answer_number_txt)).getText().toString());
        // the row joins the reply's author name and content with a full-width colon.
        assertEquals(master.getUserName() + "：宜向东南。", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_ask_reply_hot)).getText().toString());
    }

    @Test
    public void subReplyFromAReplyRowGoesUnderThatReply() throws Exception {
        int qid = ask("财运何时好转？");
        reply(master, qid, asker.getUserId(), "秋天以后。");
        final QuestionDetailActivity activity = openDetail(qid);
        final View root = activity.getWindow().getDecorView();
        StubServerTesting.idleUntil(() -> rows(root, R.id.rv_question_detail_reply_list) >= 2);
        RecyclerView rv = (RecyclerView) root.findViewById(R.id.rv_question_detail_reply_list);
        // position 0 is the question header; scrolling to position 1 brings the master's floor,
        // and with it its rb_ask button, into the laid-out rows.
        rv.scrollToPosition(1);
        StubServerTesting.idleUntil(() -> root.findViewById(R.id.rb_ask) != null);

        // the floor's own ask button points the reply bar at that floor, so the send below goes in
        // as a sub-reply.
        root.findViewById(R.id.rb_ask).performClick();
        ((EditText) activity.findViewById(R.id.pop_reply_et)).setText("具体是几月？");
        activity.findViewById(R.id.pop_reply_send_btn).performClick();
        StubServerTesting.idleUntil(() -> "回复成功".equals(toast()));

        StubServerTesting.Result<SmAskQuestionJson> detail = new StubServerTesting.Result<>();
        HttpManager.getGetModeImpl().getStarsignTarotDetailAndReplys(detailParams(qid), asker.getUserId(), qid, detail);
        detail.await();
        SmAskReplyJson floor = detail.value.getSmAskReplyJsons().get(0);
        // still one floor: the typed reply was not filed as a new floor.
        assertEquals(1, detail.value.getSmAskReplyJsons().size());
        assertEquals("具体是几月？", floor.getSubAskReplyJsons().get(0).getReplyDes());
    }

    @Test
    public void aReplyTypedOnASubReplyScreenGoesUnderItsReplyToItsAuthor() throws Exception {
        int qid = ask("流年运势如何？");
        reply(master, qid, asker.getUserId(), "上半年平稳。");
        // a second master logs in, so the question gets two floors by different authors.
        reply(StubServerTesting.login("device-master-2"), qid, asker.getUserId(), "下半年有变动。");
        List<SmAskReplyJson> floors = detail(qid).getSmAskReplyJsons();
        for (SmAskReplyJson floor : floors) {
            // more than the four a floor shows, so that it offers 查看全部
            for (int i = 0; i < 5; i++) {
                // five sub-replies per floor, each with the floor as parent and the floor's author
                // as target.
                reply(asker, qid, floor.getSmAskReplyId(), floor.getAppuserId(), "追问" + i);
            }
        }
        final QuestionDetailActivity activity = openDetail(qid);
        final View root = activity.getWindow().getDecorView();
        // the header, the two floors and the footer once both floors are bound.
        StubServerTesting.idleUntil(() -> rows(root, R.id.rv_question_detail_reply_list) >= 3);
        RecyclerView rv = (RecyclerView) root.findViewById(R.id.rv_question_detail_reply_list);
        // k walks the two floors; their adapter positions are k + 1 because the header takes
        // position 0.
        for (int k = 0; k < 2; k++) {
            // laid out again each round at 5000 px high, so both floors and their buttons have
            // view holders after the sub screen of the round before.
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 5000);
            rv.findViewHolderForAdapterPosition(k + 1).itemView.findViewById(R.id.tv_more_sub_reply).performClick();
            // getNextStartedActivity takes the intent the click started, so the sub-reply screen
            // is built with exactly the extras the app gave it.
            QuesSubReplyActivity sub = Robolectric.buildActivity(QuesSubReplyActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            // the floor's sub-replies came with it: their list ends under them
            RecyclerView subRows = (RecyclerView) sub.findViewById(R.id.ques_sub_reply_rv);
            StubServerTesting.idleUntil(() -> {
                subRows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
                subRows.layout(0, 0, 1080, 5000);
                // 追问4 is the fifth and last sub-reply of the floor; seeing it together with 没有更多了
                // means the list holds all of them and stopped loading.
                return shows(subRows, "追问4") && shows(subRows, "没有更多了");
            });
            ((EditText) sub.findViewById(R.id.pop_reply_et)).setText("谢谢" + k);
            sub.findViewById(R.id.pop_reply_send_btn).performClick();
            // the screen finishes after a successful send; waiting on that means the reply reached
            // the server before the next round starts.
            StubServerTesting.idleUntil(sub::isFinishing);
        }
        floors = detail(qid).getSmAskReplyJsons();
        for (int k = 0; k < 2; k++) {
            // index 5: the five 追问 take indexes 0 to 4, so the typed reply is the sixth, relying
            // on sub-replies coming oldest first.
            SmAskReplyJson typed = floors.get(k).getSubAskReplyJsons().get(5);
            assertEquals("谢谢" + k, typed.getReplyDes());
            // the reply was typed without picking a row, yet it is addressed to the floor's
            // author.
            assertEquals(floors.get(k).getAppuserId().longValue(), typed.getToappuser());
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void subRepliesDraggedToTheEndEachNameTheirTargetAndOnesToTheMainReplyNone() throws Exception {
        int qid = ask("搬家选哪天？");
        reply(master, qid, asker.getUserId(), "下月初六。");
        int floorId = detail(qid).getSmAskReplyJsons().get(0).getSmAskReplyId();
        UserSystem third = StubServerTesting.login("device-asker-3");
        // the master answers his own reply 5 times (to the main reply), then the asker and a third user answer others
        java.util.Map<String, String> expected = new java.util.HashMap<>();
        // worked: i = 1..5 are master to master, i = 6 is asker to third (even), i = 7 is third to
        // master (odd), alternating up to 16.
        for (int i = 1; i <= 16; i++) {
            UserSystem from = i <= 5 ? master : i % 2 == 0 ? asker : third;
            UserSystem to = i <= 5 ? master : i % 2 == 0 ? third : master;
            reply(from, qid, floorId, to.getUserId(), "第" + i + "条跟帖");
            // from == to compares the same UserSystem objects; a reply to oneself, here to the
            // main reply, is drawn as the bare name, any other as 'name 回复 name'.
            expected.put("第" + i + "条跟帖", from == to ? from.getUserName() : from.getUserName() + " 回复 " + to.getUserName());
        }
        QuestionDetailActivity activity = openDetail(qid);
        View root = activity.getWindow().getDecorView();
        // waits until the floor shows its more button, which needs more sub-replies than the floor
        // shows inline.
        StubServerTesting.idleUntil(() -> row(root, r -> r.findViewById(R.id.tv_more_sub_reply).isShown()) != null);
        // the question has a single floor, so the first reply row is the one to open.
        row(root, r -> true).findViewById(R.id.tv_more_sub_reply).performClick();
        QuesSubReplyActivity sub = Robolectric.buildActivity(QuesSubReplyActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView subRows = (RecyclerView) sub.findViewById(R.id.ques_sub_reply_rv);
        // each sub-reply's name line as drawn, read at each drag down to the end
        java.util.Map<String, String> drawn = new java.util.HashMap<>();
        StubServerTesting.idleUntil(() -> {
            // each poll scrolls 200 px and records the rows now on screen; keying by content lets
            // a row seen twice simply overwrite itself.
            subRows.scrollBy(0, 200);
            for (int c = 0; c < subRows.getChildCount(); c++) {
                View r = subRows.getChildAt(c);
                // item_sub_reply_name2 is present only in sub-reply rows, which keeps the header
                // and footer out of the map.
                if (r.findViewById(R.id.item_sub_reply_name2) != null && r.isShown()) {
                    StringBuilder line = new StringBuilder();
                    // the name, the 回复 tip and the target are joined in that order, leaving out
                    // hidden ones, so a reply to the main reply reads as the name alone.
                    for (int id : new int[]{R.id.item_sub_reply_name, R.id.tv_reply_tip, R.id.item_sub_reply_name2}) {
                        TextView t = r.findViewById(id);
                        line.append(t.isShown() ? " " + t.getText() : "");
                    }
                    drawn.put(((TextView) r.findViewById(R.id.tv_content)).getText().toString(), line.toString().trim());
                }
            }
            // the footer text is read from the drawn list; 没有更多了 ends the drag.
            return "没有更多了".equals(EarnJobsTest.drawnFooter(subRows));
        });
        // fails both on a wrong name line and on a sub-reply that was never drawn during the drag.
        assertEquals(expected, drawn);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void theAskersFloorAndSubRepliesByOrToTheAskerReadTheOwnerTagOnTheDetailAndOnAllSubReplies() throws Exception {
        int qid = ask("何时换工作？");
        reply(master, qid, asker.getUserId(), "明年。");
        // the asker answers his own question, giving the second floor, index 1 below, whose author
        // is the asker.
        reply(asker, qid, asker.getUserId(), "现在做销售。");
        int floorId = detail(qid).getSmAskReplyJsons().get(1).getSmAskReplyId();
        UserSystem third = StubServerTesting.login("device-asker-3");
        String a = asker.getUserName(), m = master.getUserName(), t = third.getUserName();
        java.util.Map<String, String> expected = new java.util.HashMap<>();
        expected.put("明年。", m);
        // the asker's name carries the 楼主 tag wherever it is drawn as an author or a target.
        expected.put("现在做销售。", a + " 楼主");
        // sub-replies under the asker's floor, each from a user to a user (to himself: to the floor)
        UserSystem[][] fromTo = {{master, asker}, {third, master}, {asker, third}, {asker, asker}, {third, third}};
        // one expected line per pair in fromTo; a pair with the same user twice, such as asker to
        // asker, reads as that user alone.
        String[] lines = {m + " 回复 " + a + " 楼主", t + " 回复 " + m, a + " 楼主 回复 " + t, a + " 楼主", t};
        for (int i = 0; i < 5; i++) {
            reply(fromTo[i][0], qid, floorId, fromTo[i][1].getUserId(), "第" + i + "条跟帖");
            expected.put("第" + i + "条跟帖", lines[i]);
        }
        QuestionDetailActivity activity = openDetail(qid);
        RecyclerView floors = activity.findViewById(R.id.rv_question_detail_reply_list);
        java.util.Map<String, String> drawn = new java.util.HashMap<>();
        // rows are read before each scroll, so the first screenful is recorded too.
        StubServerTesting.idleUntil(() -> {
            drawnNames(floors, drawn);
            floors.scrollBy(0, 200);
            return "没有更多了".equals(EarnJobsTest.drawnFooter(floors));
        });
        java.util.Map<String, String> inline = new java.util.HashMap<>(expected);
        // a floor shows four sub-replies inline, so the fifth (第4条跟帖) appears only on the full
        // sub-reply screen.
        inline.remove("第4条跟帖");
        assertEquals(inline, drawn);

        View root = activity.getWindow().getDecorView();
        StubServerTesting.idleUntil(() -> row(root, r -> r.findViewById(R.id.tv_more_sub_reply).isShown()) != null);
        // only the asker's floor, which has five sub-replies, shows the more button, so this opens
        // that floor.
        row(root, r -> r.findViewById(R.id.tv_more_sub_reply).isShown()).findViewById(R.id.tv_more_sub_reply).performClick();
        QuesSubReplyActivity sub = Robolectric.buildActivity(QuesSubReplyActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView subRows = (RecyclerView) sub.findViewById(R.id.ques_sub_reply_rv);
        drawn.clear();
        StubServerTesting.idleUntil(() -> {
            drawnNames(subRows, drawn);
            subRows.scrollBy(0, 200);
            return "没有更多了".equals(EarnJobsTest.drawnFooter(subRows));
        });
        // the sub screen shows the asker's floor itself above its sub-replies but not the master's
        // floor.
        expected.remove("明年。");
        assertEquals(expected, drawn);
    }

    /** each shown row's content under list (and its floors' sub-replies) with the words drawn on its name line */
    private static void drawnNames(RecyclerView list, java.util.Map<String, String> drawn) {
        for (int c = 0; c < list.getChildCount(); c++) {
            View r = list.getChildAt(c);
            // floor rows name their author in tv_name, sub-reply rows in item_sub_reply_name;
            // other rows have neither and are skipped.
            View name = r.findViewById(R.id.tv_name) != null ? r.findViewById(R.id.tv_name) : r.findViewById(R.id.item_sub_reply_name);
            if (name != null && name.isShown()) {
                StringBuilder line = new StringBuilder();
                // every non-empty shown text view beside the name, in child order, joins the line,
                // so tags such as 楼主 and 回复 are read as drawn.
                ViewGroup words = (ViewGroup) name.getParent();
                for (int i = 0; i < words.getChildCount(); i++) {
                    View w = words.getChildAt(i);
                    line.append(w instanceof TextView && w.isShown() && ((TextView) w).length() > 0 ? " " + ((TextView) w).getText() : "");
                }
                drawn.put(((TextView) r.findViewById(R.id.tv_content)).getText().toString(), line.toString().trim());
            }
            // recursion into the floor's inline sub-reply list records those nested rows under
            // their own contents.
            if (r.findViewById(R.id.lv_sub_reply) != null && r.findViewById(R.id.lv_sub_reply).isShown()) {
                drawnNames(r.findViewById(R.id.lv_sub_reply), drawn);
            }
        }
    }

    private SmAskQuestionJson detail(int qid) throws Exception {
        StubServerTesting.Result<SmAskQuestionJson> detail = new StubServerTesting.Result<>();
        HttpManager.getGetModeImpl().getStarsignTarotDetailAndReplys(detailParams(qid), asker.getUserId(), qid, detail);
        // await() returns the result holder, so its value can be returned in one step.
        return detail.await().value;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics: the sub-replies' 回复 buttons fit their word
    public void aFloorShowsFourSubRepliesWithReadableButtonsAndCountsTheRest() throws Exception {
        int qid = ask("婚期定在几月？");
        reply(master, qid, asker.getUserId(), "五月。");
        int floorId = detail(qid).getSmAskReplyJsons().get(0).getSmAskReplyId();
        // five sub-replies on one floor: four are shown inline and one is counted in the more
        // button's text below.
        for (int i = 1; i <= 5; i++) {
            reply(asker, qid, floorId, master.getUserId(), "第" + i + "问");
        }
        View root = openDetail(qid).getWindow().getDecorView();
        StubServerTesting.idleUntil(() -> row(root, r -> r.findViewById(R.id.tv_more_sub_reply).isShown()) != null);
        View floor = row(root, r -> true);
        assertEquals("查看其余1条回复", ((TextView) floor.findViewById(R.id.tv_more_sub_reply)).getText().toString());
        TextView button = ((RecyclerView) floor.findViewById(R.id.lv_sub_reply)).getChildAt(0).findViewById(R.id.item_sub_reply_btn);
        // the button's height less its padding must hold at least one line of text, so the word is
        // not clipped; the failure message gives both numbers.
        assertTrue(button.getHeight() + " " + button.getLineHeight(), button.getHeight() - button.getTotalPaddingTop() - button.getTotalPaddingBottom() >= button.getLineHeight());
    }

    private static java.util.Map<String, String> detailParams(int qid) {
        // the client's base parameter map with the question id added as a string; the detail
        // request needs both.
        java.util.Map<String, String> m = com.galbedex.base.model.net.SmHttpClient.getInitParamsMap();
        m.put("smAskQuestionId", String.valueOf(qid));
        return m;
    }

    /** the device's microphone: the recorder leaves a small AMR file at its output path */
    @Implements(MediaRecorder.class)
    public static class Mic extends ShadowMediaRecorder {
        /**
         * the bytes every recording leaves; the voice test compares the downloaded file against
         * them.
         */
        static final byte[] SOUND = "#!AMR\n<voice>".getBytes();

        @Implementation
        @Override
        protected void start() {
            // the recorder's own start runs first, so its state advances before the file appears;
            // the write failure is rethrown unchecked because start cannot declare IOException.
            super.start();
            try {
                Files.write(Paths.get(getOutputPath()), SOUND);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** a shown reply row of the detail's list (scrolled to its first reply) that test picks, or null */
    private static View row(View root, Predicate<View> test) {
        RecyclerView rv = (RecyclerView) root.findViewById(R.id.rv_question_detail_reply_list);
        // scrolling to position 1 each call keeps the first reply row attached; only attached
        // children are searched.
        rv.scrollToPosition(1);
        for (int i = 0; i < rv.getChildCount(); i++) {
            // item_comment_voice_layout exists only in reply rows, which keeps the header and
            // footer out of the test.
            if (rv.getChildAt(i).findViewById(R.id.item_comment_voice_layout) != null && test.test(rv.getChildAt(i))) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    private static QuestionDetailActivity openReplyBar(int qid) throws Exception {
        QuestionDetailActivity activity = openDetail(qid);
        EditText et = activity.findViewById(R.id.pop_reply_et);
        // the bar's hint turns to 回复(新楼层): once the detail is ready to take a new floor, so
        // waiting on it means the screen has loaded.
        StubServerTesting.idleUntil(() -> "回复(新楼层):".equals(String.valueOf(et.getHint())));
        return activity;
    }

    @Test
    public void aFaceFromTheReplyBarsPanelShowsAsAnImageInTheSubReply() throws Exception {
        int qid = ask("贵人在哪个方位？");
        reply(master, qid, asker.getUserId(), "东南方。");
        QuestionDetailActivity activity = openReplyBar(qid);
        View root = activity.getWindow().getDecorView();
        StubServerTesting.idleUntil(() -> row(root, r -> true) != null);
        // the floor's ask button points the bar at that floor, so the face goes into a sub-reply.
        row(root, r -> true).findViewById(R.id.rb_ask).performClick();
        activity.findViewById(R.id.pop_reply_face).performClick();
        RecyclerView faces = activity.findViewById(R.id.face_expression_grid);
        StubServerTesting.idleUntil(() -> faces.isShown() && faces.getChildCount() > 0);
        // the first face of the panel is inserted into the reply text.
        faces.getChildAt(0).performClick();
        ((EditText) activity.findViewById(R.id.pop_reply_et)).append("东南");
        activity.findViewById(R.id.pop_reply_send_btn).performClick();

        // the floor's list of sub-replies shows the face as an image
        Callable<TextView> sub = () -> {
            // the floor counts only once its inline sub-reply list has a row.
            View floor = row(root, r -> ((RecyclerView) r.findViewById(R.id.lv_sub_reply)).getChildCount() > 0);
            return floor == null ? null : ((RecyclerView) floor.findViewById(R.id.lv_sub_reply)).getChildAt(0).findViewById(R.id.tv_content);
        };
        // the text turns into a Spanned once the face in it is drawn as an image.
        StubServerTesting.idleUntil(() -> sub.call() != null && sub.call().getText() instanceof Spanned);
        Spanned shown = (Spanned) sub.call().getText();
        // the stored text still holds the face code, and a single ImageSpan draws it.
        assertEquals("[sm_face_1]东南", shown.toString());
        assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
    }

    @Test
    @Config(shadows = Mic.class)
    public void aVoiceReplyIsRecordedSentShownAndPlayed() throws Exception {
        // granted up front so recording starts without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // every source reports 3000 ms, which the reply row shows as 3".
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        int qid = ask("今年适合买房吗？");
        QuestionDetailActivity activity = openReplyBar(qid);
        View root = activity.getWindow().getDecorView();
        // switches the bar to voice input, whose record button only shows after this.
        activity.findViewById(R.id.pop_reply_voice).performClick();
        View record = activity.findViewById(R.id.pop_reply_voice_icon_status);
        StubServerTesting.idleUntil(record::isShown);
        record.performClick();
        // three seconds of main-looper time pass between starting and stopping the recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        record.performClick();
        activity.findViewById(R.id.pop_reply_voice_send).performClick();

        Predicate<View> voice = r -> r.findViewById(R.id.item_comment_voice_layout).isShown();
        StubServerTesting.idleUntil(() -> row(root, voice) != null);
        View voiceRow = row(root, voice);
        // the row's duration is the reported 3000 ms shown in whole seconds with a trailing ".
        assertEquals("3\"", ((TextView) voiceRow.findViewById(R.id.iv_content_voice_duration)).getText().toString());
        voiceRow.findViewById(R.id.iv_content_voice).performClick();
        // tapping the voice icon starts the app's shared player.
        StubServerTesting.idleUntil(() -> SmAudioPlayManager.getInstance().isPlaying());

        StubServerTesting.Result<SmAskQuestionJson> detail = new StubServerTesting.Result<>();
        HttpManager.getGetModeImpl().getStarsignTarotDetailAndReplys(detailParams(qid), asker.getUserId(), qid, detail);
        detail.await();
        // the reply's voice URL, made absolute, maps to the local copy of the recording; its bytes
        // equal Mic.SOUND, so the recorded file went up and came back unchanged.
        String local = AudioRecordDataManager.getInstance().getAudioRecord(
                HttpStringUtil.getImageRealUrl(detail.value.getSmAskReplyJsons().get(0).getVoiceUrl()));
        assertArrayEquals(Mic.SOUND, Files.readAllBytes(Paths.get(local)));
        // the player plays that local file.
        assertEquals(DataSource.toDataSource(local), shadowOf(SmAudioPlayManager.getInstance().getMediaPlayer()).getDataSource());
    }

    @Test
    public void askerAcceptsPraisesAndFavouritesFromTheDetail() throws Exception {
        int qid = ask("婚姻什么时候到来？");
        reply(master, qid, asker.getUserId(), "明年春天桃花最旺。");
        final QuestionDetailActivity activity = openDetail(qid);
        final View root = activity.getWindow().getDecorView();
        StubServerTesting.idleUntil(() -> rows(root, R.id.rv_question_detail_reply_list) >= 2);

        StubServerTesting.Result<SmAskQuestionJson> detail = new StubServerTesting.Result<>();
        HttpManager.getGetModeImpl().getStarsignTarotDetailAndReplys(detailParams(qid), asker.getUserId(), qid, detail);
        detail.await();
        // this object is handed to the presenter below, and the wait on its isCz shows the
        // presenter updates it in place.
        SmAskReplyJson masterReply = detail.value.getSmAskReplyJsons().get(0);

        // praise the master's reply, then again: the second one is refused as already praised
        activity.getPresenter().praiseReply(String.valueOf(masterReply.getSmAskReplyId()), asker, masterReply, 0);
        StubServerTesting.idleUntil(() -> masterReply.getIsCz() == 1);
        // the same reply praised a second time gets the server's 已经称赞过.
        activity.getPresenter().praiseReply(String.valueOf(masterReply.getSmAskReplyId()), asker, masterReply, 0);
        StubServerTesting.idleUntil(() -> "已经称赞过".equals(toast()));

        // favourite through the toolbar's right button
        activity.findViewById(R.id.toolbar_right_ib).performClick();
        StubServerTesting.idleUntil(() -> "已收藏".equals(toast()));

        // accept from the reply row's button and its dialog: the reply is marked and the question
        // closed on the server, and the reloaded detail shows it accepted with no accept button
        StubServerTesting.idleUntil(() -> row(root, r -> r.findViewById(R.id.rb_accept).isShown()) != null);
        row(root, r -> true).findViewById(R.id.rb_accept).performClick();
        // the accept goes out only after the dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sm_positive).performClick();
        // the server itself reports the reply accepted and the question closed.
        StubServerTesting.idleUntil(() -> "isAccept=1 status=2".equals(QuesRoutes.of(server).acceptState(masterReply.getSmAskReplyId())));
        // the reloaded detail shows the accepted mark in the header and on the row, with its
        // accept button gone.
        StubServerTesting.idleUntil(() -> root.findViewById(R.id.iv_accepted) != null && root.findViewById(R.id.iv_accepted).isShown()
                && row(root, r -> r.findViewById(R.id.iv_being_adopted).isShown() && !r.findViewById(R.id.rb_accept).isShown()) != null);
    }

    /** the question's first reply, as its detail lists it */
    private SmAskReplyJson firstReply(int qid) throws Exception {
        StubServerTesting.Result<SmAskQuestionJson> detail = new StubServerTesting.Result<>();
        HttpManager.getGetModeImpl().getStarsignTarotDetailAndReplys(detailParams(qid), asker.getUserId(), qid, detail);
        // get(0) is the oldest reply, so this returns the floor that a test's first reply call
        // made.
        return detail.await().value.getSmAskReplyJsons().get(0);
    }

    @Test
    public void myQuestionsListsOpenAndAcceptedOnesAndReloadAfterAnAccept() throws Exception {
        int last = ask("换工作合适吗？");
        // asked second, so 搬家选哪天？ is the newest question.
        int closed = ask("搬家选哪天？");
        reply(master, closed, asker.getUserId(), "下月初八。");
        reply(master, last, asker.getUserId(), "明年再换。");

        UserQuesActivity activity = myQuestions();
        // the first fragment holds 待采纳, the open questions, and the second 已采纳, the accepted ones.
        final View open = activity.getSupportFragmentManager().getFragments().get(0).getView();
        final View accepted = activity.getSupportFragmentManager().getFragments().get(1).getView();
        StubServerTesting.idleUntil(() -> shows(open, "换工作合适吗？") && shows(open, "搬家选哪天？"));
        assertEquals(asker.getUserId(), activity.getLoginUser().getUserId());
        assertTrue(activity.findViewById(R.id.toolbar_left_ib).isShown() && activity.findViewById(R.id.tv_topbar_title).isShown());
        assertEquals("我的提问", ((TextView) activity.findViewById(R.id.tv_topbar_title)).getText().toString());

        // accepted as the detail does it: both lists are loaded again
        SmAskReplyJson answer = firstReply(closed);
        // a presenter built here with the activity takes the same accept path the detail uses,
        // which reloads both of the activity's lists.
        new com.galbedex.sm.module.quesnews.presenter.StarsignTarotPresenter()
                .acceptReply(activity, closed, answer.getSmAskReplyId(), asker, answer);
        StubServerTesting.idleUntil(() -> shows(accepted, "搬家选哪天？") && !shows(open, "搬家选哪天？")
                && shows(open, "换工作合适吗？"));
        // the last open one accepted: 待采纳 is empty and says so
        answer = firstReply(last);
        new com.galbedex.sm.module.quesnews.presenter.StarsignTarotPresenter()
                .acceptReply(activity, last, answer.getSmAskReplyId(), asker, answer);
        // with no open question left, 待采纳 shows its empty text.
        StubServerTesting.idleUntil(() -> shows(accepted, "换工作合适吗？") && !shows(open, "换工作合适吗？")
                && shows(open, "没有未采纳的提问"));
    }

    @Test
    public void openQuestionsEndUnderTheOneLeftAfterAnAcceptAlsoWhenOpenedAgain() throws Exception {
        String[] asked = {"换工作合适吗？", "搬家选哪天？", "明年能升职吗？"};
        // the third id is filled in when round 1 asks it.
        int[] ids = {ask(asked[0]), ask(asked[1]), 0};
        // the first time 搬家 is accepted, the second time 换工作 beside the newly asked 升职
        for (int round = 0; round < 2; round++) {
            // round 0 accepts 搬家 (index 1) and leaves 换工作; round 1 asks 升职, then accepts 换工作
            // (index 0) and leaves 升职.
            int gone = round == 0 ? 1 : 0;
            String left = asked[round == 0 ? 0 : 2];
            if (round == 1) {
                ids[2] = ask(asked[2]);
            }
            reply(master, ids[gone], asker.getUserId(), "下月初八。");
            // the screen is opened anew each round, as opening it again shows.
            UserQuesActivity activity = myQuestions();
            RecyclerView rows = activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.rv);
            // two rows over the footer: the answered one and the one left.
            StubServerTesting.idleUntil(() -> endsUnder(rows, 2) && shows(rows, asked[gone]) && shows(rows, left));
            SmAskReplyJson answer = firstReply(ids[gone]);
            new com.galbedex.sm.module.quesnews.presenter.StarsignTarotPresenter()
                    .acceptReply(activity, ids[gone], answer.getSmAskReplyId(), asker, answer);
            // after the accept one row remains over the footer.
            StubServerTesting.idleUntil(() -> endsUnder(rows, 1) && shows(rows, left));
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void openQuestionsDraggedToTheEndShowTheTwelveLeftOnceEachAfterAnAcceptInADetail() throws Exception {
        // 问题1-12 accepted, 问题13-25 open; 问题13, the oldest, answered and last in 待采纳
        List<String> open = new ArrayList<>();
        List<String> accepted = new ArrayList<>();
        // worked: 问题1-12 are answered and accepted, 问题13 is answered but open, and 问题14-25 are
        // open without answers.
        for (int i = 1; i <= 25; i++) {
            int qid = ask("问题" + i);
            if (i <= 13) {
                reply(master, qid, asker.getUserId(), "解答" + i);
                // inserted at the front, so the list runs newest first: 问题13 down to 问题1.
                accepted.add(0, "问题" + i);
            }
            if (i < 13) {
                StubServerTesting.Result<String> r = new StubServerTesting.Result<>();
                HttpManager.getGetModeImpl().acceptReply(String.valueOf(qid), firstReply(qid).getSmAskReplyId(), asker, r);
                assertEquals("1", r.await().value);
            } else if (i > 13) {
                // also newest first: 问题25 down to 问题14, twelve entries.
                open.add(0, "问题" + i);
            }
        }
        List<Integer> asked = new CopyOnWriteArrayList<>();
        // records the page of each status=1 request for the asker's list; returning false lets it
        // through, and the zero-count latch holds nothing back.
        StubServerTesting.holdBack(server, "and_clt_smAsk.html?doAction=getMyAsks", r -> {
            if (r.intParam("status", 0) == 1) {
                asked.add(r.intParam("page", -1));
            }
            return false;
        }, new CountDownLatch(0));

        // 待采纳 dragged to its end, its last row (问题13) tapped, its answer accepted, then 返回
        UserQuesActivity mine = myQuestions();
        RecyclerView rows = mine.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.rv);
        StubServerTesting.idleUntil(() -> {
            rows.scrollBy(0, 1000);
            return "没有更多了".equals(EarnJobsTest.drawnFooter(rows));
        });
        // the last child is the footer, so the one before it is the last question row, 问题13.
        rows.getChildAt(rows.getChildCount() - 2).performClick();
        QuestionDetailActivity detail = Robolectric.buildActivity(QuestionDetailActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        View root = detail.getWindow().getDecorView();
        StubServerTesting.idleUntil(() -> row(root, r -> r.findViewById(R.id.rb_accept).isShown()) != null);
        assertTrue(shows(root, "问题13"));
        row(root, r -> true).findViewById(R.id.rb_accept).performClick();
        // cleared just before the confirm, so only list requests after the accept are counted.
        asked.clear();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sm_positive).performClick();
        StubServerTesting.idleUntil(() -> root.findViewById(R.id.iv_accepted) != null && root.findViewById(R.id.iv_accepted).isShown());
        detail.findViewById(R.id.toolbar_left_ib).performClick();
        // the back button finishes the detail, returning to the list.
        assertTrue(detail.isFinishing());

        // 待采纳 from its top to 没有更多了, once its reload answered: the 12 left once each, and no page after page 1
        UserUnAcceptQuesFragment list = (UserUnAcceptQuesFragment) mine.getSupportFragmentManager().getFragments().get(0);
        // waits until page 0 of the reload has been asked and no further page is loading.
        StubServerTesting.idleUntil(() -> asked.contains(0) && !list.getLoadMoreScrollListener().isLoadingData());
        // back to the top, so the drag covers the whole list.
        rows.scrollBy(0, -100000);
        TreeMap<Integer, String> drawn = new TreeMap<>();
        StubServerTesting.idleUntil(() -> {
            drawnQuestions(rows, drawn);
            rows.scrollBy(0, 300);
            // read again after the scroll; drawnQuestions returns false while a layout is pending,
            // which keeps polling until the rows are settled.
            return "没有更多了".equals(EarnJobsTest.drawnFooter(rows)) && drawnQuestions(rows, drawn);
        });
        assertEquals(open, new ArrayList<>(drawn.values()));
        // the list was asked exactly twice after the accept: page 0, then page 1.
        assertEquals(Arrays.asList(0, 1), asked);

        // 已采纳 shows 问题13 first over the 12 accepted before it, once each
        ((ViewPager) mine.findViewById(R.id.vp_ask)).setCurrentItem(1);
        RecyclerView done = mine.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.rv);
        drawn.clear();
        StubServerTesting.idleUntil(() -> {
            drawnQuestions(done, drawn);
            done.scrollBy(0, 300);
            // ends once 问题1, the oldest accepted, was drawn and the list cannot scroll further
            // down.
            return drawnQuestions(done, drawn) && drawn.containsValue("问题1") && !done.canScrollVertically(1);
        });
        assertEquals(accepted, new ArrayList<>(drawn.values()));
    }

    /** keeps the question drawn at each list position (rows laid out and drawn); true once drawn */
    private static boolean drawnQuestions(RecyclerView rows, Map<Integer, String> drawn) {
        // while the list animates or awaits layout, adapter positions of its children may be
        // stale, so nothing is recorded.
        if (rows.isAnimating() || rows.isLayoutRequested() || rows.hasPendingAdapterUpdates()) {
            return false;
        }
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView words = rows.getChildAt(i).findViewById(R.id.quiz_content_txt);
            if (words != null && words.isShown()) {
                // keyed by adapter position in a TreeMap, so the values come out in list order and
                // a row read again overwrites itself.
                drawn.put(rows.getChildAdapterPosition(rows.getChildAt(i)), words.getText().toString());
            }
        }
        return true;
    }

    @Test
    @Config(qualifiers = "w412dp-h915dp-xxhdpi")
    public void aQuestionOpenedFromMyQuestionsAsksItsNextPageAfterItsFirstAndShowsEachAnswerOnce() throws Exception {
        int qid = ask("下半年运势如何？");
        for (int i = 1; i <= 15; i++) {
            reply(master, qid, asker.getUserId(), "解答" + i);
        }
        // the asked pages in order; page 1's answer comes 1.5 s after the question's own was asked
        List<String> asked = new CopyOnWriteArrayList<>();
        CountDownLatch release = new CountDownLatch(1);
        // the detail request is recorded and schedules the release of page 1 for 1.5 s later;
        // returning false sends it on at once.
        StubServerTesting.holdBack(server, "askquestion/detailandreplys", r -> {
            asked.add("detail");
            StubServerTesting.openAfter(release, 1500);
            return false;
        }, new CountDownLatch(0));
        StubServerTesting.holdBack(server, "askquestion/tarotreplys.html", r -> {
            asked.add("page" + r.intParam("page", -1));
            // only page 1 returns true, so it alone waits for the release latch.
            return r.intParam("page", -1) == 1;
        }, release);

        // the question's row in 我的提问 tapped
        UserQuesActivity mine = myQuestions();
        RecyclerView open = mine.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.rv);
        StubServerTesting.idleUntil(() -> shows(open, "下半年运势如何？"));
        // the asker has a single question, so the first row is it.
        open.getChildAt(0).performClick();
        QuestionDetailActivity detail = Robolectric.buildActivity(QuestionDetailActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();

        // dragged to the bottom: 15 floors, each answer once, then 没有更多了
        RecyclerView rv = detail.findViewById(R.id.rv_question_detail_reply_list);
        StubServerTesting.idleUntil(() -> {
            rv.scrollBy(0, 1000);
            return "没有更多了".equals(EarnJobsTest.drawnFooter(rv));
        });
        List<String> answers = new ArrayList<>();
        List<String> floors = new ArrayList<>();
        for (int i = 1; i <= 15; i++) {
            answers.add("解答" + i);
        }
        // read from the adapter's data, so a floor that appeared twice would show up as a
        // duplicate here.
        for (Object floor : detail.getAdapter().getData()) {
            floors.add(((SmAskReplyJson) floor).getReplyDes());
        }
        assertEquals(answers, floors);
        // page 1 asked once, after page 0 (the question with its first replies) answered
        assertEquals(Arrays.asList("detail", "page1"), asked);
    }

    /** 我的提问 of the asker, opened as the app opens it */
    private UserQuesActivity myQuestions() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserQuesActivity.class);
        Bundle bundle = new Bundle();
        // the asker goes in as a Serializable in a bundle under EXTAR_NAME_BUNDLE.
        bundle.putSerializable(UserQuesActivity.EXTRA_NAME_US, asker);
        intent.putExtra(UserQuesActivity.EXTAR_NAME_BUNDLE, bundle);
        return Robolectric.buildActivity(UserQuesActivity.class, intent).setup().get();
    }

    /** the laid-out list shows that many rows over 没有更多了 */
    private static boolean endsUnder(RecyclerView rows, int count) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        // e.g. count 2 needs three children, the third being the footer; any other child count
        // fails.
        TextView words = rows.getChildCount() == count + 1 ? rows.getChildAt(count).findViewById(R.id.footview_text) : null;
        return words != null && "没有更多了".equals(words.getText().toString());
    }

    @Test
    public void newsItemAndVideoItemShowTheirContentAndReplies() throws Exception {
        QuesRoutes routes = QuesRoutes.of(server);
        // a news item of kind 2 by the master, with no cover and no video.
        int news = routes.publishNews(master.getUserId(), 2, "本周星座运势", "白羊座本周财运上升。", null, null);
        // the editors upload the video, then publish the item naming it
        byte[] movie = "<mp4 video>".getBytes();
        // a multipart POST with one file part named file, like the editors' upload.
        okhttp3.Request upload = new okhttp3.Request.Builder()
                .url(server.getBaseUrl() + "and_clt_upload.html?doAction=androidUploadFile&uploadCategory=video&fileName=tarot1.mp4")
                .post(new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM).addFormDataPart("file", "tarot1.mp4",
                        okhttp3.RequestBody.create(okhttp3.MediaType.parse("video/mp4"), movie)).build()).build();
        String videoUrl;
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(upload).execute()) {
            // the upload's response body is the stored file's path, which the video item below
            // names.
            videoUrl = r.body().string();
        }
        int video = routes.publishNews(master.getUserId(), QuesRoutes.KIND_VIDEO, "塔罗入门", "第一课。",
                "upload/img/cover.jpg", videoUrl);
        // the news item takes replies through the same call as a question, with its id as the
        // question id.
        reply(asker, news, master.getUserId(), "说得准！");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("smAskQuestionId", news);
        intent.putExtra("sm_bundle", bundle);
        final InformationActivity info = Robolectric.buildActivity(InformationActivity.class, intent).setup().get();
        final View root = info.getWindow().getDecorView();
        // content, comment tab and the one reply, its row laid out with its praise count
        StubServerTesting.idleUntil(() -> rows(root, R.id.rv_information_detail_reply_list) >= 3);
        ((RecyclerView) root.findViewById(R.id.rv_information_detail_reply_list)).scrollToPosition(2);
        StubServerTesting.idleUntil(() -> shows(root, "说得准！"));
        // the reply row's praise count box is shown.
        assertTrue(((android.widget.CheckBox) root.findViewById(R.id.video_detail_item_zany_count)).isShown());

        ((EditText) info.findViewById(R.id.reply_just_face_et)).setText("收藏了");
        // sends from the news screen's own reply bar.
        info.findViewById(R.id.reply_just_face_send).performClick();
        StubServerTesting.idleUntil(() -> "回复成功".equals(toast()));

        Intent v = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class);
        Bundle vb = new Bundle();
        vb.putInt("smAskQuestionId", video);
        v.putExtra("sm_bundle", vb);
        final VideoDetailActivity videoActivity = Robolectric.buildActivity(VideoDetailActivity.class, v).setup().get();
        final JCVideoPlayerStandard player = (JCVideoPlayerStandard) videoActivity.findViewById(R.id.video_detail_player);
        // waits until the screen has set the player's URL.
        StubServerTesting.idleUntil(() -> player.url != null && !player.url.isEmpty());
        // the player is given the absolute form of the uploaded path.
        assertEquals(HttpStringUtil.getImageRealUrl(videoUrl), player.url);
        assertNotNull(player.thumbImageView);
        // the player's address serves the uploaded video
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(player.url).build()).execute()) {
            // fetching the player's URL returns the uploaded bytes.
            assertArrayEquals(movie, r.body().bytes());
        }
    }
}
