/*
 * Robolectric tests that drive the fortune-test, paid-test, ring, tarot, sign and
 * horoscope-matching screens against a stub server. Before each test, setUp installs a user with
 * id 7001 and starts a new server, and tearDown stops it. Many tests first seed data on the
 * server, through QuesRoutes.of(server), login, or direct API and service calls. They then build
 * an activity and poll with StubServerTesting.idleUntil until the data from the network is bound.
 * Before reading rows they force a layout with fixed measure specs, because an unlaid RecyclerView
 * has no children. Navigation is checked by clicking a view and popping the next started Intent
 * from the Robolectric shadow.
 */
package com.galbedex.sm.module.quesnews.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.common.GsonSingleton;
import com.galbedex.sm.db.entity.HoroscopeHistory;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmPayTest;
import com.galbedex.sm.db.entity.SmPayTestResult;
import com.galbedex.sm.db.entity.SmShare;
import com.galbedex.sm.db.entity.SmTestType;
import com.galbedex.sm.db.entity.SmUserData;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.quesnews.QuesNewsRouter;
import com.galbedex.sm.ui.views.home.MainFragmentActivity;
import com.galbedex.sm.module.quesnews.ques.R;
import com.galbedex.net.retrofit.RetrofitManager;
import com.galbedex.sm.qmsm.view.HomeMainFragment;
import com.galbedex.sm.module.me.EarnJobsTest;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The jobs of the fortune tests, paid tests and horoscope matching, through the app's screens and
 * repository against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class FortuneTestJobsTest {

    /**
     * Assigned anew in setUp before each test and stopped in tearDown. Tests pass it to
     * QuesRoutes.of to publish data and read its base URL.
     */
    private SmStubServer server;

    @Before
    public void setUp() throws Exception {
        // Installs user 7001 before the server starts. Tests that call the service or API with uid
        // 7001 rely on this user; tests that call login replace it with the user the server
        // returns.
        UserDataManager.getInstance().setUserSystem(GsonSingleton.getInstance().fromJson("{\"userId\":7001,\"userName\":\"测试\"}", UserSystem.class));
        server = StubServerTesting.startAndPointApp();
    }

    @After
    public void tearDown() {
        // Stopping here pairs with the start in setUp, so each test gets its own server instance.
        server.stop();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so fragment transactions and posted UI work
        // finish before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SmTestType freeTest(int id, String name) {
        // Gson sets only the id and name fields. The name is spliced into the JSON unescaped, so
        // it must not contain a double quote or a backslash.
        return GsonSingleton.getInstance().fromJson("{\"smSelfTestingId\":" + id + ",\"selfTestingName\":\"" + name + "\"}", SmTestType.class);
    }

    @Test
    public void moreTestsListsTheServersFreeTests() throws Exception {
        // setup() drives the activity through create, start and resume, so its list begins loading
        // at once.
        final CommentTestMoreActivity activity = Robolectric.buildActivity(CommentTestMoreActivity.class).setup().get();
        // Waits for at least nine rows, so the row at index 6 read below exists once the list is
        // laid out.
        StubServerTesting.idleUntil(() -> ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter() != null
                && ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount() >= 9);
        RecyclerView rv = ((RecyclerView) activity.findViewById(R.id.recycler_view));
        // A RecyclerView creates no child views until it is measured and laid out, so getChildAt
        // would return null without this call.
        layOut(rv);
        TextView first = (TextView) rv.getChildAt(0).findViewById(R.id.relax_item_tv);
        assertEquals("姓名测试", first.getText().toString());
        // Clicking row 0 queues an Intent; getNextStartedActivity pops the oldest queued one.
        rv.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentFreeTestInputActivity.class.getName(), next.getComponent().getClassName());
        // a sign test opens its drawing, as on the free-test tab
        assertEquals("观音灵签", ((TextView) rv.getChildAt(6).findViewById(R.id.relax_item_tv)).getText().toString());
        // Row 6 opens a different screen from row 0, so the list routes by test kind rather than
        // to one input screen.
        rv.getChildAt(6).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AvalokitesvaraActivityTwo.class.getName(), next.getComponent().getClassName());
        // The sign test's id 24 travels as a plain int extra. drawnSignHasTheGradeOfItsNumber asks
        // the server for values with the same id.
        assertEquals(24, next.getIntExtra("smSelfTestingId", 0));
    }

    /** the first row of the list that holds a view with that id */
    private static View find(RecyclerView rv, int id) {
        // Checks only children that have been laid out, in child order. It returns the first
        // match, or null if no row holds the id.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View found = rv.getChildAt(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(View parent, int id) {
        // Throws if the id is missing (NullPointerException) or the view is not a TextView
        // (ClassCastException). Either one fails the calling test.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** a page of the 测算 tab, shown on its own as its pager shows it */
    private static <F extends Fragment> F show(F page) {
        // A bare host activity. commitNow attaches the fragment synchronously, so its view and
        // list exist when this returns.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    @Test
    public void ringPageBindsItsRingsAndOpensOne() throws Exception {
        // The device string selects which stub login to use. The returned user is installed so
        // that the ring is published, and then listed, under that user's id.
        UserSystem me = StubServerTesting.login("device-ring-list");
        UserDataManager.getInstance().setUserSystem(me);
        // publishRing returns the question id, which the row click must carry to the detail
        // screen.
        int qid = QuesRoutes.of(server).publishRing(me.getUserId(), "本周擂台", "猜一猜", new String[][]{{"甲子年的生肖是？", "牛", "鼠"}}, new int[]{2});
        MainTestRingFragment page = show(new MainTestRingFragment());
        final RecyclerView rv = page.getRecyclerView();
        StubServerTesting.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= 1);
        layOut(rv);
        View row = rv.getChildAt(0);
        assertEquals("本周擂台", text(row, R.id.fragment_ring_title));
        // No one has answered the ring yet, so the participant count shows "0参与".
        assertEquals("0参与", text(row, R.id.fragment_ring_people_count));
        assertNotNull(row.findViewById(R.id.fragment_ring_people_count).getBackground());
        assertEquals("正在进行", text(row, R.id.fragment_ring_ing));
        row.performClick();
        Intent next = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(RingDetailActivity.class.getName(), next.getComponent().getClassName());
        // The id sits inside the "sm_bundle" Bundle extra under "smAskQuestionId". openRing builds
        // this same shape by hand.
        assertEquals(qid, next.getBundleExtra("sm_bundle").getInt("smAskQuestionId"));
    }

    @Test
    public void paidListBindsTheTestsAndOpensOnesInput() throws Exception {
        // The router starts its Intent from the application context. The next line pops it from
        // the application's queue, so the list is built from the same Intent the router would
        // send.
        ActivityRouter.startActivity(RuntimeEnvironment.getApplication(), ActivityRouterConfig.ACTIVITY_MORE_PAY_TEST, 0);
        MoreTestActivity list = Robolectric.buildActivity(MoreTestActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        final RecyclerView rv = (RecyclerView) list.findViewById(R.id.recycler_view);
        // At least three rows must load before row index 2 can be clicked.
        StubServerTesting.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= 3);
        layOut(rv);
        // The click goes to the item's image view, not to the row itself.
        rv.getChildAt(2).findViewById(R.id.main_test_more_item_iv).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(PayTestInputActivity.class.getName(), next.getComponent().getClassName());
        // The paid test is passed as a Serializable under "data" inside "sm_bundle", while the
        // free test uses a Parcelable.
        assertEquals("姻缘测算", ((SmPayTest) next.getBundleExtra("sm_bundle").getSerializable("data")).getTitle());
    }

    @Test
    public void hotTestFromHomeOpensItsInput() throws Exception {
        // Tab 0 of the main screen hosts HomeMainFragment, whose outer list holds the home
        // sections.
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class)).setup().get();
        final HomeMainFragment home = (HomeMainFragment) main.getTabFragment(0);
        final RecyclerView sections = home.getRecyclerView();
        // A one-element array, because the lambda below may only capture effectively final locals
        // but must hand the found list back.
        final RecyclerView[] hot = new RecyclerView[1];
        StubServerTesting.idleUntil(() -> {
            // The layout is redone on every poll, because the sections appear only after their
            // data arrives.
            layOut(sections);
            for (int i = 0; i < sections.getChildCount(); i++) {
                View tip = sections.getChildAt(i).findViewById(R.id.home_main_master_tip);
                // The hot-test section is found by its tip text, not by its position, so the order
                // of the sections does not matter.
                if (tip != null && "热门测算".equals(((TextView) tip).getText().toString())) {
                    hot[0] = (RecyclerView) sections.getChildAt(i).findViewById(R.id.home_main_evaluation_rv);
                }
            }
            // The inner list must exist and hold at least one test before its first child can be
            // clicked.
            return hot[0] != null && hot[0].getAdapter().getItemCount() >= 1;
        });
        layOut(hot[0]);
        hot[0].getChildAt(0).performClick();
        // The input screen is built from the Intent that the hot-test click queued on the main
        // activity.
        final PayTestInputActivity input = Robolectric.buildActivity(PayTestInputActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The title is polled rather than asserted at once, and "八字精批" is the value the stub
        // server supplies for this test.
        StubServerTesting.idleUntil(() -> "八字精批".equals(text(input.getContentView(), R.id.pay_test_input_title)));
        assertEquals("一生运势详细批注", text(input.getContentView(), R.id.pay_test_input_tips));
    }

    @Test
    public void freeTestAnswerIsComputedFromTheInput() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentFreeTestInputActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", freeTest(2, "姓名测试"));
        intent.putExtra("sm_bundle", bundle);
        final CommentFreeTestInputActivity activity = Robolectric.buildActivity(CommentFreeTestInputActivity.class, intent).setup().get();
        // With the text field empty, submit only shows the toast and starts nothing.
        activity.findViewById(R.id.free_test_input_submit).performClick();
        assertEquals("请输入测试内容", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.free_test_input_et)).setText("张三");
        activity.findViewById(R.id.free_test_input_submit).performClick();
        final Intent[] started = new Intent[1];
        // The assignment inside the condition both polls and keeps the Intent. Each call pops one
        // entry from the queue.
        StubServerTesting.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(CommentFreeTestResultActivity.class.getName(), started[0].getComponent().getClassName());
        String content = started[0].getStringExtra("content");
        // The content is passed as the assertion message, so a failure prints what the result
        // actually contained.
        assertTrue(content, content.contains("张三") && content.contains("得分"));

        // The result screen is built from the captured Intent, so it shows the same content the
        // input screen produced.
        CommentFreeTestResultActivity result = Robolectric.buildActivity(CommentFreeTestResultActivity.class, started[0]).setup().get();
        String shown = ((TextView) result.findViewById(R.id.free_test_result_content)).getText().toString();
        assertTrue(shown, shown.contains("评定"));

        // the free-test tab's recommended rows show the latest answers, this one among them
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class)).setup().get();
        // Selecting tab 1 and idling lets the tab's fragment transactions run before its pager is
        // touched.
        main.selectTab(1);
        idle();
        ((ViewPager) main.getTabFragment(1).getView().findViewById(R.id.fragment_main_test_view_pager)).setCurrentItem(1);
        idle();
        MainFreeTestFragment freeTests = null;
        // The child fragments of the tab are scanned for the free-test page; if several matched,
        // the last one would win.
        for (Fragment f : main.getTabFragment(1).getChildFragmentManager().getFragments()) {
            if (f instanceof MainFreeTestFragment) {
                freeTests = (MainFreeTestFragment) f;
            }
        }
        // The recommended list sits in the header of this outer list, so it exists only after the
        // outer list has been laid out.
        final RecyclerView top = freeTests.getRecyclerView();
        StubServerTesting.idleUntil(() -> {
            layOut(top);
            // findViewById searches the laid-out hierarchy and returns null until the header row
            // has been created.
            RecyclerView recommended = top.findViewById(R.id.relax_master_recommended);
            return recommended != null && recommended.getChildCount() > 0;
        });
        RecyclerView recommended = top.findViewById(R.id.relax_master_recommended);
        String row = ((TextView) recommended.getChildAt(0).findViewById(R.id.master_recommended_content)).getText().toString();
        // The first recommended row must name both the test and the input, so the answer just
        // computed is listed.
        assertTrue(row, row.contains("姓名测试") && row.contains("张三"));

        // a second answer, then a pull to refresh: the server's fresh list replaces the one shown
        final CommentFreeTestInputActivity again = Robolectric.buildActivity(CommentFreeTestInputActivity.class, intent).setup().get();
        ((EditText) again.findViewById(R.id.free_test_input_et)).setText("李四");
        again.findViewById(R.id.free_test_input_submit).performClick();
        StubServerTesting.idleUntil(() -> shadowOf(again).getNextStartedActivity() != null);
        // Pulling to refresh asks the server again. The loop below passes only once a row
        // containing "李四" is bound.
        freeTests.onRefresh();
        StubServerTesting.idleUntil(() -> {
            layOut(top);
            RecyclerView latest = top.findViewById(R.id.relax_master_recommended);
            // The guard on latest being null is checked each round, so a poll made before the
            // header exists simply returns false.
            for (int i = 0; latest != null && i < latest.getChildCount(); i++) {
                if (text(latest.getChildAt(i), R.id.master_recommended_content).contains("李四")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void paidTestResultStaysBehindPaymentAndShowsTheRefusal() throws Exception {
        // Gson fills only paytypeid, title and tips; the remaining fields stay unset.
        SmPayTest test = GsonSingleton.getInstance().fromJson("{\"paytypeid\":1,\"title\":\"八字精批\",\"tips\":\"一生运势\"}", SmPayTest.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayTestInputActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", test);
        intent.putExtra("sm_bundle", bundle);
        final PayTestInputActivity input = Robolectric.buildActivity(PayTestInputActivity.class, intent).setup().get();
        ((EditText) input.findViewById(R.id.pay_test_input_name)).setText("李四");
        input.findViewById(R.id.pay_test_input_submit).performClick();
        // A name alone is rejected; the toast asks for a birth date, and no result screen starts.
        assertEquals("请选择出生日期", ShadowToast.getTextOfLatestToast());

        // The arguments are year, month, day, hour and minute. The header later reads
        // "1990年5月20日", so month 5 is shown as given.
        input.setBirthday(1990, 5, 20, 13, 30);
        input.findViewById(R.id.pay_test_input_submit).performClick();
        final Intent[] started = new Intent[1];
        // Each poll pops one queued Intent, so any other screen started first is skipped until the
        // result screen's Intent arrives.
        StubServerTesting.idleUntil(() -> (started[0] = shadowOf(input).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(PayTestResultActivity.class.getName()));
        SmPayTestResult result = (SmPayTestResult) started[0].getBundleExtra("sm_bundle").getSerializable("data");
        assertEquals("生肖：马", result.getUser().getAnimals());
        // Status 0 together with empty data is the unpaid result: the user fields are filled but
        // no paid reading is included.
        assertEquals(0, result.getUser().getStatus().intValue());
        assertTrue(result.getData() == null || result.getData().isEmpty());

        final PayTestResultActivity screen = Robolectric.buildActivity(PayTestResultActivity.class, started[0]).setup().get();
        RecyclerView rv = (RecyclerView) screen.findViewById(R.id.pay_test_result_rv);
        // Row 0 of the laid-out result list is the header that holds the user's details.
        layOut(rv);
        View header = rv.getChildAt(0);
        // The name is followed by two spaces and the sex label.
        assertTrue(text(header, R.id.pay_test_result_name), text(header, R.id.pay_test_result_name).startsWith("李四  性别："));
        assertTrue(text(header, R.id.pay_test_result_birthday), text(header, R.id.pay_test_result_birthday).startsWith("1990年5月20日"));
        assertEquals("生肖：马", text(header, R.id.pay_test_result_animal));
        // For the 1990 birth year the stub server gives "庚年生，五行属金", matching the "生肖：马" asserted
        // above.
        assertEquals("庚年生，五行属金", text(header, R.id.pay_test_result_life));
        // While the result is unpaid, the pay section stays visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pay_test_result_pay_layout).getVisibility());
        screen.findViewById(R.id.pay_test_result_pay_btn).performClick();
        final TextView tip = (TextView) screen.findViewById(R.id.pay_test_result_pay_tip);
        // After the pay button is clicked, the tip text shows the payment as incomplete.
        StubServerTesting.idleUntil(() -> tip.getText().toString().startsWith("支付未完成"));

        StubServerTesting.Result<List<com.galbedex.sm.db.entity.SmPayTestUserValue>> history = new StubServerTesting.Result<>();
        // Page 0 of the history for user 7001 is fetched straight from the repository, outside any
        // screen.
        HttpManager.getGetModeImpl().getPayTestHistory(7001, 0, history);
        // The single submission above is the only record. Its status is still 0, so the failed
        // payment left it unpaid.
        assertEquals(1, history.await().value.size());
        assertEquals(0, history.value.get(0).getStatus().intValue());
    }

    /** count paid tests of the user, 测算人0 first */
    private static void submitPayTests(int count) {
        // blockingFirst waits for each response, so the records are created strictly in order,
        // from 测算人0 up to 测算人(count-1).
        for (int i = 0; i < count; i++) {
            java.util.Map<String, String> person = new java.util.HashMap<>();
            person.put("paytypeid", "2");
            person.put("uid", "7001");
            person.put("username", "测算人" + i);
            person.put("year", "1990");
            person.put("month", "5");
            person.put("day", "20");
            // Each call posts a map of fields for paid test type 2 and user 7001, born 1990-05-20.
            RetrofitManager.createApi(PayTestApi.class).submitPayTest(person).blockingFirst();
        }
    }

    @Test
    public void payHistoryOfTwoRecordsEndsUnderThem() throws Exception {
        // Two records are created, far fewer than fit on one page.
        submitPayTests(2);
        final RecyclerView rv = (RecyclerView) Robolectric.buildActivity(PayTestHistoryActivity.class).setup().get().findViewById(R.id.recycler_view);
        StubServerTesting.idleUntil(() -> {
            layOut(rv);
            // Two record rows plus the footer make three children. The footer at index 2 must read
            // "没有更多了".
            return rv.getChildCount() == 3 && "没有更多了".equals(text(rv.getChildAt(2), R.id.footview_text));
        });
    }

    @Test
    public void payHistoryScreenListsTheUsersRecordsPageByPage() throws Exception {
        // 26 records are more than the first load shows. The wait below asks for at least 20 rows
        // before any scrolling starts.
        submitPayTests(26);
        final PayTestHistoryActivity activity = Robolectric.buildActivity(PayTestHistoryActivity.class).setup().get();
        final RecyclerView rv = (RecyclerView) activity.findViewById(R.id.recycler_view);
        StubServerTesting.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= 20);
        // scrolled to its end, the list loads the next page, then finds no more
        for (int i = 0; i < 3; i++) {
            StubServerTesting.idleUntil(() -> {
                Thread.sleep(100);
                // Each round waits until the activity's page counter reads 0 or all 26 rows are
                // present. The sleep leaves time for background responses to arrive.
                return activity.getNowPage() == 0 || rv.getAdapter().getItemCount() >= 26;
            });
            // A viewport 800 pixels high holds fewer rows than the list has, so a scroll of 100000
            // pixels really reaches the end and triggers a load.
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 800);
            rv.scrollBy(0, 100000);
        }
        StubServerTesting.idleUntil(() -> {
            Thread.sleep(100);
            return rv.getAdapter().getItemCount() >= 26;
        });
        // The extra sleep and idle let any late load finish, so a page fetched twice would push
        // the count above 26 and fail the assertion.
        Thread.sleep(300);
        idle();
        // The adapter's backing data is counted instead of the children, because only the rows
        // inside the viewport exist as views.
        List<?> rows = ((com.galbedex.base.views.widget.rv.BaseRVAdapter) rv.getAdapter()).getData();
        assertEquals(26, rows.size());
        rv.scrollBy(0, 100000);
        View last = null;
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Rows without the tip view, such as the footer, keep the previous value. The last
            // record row after the final scroll is therefore kept.
            last = rv.getChildAt(i).findViewById(R.id.pay_test_tip) != null ? rv.getChildAt(i) : last;
        }
        // 测算人0 was submitted first but shows as the last row, so the list is ordered newest first.
        assertTrue(text(last, R.id.pay_test_tip), text(last, R.id.pay_test_tip).startsWith("测算人0 "));
    }

    @Test
    public void drawnSignHasTheGradeOfItsNumber() throws Exception {
        StubServerTesting.Result<String> sign = new StubServerTesting.Result<>();
        // The sign test's id 24, with null as the second argument. The value arrives as a raw JSON
        // string and is parsed below.
        HttpManager.getGetModeImpl().getValues(24, null, sign);
        String json = sign.await().value;
        com.galbedex.sm.db.entity.SmSelfTestingValuesJson values = GsonSingleton.getInstance().fromJson(json, com.galbedex.sm.db.entity.SmSelfTestingValuesJson.class);
        String tag = values.getOutMsgTag();
        assertTrue(tag, tag.startsWith("观音灵签第"));
        // "观音灵签第" is five characters, so indexOf('签', 5) skips the 签 inside that prefix. For
        // example, a tag starting "观音灵签第42签" yields substring(5, 7), which is "42".
        int number = Integer.parseInt(tag.substring("观音灵签第".length(), tag.indexOf('签', 5)));
        // Worked through: 42 is above 35 and at most 75, so it gives "中签". Numbers 1 to 10 give
        // "上上签", and anything above 95 gives "下下签".
        String grade = number <= 10 ? "上上签" : number <= 35 ? "上签" : number <= 75 ? "中签" : number <= 95 ? "下签" : "下下签";
        assertTrue(tag, tag.endsWith(grade));

        // the screen draws one itself (the auto button in place of a shake) and shows it, then its reading
        ShakeSignActivityTwo screen = Robolectric.buildActivity(ShakeSignActivityTwo.class,
                new Intent(RuntimeEnvironment.getApplication(), ShakeSignActivityTwo.class).putExtra("smSelfTestingId", 1)).setup().get();
        // Clicking the automatic button draws a sign without simulating a shake.
        screen.findViewById(R.id.automatic_swing_check_btn).performClick();
        final TextView[] drawn = new TextView[1];
        // Polls until a dialog is showing and holds the text_qian view, then keeps that view for
        // the checks below.
        StubServerTesting.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && (drawn[0] = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_qian)) != null);
        // The drawn text must be "灵签第", a number, "签", a space, and then a grade ending in 签.
        assertTrue(drawn[0].getText().toString(), drawn[0].getText().toString().matches("灵签第\\d+签 \\S+签"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_resloution).performClick();
        idle();
        // Reads the HTML last passed to loadDataWithBaseURL on the reading dialog's WebView.
        String reading = shadowOf((android.webkit.WebView) ShadowDialog.getLatestDialog().findViewById(R.id.aval_result_web)).getLastLoadDataWithBaseURL().data;
        // The part before the space, such as "灵签第42签", must appear in the reading, which ties the
        // reading to the sign that was drawn.
        assertTrue(reading, reading.contains(drawn[0].getText().toString().split(" ")[0]));
    }

    /** a test's detail screen, opened from its route as the app's banners do */
    private static FunTestDetailActivity openTest(int id, int kind) {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        // The route parameters are the test id and its kind. Callers use kind 11 for the exam test
        // and kind 10 for the tarot test.
        params.put("stId", String.valueOf(id));
        params.put("kind", String.valueOf(kind));
        // Opens the route the same way the app's banners do. The started Intent is then popped
        // from the application's queue to build the detail screen.
        ActivityRouter.startActivity(RuntimeEnvironment.getApplication(), ActivityRouterConfig.ACTIVITY_TEST_DETAIL, params, true, 0);
        return Robolectric.buildActivity(FunTestDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void testDetailTakesTheExamAndTurnsATarotCard() throws Exception {
        UserSystem me = StubServerTesting.login("device-exam");
        UserDataManager.getInstance().setUserSystem(me);
        // Two topics with two options each, and two readings.
        int id = QuesRoutes.of(server).publishExam(me.getUserId(), "恋爱性格", "两道题",
                new String[][]{{"周末你会？", "宅家", "出门"}, {"你更喜欢？", "猫", "狗"}}, new String[]{"内敛型", "外向型"});
        final FunTestDetailActivity detail = openTest(id, 11);
        // For each topic in turn, the test waits until that topic is shown, checks the count
        // label, then picks the second option.
        for (final String topic : new String[]{"周末你会？", "你更喜欢？"}) {
            StubServerTesting.idleUntil(() -> {
                View shown = detail.findViewById(R.id.tv_topic_content);
                return shown != null && topic.equals(((TextView) shown).getText().toString());
            });
            // The count label reads "共2题" on both topics.
            assertEquals("共2题", ((TextView) detail.findViewById(R.id.tv_topic_count)).getText().toString());
            ((RadioGroup) detail.findViewById(R.id.rg_topic_option)).getChildAt(1).performClick();
        }
        // both second options: the highest score, the last reading
        final TextView result = (TextView) detail.findViewById(R.id.tv_exam_result_content);
        // Picking the second option on both topics yields the second reading, "外向型".
        StubServerTesting.idleUntil(() -> "外向型".equals(result.getText().toString()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_exam_result).getVisibility());
        // the share row under the test: its button takes the test again
        final RecyclerView detailRv = (RecyclerView) detail.findViewById(R.id.tarot_rv);
        // The share row only exists once the detail list has been laid out, so the layout is
        // redone on each poll.
        StubServerTesting.idleUntil(() -> {
            layOut(detailRv);
            return detail.findViewById(R.id.btn_share) != null;
        });
        // After a finished exam, the share button reads "重新测试".
        assertEquals("重新测试", ((TextView) detail.findViewById(R.id.btn_share)).getText().toString());
        detail.findViewById(R.id.btn_share).performClick();
        // Clicking it brings the topic section back into view.
        StubServerTesting.idleUntil(() -> {
            layOut(detailRv);
            return detail.findViewById(R.id.ll_exam_topic).getVisibility() == View.VISIBLE;
        });

        // three cards drawn from the test's deck: the turned one shows its own meaning
        String[][] deck = {{"愚者", "t0.png", "新的开始", "出行顺利", "冒险"}, {"魔术师", "t1.png", "创造", "事业上升", "行动"},
                {"女祭司", "t2.png", "直觉", "宜静不宜动", "智慧"}, {"皇后", "t3.png", "丰收", "财运平稳", "滋养"}};
        final FunTestDetailActivity cards = openTest(QuesRoutes.of(server).publishTarotTest(me.getUserId(),
                QuesRoutes.KIND_TAROT_THREE, "今日塔罗", "选一张牌", deck), 10);
        // Waits until the first card view exists, then turns that card.
        StubServerTesting.idleUntil(() -> cards.findViewById(R.id.rtiv_first) != null);
        cards.findViewById(R.id.rtiv_first).performClick();
        StubServerTesting.idleUntil(() -> cards.findViewById(R.id.ll_tarot_result).getVisibility() == View.VISIBLE);
        String name = ((TextView) cards.findViewById(R.id.tv_tarot_name)).getText().toString();
        String meaning = ((TextView) cards.findViewById(R.id.tv_tarot_des)).getText().toString();
        boolean drawn = false;
        for (String[] card : deck) {
            // The |= makes the check pass if any card of the deck matches. The name carries either
            // 正 or 逆 in full-width brackets.
            drawn |= name.matches(card[0] + "（[正逆]位）") && meaning.equals(card[2]);
        }
        assertTrue(name + " " + meaning, drawn);
    }

    @Test
    public void testDetailScrolledToTheEndShowsTheSecondPageOfReplies() throws Exception {
        UserSystem me = StubServerTesting.login("device-test-replies");
        UserDataManager.getInstance().setUserSystem(me);
        int id = QuesRoutes.of(server).publishTarotTest(me.getUserId(), QuesRoutes.KIND_TAROT_THREE, "今日塔罗", "选一张牌",
                new String[][]{{"愚者", "t0.png", "新的开始", "出行顺利", "冒险"}});
        // one more than the detail's first page: the last one is the first of the second page
        for (int i = 1; i <= QuesRoutes.PAGE_SIZE + 1; i++) {
            StubServerTesting.Result<ReturnJson> replied = new StubServerTesting.Result<>();
            // Each reply is awaited before the next is sent, so the replies are stored in
            // numbering order.
            HttpManager.getPostModelImpl().addStarsignTarotReply("评论" + i, me.getUserId(), 0, "", id, me.getUserId(), replied);
            replied.await();
        }
        final FunTestDetailActivity detail = openTest(id, 10);
        final RecyclerView rv = (RecyclerView) detail.findViewById(R.id.tarot_rv);
        // The trailing "\n" makes the match exact, so "评论1" is not also satisfied by "评论10" and
        // the like.
        StubServerTesting.idleUntil(() -> shownReplies(rv, 0).contains("评论1\n"));
        // Each poll scrolls a further 100000 pixels, until the last reply, which comes from the
        // second page, is shown.
        StubServerTesting.idleUntil(() -> shownReplies(rv, 100000).contains("评论" + (QuesRoutes.PAGE_SIZE + 1) + "\n"));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void testDetailEndsItsRepliesAndAsksNoPageAfterAnEmptyOne() throws Exception {
        UserSystem me = StubServerTesting.login("device-test-replies");
        UserDataManager.getInstance().setUserSystem(me);
        // A thread-safe list that records the page number of every replies request the server
        // sees.
        List<Integer> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
        // List.add always returns true, so the predicate always yields false; its job is only to
        // record the page. The latch starts at zero, so awaiting it never blocks.
        StubServerTesting.holdBack(server, "askquestion/replys", r -> !asked.add(r.intParam("page", 0)), new java.util.concurrent.CountDownLatch(0));
        // Two cases: no replies at all, and 13 replies.
        for (int count : new int[]{0, 13}) {
            int id = QuesRoutes.of(server).publishTarotTest(me.getUserId(), QuesRoutes.KIND_TAROT_THREE, "今日塔罗", "选一张牌",
                    new String[][]{{"愚者", "t0.png", "新的开始", "出行顺利", "冒险"}});
            for (int i = 1; i <= count; i++) {
                StubServerTesting.Result<ReturnJson> replied = new StubServerTesting.Result<>();
                HttpManager.getPostModelImpl().addStarsignTarotReply("评论" + i, me.getUserId(), 0, "", id, me.getUserId(), replied);
                replied.await();
            }
            // Clearing the list here means only the requests made by the detail opened next are
            // counted.
            asked.clear();
            final RecyclerView rv = (RecyclerView) openTest(id, 10).findViewById(R.id.tarot_rv);
            // Keyed by adapter position, so a row seen on several polls is stored once, and the
            // map stays in list order.
            java.util.Map<Integer, String> shown = new java.util.TreeMap<>();
            // An empty list ends with the first-reply invitation; a list with replies ends with
            // "没有更多了".
            String end = count == 0 ? "您是第一个，快来抢楼吧~" : "没有更多了";
            // dragged until the list ends, then left without a touch (5 s from the start; 15 s if it never ends)
            final long until = System.currentTimeMillis() + 5000;
            StubServerTesting.idleUntil(() -> {
                for (int c = 0; c < rv.getChildCount(); c++) {
                    TextView reply = rv.getChildAt(c).findViewById(R.id.video_detail_item_comment);
                    // isShown leaves out reply views that exist but are hidden.
                    if (reply != null && reply.isShown()) {
                        shown.put(rv.getChildAdapterPosition(rv.getChildAt(c)), reply.getText().toString());
                    }
                }
                // The list is scrolled by 300 pixels only while the expected footer is not yet
                // drawn.
                if (!end.equals(EarnJobsTest.drawnFooter(rv))) {
                    rv.scrollBy(0, 300);
                }
                return System.currentTimeMillis() > until && (end.equals(EarnJobsTest.drawnFooter(rv)) || System.currentTimeMillis() > until + 10000);
            });
            assertEquals(end, EarnJobsTest.drawnFooter(rv));
            assertEquals(count, shown.size());
            // The count of distinct texts must equal the number of replies, so no reply was bound
            // twice at different positions.
            assertEquals(count, new java.util.HashSet<>(shown.values()).size());
            // the detail is page 1; page 2, empty or short, ends the list
            assertEquals(java.util.Arrays.asList(2), asked);
        }
    }

    /** the reply texts the laid-out list shows after scrolling by dy */
    private static String shownReplies(RecyclerView rv, int dy) {
        // A viewport 1920 pixels high shows only part of the replies, so scrolling changes which
        // ones are laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // A dy of 0 reads the first screen as it is.
        rv.scrollBy(0, dy);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView reply = rv.getChildAt(i).findViewById(R.id.video_detail_item_comment);
            // Only visible replies are collected, each followed by a newline, in child order.
            if (reply != null && reply.isShown()) {
                texts.append(reply.getText()).append('\n');
            }
        }
        return texts.toString();
    }

    private static void layOut(RecyclerView rv) {
        // A fixed viewport 4000 pixels high lays out far more rows than the smaller viewports used
        // elsewhere in these tests.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
    }

    @Test
    public void ringDetailShowsItsTopicAndTakesTheAnswer() throws Exception {
        UserSystem me = StubServerTesting.login("device-ring");
        UserDataManager.getInstance().setUserSystem(me);
        // A ring with one topic whose options are "牛" and "鼠".
        int qid = QuesRoutes.of(server).publishRing(me.getUserId(), "本周擂台", "猜一猜", new String[][]{{"甲子年的生肖是？", "牛", "鼠"}}, new int[]{2});
        final RingDetailActivity ring = openRing(qid);
        final RecyclerView rv = (RecyclerView) ring.findViewById(R.id.ring_detail_rv);
        // openRing has already waited for the topic, so its text can be read straight away.
        assertEquals("甲子年的生肖是？", ((TextView) ring.findViewById(R.id.ring_ques_item_ques)).getText().toString());
        // Before any answer is given, the share button reads "分享查看答案".
        assertEquals("分享查看答案", ((TextView) ring.findViewById(R.id.btn_share)).getText().toString());
        ((RadioButton) ((RadioGroup) ring.findViewById(R.id.ring_ques_item_selectors)).getChildAt(1)).setChecked(true);
        // the one topic answered: the answers go to the server and the row shows the answer given
        StubServerTesting.idleUntil(() -> {
            // Laid out again on each poll, so the answer row shows up once it is bound.
            layOut(rv);
            View answer = ring.findViewById(R.id.ring_ques_item_ques_user_answer);
            return answer != null && "鼠".equals(((TextView) answer).getText().toString());
        });
        // reloaded, the detail brings the answer back from the server (its arenalist)
        final RecyclerView.Adapter before = rv.getAdapter();
        // Reloads the detail from the server.
        ring.refreshData();
        StubServerTesting.idleUntil(() -> {
            layOut(rv);
            // Passes only after a new adapter is bound and the answer row is back, so the "鼠"
            // asserted next comes from the server, not from the old state.
            return rv.getAdapter() != before && ring.findViewById(R.id.ring_ques_item_ques_user_answer) != null;
        });
        assertEquals("鼠", ((TextView) ring.findViewById(R.id.ring_ques_item_ques_user_answer)).getText().toString());
    }

    @Test
    public void ringOfTwoTopicsKeepsAChangedChoiceAndShowsEachAnswer() throws Exception {
        UserSystem me = StubServerTesting.login("device-ring-two");
        UserDataManager.getInstance().setUserSystem(me);
        // Two topics with options "牛"/"鼠" and "牛"/"虎".
        int qid = QuesRoutes.of(server).publishRing(me.getUserId(), "双题擂台", "猜一猜",
                new String[][]{{"甲子年的生肖是？", "牛", "鼠"}, {"乙丑年的生肖是？", "牛", "虎"}}, new int[]{2, 1});
        final RingDetailActivity ring = openRing(qid);
        final RecyclerView rv = (RecyclerView) ring.findViewById(R.id.ring_detail_rv);
        // the user changes their mind on the first topic before the second one shows
        RadioGroup first = (RadioGroup) ring.findViewById(R.id.ring_ques_item_selectors);
        ((RadioButton) first.getChildAt(0)).setChecked(true);
        ((RadioButton) first.getChildAt(1)).setChecked(true);
        // The second topic shows only after the first has been answered; the final choice there is
        // "鼠".
        StubServerTesting.idleUntil(() -> {
            layOut(rv);
            return "乙丑年的生肖是？".equals(((TextView) ring.findViewById(R.id.ring_ques_item_ques)).getText().toString());
        });
        // nothing was sent yet, so no failure shows
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        ((RadioButton) ((RadioGroup) ring.findViewById(R.id.ring_ques_item_selectors)).getChildAt(0)).setChecked(true);
        // both answers show, each under its topic
        StubServerTesting.idleUntil(() -> {
            layOut(rv);
            // The answers appear in row order: "鼠" under the first topic, then "牛" under the
            // second.
            return "鼠\n牛\n".equals(shownAnswers(rv));
        });
    }

    /** opens the ring as its list opens it, once its first topic shows its two options */
    private static RingDetailActivity openRing(int qid) throws Exception {
        Bundle bundle = new Bundle();
        // The same "sm_bundle" shape the ring list's click produces.
        bundle.putInt("smAskQuestionId", qid);
        final RingDetailActivity ring = Robolectric.buildActivity(RingDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RingDetailActivity.class).putExtra("sm_bundle", bundle)).setup().get();
        final RecyclerView rv = (RecyclerView) ring.findViewById(R.id.ring_detail_rv);
        // Returns only once the first topic's radio group holds both options, so callers can check
        // one straight away.
        StubServerTesting.idleUntil(() -> {
            layOut(rv);
            View options = ring.findViewById(R.id.ring_ques_item_selectors);
            return options != null && ((RadioGroup) options).getChildCount() == 2;
        });
        return ring;
    }

    private static String shownAnswers(RecyclerView rv) {
        // Joins the shown user answers of the laid-out rows in child order, each followed by a
        // newline. Rows without an answer are skipped.
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView answer = rv.getChildAt(i).findViewById(R.id.ring_ques_item_ques_user_answer);
            if (answer != null) {
                texts.append(answer.getText()).append('\n');
            }
        }
        return texts.toString();
    }

    @Test
    public void horoscopeMatchingSavesInfoMatchesAndInvites() throws Exception {
        StubServerTesting.Result<ReturnJson> saved = new StubServerTesting.Result<>();
        // With a null birthday the save fails. The Result carries the error, whose message asks
        // for a birth date.
        QuesNewsRouter.getService().submitInfo(7001, "王五", 1, 1, null, 12, "北京", "13800000000", saved);
        assertEquals("请选择出生日期", saved.await().error.getMessage());

        saved = new StubServerTesting.Result<>();
        // The same data with the birth date "1990-05-20" saves and returns a value.
        QuesNewsRouter.getService().submitInfo(7001, "王五", 1, 1, "1990-05-20", 12, "北京", "13800000000", saved);
        assertNotNull(saved.await().value);

        final List<SmUserData>[] records = new List[1];
        // The callback stores the list, and the poll below waits for it.
        QuesNewsRouter.getService().loadHoroscopeList(7001, 0, new com.galbedex.base.model.net.callback.ResultUICallback<List<SmUserData>>() {
            @Override
            public void onNext(List<SmUserData> list) {
                records[0] = list;
            }
        });
        StubServerTesting.idleUntil(() -> records[0] != null);
        assertEquals("王五", records[0].get(0).getUsername());
        // The saved record comes back with status 1.
        assertEquals(1, records[0].get(0).getStatus());

        final ReturnJson[] match = new ReturnJson[1];
        // 1990 马 and 1991 羊 are a six-harmony pair: 50 + 40, months within two: + 10.
        QuesNewsRouter.getService().testHoroscope(7001, 1, "王五", 1, "1990-05-20", "12", 0, 1, "1991-06-01", "8", "赵六",
                new com.galbedex.base.model.net.callback.ResultUICallback<ReturnJson>() {
                    @Override
                    public void onNext(ReturnJson r) {
                        match[0] = r;
                    }
                });
        StubServerTesting.idleUntil(() -> match[0] != null);
        // The match content is a URL under the stub server's base URL.
        assertTrue(match[0].getContent(), match[0].getContent().startsWith(server.getBaseUrl() + "horoscope/matchresult"));

        final SmShare[] share = new SmShare[1];
        QuesNewsRouter.getService().getShareInfo(7001, 1, "王五", "1990-05-20", "12", 1, null, "赵六", null,
                new com.galbedex.base.model.net.callback.ResultUICallback<SmShare>() {
                    @Override
                    public void onNext(SmShare s) {
                        share[0] = s;
                    }
                });
        StubServerTesting.idleUntil(() -> share[0] != null);
        // The share title names the person who sends the invitation.
        assertEquals("王五邀请你合八字", share[0].getTitle());

        final List<HoroscopeHistory>[] friends = new List[1];
        QuesNewsRouter.getService().getFriendHistory(7001, new com.galbedex.base.model.net.callback.SimpleSubscriber<List<HoroscopeHistory>>() {
            @Override
            public void onNext(List<HoroscopeHistory> list) {
                friends[0] = list;
            }
        });
        StubServerTesting.idleUntil(() -> friends[0] != null);
        // The friend history holds the match with origin 1, and its result text names the partner,
        // "赵六".
        assertEquals(1, friends[0].get(0).getOrigin().intValue());
        assertTrue(friends[0].get(0).getResult(), friends[0].get(0).getResult().contains("赵六"));

        // the history's system row shows the match
        final HoroscopeMixHistoryActivity history = Robolectric.buildActivity(HoroscopeMixHistoryActivity.class).setup().get();
        // The history screen's system row shows both names, both zodiac signs and the match score.
        StubServerTesting.idleUntil(() -> text(history.getContentView(), R.id.horoscope_layout1_content).equals("王五（属马）与赵六（属羊）合盘 100 分"));
    }

    private static <F extends Fragment> F step(HoroscopeMixInfoEditActivity edit, Class<F> type) {
        // Returns the first fragment of the given type. If none is attached, it fails with an
        // AssertionError naming the type.
        for (Fragment f : edit.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    @Test
    public void horoscopeStepOneSavesASecondPersonAfterStepThree() throws Exception {
        // Idling after setup attaches the step fragments, so step one can be found.
        final HoroscopeMixInfoEditActivity edit = Robolectric.buildActivity(HoroscopeMixInfoEditActivity.class).setup().get();
        idle();
        HoroscopeMixStepOneFragment one = step(edit, HoroscopeMixStepOneFragment.class);
        // Step two is given a person parsed from JSON with only name, sex and the two birthday
        // fields set.
        edit.toStepTwo(GsonSingleton.getInstance().fromJson("{\"username\":\"王五\",\"sex\":1,\"birthday1\":\"1990-05-20\",\"birthday2\":\"12\"}", SmUserData.class));
        idle();
        edit.toStepThree();
        idle();
        // Two presses of back go from step three back to step one, and the pager confirms index 0.
        edit.onBackPressed();
        edit.onBackPressed();
        idle();
        final ViewPager pager = (ViewPager) edit.findViewById(R.id.horoscope_mix_pager);
        assertEquals(0, pager.getCurrentItem());
        // the second person, confirmed as step one's dialog sends it
        ((EditText) one.getView().findViewById(R.id.horoscope_fill_name)).setText("孙七");
        // The submit is called through step one's presenter, just as its confirm dialog would call
        // it.
        one.getPresenter().submitInfo(7001, "孙七", 0, 1, "1992-03-04", 6, "上海", "13700000000");
        // After a successful save the pager moves to step two, with the new person as the edit
        // screen's record.
        StubServerTesting.idleUntil(() -> pager.getCurrentItem() == 1);
        assertEquals("孙七", edit.getUserRecodeData().getUsername());
    }

    @Test
    public void recordsLeftWithoutAPickGiveStepOneTheListLeft() throws Exception {
        // Both records are saved for user 7001, 王五 first; each save is awaited.
        for (String name : new String[]{"王五", "赵六"}) {
            StubServerTesting.Result<ReturnJson> saved = new StubServerTesting.Result<>();
            QuesNewsRouter.getService().submitInfo(7001, name, 1, 1, "1990-05-20", 12, "北京", "13800000000", saved);
            assertNotNull(saved.await().value);
        }
        HoroscopeMixInfoEditActivity edit = Robolectric.buildActivity(HoroscopeMixInfoEditActivity.class).setup().get();
        HoroscopeMixStepOneFragment one = step(edit, HoroscopeMixStepOneFragment.class);
        final TextView selected = (TextView) one.getView().findViewById(R.id.horoscope_selector_name);
        // Step one selects 王五 by default once the records have loaded.
        StubServerTesting.idleUntil(() -> selected.getText().toString().startsWith("王五"));
        one.getView().findViewById(R.id.horoscope_more).performClick();
        Intent toRecords = shadowOf(edit).getNextStartedActivity();
        // The records screen is built from the Intent that step one queued, so the result can
        // later go back to it.
        HoroscopeRecodeActivity records = Robolectric.buildActivity(HoroscopeRecodeActivity.class, toRecords).setup().get();
        final RecyclerView rv = (RecyclerView) records.findViewById(R.id.recycler_view);
        StubServerTesting.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= 2);
        layOut(rv);
        // The first record is labeled as the default.
        assertEquals("王五（默认）", text(rv.getChildAt(0), R.id.horoscope_recode_name));
        // both records show: the list ends under them
        StubServerTesting.idleUntil(() -> {
            layOut(rv);
            // Two record rows plus the footer at index 2 make three children.
            return rv.getChildCount() == 3 && "没有更多了".equals(text(rv.getChildAt(2), R.id.footview_text));
        });
        // Deleting the default record leaves only 赵六, who then shows as the default.
        rv.getChildAt(0).findViewById(R.id.horoscope_recode_delete).performClick();
        StubServerTesting.idleUntil(() -> {
            layOut(rv);
            return ((com.galbedex.base.views.widget.rv.BaseRVAdapter) rv.getAdapter()).getData().size() == 1
                    && text(rv.getChildAt(0), R.id.horoscope_recode_name).equals("赵六（默认）");
        });
        records.onBackPressed();
        // The records screen's result Intent is handed back to the edit screen by hand, as the
        // system would do when the screen finishes.
        shadowOf(edit).receiveResult(toRecords, android.app.Activity.RESULT_OK, shadowOf(records).getResultIntent());
        // Step one now shows the record that is left, not the deleted one.
        assertEquals("赵六", selected.getText().toString());
    }

    @Test
    public void horoscopeScreenOpensOnStepOneAndTheHistoryShowsAnInvitation() throws Exception {
        HoroscopeMixInfoEditActivity edit = Robolectric.buildActivity(HoroscopeMixInfoEditActivity.class).setup().get();
        idle();
        // The step-one name field is shown as soon as the screen opens.
        assertNotNull(edit.findViewById(R.id.horoscope_fill_name));
        SmUserData me = GsonSingleton.getInstance().fromJson("{\"username\":\"王五\",\"sex\":1,\"birthday1\":\"1990-05-20\",\"birthday2\":\"12\"}", SmUserData.class);
        edit.toStepTwo(me);
        idle();
        String info = ((TextView) edit.findViewById(R.id.horoscope_info)).getText().toString();
        // Step two summarizes the person passed to toStepTwo; sex 1 shows as "男".
        assertTrue(info, info.startsWith("姓名：王五\n性别：男\n出生日期：阳历 1990-05-20"));
        for (int id : new int[]{R.id.horoscope_input_btn, R.id.horoscope_invitation_btn}) {
            // The label is the second child of each button's parent, and it must show the same
            // text as the button's content description.
            View word = ((android.view.ViewGroup) edit.findViewById(id).getParent()).getChildAt(1);
            assertEquals(edit.findViewById(id).getContentDescription(), ((TextView) word).getText());
        }

        // Opens the invite screen with invite_friend set to 0 and the person serialized to JSON.
        Intent friends = new Intent(RuntimeEnvironment.getApplication(), HoroscopeFriendsActivity.class)
                .putExtra("invite_friend", 0).putExtra("data", GsonSingleton.getInstance().toJson(me));
        HoroscopeFriendsActivity send = Robolectric.buildActivity(HoroscopeFriendsActivity.class, friends).setup().get();
        ((EditText) send.findViewById(R.id.horoscope_friend_name)).setText("赵六");
        ((EditText) send.findViewById(R.id.horoscope_friend_phone)).setText("13900000000");
        // Sends the invitation for 赵六 with the phone number entered above.
        send.findViewById(R.id.horoscope_friend_send).performClick();

        final List<HoroscopeHistory>[] friendsHistory = new List[1];
        StubServerTesting.idleUntil(() -> {
            // Each poll sends a new request. The sleep leaves time for its callback, and an empty
            // list keeps the loop polling.
            QuesNewsRouter.getService().getFriendHistory(7001, new com.galbedex.base.model.net.callback.SimpleSubscriber<List<HoroscopeHistory>>() {
                @Override
                public void onNext(List<HoroscopeHistory> list) {
                    if (!list.isEmpty()) {
                        friendsHistory[0] = list;
                    }
                }
            });
            Thread.sleep(50);
            return friendsHistory[0] != null;
        });
        // The invitation's history entry has origin 0, unlike the match entry, which has origin 1.
        assertEquals(0, friendsHistory[0].get(0).getOrigin().intValue());
    }
}
