package com.galbedex.stub.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The rules the question paths rest on: a reward comes from the asker's own gold (a short balance is
 * refused, nothing is bought), an empty reply is refused, only the asker accepts, once, and the
 * reward goes to the accepted replier; praise and favourites count once a user; a rating needs an
 * accepted reply.
 */
public class QuesRoutesRulesTest {

    private SmStubServer server;

    @Before
    public void setUp() throws Exception {
        server = SmStubServer.startInProcess();
        post("and_clt_au.html", "doAction", "loginOne", "ldf62sing", "device-asker");   // 10001
        post("and_clt_au.html", "doAction", "loginOne", "ldf62sing", "device-master");  // 10002
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String post(String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream()) {
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                bytes.write(b, 0, n);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private String ask(String reward) throws Exception {
        return post("and_clt_smAsk.html", "doAction", "addeditAsk", "appuserId", "10001", "queDes", "今年运势如何",
                "payPoint", reward, "askUserRq", "1990-05-20 13:30", "askType", "1");
    }

    private static String refused(String message) {
        return "{\"code\":0,\"content\":\"" + message + "\"}";
    }

    @Test
    public void aRewardComesFromTheAskersOwnGold() throws Exception {
        assertEquals(refused("余额不足，请充值后再提问"), ask("50"));
        assertEquals(refused("悬赏金额有误"), ask("7"));
        assertEquals("{\"code\":1,\"content\":\"提问成功\"}", ask("0"));
        // the asker's balance stays what it was: nothing was bought
        assertEquals(0, server.accounts().user(10001).getUserPoints());
    }

    @Test
    public void emptyReplyIsRefusedAndOnlyTheAskerAcceptsOnce() throws Exception {
        ask("0");
        assertEquals(refused("回复内容不能为空"), post("askquestion/replyask", "appuserId", "10002", "parentsId", "0",
                "smAskQuestionId", "1", "toappuser", "10001", "replyDes", ""));
        post("askquestion/replyask", "appuserId", "10002", "parentsId", "0", "smAskQuestionId", "1",
                "toappuser", "10001", "replyDes", "下半年转运");
        // a reply to a sub-reply joins that floor
        post("askquestion/replyask", "appuserId", "10001", "parentsId", "1", "smAskQuestionId", "1",
                "toappuser", "10002", "replyDes", "谢谢");
        post("askquestion/replyask", "appuserId", "10002", "parentsId", "2", "smAskQuestionId", "1",
                "toappuser", "10001", "replyDes", "不客气");
        String detail = post("askquestion/detailandreplys", "appuserId", "10001", "smAskQuestionId", "1");
        assertTrue(detail, detail.contains("\\\"replyCount\\\":3") && detail.contains("\\\"childcount\\\":2"));

        assertEquals(refused("只能评价已采纳的回答"), post("and_clt_userDo.html", "doAction", "addMasterAppraise",
                "ma_level", "5", "reply_id", "1", "reply_userId", "10001"));
        assertEquals(refused("只有提问者可以采纳"), post("and_clt_smAsk.html", "doAction", "acceptReplyBy30",
                "uid", "10002", "smAskQuestionId", "1", "smAskReplyId", "1"));
        assertEquals(refused("无法采纳自己的评论"), post("and_clt_smAsk.html", "doAction", "acceptReplyBy30",
                "uid", "10001", "smAskQuestionId", "1", "smAskReplyId", "2"));
        assertEquals("{\"code\":1,\"content\":\"1\"}", post("and_clt_smAsk.html", "doAction", "acceptReplyBy30",
                "uid", "10001", "smAskQuestionId", "1", "smAskReplyId", "1"));
        assertEquals(refused("该问题已采纳过回答"), post("and_clt_smAsk.html", "doAction", "acceptReplyBy30",
                "uid", "10001", "smAskQuestionId", "1", "smAskReplyId", "3"));
        assertEquals("isAccept=1 status=1", QuesRoutes.of(server).acceptState(1));

        assertEquals("{\"code\":1,\"content\":\"1\"}", post("and_clt_userDo.html", "doAction", "addMasterAppraise",
                "ma_level", "4", "ma_content", "很准", "reply_id", "1", "reply_userId", "10001"));
        assertEquals(4, QuesRoutes.of(server).appraisalLevel(1));
        assertTrue(post("and_clt_smAsk.html", "doAction", "getMyAsks", "uid", "10001", "status", "2", "page", "0")
                .contains("今年运势如何"));
        assertEquals("{\"code\":1,\"content\":\"[]\"}",
                post("and_clt_smAsk.html", "doAction", "getMyAsks", "uid", "10001", "status", "1", "page", "0"));
    }

    @Test
    public void praiseAndFavouritesCountOnceAUser() throws Exception {
        ask("0");
        post("askquestion/replyask", "appuserId", "10002", "parentsId", "0", "smAskQuestionId", "1",
                "toappuser", "10001", "replyDes", "好");
        assertEquals("{\"code\":1,\"content\":\"n0\"}", post("and_clt_smAsk.html", "doAction", "czReply", "uid", "10002", "smAskReplyId", "1"));
        assertEquals("{\"code\":1,\"content\":\"1\"}", post("and_clt_smAsk.html", "doAction", "czReply", "uid", "10001", "smAskReplyId", "1"));
        assertEquals("{\"code\":1,\"content\":\"0\"}", post("and_clt_smAsk.html", "doAction", "czReply", "uid", "10001", "smAskReplyId", "1"));
        assertEquals("{\"code\":1,\"content\":\"1\"}", post("askquestion/addaskcz.html", "appuserId", "10002", "smAskQuestionId", "1"));
        assertEquals("{\"code\":1,\"content\":\"0\"}", post("askquestion/addaskcz.html", "appuserId", "10002", "smAskQuestionId", "1"));
        assertEquals("{\"code\":1,\"content\":\"1\"}", post("askquestion/addmyfavorites.html", "appuserId", "10002", "smAskQuestionId", "1"));
        assertTrue(post("askquestion/detailandreplys", "appuserId", "10002", "smAskQuestionId", "1").contains("\\\"isMyFavorites\\\":1"));
        assertEquals("{\"code\":1,\"content\":\"1\"}", post("askquestion/delmyfavorites.html", "appuserId", "10002", "qIds", "1"));
        assertEquals("{\"code\":1,\"content\":\"0\"}", post("askquestion/delmyfavorites.html", "appuserId", "10002", "qIds", "1"));
        // a thank-you needs gold the giver has
        assertEquals(refused("余额不足，请充值后再打赏"), post("and_clt_au.html", "doAction", "dsYhBy30",
                "fiudu", "10001", "tiudu", "10002", "point", "5"));
    }
}
