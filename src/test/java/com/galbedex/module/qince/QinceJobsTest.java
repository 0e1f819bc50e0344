/*
 * Drives the app's private-consultation requests against an in-process stub server and checks the
 * server's answers and account state. Each test logs in an asker and a master and approves the
 * master as a master on the stub. The three callback holders each keep one asynchronous answer,
 * and their await calls drive the app until it arrives, so every request is awaited before the
 * next step reads its result. The two tests take an order from service setup to cancellation, or
 * through payment, answer and rating to the master's counted sales.
 */
package com.galbedex.module.qince;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultListUICallback;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.common.GsonSingleton;
import com.galbedex.module.qince.masterapi.QinceManager;
import com.galbedex.module.qince.masterapi.QinceManagerProvider;
import com.galbedex.sm.db.entity.MasterQuestion;
import com.galbedex.sm.db.entity.PointHistory;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmMasterType;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.stub.server.MeRoutes;
import com.galbedex.stub.server.SmStubServer;
import com.galbedex.stub.server.StubServerTesting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Asking a master privately through the app's request classes: the master adds and edits a
 * service, a user submits an order for it, too little gold leaves it unpaid, it is listed for both,
 * and the user cancels it; an order paid with gold is recorded, answered, rated and counted.
 */
@RunWith(RobolectricTestRunner.class)
public class QinceJobsTest {

    private SmStubServer server;
    private UserSystem asker;
    private UserSystem master;

    /** keeps the body of one OkHttp answer */
    static final class Body implements Callback {
        /**
         * Both fields are volatile because OkHttp calls back on its own thread while the test
         * thread polls them. On failure text stays null, so await then returns no parsed answer
         * rather than throwing.
         */
        volatile String text;
        volatile boolean done;

        @Override
        public void onFailure(Call call, IOException e) {
            done = true;
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body is read to a string here, on the callback thread, before done is raised, so
            // await never parses a half-read answer.
            text = response.body().string();
            done = true;
        }

        /**
         * Blocks until either callback has run, then parses the raw JSON into the common answer
         * wrapper.
         */
        ReturnJson await() throws Exception {
            StubServerTesting.idleUntil(() -> done);
            return GsonSingleton.getInstance().fromJson(text, ReturnJson.class);
        }
    }

    /** keeps the one answer (or error) of a request made with the app's UI callbacks */
    static final class Ui<T> extends ResultUICallback<T> {
        volatile T value;
        volatile Throwable error;
        volatile boolean done;

        @Override
        public void onNext(T t) {
            // onNext alone does not end the wait; done is raised only by onComplete or onError, so
            // await returns after the whole stream is over.
            value = t;
        }

        @Override
        public void onError(Throwable e) {
            error = e;
            done = true;
        }

        @Override
        public void onComplete() {
            done = true;
        }

        Ui<T> await() throws Exception {
            StubServerTesting.idleUntil(() -> done);
            return this;
        }
    }

    /**
     * Like Ui but for list requests; an error only ends the wait and is not kept, so value then
     * stays null and the caller's size check fails.
     */
    static final class UiList<T> extends ResultListUICallback<T> {
        volatile T value;
        volatile boolean done;

        @Override
        public void onNext(T t) {
            value = t;
        }

        @Override
        public void onError(Throwable e) {
            done = true;
        }

        @Override
        public void onComplete() {
            done = true;
        }

        UiList<T> await() throws Exception {
            StubServerTesting.idleUntil(() -> done);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The stub must be running and the app pointed at it before either login, since logging in
        // goes through the server.
        server = StubServerTesting.startAndPointApp();
        asker = StubServerTesting.login("device-qince-asker");
        master = StubServerTesting.login("device-qince-master");
        // Without approval the master could not add the services the orders are placed for.
        MeRoutes.of(server).approveMaster(master.getUserId());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** an order of the asker for the master's first catalogue service (60 gold); its order id */
    private String order() throws Exception {
        Ui<ReturnJson> added = new Ui<>();
        // Service id "1" with the master's id; the order below refers to it as stid 1.
        HttpManager.getPostModelImpl().addMyService("1", master.getUserId(), 1, added);
        added.await();
        MasterQuestion question = new MasterQuestion();
        question.setUserid(asker.getUserId());
        question.setmUserid(master.getUserId());
        question.setStid(1);
        question.setContent("今年事业如何");
        Body submitted = new Body();
        QinceManagerProvider.getQinceManager().submitQuestion(question, submitted);
        // The content of the submit answer is the new order's id.
        return submitted.await().getContent();
    }

    @Test
    public void orderPaidWithGoldIsRecordedAnsweredRatedAndCounted() throws Exception {
        String orderId = order();
        // 100 gold covers the 60-gold order with 40 left, the balance checked after paying.
        StubServerTesting.giveGold(server, asker.getUserId(), 100);
        QinceManager qince = QinceManagerProvider.getQinceManager();
        StubServerTesting.Result<ReturnJson> paid = new StubServerTesting.Result<>();
        qince.payOrder(asker.getUserId(), orderId, 1, 60, paid);
        assertEquals("支付成功#请尽快与大师详聊", paid.await().value.getContent());
        assertEquals(40, server.accounts().user(asker.getUserId()).getUserPoints());
        StubServerTesting.Result<List<PointHistory>> spent = new StubServerTesting.Result<>();
        // The newest history entry is the payment itself, so its gold is the negative price.
        HttpManager.getGetModeImpl().getPointHistorys(asker.getUserId(), -1, 0, spent);
        assertEquals(-60, spent.await().value.get(0).getGold());
        StubServerTesting.Result<ReturnJson> again = new StubServerTesting.Result<>();
        // Paying the same order a second time is refused, because the first payment has already
        // moved its status on.
        qince.payOrder(asker.getUserId(), orderId, 1, 60, again);
        assertEquals("订单状态不能这样修改", again.await().error.getMessage());
        Body chat = new Body();
        // After payment the pair may chat (code 1); the unpaid order in the other test gives 0.
        qince.checkCanChat(asker.getUserId(), master.getUserId(), chat);
        assertEquals(1, chat.await().getCode());

        StubServerTesting.Result<ReturnJson> answered = new StubServerTesting.Result<>();
        // The master moves the paid order to status 2, which the server reports as finished.
        qince.updateOrderStatus(master.getUserId(), orderId, 2, 60, answered);
        assertEquals("订单已完成", answered.await().value.getContent());
        Body rated = new Body();
        qince.addMasterAppraisal(5, 5, 5, "很详细", 1, 1, master.getUserId(), asker.getUserId(), orderId, null, rated);
        assertEquals("评价成功", rated.await().getContent());
        Body ratedAgain = new Body();
        // A second rating for the same order is rejected, so only the first counts.
        qince.addMasterAppraisal(1, 1, 1, "再评一次", 1, 1, master.getUserId(), asker.getUserId(), orderId, null, ratedAgain);
        assertEquals("已经评价过了", ratedAgain.await().getContent());
        StubServerTesting.Result<UserSystem> shown = new StubServerTesting.Result<>();
        HttpManager.getGetModeImpl().getUserById(master.getUserId(), shown);
        // One paid and finished order leaves the master's sales count at 1.
        assertEquals(1, shown.await().value.getBuycount());
    }

    @Test
    public void orderForAMastersServiceIsListedUnpaidAndCancelled() throws Exception {
        Ui<ReturnJson> added = new Ui<>();
        // "1#3" adds two services at once, which is why the master's list then holds two entries.
        HttpManager.getPostModelImpl().addMyService("1#3", master.getUserId(), 1, added);
        added.await();
        assertEquals("添加成功", added.value.getContent());
        UiList<List<SmMasterType>> mine = new UiList<>();
        HttpManager.getGetModeImpl().getMyMasterService(master.getUserId(), mine);
        mine.await();
        assertEquals(2, mine.value.size());
        // The second of the two services; its stid is used for editing and ordering.
        SmMasterType service = mine.value.get(1);
        Ui<ReturnJson> edited = new Ui<>();
        // The price is set to "45", so the later listing's "price":45 shows the edit reached the
        // order.
        HttpManager.getPostModelImpl().editMyService(master.getUserId(), service.getStid(), "45", "详细分析", edited);
        edited.await();
        assertEquals("修改成功", edited.value.getContent());

        QinceManager qince = QinceManagerProvider.getQinceManager();
        MasterQuestion question = new MasterQuestion();
        question.setUserid(asker.getUserId());
        question.setmUserid(master.getUserId());
        question.setStid(service.getStid());
        question.setContent("今年事业如何");
        question.setSex(1);
        Body submitted = new Body();
        qince.submitQuestion(question, submitted);
        String orderId = submitted.await().getContent();
        // Order ids from the server begin with "QC"; the message shows the id if it does not.
        assertTrue(orderId, orderId.startsWith("QC"));

        StubServerTesting.Result<ReturnJson> paid = new StubServerTesting.Result<>();
        // No gold was given to the asker in this test, so payment is refused and the error carries
        // the server's message.
        qince.payOrder(asker.getUserId(), orderId, 1, 45, paid);
        paid.await();
        assertEquals("您的金币数不够哦，立即充值吧~", paid.error.getMessage());

        Body list = new Body();
        // First argument 0 lists by the asker's id, 1 below lists by the master's id; the unpaid
        // order appears in both.
        qince.loadMasterQuestions(0, -1, 0, asker.getUserId(), list);
        String orders = list.await().getContent();
        assertTrue(orders, orders.contains(orderId) && orders.contains("\"price\":45"));
        Body forMaster = new Body();
        qince.loadMasterQuestions(1, -1, 0, master.getUserId(), forMaster);
        assertTrue(forMaster.await().getContent().contains(orderId));

        Body chat = new Body();
        qince.checkCanChat(asker.getUserId(), master.getUserId(), chat);
        assertEquals(0, chat.await().getCode());

        Body cancelled = new Body();
        // After cancelling, the asker's list is the empty JSON array.
        qince.cancelOrder(asker.getUserId(), 1, cancelled);
        assertEquals("删除成功", cancelled.await().getContent());
        Body empty = new Body();
        qince.loadMasterQuestions(0, -1, 0, asker.getUserId(), empty);
        assertEquals("[]", empty.await().getContent());
    }
}
