package com.galbedex.sm.ui.views.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultListUICallback;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.common.GsonSingleton;
import com.galbedex.sm.db.entity.HomeMainData;
import com.galbedex.sm.db.entity.TotalRank;
import com.galbedex.sm.db.entity.UserAppraiseJson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.stub.server.SmStubServer;
import com.galbedex.stub.server.StubServerTesting;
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

    private SmStubServer server;

    /** Keeps the one answer (or error) a request ends with. */
    static class Reply<T> extends ResultUICallback<T> {
        volatile T value;
        volatile Throwable error;
        private volatile boolean done;

        @Override
        public void onNext(T t) {
            super.onNext(t);
            value = t;
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            error = e;
            done = true;
        }

        @Override
        public void onComplete() {
            super.onComplete();
            done = true;
        }

        Reply<T> await() throws Exception {
            StubServerTesting.idleUntil(() -> done);
            return this;
        }
    }

    /** The same for the calls that take a list callback. */
    static class ListReply<T> extends ResultListUICallback<T> {
        volatile T value;
        volatile Throwable error;
        private volatile boolean done;

        @Override
        public void onNext(T t) {
            super.onNext(t);
            value = t;
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            error = e;
            done = true;
        }

        @Override
        public void onComplete() {
            super.onComplete();
            done = true;
        }

        ListReply<T> await() throws Exception {
            StubServerTesting.idleUntil(() -> done);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StubServerTesting.startAndPointApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private UserSystem deviceUser(String deviceId) throws Exception {
        Reply<String> login = new Reply<>();
        HttpManager.getPostModelImpl().loginOne(deviceId, login);
        return GsonSingleton.getInstance().fromJson(login.await().value, UserSystem.class);
    }

    @Test
    public void homeDataListsMastersByTotalPoints() throws Exception {
        Reply<HomeMainData> reply = new Reply<>();
        HttpManager.getGetModeImpl().getHomeMainData(reply);
        HomeMainData data = reply.await().value;
        assertNotNull(data);
        assertTrue(data.getFirst().size() > 0);
        assertTrue(data.getSecond().size() > 0);
        List<TotalRank> masters = data.getThrid();
        for (int i = 1; i < masters.size(); i++) {
            assertTrue(masters.get(i - 1).getTotalPoints() >= masters.get(i).getTotalPoints());
        }
        List<UserAppraiseJson> appraisals = data.getFour();
        for (int i = 1; i < appraisals.size(); i++) {
            assertTrue(Long.parseLong(appraisals.get(i - 1).getCreatetime()) >= Long.parseLong(appraisals.get(i).getCreatetime()));
        }
    }

    @Test
    public void rankingOfATypeHasOnlyThatTypesMasters() throws Exception {
        ListReply<List<TotalRank>> tarot = new ListReply<>();
        HttpManager.getGetModeImpl().getMasterRankingData("塔罗", tarot);
        assertEquals(1, tarot.await().value.size());
        assertEquals("塔罗小月", tarot.value.get(0).getFirstname());

        ListReply<List<TotalRank>> none = new ListReply<>();
        HttpManager.getGetModeImpl().getMasterRankingData("没有的类型", none);
        assertTrue(none.await().value.isEmpty());
    }

    @Test
    public void totalRankingsFollowTheChosenMeasure() throws Exception {
        Reply<List<TotalRank>> byAnswers = new Reply<>();
        HttpManager.getGetModeImpl().getTotalRankings(2, byAnswers);
        List<TotalRank> ranks = byAnswers.await().value;
        assertTrue(ranks.size() > 1);
        for (int i = 1; i < ranks.size(); i++) {
            assertTrue(ranks.get(i - 1).getAnswercount() >= ranks.get(i).getAnswercount());
        }
        Reply<List<TotalRank>> wrong = new Reply<>();
        HttpManager.getGetModeImpl().getTotalRankings(9, wrong);
        assertNotNull(wrong.await().error);
    }

    @Test
    public void singleMasterIsFoundByIdAndUnknownIsRefused() throws Exception {
        Reply<TotalRank> one = new Reply<>();
        HttpManager.getGetModeImpl().getSingleMasterData(20003, one);
        assertEquals("塔罗小月", one.await().value.getFirstname());

        Reply<TotalRank> unknown = new Reply<>();
        HttpManager.getGetModeImpl().getSingleMasterData(1, unknown);
        assertNotNull(unknown.await().error);
        assertNull(unknown.value);
    }

    @Test
    public void appraisalsComePageByPage() throws Exception {
        ListReply<List<UserAppraiseJson>> first = new ListReply<>();
        HttpManager.getGetModeImpl().getMoreGoodPraiseData(0, first);
        assertEquals(3, first.await().value.size());
        ListReply<List<UserAppraiseJson>> past = new ListReply<>();
        HttpManager.getGetModeImpl().getMoreGoodPraiseData(1, past);
        assertTrue(past.await().value.isEmpty());
    }

    @Test
    public void searchFindsMastersByNameOrTypeAndUsersByName() throws Exception {
        UserSystem user = deviceUser("device-search-01");
        Reply<String> masters = new Reply<>();
        HttpManager.getGetModeImpl().publicSearch(user.getUserId(), 0, 10, "风水", 2, masters);
        List<TotalRank> found = GsonSingleton.getInstance().fromJson(new JSONObject(masters.await().value).getString("2"),
                new TypeToken<List<TotalRank>>() {}.getType());
        assertEquals(1, found.size());
        assertEquals("清风道长", found.get(0).getFirstname());

        Reply<String> all = new Reply<>();
        HttpManager.getGetModeImpl().publicSearch(user.getUserId(), 0, 10, user.getUserName(), 0, all);
        JSONObject kinds = new JSONObject(all.await().value);
        List<UserSystem> users = GsonSingleton.getInstance().fromJson(kinds.getString("1"),
                new TypeToken<List<UserSystem>>() {}.getType());
        assertEquals(user.getUserId(), users.get(0).getUserId());
        assertEquals("", kinds.getString("2"));

        Reply<String> stranger = new Reply<>();
        HttpManager.getGetModeImpl().publicSearch(424242, 0, 10, "风水", 2, stranger);
        assertNotNull(stranger.await().error);
    }

    @Test
    public void masterApplicationWaitsForReviewAndIsTakenOnce() throws Exception {
        UserSystem user = deviceUser("device-apply-01");
        Reply<String> badPhone = new Reply<>();
        HttpManager.getPostModelImpl().applyForForecaster(user.getUserId(), "张三", "123", "", "", "", "", badPhone);
        assertNotNull(badPhone.await().error);

        Reply<String> apply = new Reply<>();
        HttpManager.getPostModelImpl().applyForForecaster(user.getUserId(), "张三", "13800001111", "12345", "", "北京", "十年经验", apply);
        assertEquals("1", apply.await().value);

        Reply<UserSystem> read = new Reply<>();
        HttpManager.getGetModeImpl().getUserById(user.getUserId(), read);
        assertEquals(2, read.await().value.getAppraiseType());

        Reply<String> again = new Reply<>();
        HttpManager.getPostModelImpl().applyForForecaster(user.getUserId(), "张三", "13800001111", "", "", "", "", again);
        assertNotNull(again.await().error);
    }
}
