/*
 * Drives phone registration, phone login, one-key device login and third-party register through
 * HttpManager's request classes against a stub server, blocking on each asynchronous answer. setUp
 * starts a server for each test and tearDown stops it, so no test reuses another's server. The
 * register and login helpers hash the password with StringUtil.md5 before sending it, and they
 * wait on a Waits.One until the callback delivers a value or an error.
 */
package com.galbedex.base.model.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.galbedex.comment.util.StringUtil;
import com.galbedex.common.GsonSingleton;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;
import com.galbedex.stub.server.SmStubServer;
import com.galbedex.stub.server.StubServerTesting;
import com.galbedex.stub.server.Waits;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The login and register jobs through the app's own request classes (HttpManager's PostModelImpl and
 * GetModelImpl, as PhoneFindAndRegisterActivity, PhoneLoginActivity and LoginActivity call them)
 * against the stub server started in-process.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {

    private SmStubServer server;

    @Before
    public void setUp() throws Exception {
        // startAndPointApp must run before any HttpManager call, because the requests in the tests
        // below are expected to reach this server.
        server = StubServerTesting.startAndPointApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns only the raw answer string: the tests read "1" as a new account and "exist_username"
     * as a phone that is already taken.
     */
    private static String register(String phone, String password) throws Exception {
        Waits.One<String> answer = new Waits.One<>();
        HttpManager.getPostModelImpl().registerMobile(phone, StringUtil.md5(password), answer);
        return answer.await().value;
    }

    /**
     * Returns the whole Waits.One rather than just its value, so a caller can read either the
     * value or the error.
     */
    private static Waits.One<String> login(String phone, String password) throws Exception {
        Waits.One<String> answer = new Waits.One<>();
        HttpManager.getPostModelImpl().loginMobile(phone, StringUtil.md5(password), answer);
        return answer.await();
    }

    @Test
    public void registerByPhoneThenLogIn() throws Exception {
        assertEquals("1", register("13800001234", "secret12"));
        // The same phone with a different password is refused, so the phone alone decides whether
        // an account already exists.
        assertEquals("exist_username", register("13800001234", "another1"));

        String body = login("13800001234", "secret12").value;
        // A successful login answers with the user as JSON, which is parsed here with the shared
        // Gson instance.
        UserSystem user = GsonSingleton.getInstance().fromJson(body, UserSystem.class);
        assertEquals("13800001234", user.getTelephone());
        assertTrue(user.getUserId() > 0);

        // Reading the user back by the id that login returned shows that the account was stored
        // under that id.
        Waits.One<UserSystem> read = new Waits.One<>();
        HttpManager.getGetModeImpl().getUserById(user.getUserId(), read);
        assertEquals("13800001234", read.await().value.getTelephone());
    }

    @Test
    public void loginWithWrongPasswordIsRefused() throws Exception {
        assertEquals("1", register("13800004321", "secret12"));
        // "-1" is the answer PhoneLoginActivity and LoginActivity show as a failed login
        assertEquals("-1", login("13800004321", "wrongpass").value);
        // A phone that was never registered gets "not_exist", which is a different answer from the
        // "-1" for a wrong password.
        assertEquals("not_exist", login("13900004321", "secret12").value);
    }

    @Test
    public void oneKeyAndThirdPartyLogin() throws Exception {
        Waits.One<String> first = new Waits.One<>();
        HttpManager.getPostModelImpl().loginOne("device-abc-001", first);
        Waits.One<String> again = new Waits.One<>();
        HttpManager.getPostModelImpl().loginOne("device-abc-001", again);
        UserSystem deviceUser = GsonSingleton.getInstance().fromJson(first.await().value, UserSystem.class);
        // Logging in twice with the same device id must give the same user id, so a device is tied
        // to one account.
        assertEquals(deviceUser.getUserId(), GsonSingleton.getInstance().fromJson(again.await().value, UserSystem.class).getUserId());

        Waits.One<String> refused = new Waits.One<>();
        HttpManager.getPostModelImpl().loginOne("123", refused);
        // This device id is refused: the answer arrives as a ReturnJsonCodeException in error
        // instead of as a value.
        assertTrue(refused.await().error instanceof ReturnJsonCodeException);

        UserSystem sent = new UserSystem();
        sent.setLoginName("weixin_xyz");
        sent.setUserName("微信用户");
        Waits.One<String> third = new Waits.One<>();
        HttpManager.getPostModelImpl().register("weixin_xyz", sent, third);
        UserSystem thirdUser = GsonSingleton.getInstance().fromJson(third.await().value, UserSystem.class);
        assertEquals("微信用户", thirdUser.getUserName());
        // The third-party user must get its own id, distinct from the device user created above.
        assertNotEquals(deviceUser.getUserId(), thirdUser.getUserId());
    }
}
