/*
 * Runs the after-login and logout services the way the app starts them. Each start request
 * recorded on the Robolectric application is resolved through the package manager to a service
 * class, which is then created and started. Tests point the app at a stub server, log in through
 * it, and poll with idleUntil until work done off the test thread shows up in the database, the
 * chat connection or the server's records. Each test stops its server in finally. The crash test
 * also puts back the process-wide default uncaught-exception handler it replaces.
 */
package com.galbedex.sm.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.BaseConfig;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.util.CrashHandler;
import com.galbedex.common.GsonSingleton;
import com.galbedex.sm.db.DBCommonSession;
import com.galbedex.sm.db.entity.AmountDescription;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.im.RongImManager;
import com.galbedex.stub.server.SmStubServer;
import com.galbedex.stub.server.StubServerTesting;
import com.getui.sm.SMPushMessageIntentServer;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The service after login (started by UserDataManager.init, as the login screens do) starts push,
 * stores the reward steps and connects chat; the one after logout (BaseConfig.startLogoutService)
 * forgets the user and disconnects.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the service that the app's last start request resolves to. */
    private ServiceController<? extends Service> runStartedService() throws Exception {
        // Takes the oldest start request still queued, so the caller must have made the start it
        // wants to run. An empty queue gives null here, and the resolve below then throws.
        Intent intent = shadowOf(app).getNextStartedService();
        // The intent may be implicit, so the class name comes from the manifest entry that
        // resolves it; the logout start, for example, must resolve to LogoutService.
        String name = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        return Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().startCommand(0, 1);
    }

    private int rows(Class<?> type) throws Exception {
        DBCommonSession<?> session = new DBCommonSession<>(app, type);
        List<?> all = session.selectAll();
        session.releaseHelper();
        // A null from selectAll, which is what an emptied table answers, counts as zero rows.
        return all == null ? 0 : all.size();
    }

    @Test
    public void afterLoginLoadsTheUsersDataAndLogoutForgetsTheUser() throws Exception {
        SmStubServer server = StubServerTesting.startAndPointApp();
        try {
            DBCommonSession<AmountDescription> rewards = new DBCommonSession<>(app, AmountDescription.class);
            // Emptying the reward table first means a later count above zero proves the rewards
            // were stored during this run.
            rewards.deleteAll();
            rewards.releaseHelper();
            StubServerTesting.Result<String> login = new StubServerTesting.Result<>();
            HttpManager.getPostModelImpl().loginOne("device-services-01", login);
            login.await();
            // The login answer is the user's JSON; it is made the current user before init runs.
            UserDataManager.getInstance().setUserSystem(GsonSingleton.getInstance().fromJson(login.value, UserSystem.class));

            UserDataManager.init(app);
            ServiceController<? extends Service> afterLogin = runStartedService();
            assertEquals(AfterLoginService.class, afterLogin.get().getClass());
            List<String> started = new ArrayList<>();
            // Drains every start request still queued, so the push service's start must be among
            // those made while the after-login service was created and started.
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                started.add(next.getComponent().getClassName());
            }
            assertTrue(started.toString(), started.contains(SMPushMessageIntentServer.class.getName()));
            // The stored reward steps and the chat connection both arrive asynchronously, so one
            // poll waits for both.
            StubServerTesting.idleUntil(() -> rows(AmountDescription.class) > 0 && RongImManager.getInstance().isConnected());
            afterLogin.destroy();

            // The logout service runs synchronously here, so the checks below only hold if its
            // work is done by the time startCommand returns.
            BaseConfig.startLogoutService(app);
            assertEquals(LogoutService.class, runStartedService().get().getClass());
            assertEquals(0, rows(UserSystem.class));
            assertNull(UserDataManager.getInstance().getUserSystem());
            assertFalse(RongImManager.getInstance().isConnected());

            // a second login in the same run starts push again: the push service hands over the client id
            UserDataManager.getInstance().setUserSystem(GsonSingleton.getInstance().fromJson(login.value, UserSystem.class));
            UserDataManager.init(app);
            // Runs the new after-login service. The loop below then drains its start requests and
            // keeps the last one aimed at the push service.
            runStartedService();
            Intent push = null;
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                if (SMPushMessageIntentServer.class.getName().equals(next.getComponent().getClassName())) {
                    push = next;
                }
            }
            // The push service is run on that intent. It is expected to hand the client id on as a
            // start request whose action is the package name followed by
            // .action.MyPushMessageService.
            Robolectric.buildService(SMPushMessageIntentServer.class, push).create().startCommand(0, 1);
            // The one-element array keeps a flag across polls: each poll drains the queue, so a
            // match seen in an earlier poll would otherwise be lost.
            boolean[] delivered = new boolean[1];
            StubServerTesting.idleUntil(() -> {
                for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                    delivered[0] |= (app.getPackageName() + ".action.MyPushMessageService").equals(next.getAction());
                }
                return delivered[0];
            });
        } finally {
            server.stop();
        }
    }

    @Test
    public void anImTokenAnswerForTheUserBeforeASignOutLeavesTheNextUserConnected() throws Exception {
        SmStubServer server = StubServerTesting.startAndPointApp();
        try {
            UserSystem a = StubServerTesting.login("device-switch-a");
            UserSystem b = StubServerTesting.login("device-switch-b");
            CountDownLatch release = new CountDownLatch(1);
            // Holds back the im/token answer for A's uid until release is counted down. This lets
            // A's answer arrive after B has already connected.
            StubServerTesting.holdBack(server, "im/token", r -> r.longParam("uid", -1) == a.getUserId(), release);
            UserDataManager.getInstance().setUserSystem(a);
            RongImManager.getInstance().connect(app);
            // A signs out while its token request is still pending; B then becomes the current
            // user and connects.
            BaseConfig.startLogoutService(app);
            runStartedService();
            UserDataManager.getInstance().setUserSystem(b);
            RongImManager.getInstance().connect(app);
            StubServerTesting.idleUntil(() -> RongImManager.getInstance().isConnected());
            // A's answer comes last
            release.countDown();
            // After A's held answer is let through, the test idles for about a second of wall time
            // so that any late handling of it runs before the checks.
            long end = System.currentTimeMillis() + 1000;
            StubServerTesting.idleUntil(() -> System.currentTimeMillis() > end);

            // The client's current user, and the sender stamped on an outgoing message to A, must
            // both still be B.
            assertEquals(String.valueOf(b.getUserId()), RongIMClient.getInstance().getCurrentUserId());
            Message text = Message.obtain(String.valueOf(a.getUserId()), Conversation.ConversationType.PRIVATE, TextMessage.obtain("在吗"));
            RongIM.getInstance().sendMessage(text, null, null, (IRongCallback.ISendMessageCallback) null);
            assertEquals(String.valueOf(b.getUserId()), text.getSenderUserId());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aCrashIsKeptAndReachesTheServer() throws Exception {
        SmStubServer server = StubServerTesting.startAndPointApp();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // the system's handler, which the app's hands the crash on to, ends nothing here
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
            // The handler is called directly on the test thread, so the crash is kept without any
            // thread dying.
            CrashHandler.getInstance().init(app);
            CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("crash 34"));

            // The upload broadcast leads to a queued service start, which runStartedService runs.
            // The server is then polled until exactly one crash log has arrived.
            BaseConfig.sendUploadCrashDataBroadcast();
            runStartedService();
            StubServerTesting.idleUntil(() -> server.common().crashLogs().size() == 1);
            // The uploaded content must include the exception's type and message, and scode must
            // equal the literal given.
            assertTrue(server.common().crashLogs().get(0).get("content").contains("IllegalStateException: crash 34"));
            assertEquals("2.6.3", server.common().crashLogs().get(0).get("scode"));
        } finally {
            // Restores the handler saved before the test, so later tests in the same process get
            // it back.
            Thread.setDefaultUncaughtExceptionHandler(before);
            server.stop();
        }
    }
}
