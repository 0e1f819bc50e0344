package com.galbedex.sm.module.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.galbedex.base.SmApplication;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.common.GsonSingleton;
import com.galbedex.sm.db.SmDbOpenHelper;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.im.activity.MyConversationFragment;
import com.galbedex.sm.module.im.activity.RongIMConversationActivity;
import com.galbedex.sm.module.im.chatroom.ChatRepository;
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

import io.rong.imkit.fragment.IHistoryDataResultCallback;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * A private conversation through the app's conversation screen on the IM stand-in and the stub
 * server: a text sent from the input comes back into the list and is recorded on the server, from
 * where syncing the history reads it again.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationJobsTest {

    private SmStubServer server;
    private UserSystem customer;
    private UserSystem master;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (SmApplication.getBaseContext() == null) {
            SmApplication.baseContext = app;
        }
        SmDbOpenHelper.init(app);
        server = StubServerTesting.startAndPointApp();
        customer = login("device-customer-1");
        master = login("device-master-2");
        UserDataManager.getInstance().setUserSystem(customer);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static UserSystem login(String device) throws Exception {
        StubServerTesting.Result<String> r = new StubServerTesting.Result<>();
        HttpManager.getPostModelImpl().loginOne(device, r);
        r.await();
        return GsonSingleton.getInstance().fromJson(r.value, UserSystem.class);
    }

    @Test
    public void textSentInAConversationComesBackAndIsRecorded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RongImManager.getInstance().init(app);
        Uri uri = Uri.parse("rong://" + app.getPackageName()).buildUpon().appendPath("conversation").appendPath("private")
                .appendQueryParameter("targetId", String.valueOf(master.getUserId()))
                .appendQueryParameter("title", "大师").appendQueryParameter("mid", "7")
                .appendQueryParameter("isAssess", "0").build();
        Intent intent = new Intent(app, RongIMConversationActivity.class);
        intent.setData(uri);
        final RongIMConversationActivity activity = Robolectric.buildActivity(RongIMConversationActivity.class, intent).setup().get();
        StubServerTesting.idleUntil(() -> RongImManager.getInstance().isConnected()
                && activity.getSupportFragmentManager().findFragmentByTag("conversation") != null
                && activity.getSupportFragmentManager().findFragmentByTag("conversation").getView() != null);
        final MyConversationFragment fragment = (MyConversationFragment) activity.getSupportFragmentManager().findFragmentByTag("conversation");
        assertEquals("7", fragment.getMid());

        fragment.getRongExtension().getInputEditText().setText("大师您好，想问问事业");
        fragment.onSendToggleClick(null, "大师您好，想问问事业");
        StubServerTesting.idleUntil(() -> fragment.getMessageAdapter().getCount() >= 1);
        Message shown = fragment.getMessageAdapter().getItem(fragment.getMessageAdapter().getCount() - 1).getMessage();
        assertEquals("大师您好，想问问事业", ((TextMessage) shown.getContent()).getContent());

        // the send listener recorded it on the server: the history between the two users has it
        final Object[] history = new Object[1];
        StubServerTesting.idleUntil(() -> {
            ChatRepository.getInstance().loadChatHistory("", customer.getUserId(), String.valueOf(master.getUserId()), 0,
                    new IHistoryDataResultCallback<List<Message>>() {
                        @Override
                        public void onResult(List<Message> data) {
                            history[0] = data;
                        }

                        @Override
                        public void onError() {
                        }
                    });
            for (int i = 0; i < 50 && history[0] == null; i++) {
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            return history[0] != null && !((List<?>) history[0]).isEmpty();
        });
        List<Message> messages = (List<Message>) history[0];
        assertNotNull(messages);
        assertTrue(messages.get(messages.size() - 1).getContent() instanceof TextMessage);
        assertEquals("大师您好，想问问事业", ((TextMessage) messages.get(messages.size() - 1).getContent()).getContent());
    }
}
