/*
 * Checks the push wiring under Robolectric: GetuiManager.startService must start
 * SMPushMessageIntentServer, and the push service's client-id and message callbacks must each
 * start the app's MyPushMessageService action with a "what" code. The started services are read
 * back one at a time from the shadow application.
 */
package com.getui.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.igexin.sdk.message.GTTransmitMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/**
 * Push on the push stand-in: GetuiManager starts the push service after login, and the push
 * service hands the client id and each pass-through message to the app's MyPushMessageService.
 */
@RunWith(RobolectricTestRunner.class)
public class GetuiManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call removes the intent it returns, so successive calls see successive starts, and null
     * means nothing more was started.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void startServiceStartsThePushService() {
        GetuiManager.startService(app);
        Intent started = nextStarted();
        assertEquals(SMPushMessageIntentServer.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void clientIdAndMessagesGoToTheAppService() {
        SMPushMessageIntentServer push = Robolectric.setupService(SMPushMessageIntentServer.class);
        String action = app.getPackageName() + ".action.MyPushMessageService";

        push.onReceiveClientId(app, "cid-1");
        Intent bind = nextStarted();
        assertEquals(action, bind.getAction());
        // The assertions fix the "what" codes: 1 for a client id, 2 for a plain message, and 3 for
        // a JSON body carrying pageGoto.
        assertEquals(1, bind.getIntExtra("what", 0));
        assertEquals("cid-1", bind.getStringExtra("user_id"));

        push.onReceiveMessageData(app, new GTTransmitMessage("new reply 1".getBytes(StandardCharsets.UTF_8)));
        Intent message = nextStarted();
        assertEquals(2, message.getIntExtra("what", 0));
        assertEquals("new reply 1", message.getStringExtra("message"));

        // A JSON body goes under customContentString with what 3, where plain text goes under
        // message with what 2.
        String jump = "{\"pageGoto\":2,\"smqId\":7}";
        push.onReceiveMessageData(app, new GTTransmitMessage(jump.getBytes(StandardCharsets.UTF_8)));
        Intent page = nextStarted();
        assertEquals(3, page.getIntExtra("what", 0));
        assertEquals(jump, page.getStringExtra("customContentString"));

        // A message with no payload must start no service at all.
        push.onReceiveMessageData(app, new GTTransmitMessage(null));
        assertNull(nextStarted());
    }
}
