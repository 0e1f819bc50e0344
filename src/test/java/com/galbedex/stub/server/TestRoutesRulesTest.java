package com.galbedex.stub.server;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The rules the stub server computes the tests' answers by, and its paid-test and matching paths. */
public class TestRoutesRulesTest {

    private static String post(SmStubServer server, String path, String... kv) throws Exception {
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

    @Test
    public void paidRecordIsNeverUnlockedAndMatchingNeedsBothBirthDates() throws Exception {
        SmStubServer server = SmStubServer.startInProcess();
        try {
            String noDate = post(server, "paytest/submit", "paytypeid", "1", "uid", "5", "username", "李四");
            assertEquals("{\"code\":0,\"content\":\"请选择出生日期\"}", noDate);
            String made = post(server, "paytest/submit", "paytypeid", "1", "uid", "5", "username", "李四",
                    "year", "1990", "month", "5", "day", "20", "hour", "13", "minute", "30");
            org.junit.Assert.assertTrue(made, made.contains("\\\"status\\\":0") && made.contains("生肖：马"));
            String paid = post(server, "paytest/pay", "uid", "5", "mid", "1");
            org.junit.Assert.assertTrue(paid, paid.startsWith("{\"code\":0"));
            String detail = post(server, "paytest/detail", "mid", "1");
            org.junit.Assert.assertTrue(detail, detail.contains("\\\"status\\\":0") && detail.contains("\\\"data\\\":[]"));
            String match = post(server, "horoscope/match", "uid", "5", "name", "王五", "bir1", "1990-05-20", "fname", "赵六");
            assertEquals("{\"code\":0,\"content\":\"请选择出生日期\"}", match);
        } finally {
            server.stop();
        }
    }

    @Test
    public void zodiacAnimalAndElementOfTheBirthYear() {
        assertEquals("鼠", TestRoutes.animal(1900));
        assertEquals("马", TestRoutes.animal(1990));
        assertEquals("龙", TestRoutes.animal(2000));
        assertEquals("庚年生，五行属金", TestRoutes.yearElement(1990));
        assertEquals("甲年生，五行属木", TestRoutes.yearElement(1984));
    }

    @Test
    public void matchScoreByTheAnimals() {
        // 马 and 羊: six harmonies; 马 and 鼠: clash; 猴 鼠 龙: three harmonies.
        assertEquals(100, TestRoutes.matchScore(1990, 5, 1991, 6));
        assertEquals(20, TestRoutes.matchScore(1990, 1, 1996, 9));
        assertEquals(80, TestRoutes.matchScore(1992, 1, 1996, 9));
        assertEquals(70, TestRoutes.matchScore(1990, 1, 2002, 9));
    }

    @Test
    public void signGradesAndScoreBands() {
        assertEquals("上上签", TestRoutes.signGrade(10));
        assertEquals("上签", TestRoutes.signGrade(11));
        assertEquals("中签", TestRoutes.signGrade(75));
        assertEquals("下签", TestRoutes.signGrade(95));
        assertEquals("下下签", TestRoutes.signGrade(96));
        assertEquals("大吉", TestRoutes.band(80));
        assertEquals("凶", TestRoutes.band(19));
        assertEquals(TestRoutes.score("张三", 2), TestRoutes.score("张三", 2));
    }
}
