/*
 * Checks that OkHttpListUICallBack and OkHttpUICallBack hand a bare JSON list or entity to
 * _onResponse as data, even when its fields or text contain the words code and content. Two stub
 * routes serve those bodies. Both GET requests are started through SmHttpClient before anything
 * waits, and each callback writes its result or its Throwable into its own slot of a shared array.
 * idleUntil then runs until both slots are filled.
 */
package com.galbedex.base.model.net.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galbedex.base.model.net.SmHttpClient;
import com.galbedex.sm.module.im.bean.SmChatMsg;
import com.galbedex.stub.server.SmStubServer;
import com.galbedex.stub.server.StubReply;
import com.galbedex.stub.server.StubServerTesting;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import okhttp3.Call;

/**
 * The OkHttp callbacks read a body as the server's {code, content} envelope only when it is one: a
 * plain list or entity whose text holds those words arrives as data.
 */
@RunWith(RobolectricTestRunner.class)
public class OkHttpCallBackTest {
    private SmStubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServerTesting.startAndPointApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void plainListAndEntityHoldingTheEnvelopesWordsArriveAsData() throws Exception {
        // The list element has fields named code and content, the same keys the envelope uses.
        server.route("test/plainlist", null, request -> StubReply.text("[{\"id\":1,\"code\":\"A1\",\"content\":\"你好\"}]"));
        // Here the two words appear only inside a string value.
        server.route("test/plainentity", null, request -> StubReply.text("{\"id\":7,\"content\":\"邀请码 code 123\"}"));
        // Slot 0 holds the list and slot 1 the entity; a failure stores the Throwable, so the
        // instanceof checks below tell which outcome happened.
        final Object[] answers = new Object[2];
        // The anonymous TypeToken subclass keeps the generic List<SmChatMsg> type at runtime,
        // which the list callback needs in order to parse.
        SmHttpClient.executeGET(server.getBaseUrl() + "test/plainlist", new OkHttpListUICallBack<SmChatMsg>(
                new TypeToken<List<SmChatMsg>>() {
                }.getType()) {
            @Override
            protected void _onResponse(Call call, List<SmChatMsg> response) {
                answers[0] = response;
            }

            @Override
            public void _onFailure(Call call, Throwable e) {
                answers[0] = e;
            }
        });
        SmHttpClient.executeGET(server.getBaseUrl() + "test/plainentity", new OkHttpUICallBack<SmChatMsg>() {
            @Override
            public void _onResponse(Call call, SmChatMsg response) {
                answers[1] = response;
            }

            @Override
            public void _onFailure(Call call, Throwable e) {
                answers[1] = e;
            }
        });
        StubServerTesting.idleUntil(() -> answers[0] != null && answers[1] != null);
        // The slot's text is the assertion message, so a failure shows the exception that arrived
        // instead.
        assertTrue(String.valueOf(answers[0]), answers[0] instanceof List);
        assertTrue(String.valueOf(answers[1]), answers[1] instanceof SmChatMsg);
        assertEquals("你好", ((List<SmChatMsg>) answers[0]).get(0).getContent());
        assertEquals(7, (int) ((SmChatMsg) answers[1]).getId());
    }
}
