/*
 * Runs under Robolectric against a stub server that is started before each test and stopped after
 * it. Each test sends requests through the app's HttpManager get or post model and blocks on a
 * Waits holder until the callback fills in a value or an error. The tests then check ordering,
 * filtering, paging and state that the server keeps across calls within a single test, such as
 * logins, published news, messages and applications.
 */
package com.galbedex.sm.ui.views.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galbedex.base.model.net.HttpManager;
import com.galbedex.common.GsonSingleton;
import com.galbedex.net.retrofit.RetrofitManager;
import com.galbedex.sm.module.me.api.MeApi;
import com.galbedex.sm.db.entity.HomeMainData;
import com.galbedex.sm.db.entity.SmAskQuestionJson;
import com.galbedex.sm.db.entity.SmValue;
import com.galbedex.sm.db.entity.TotalRank;
import com.galbedex.sm.db.entity.UserAppraiseJson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.stub.server.MeRoutes;
import com.galbedex.stub.server.QuesRoutes;
import com.galbedex.stub.server.SmStubServer;
import com.galbedex.stub.server.StubServerTesting;
import com.galbedex.stub.server.Waits;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The requests the main screen's jobs rest on, sent by the app's own GetModelImpl/PostModelImpl to
 * the stub server: the home lists, the rankings, a master's data, the appraisals, search and the
 * master application.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeRequestsTest {

    /**
     * Set in setUp and stopped in tearDown. Tests that seed data wrap this same instance in
     * QuesRoutes or MeRoutes, so the seeded data is visible to the app's requests.
     */
    private SmStubServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so every test talks to the server returned here.
        server = StubServerTesting.startAndPointApp();
    }

    @After
    public void tearDown() {
        // JUnit runs this even when a test's assertions fail, so a failed test still stops its
        // server.
        server.stop();
    }

    @Test
    public void homeDataListsMastersByTotalPoints() throws Exception {
        Waits.One<HomeMainData> reply = new Waits.One<>();
        HttpManager.getGetModeImpl().getHomeMainData(reply);
        // await blocks until the callback has answered, and value holds the parsed result.
        HomeMainData data = reply.await().value;
        assertNotNull(data);
        assertTrue(data.getFirst().size() > 0);
        assertTrue(data.getSecond().size() > 0);
        // The third list must be non-increasing by total points; for example, 120 followed by 80
        // passes, while 80 followed by 120 fails. Lists of length 0 or 1 pass without any
        // comparison.
        List<TotalRank> masters = data.getThrid();
        for (int i = 1; i < masters.size(); i++) {
            assertTrue(masters.get(i - 1).getTotalPoints() >= masters.get(i).getTotalPoints());
        }
        List<UserAppraiseJson> appraisals = data.getFour();
        for (int i = 1; i < appraisals.size(); i++) {
            // createtime is a numeric string, so it is parsed to long for a numeric comparison.
            // Comparing the strings would put "99" after "100". A non-numeric value throws and
            // fails the test.
            assertTrue(Long.parseLong(appraisals.get(i - 1).getCreatetime()) >= Long.parseLong(appraisals.get(i).getCreatetime()));
        }
    }

    @Test
    public void rankingOfATypeHasOnlyThatTypesMasters() throws Exception {
        Waits.List<List<TotalRank>> tarot = new Waits.List<>();
        HttpManager.getGetModeImpl().getMasterRankingData("塔罗", tarot);
        assertEquals(1, tarot.await().value.size());
        // tarot.await() has already finished on the line above, so the holder's value is read
        // directly here.
        assertEquals("塔罗小月", tarot.value.get(0).getFirstname());

        Waits.List<List<TotalRank>> none = new Waits.List<>();
        HttpManager.getGetModeImpl().getMasterRankingData("没有的类型", none);
        // A type with no masters comes back as an empty list, not as an error.
        assertTrue(none.await().value.isEmpty());
    }

    @Test
    public void totalRankingsFollowTheChosenMeasure() throws Exception {
        Waits.One<List<TotalRank>> byAnswers = new Waits.One<>();
        // Measure 2 orders by answer count, descending. Measure 9 is not accepted and arrives as
        // an error.
        HttpManager.getGetModeImpl().getTotalRankings(2, byAnswers);
        List<TotalRank> ranks = byAnswers.await().value;
        assertTrue(ranks.size() > 1);
        for (int i = 1; i < ranks.size(); i++) {
            assertTrue(ranks.get(i - 1).getAnswercount() >= ranks.get(i).getAnswercount());
        }
        Waits.One<List<TotalRank>> wrong = new Waits.One<>();
        HttpManager.getGetModeImpl().getTotalRankings(9, wrong);
        assertNotNull(wrong.await().error);
    }

    @Test
    public void singleMasterIsFoundByIdAndUnknownIsRefused() throws Exception {
        Waits.List<List<TotalRank>> tarot = new Waits.List<>();
        HttpManager.getGetModeImpl().getMasterRankingData("塔罗", tarot);
        Waits.One<TotalRank> one = new Waits.One<>();
        // The id comes from the ranking reply rather than being fixed in the test, and it is
        // narrowed to int for the call.
        HttpManager.getGetModeImpl().getSingleMasterData((int) tarot.await().value.get(0).getAppuserId(), one);
        assertEquals("塔罗小月", one.await().value.getFirstname());

        Waits.One<TotalRank> unknown = new Waits.One<>();
        // Id 1 matches no master, so the error is set and value stays null.
        HttpManager.getGetModeImpl().getSingleMasterData(1, unknown);
        assertNotNull(unknown.await().error);
        assertNull(unknown.value);
    }

    @Test
    public void appraisalsComePageByPage() throws Exception {
        Waits.List<List<UserAppraiseJson>> first = new Waits.List<>();
        // Appraisal pages count from 0: page 0 holds all 3 appraisals and page 1 is empty. Search
        // pages count from 1.
        HttpManager.getGetModeImpl().getMoreGoodPraiseData(0, first);
        assertEquals(3, first.await().value.size());
        Waits.List<List<UserAppraiseJson>> past = new Waits.List<>();
        HttpManager.getGetModeImpl().getMoreGoodPraiseData(1, past);
        assertTrue(past.await().value.isEmpty());
    }

    @Test
    public void searchFindsMastersByNameOrTypeAndUsersByName() throws Exception {
        UserSystem user = StubServerTesting.login("device-search-01");
        Waits.One<String> masters = new Waits.One<>();
        // The arguments are user id, page 1, page size 10, the term and kind 2. The reply is a
        // JSON object keyed by kind, and each key holds a JSON-encoded list as a string, which
        // Gson then parses.
        HttpManager.getGetModeImpl().publicSearch(user.getUserId(), 1, 10, "风水", 2, masters);
        List<TotalRank> found = GsonSingleton.getInstance().fromJson(new JSONObject(masters.await().value).getString("2"),
                new TypeToken<List<TotalRank>>() {}.getType());
        assertEquals(1, found.size());
        assertEquals("清风道长", found.get(0).getFirstname());

        Waits.One<String> all = new Waits.One<>();
        // Kind 0 searches across kinds. Searching the user's own name fills key "1" with users,
        // and key "2" is an empty string because no master matches.
        HttpManager.getGetModeImpl().publicSearch(user.getUserId(), 1, 10, user.getUserName(), 0, all);
        JSONObject kinds = new JSONObject(all.await().value);
        List<UserSystem> users = GsonSingleton.getInstance().fromJson(kinds.getString("1"),
                new TypeToken<List<UserSystem>>() {}.getType());
        assertEquals(user.getUserId(), users.get(0).getUserId());
        assertEquals("", kinds.getString("2"));

        Waits.One<String> stranger = new Waits.One<>();
        // An id that was never logged in is refused, even with a term that finds masters for a
        // known user.
        HttpManager.getGetModeImpl().publicSearch(424242, 1, 10, "风水", 2, stranger);
        assertNotNull(stranger.await().error);
    }

    @Test
    public void searchPagesFromOneOverTheServersNewsTestsAndQuestions() throws Exception {
        UserSystem user = StubServerTesting.login("device-search-02");
        QuesRoutes routes = QuesRoutes.of(server);
        // Publishes 22 items titled 运势第1期 to 运势第22期, so page 1 is full and page 2 holds the rest.
        for (int i = 1; i <= 22; i++) {
            routes.publishNews(user.getUserId(), 2, "运势第" + i + "期", "正文", null, null);
        }
        routes.publishExam(user.getUserId(), "性格测试", "一道题", new String[][]{{"喜欢？", "山", "海"}}, new String[]{"静", "动"});
        // With a page size of 20 there are 22 hits, split 20 then 2. Page 2 starting with 运势第2期
        // means the newest come first: 22 down to 3 on page 1, then 2 and 1 on page 2.
        assertEquals(20, searched(user, 1, "运势", 3).size());
        List<SmAskQuestionJson> second = searched(user, 2, "运势", 3);
        assertEquals(2, second.size());
        assertEquals("运势第2期", second.get(0).getAskTitle());
        // an empty search finds every test; the news are no tests
        List<SmAskQuestionJson> tests = searched(user, 1, "", 4);
        assertEquals(1, tests.size());
        assertEquals("性格测试", tests.get(0).getAskTitle());
    }

    /**
     * Page size is fixed at 20. An empty string under the kind's key means no hits and becomes an
     * empty list instead of being passed to Gson.
     */
    private static List<SmAskQuestionJson> searched(UserSystem user, int page, String term, int kind) throws Exception {
        Waits.One<String> reply = new Waits.One<>();
        HttpManager.getGetModeImpl().publicSearch(user.getUserId(), page, 20, term, kind, reply);
        String found = new JSONObject(reply.await().value).getString(String.valueOf(kind));
        return found.isEmpty() ? new java.util.ArrayList<SmAskQuestionJson>()
                : GsonSingleton.getInstance().<List<SmAskQuestionJson>>fromJson(found, new TypeToken<List<SmAskQuestionJson>>() {}.getType());
    }

    @Test
    public void unreadNoticesAreCountedUntilRead() throws Exception {
        UserSystem user = StubServerTesting.login("device-unread-01");
        MeRoutes.of(server).addHoroscopeMessage(user.getUserId(), "合盘结果", "horoscope/matchresult?id=1");
        Waits.One<SmValue> before = new Waits.One<>();
        HttpManager.getGetModeImpl().getValueChanged(user.getUserId(), before);
        // The single horoscope message seeded above makes the unread count 1.
        assertEquals(1, before.await().value.getMsgcount().intValue());
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("userid", String.valueOf(user.getUserId()));
        params.put("kind", "17");
        // blockingFirst waits for the first emission, so the read mark reaches the server before
        // the count is fetched again.
        RetrofitManager.createApi(MeApi.class).updateSysMessage(params).blockingFirst();
        Waits.One<SmValue> after = new Waits.One<>();
        HttpManager.getGetModeImpl().getValueChanged(user.getUserId(), after);
        assertEquals(0, after.await().value.getMsgcount().intValue());
    }

    @Test
    public void masterApplicationWaitsForReviewAndIsTakenOnce() throws Exception {
        UserSystem user = StubServerTesting.login("device-apply-01");
        Waits.One<String> badPhone = new Waits.One<>();
        // A three-digit phone is refused with an error.
        HttpManager.getPostModelImpl().applyForForecaster(user.getUserId(), "张三", "123", "", "", "", "", badPhone);
        assertNotNull(badPhone.await().error);

        Waits.One<String> apply = new Waits.One<>();
        HttpManager.getPostModelImpl().applyForForecaster(user.getUserId(), "张三", "13800001111", "12345", "", "北京", "十年经验", apply);
        // A valid application answers "1".
        assertEquals("1", apply.await().value);

        Waits.One<UserSystem> read = new Waits.One<>();
        HttpManager.getGetModeImpl().getUserById(user.getUserId(), read);
        // Right after applying, the user's record reads appraise type 2.
        assertEquals(2, read.await().value.getAppraiseType());

        Waits.One<String> again = new Waits.One<>();
        HttpManager.getPostModelImpl().applyForForecaster(user.getUserId(), "张三", "13800001111", "", "", "", "", again);
        // A second application by the same user is refused, even with the phone that was accepted
        // before.
        assertNotNull(again.await().error);
    }
}
