/*
 * Drives the user-info screens under Robolectric against a stub server started fresh for each
 * test, with a newly logged-in device account set as the app's current user. Each test opens a
 * screen with the same intent the router would use, fills its fields or pickers, clicks the commit
 * control, then polls with idleUntil until the screen finishes or the server shows the change.
 * serverUser re-reads the account from the server, so assertions check what was saved rather than
 * the local copy. The phone tests share bindPhone, which catches the SMS code through a broadcast
 * receiver, and the almanac test fetches a month of data before handing it to its screen.
 */
package com.galbedex.sm.ui.views.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.widget.EditText;
import android.widget.TextView;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultListUICallback;
import com.galbedex.sm.R;
import com.galbedex.sm.db.DBCommonSession;
import com.galbedex.sm.db.entity.HuangliJson;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.stub.server.SmStubServer;
import com.galbedex.sm.module.live.LiveJobsTest;
import com.galbedex.stub.server.StubServerTesting;
import com.galbedex.stub.server.Waits;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.smssdk.SMSSDK;

/**
 * The user's info screens (nickname, email, introduction, note, phone, birth date and city) and
 * the daily almanac, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    /**
     * Started in setUp and stopped in tearDown, so each test talks to its own server.
     */
    private SmStubServer server;
    private Application app;
    /**
     * The account logged in for this test; its id is what serverUser reads back.
     */
    private UserSystem user;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app's image loader is set up by the application; here heads are not drawn.
        com.galbedex.net.NetLib.initImageLoader((com.galbedex.net.loader.glide.ImageLoader) java.lang.reflect.Proxy.newProxyInstance(
                com.galbedex.net.loader.glide.ImageLoader.class.getClassLoader(),
                new Class<?>[]{com.galbedex.net.loader.glide.ImageLoader.class}, (proxy, method, args) -> null));
        // Empties the local UserSystem table before logging in, so a user stored by an earlier
        // test cannot be picked up by the screens, then releases the database helper.
        DBCommonSession<UserSystem> session = new DBCommonSession<>(app, UserSystem.class);
        session.deleteAll();
        session.releaseHelper();
        // Starts the stub server and points the app's network layer at it; this has to come before
        // login, which goes through that server.
        server = StubServerTesting.startAndPointApp();
        user = StubServerTesting.login("device-info-01");
        // Made the current user so the screens save to this account.
        UserDataManager.getInstance().setUserSystem(user);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The intent the router opens these screens with: the query value isPerfectInfo=0. */
    private Intent routed(Class<?> screen) {
        return new Intent(app, screen).putExtra("isPerfectInfo", "0");
    }

    /** The user as the server keeps it. */
    private UserSystem serverUser() throws Exception {
        // Waits.One collects the callback's result; await blocks until it has arrived, and its
        // value is the user as the server returned it.
        Waits.One<UserSystem> read = new Waits.One<>();
        HttpManager.getGetModeImpl().getUserById(user.getUserId(), read);
        return read.await().value;
    }

    @Test
    public void emailIsCheckedThenSaved() throws Exception {
        // setup() takes the activity through create, start and resume and makes it visible.
        InitEmailActivity activity = Robolectric.buildActivity(InitEmailActivity.class, routed(InitEmailActivity.class)).setup().get();
        EditText email = activity.findViewById(R.id.init_email);
        // First an empty field, then a malformed address, each checked through the latest toast;
        // only the third click, with a valid address, is expected to reach the server.
        activity.findViewById(R.id.commit_btn).performClick();
        assertEquals("请输入邮箱地址", ShadowToast.getTextOfLatestToast());
        email.setText("not-an-address");
        activity.findViewById(R.id.commit_btn).performClick();
        assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
        email.setText("me@example.com");
        activity.findViewById(R.id.commit_btn).performClick();
        // The save is asynchronous; the screen finishing marks that the server answered.
        StubServerTesting.idleUntil(activity::isFinishing);
        assertEquals("me@example.com", serverUser().getEmail());
    }

    @Test
    public void nicknameNoteAndIntroductionAreSaved() throws Exception {
        InitNickNameActivity nick = Robolectric.buildActivity(InitNickNameActivity.class, routed(InitNickNameActivity.class)).setup().get();
        ((EditText) nick.findViewById(R.id.init_nickname)).setText("  ");
        // Two spaces count as no nickname, so the empty-name toast appears and nothing is sent.
        nick.findViewById(R.id.commit_btn).performClick();
        assertEquals("请输入您的昵称", ShadowToast.getTextOfLatestToast());
        ((EditText) nick.findViewById(R.id.init_nickname)).setText("小明");
        nick.findViewById(R.id.commit_btn).performClick();
        StubServerTesting.idleUntil(nick::isFinishing);

        // Note and introduction are separate screens; each is committed and waited on in turn, and
        // all three fields are checked together at the end.
        InitNoteActivity note = Robolectric.buildActivity(InitNoteActivity.class, routed(InitNoteActivity.class)).setup().get();
        ((EditText) note.findViewById(R.id.user_note)).setText("今天也要加油");
        note.findViewById(R.id.commit_btn).performClick();
        StubServerTesting.idleUntil(note::isFinishing);

        InitIntrodictionActivity intro = Robolectric.buildActivity(InitIntrodictionActivity.class, routed(InitIntrodictionActivity.class)).setup().get();
        ((EditText) intro.findViewById(R.id.user_note)).setText("");
        // An empty introduction is refused with a toast before any request.
        intro.findViewById(R.id.commit_btn).performClick();
        assertEquals("请填写您的个人简介", ShadowToast.getTextOfLatestToast());
        ((EditText) intro.findViewById(R.id.user_note)).setText("喜欢看星星");
        intro.findViewById(R.id.commit_btn).performClick();
        StubServerTesting.idleUntil(intro::isFinishing);

        // The note screen's text is expected in getFrameOfMind and the introduction screen's text
        // in getNote.
        UserSystem saved = serverUser();
        assertEquals("小明", saved.getUserName());
        assertEquals("今天也要加油", saved.getFrameOfMind());
        assertEquals("喜欢看星星", saved.getNote());
    }

    @Test
    public void phoneIsBoundWithTheSmsCode() throws Exception {
        // bindPhone runs the whole flow up to the confirm click; the activity finishing marks the
        // server's answer.
        BindPhoneActivity activity = bindPhone("13700003333");
        StubServerTesting.idleUntil(activity::isFinishing);
        assertEquals("13700003333", serverUser().getTelephone());
    }

    @Test
    public void aPhoneBoundToAnotherAccountIsRefusedAndNotKept() throws Exception {
        // A second account claims the number first through a direct save, so the bind below has to
        // be refused.
        UserSystem other = StubServerTesting.login("device-info-02");
        other.setTelephone("13700004444");
        Waits.One<ReturnJson> taken = new Waits.One<>();
        HttpManager.getPostModelImpl().postUserSaveToServer(other, taken);
        // A null error means the other account's save went through.
        assertNull(taken.await().error);

        BindPhoneActivity activity = bindPhone("13700004444");
        // Waits for the refusal toast; the screen must then stay open, and neither the local user
        // nor the server record may have gained the number.
        StubServerTesting.idleUntil(() -> "该手机号已绑定其他帐号".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertNull(UserDataManager.getInstance().getUserSystem().getTelephone());
        assertNull(serverUser().getTelephone());
    }

    @Test
    public void ownHeadPictureOpensAtItsFullAddress() throws Exception {
        // A relative head path, set on the user object before the screen reads it.
        user.setUserHeadUrl("upload/head/me.jpg");
        InitDataActivity activity = Robolectric.buildActivity(InitDataActivity.class, routed(InitDataActivity.class)).setup().get();
        // Tapping the head opens a choice dialog; item 0, its first option, is expected to open
        // the picture viewer.
        activity.findViewById(R.id.init_head_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Intent viewer = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        // The viewer gets one address built from the server's base URL, "media/" and the stored
        // path, so "upload/head/me.jpg" becomes the base URL followed by
        // "media/upload/head/me.jpg".
        assertEquals(java.util.Collections.singletonList(server.getBaseUrl() + "media/upload/head/me.jpg"),
                viewer.getStringArrayListExtra("images"));
    }

    /** Types phone into the bind screen, gets the SMS code and confirms it. */
    private BindPhoneActivity bindPhone(String phone) throws Exception {
        // A one-slot array lets the anonymous receiver hand the code back to this method.
        final String[] code = new String[1];
        BroadcastReceiver inbox = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                // An SMS_RECEIVED broadcast carries its messages as raw PDUs under "pdus" and
                // their encoding under "format"; each is decoded and offered to SMSSDK, whose
                // callback stores the code it finds.
                for (Object pdu : (Object[]) extras.get("pdus")) {
                    SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu, extras.getString("format"));
                    SMSSDK.readVerificationCode(message, c -> code[0] = c);
                }
            }
        };
        // Registered before the code is requested, so no message is missed.
        app.registerReceiver(inbox, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));

        BindPhoneActivity activity = Robolectric.buildActivity(BindPhoneActivity.class, routed(BindPhoneActivity.class)).setup().get();
        ((EditText) activity.findViewById(R.id.phone_et)).setText(phone);
        // The code button is expected to be enabled once a phone number is typed.
        assertTrue(activity.findViewById(R.id.code_btn).isEnabled());
        activity.findViewById(R.id.code_btn).performClick();
        // The code request shows a dialog; its first item is picked to go on.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        // Lets the main looper run until the receiver has seen a code.
        StubServerTesting.idleUntil(() -> code[0] != null);
        ((EditText) activity.findViewById(R.id.code_et)).setText(code[0]);
        // The receiver is removed before confirming, so each call of bindPhone listens only for
        // its own code.
        app.unregisterReceiver(inbox);
        activity.findViewById(R.id.ok_btn).performClick();
        return activity;
    }

    @Test
    public void birthDateAndCityComeFromThePickers() throws Exception {
        InitDataActivity activity = Robolectric.buildActivity(InitDataActivity.class, routed(InitDataActivity.class)).setup().get();
        // The city picker is confirmed without moving its wheels, so it yields the first province
        // and that province's first city.
        activity.findViewById(R.id.init_city_layout).performClick();
        Dialog city = ShadowDialog.getLatestDialog();
        city.findViewById(R.id.data_confirm_txt).performClick();
        String[] provinces = app.getResources().getStringArray(R.array.shengfen);
        // The expected text joins the first province and its first city with one space, the same
        // form the screen's city label must show at the end.
        final String expectedCity = provinces[0] + " " + com.jalvatra.datapicker.util.CityPickUtil
                .getCitiesByProvinces(app, provinces)[0][0];
        // serverUserQuiet is used because the condition is a lambda, which cannot throw the
        // checked exception of serverUser.
        StubServerTesting.idleUntil(() -> expectedCity.equals(serverUserQuiet().getCity()));

        activity.findViewById(R.id.init_birthday_layout).performClick();
        Dialog date = ShadowDialog.getLatestDialog();
        // The date picker is confirmed where it opened; only the saved birthday's format is
        // checked.
        date.findViewById(R.id.dtp_confirm).performClick();
        StubServerTesting.idleUntil(() -> serverUserQuiet().getBirthday() != null);
        // The saved birthday must look like yyyy-MM-dd HH:mm: four digits, two, two, then hours
        // and minutes.
        assertTrue(serverUser().getBirthday(), serverUser().getBirthday().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        assertEquals(expectedCity, ((TextView) activity.findViewById(R.id.setuser_city)).getText().toString());
    }

    @Test
    public void birthDateInALeapLunarMonthKeepsItsDayWhenTheCalendarIsSwitched() throws Exception {
        InitDataActivity activity = Robolectric.buildActivity(InitDataActivity.class, routed(InitDataActivity.class)).setup().get();
        activity.findViewById(R.id.init_birthday_layout).performClick();
        Dialog date = ShadowDialog.getLatestDialog();
        // Runs the work that opening the dialog queued on the main looper before any wheel is
        // dragged.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // 2025-08-10 lies in that year's leap sixth lunar month
        java.util.Calendar now = java.util.Calendar.getInstance();
        // Each wheel is dragged by the difference between the target and today's value, so a
        // picker that opens on today lands on the target; a target three months back gives
        // rows(-3), a drag of -3.25 rows.
        LiveJobsTest.drag(date.findViewById(R.id.dtp_year), rows(2025 - now.get(java.util.Calendar.YEAR)));
        LiveJobsTest.drag(date.findViewById(R.id.dtp_month), rows(8 - (now.get(java.util.Calendar.MONTH) + 1)));
        LiveJobsTest.drag(date.findViewById(R.id.dtp_day), rows(10 - now.get(java.util.Calendar.DAY_OF_MONTH)));
        // Two clicks on the calendar-type control before confirming; the saved birthday must still
        // begin with the date chosen on the wheels.
        date.findViewById(R.id.dtp_calendar_type).performClick();
        date.findViewById(R.id.dtp_calendar_type).performClick();
        date.findViewById(R.id.dtp_confirm).performClick();
        StubServerTesting.idleUntil(() -> serverUserQuiet().getBirthday() != null);
        assertTrue(serverUser().getBirthday(), serverUser().getBirthday().startsWith("2025-08-10 "));
    }

    /** a drag of n rows that ends off the row's line, so the wheel settles on it */
    private static float rows(int n) {
        // Pushes the drag a quarter row further in its own direction: rows(3) is 3.25, rows(-2) is
        // -2.25, and rows(0) stays 0 because signum(0) is 0.
        return n + Math.signum(n) * 0.25f;
    }

    /**
     * Wraps serverUser for use inside idleUntil conditions: a failed read becomes an
     * AssertionError instead of a checked exception.
     */
    private UserSystem serverUserQuiet() {
        try {
            return serverUser();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void dailyAlmanacShowsTheDaysOfAMonth() throws Exception {
        // Filled by the callback, then handed to the almanac screen.
        final List<HuangliJson> days = new ArrayList<>();
        // Set on completion or on error, so the wait below ends either way; after an error days
        // stays short and the size check fails.
        final boolean[] done = new boolean[1];
        HttpManager.getPostModelImpl().getHuangLiData(user.getUserId(), "2024-02", new ResultListUICallback<List<HuangliJson>>() {
            @Override
            public void onNext(List<HuangliJson> list) {
                // The super calls keep the base callback's own handling.
                super.onNext(list);
                days.addAll(list);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                done[0] = true;
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                done[0] = true;
            }
        });
        StubServerTesting.idleUntil(() -> done[0]);
        // The requested month has 29 days, and the server is expected to return one entry for
        // each.
        assertEquals(29, days.size());

        Intent intent = new Intent(app, DailyAlmanacActivity.class);
        // The screen gets the fetched days as a parcelable list instead of loading them itself.
        intent.putParcelableArrayListExtra(DailyAlmanacActivity.ARG_HUANGLI, new ArrayList<>(days));
        // Selection 9 is checked against the month's tenth day below, consistent with a zero-based
        // index into days.
        intent.putExtra(DailyAlmanacActivity.ARG_SELECT, 9);
        DailyAlmanacActivity activity = Robolectric.buildActivity(DailyAlmanacActivity.class, intent).setup().get();
        // Lets the screen's posted work run before its labels are read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        TextView solar = activity.findViewById(R.id.tv_gongliriqi);
        TextView lunar = activity.findViewById(R.id.tv_nongliriqi);
        // 2024-02-10 was the first day of the lunar year 甲辰.
        assertTrue(solar.getText().toString(), solar.getText().toString().startsWith("2024年2月10日"));
        assertEquals("正月初一", lunar.getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tv_nonglinianyueri)).getText().toString().startsWith("甲辰年"));
    }
}
