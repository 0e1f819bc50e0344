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

/** The sign-in, red packet, task, earning, withdrawal and message rules of MeRoutes. */
public class MeRoutesRulesTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private SmStubServer server;
    private MeRoutes me;
    private long now = 1_700_000_000_000L;
    private long uid;

    @Before
    public void setUp() throws Exception {
        server = SmStubServer.startInProcess();
        me = MeRoutes.of(server);
        me.setClock(() -> now);
        String user = post("and_clt_au.html", "doAction", "loginOne", "ldf62sing", "device-me-rules");
        uid = Long.parseLong(user.replaceAll("(?s).*userId\\\\\":(\\d+).*", "$1"));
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
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                bytes.write(b, 0, n);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private String signIn() throws Exception {
        return post("appusersignin/signin", "appuserId", String.valueOf(uid));
    }

    @Test
    public void streakGrowsOnConsecutiveDaysAndStartsAgainAfterAGapOrAFullCycle() throws Exception {
        assertTrue(signIn().contains("第1天，获得2金币"));
        assertEquals("{\"code\":0,\"content\":\"今天已经签到过了\"}", signIn());
        for (int day = 2; day <= 7; day++) {
            now += DAY;
            assertTrue(signIn().contains("第" + day + "天，获得" + MeRoutes.signGold(day) + "金币"));
        }
        assertEquals(2 + 4 + 6 + 8 + 10 + 12 + 20, server.accounts().user(uid).getUserPoints());
        now += DAY;
        assertTrue("a full cycle starts again", signIn().contains("第1天"));
        now += 3 * DAY;
        String info = post("appusersignin/signinfo", "appuserId", String.valueOf(uid));
        assertTrue(info, info.contains("\\\"days\\\":0") && info.contains("\\\"signed\\\":0"));
        assertTrue("after a gap", signIn().contains("第1天"));
    }

    @Test
    public void redPacketNeedsTodaysSignInOpensOnceAndGoesToTheEarnings() throws Exception {
        assertEquals("{\"code\":0,\"content\":\"请先签到再拆红包\"}", post("appusersignin/openredpack", "uid", String.valueOf(uid)));
        signIn();
        now += DAY;
        signIn();
        assertEquals("{\"code\":1,\"content\":\"恭喜获得0.20元红包\"}", post("appusersignin/openredpack", "uid", String.valueOf(uid)));
        assertEquals("{\"code\":0,\"content\":\"今天的红包已经拆过了\"}", post("appusersignin/openredpack", "uid", String.valueOf(uid)));
        assertEquals(20, me.balanceFen(uid));
        assertEquals("{\"code\":1,\"content\":\"0.20\"}", post("earn/surplus", "uid", String.valueOf(uid)));
    }

    @Test
    public void aTaskRewardIsTakenOnceAfterTheTaskIsDone() throws Exception {
        String notDone = post("appusersignin/receivegold", "uid", String.valueOf(uid), "tid", String.valueOf(MeRoutes.TASK_SIGN));
        assertEquals("{\"code\":0,\"content\":\"任务还没有完成\"}", notDone);
        signIn();
        long gold = server.accounts().user(uid).getUserPoints();
        String taken = post("appusersignin/receivegold", "uid", String.valueOf(uid), "tid", String.valueOf(MeRoutes.TASK_SIGN));
        assertEquals("{\"code\":1,\"content\":\"领取成功，获得5金币\"}", taken);
        assertEquals(gold + 5, server.accounts().user(uid).getUserPoints());
        String again = post("appusersignin/receivegold", "uid", String.valueOf(uid), "tid", String.valueOf(MeRoutes.TASK_SIGN));
        assertEquals("{\"code\":0,\"content\":\"奖励已经领取过了\"}", again);
        now += DAY;
        String info = post("appusersignin/signinfo", "appuserId", String.valueOf(uid));
        assertTrue("the daily task opens again the next day", info.contains("\\\"id\\\":1,\\\"title\\\":\\\"每日签到\\\",\\\"content\\\":\\\"每天签到一次\\\",\\\"kind\\\":1,\\\"gold\\\":5,\\\"point\\\":0,\\\"status\\\":0"));
    }

    @Test
    public void withdrawalIsCheckedAgainstTheBalanceAndOnlyRecorded() throws Exception {
        me.credit(uid, 1250, "推广收入");
        String over = post("earn/withdrawals", "uid", String.valueOf(uid), "amount", "13", "actualName", "张三", "alipayAccount", "a@b.c",
                "bank", "null", "bankCard", "null");
        assertEquals("{\"code\":0,\"content\":\"余额不足，当前可提现12.50元\"}", over);
        String noAccount = post("earn/withdrawals", "uid", String.valueOf(uid), "amount", "10", "actualName", "张三",
                "bank", "null", "bankCard", "null");
        assertEquals("{\"code\":0,\"content\":\"请填写支付宝账号或银行卡信息\"}", noAccount);
        String ok = post("earn/withdrawals", "uid", String.valueOf(uid), "amount", "10", "actualName", "张三", "alipayAccount", "a@b.c",
                "bank", "null", "bankCard", "null");
        assertEquals("{\"code\":1,\"content\":\"提现申请已提交，10.00元审核中\"}", ok);
        assertEquals(250, me.balanceFen(uid));
        String count = post("earn/incomecount", "uid", String.valueOf(uid));
        assertTrue(count, count.contains("\\\"totalIncome\\\":\\\"12.50\\\"") && count.contains("\\\"surplus\\\":\\\"2.50\\\""));
        String notices = post("redpacket/lamapdata", "uid", String.valueOf(uid), "page", "1");
        assertTrue(notices, notices.contains("\\\"price\\\":\\\"10.00元\\\""));
    }

    @Test
    public void messagesAreMarkedReadAndDeleted() throws Exception {
        signIn();
        me.credit(uid, 100, "推广收入");
        String list = post("message/mymessages", "uid", String.valueOf(uid), "page", "1");
        assertTrue(list, list.contains("收入通知") && list.contains("签到通知") && list.contains("\\\"status\\\":0"));
        assertEquals("{\"code\":1,\"content\":\"1\"}", post("appuser/updatemsg", "userid", String.valueOf(uid), "mid", "1"));
        assertEquals("{\"code\":1,\"content\":\"1\"}", post("appuser/updatesysmsg", "userid", String.valueOf(uid), "kind", "0"));
        assertEquals("{\"code\":1,\"content\":\"1\"}", post("appuser/dmsg", "userid", String.valueOf(uid), "mid", "2"));
        list = post("message/mymessages", "uid", String.valueOf(uid), "page", "1");
        assertTrue(list, list.contains("签到通知") && !list.contains("收入通知") && !list.contains("\\\"status\\\":0"));
        assertEquals("{\"code\":0,\"content\":\"消息不存在\"}", post("appuser/dmsg", "userid", String.valueOf(uid + 1), "mid", "1"));
    }

    @Test
    public void privateQuestionOrderIsNeverPaidAndOnlyAnUnpaidOneIsDeleted() throws Exception {
        String masterJson = post("and_clt_au.html", "doAction", "loginOne", "ldf62sing", "device-me-master");
        long master = Long.parseLong(masterJson.replaceAll("(?s).*userId\\\\\":(\\d+).*", "$1"));
        assertEquals("{\"code\":0,\"content\":\"只有大师可以添加服务\"}", post("master/addtype", "uid", String.valueOf(master), "stid", "1#3", "kind", "1"));
        server.accounts().user(master).appraiseType = 1;
        assertEquals("{\"code\":1,\"content\":\"添加成功\"}", post("master/addtype", "uid", String.valueOf(master), "stid", "1#3", "kind", "1"));
        assertEquals("{\"code\":1,\"content\":\"修改成功\"}", post("master/edittype", "uid", String.valueOf(master), "stid", "2", "price", "45"));
        String open = post("appuser/mastertype", "uid", String.valueOf(master));
        assertTrue(open, open.contains("八字详批") && open.contains("\\\"price\\\":45"));

        String order = "{\"userid\":" + uid + ",\"mUserid\":" + master + ",\"stid\":2,\"content\":\"今年事业如何\",\"sex\":1}";
        String made = post("masterques/insert", "content", order);
        assertEquals("{\"code\":1,\"content\":\"QC100001\"}", made);
        assertEquals("{\"code\":0,\"content\":\"订单未支付\"}", post("masterques/update", "uid", String.valueOf(uid), "oid", "QC100001", "status", "1", "price", "45"));
        assertEquals("{\"code\":0,\"content\":\"请先下单\"}", post("masterques/ischat", "uid", String.valueOf(uid), "muid", String.valueOf(master)));
        String mine = post("masterques/datatype", "type", "0", "status", "-1", "page", "1", "uid", String.valueOf(uid));
        assertTrue(mine, mine.contains("QC100001") && mine.contains("\\\"price\\\":45") && mine.contains("\\\"status\\\":0"));
        String theirs = post("masterques/datatype", "type", "1", "status", "-1", "page", "1", "uid", String.valueOf(master));
        assertTrue(theirs, theirs.contains("QC100001"));
        assertEquals("{\"code\":0,\"content\":\"订单完成后才能评价\"}", post("masterques/addmasterappr", "uid", String.valueOf(uid), "orderid", "QC100001", "content", "好"));
        assertEquals("{\"code\":0,\"content\":\"订单不存在\"}", post("masterques/delete", "uid", String.valueOf(master), "mid", "1"));
        assertEquals("{\"code\":1,\"content\":\"删除成功\"}", post("masterques/delete", "uid", String.valueOf(uid), "mid", "1"));
        assertEquals("{\"code\":1,\"content\":\"[]\"}", post("masterques/datatype", "type", "0", "status", "-1", "page", "1", "uid", String.valueOf(uid)));
    }

    @Test
    public void moneyIsWrittenAsYuan() {
        assertEquals("0.05", MeRoutes.yuan(5));
        assertEquals("12.30", MeRoutes.yuan(1230));
        assertEquals("-1.00", MeRoutes.yuan(-100));
    }
}
