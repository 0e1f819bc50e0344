/*
 * Runs account flows against a stub server that setUp starts and points the app at, after clearing
 * stored users. One test logs in twice with WEIXIN and expects one positive user id. The other
 * creates a device account and binds a phone through InitDataPresenter. It waits until the saved
 * user has that phone, reads the user back from the server, resets the password, and then logs in
 * by phone.
 */
package com.galbedex.base.model.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.model.ThirdLoginManager;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.common.GsonSingleton;
import com.galbedex.sm.db.DBCommonSession;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.presenter.InitDataPresenter;
import com.galbedex.stub.server.SmStubServer;
import com.galbedex.stub.server.StubServerTesting;
import com.galbedex.stub.server.Waits;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Third-party login (ThirdLoginManager with the sign-in stand-in's account) and binding a phone
 * (InitDataPresenter), then "forgot password" and phone login, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowsTest {

    private SmStubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DBCommonSession<UserSystem> session = new DBCommonSession<>(app, UserSystem.class);
        // Both the stored users and the in-memory current user are cleared, so no account from an
        // earlier test is reused.
        session.deleteAll();
        session.releaseHelper();
        UserDataManager.getInstance().setUserSystem(null);
        server = StubServerTesting.startAndPointApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private UserSystem weixinLogin(Activity activity) throws Exception {
        Waits.One<String> answer = new Waits.One<>();
        ThirdLoginManager.getInstance().loginByThird(activity, SHARE_MEDIA.WEIXIN, answer);
        // The answer is JSON text, which is parsed into a UserSystem.
        return GsonSingleton.getInstance().fromJson(answer.await().value, UserSystem.class);
    }

    @Test
    public void thirdPartyLoginKeepsOneAccountPerPlatformAccount() throws Exception {
        PlatformConfig.setWeixin("wx-test-app", "wx-test-secret");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserSystem first = weixinLogin(activity);
        UserSystem again = weixinLogin(activity);
        assertTrue(first.getUserId() > 0);
        // A second login for the same platform account must return the same user, not create
        // another one.
        assertEquals(first.getUserId(), again.getUserId());
        // If the prefix check fails, the actual name is printed as the assertion message.
        assertTrue(first.getUserName(), first.getUserName().startsWith("WEIXIN"));
    }

    @Test
    public void boundPhoneLogsInAfterPasswordReset() throws Exception {
        Waits.One<String> device = new Waits.One<>();
        HttpManager.getPostModelImpl().loginOne("device-flow-01", device);
        final UserSystem user = GsonSingleton.getInstance().fromJson(device.await().value, UserSystem.class);

        final String phone = "13800006789";
        new InitDataPresenter().startToSendAll(app, user, phone, 0);
        // The bind finishes later, so the test idles until the current user carries the new phone
        // before it reads from the server.
        StubServerTesting.idleUntil(() -> {
            UserSystem saved = UserDataManager.getInstance().getUserSystem();
            return saved != null && phone.equals(saved.getTelephone());
        });

        Waits.One<UserSystem> read = new Waits.One<>();
        HttpManager.getGetModeImpl().getUserById(user.getUserId(), read);
        assertEquals(phone, read.await().value.getTelephone());

        Waits.One<String> reset = new Waits.One<>();
        // The reset and the login use the same md5 of "newpass1", so the login only succeeds if
        // the reset stored it.
        HttpManager.getPostModelImpl().backMobile(phone, StringUtil.md5("newpass1"), reset);
        assertEquals("1", reset.await().value);

        Waits.One<String> login = new Waits.One<>();
        HttpManager.getPostModelImpl().loginMobile(phone, StringUtil.md5("newpass1"), login);
        // The phone login must return the device account's id, which shows the phone was bound to
        // that user and not to a new account.
        assertEquals(user.getUserId(), GsonSingleton.getInstance().fromJson(login.await().value, UserSystem.class).getUserId());
    }
}
