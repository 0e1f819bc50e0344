/*
 * Drives MyPushMessageService directly with start intents whose EXTRA_WHAT picks the job, against
 * a stub server that setUp starts and tearDown stops. Binding a client id needs the logged-in user
 * both in the database and in UserDataManager. The service writes the id back off the test thread,
 * so the test polls the stored row with idleUntil. A plain message is checked by the broadcast it
 * sends, read from the Robolectric application's shadow. tearDown clears the current user so the
 * next test starts logged out.
 */
package com.galbedex.sm.getui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.galbedex.base.UserDataManager;
import com.galbedex.sm.db.DBCommonSession;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.stub.server.SmStubServer;
import com.galbedex.stub.server.StubServerTesting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The app's push service: the push client id is bound to the logged-in user on the server and
 * kept with the user; a plain push message tells the app there is something unread.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPushMessageServiceTest {

    private SmStubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StubServerTesting.startAndPointApp();
    }

    @After
    public void tearDown() {
        UserDataManager.getInstance().setUserSystem(null);
        server.stop();
    }

    /**
     * Builds a fresh service on each call and delivers the intent once through onStartCommand,
     * with flags 0 and start id 1.
     */
    private static void start(Intent intent) {
        Robolectric.buildService(MyPushMessageService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void clientIdIsBoundToTheUser() throws Exception {
        UserSystem user = StubServerTesting.login("device-push-01");
        DBCommonSession<UserSystem> session = new DBCommonSession<>(app, UserSystem.class);
        // Emptying the table first leaves the logged-in user as its only row, so all.get(0) in the
        // poll below is that user.
        session.deleteAll();
        session.insert(user);
        session.releaseHelper();
        // The service binds the client id for the user held here, and the row inserted above is
        // where the id is looked for.
        UserDataManager.getInstance().setUserSystem(user);

        Intent intent = new Intent();
        intent.putExtra(MyPushMessageService.EXTRA_WHAT, MyPushMessageService.MSG_BIND_CID);
        intent.putExtra(MyPushMessageService.EXTRA_USER_ID, "cid-push-9");
        start(intent);
        // Opens a new session on every poll so each check sees what the service has written since.
        // It passes once the first row carries the id that was sent in EXTRA_USER_ID.
        StubServerTesting.idleUntil(() -> {
            DBCommonSession<UserSystem> s = new DBCommonSession<>(app, UserSystem.class);
            List<UserSystem> all = s.selectAll();
            s.releaseHelper();
            return !all.isEmpty() && "cid-push-9".equals(all.get(0).getGetuiId());
        });
    }

    @Test
    public void plainMessageTellsTheAppThereIsSomethingUnread() {
        Intent intent = new Intent();
        intent.putExtra(MyPushMessageService.EXTRA_WHAT, MyPushMessageService.MSG_SHOW_MESSAGE);
        intent.putExtra(MyPushMessageService.EXTRA_MESSAGE, "new reply");
        start(intent);
        // Exactly one broadcast must have been sent for a plain message. Its action is matched
        // only by its ending.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).getAction(), sent.get(0).getAction().endsWith("noread"));
    }
}
