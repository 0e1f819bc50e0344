package com.galbedex.base.model.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.galbedex.base.SmApplication;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.common.GsonSingleton;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;
import com.galbedex.stub.server.SmStubServer;
import com.galbedex.stub.server.StubServerTesting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        // what SmApplication.init stores first; the request classes read the common parameters from it
        if (SmApplication.getBaseContext() == null) {
            SmApplication.baseContext = RuntimeEnvironment.getApplication();
        }
        server = StubServerTesting.startAndPointApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String register(String phone, String password) throws Exception {
        Answer<String> answer = new Answer<>();
        HttpManager.getPostModelImpl().registerMobile(phone, StringUtil.md5(password), answer);
        return answer.await().value;
    }

    private static Answer<String> login(String phone, String password) throws Exception {
        Answer<String> answer = new Answer<>();
        HttpManager.getPostModelImpl().loginMobile(phone, StringUtil.md5(password), answer);
        return answer.await();
    }

    @Test
    public void registerByPhoneThenLogIn() throws Exception {
        assertEquals("1", register("13800001234", "secret12"));
        assertEquals("exist_username", register("13800001234", "another1"));

        String body = login("13800001234", "secret12").value;
        UserSystem user = GsonSingleton.getInstance().fromJson(body, UserSystem.class);
        assertEquals("13800001234", user.getTelephone());
        assertTrue(user.getUserId() > 0);

        Answer<UserSystem> read = new Answer<>();
        HttpManager.getGetModeImpl().getUserById(user.getUserId(), read);
        assertEquals("13800001234", read.await().value.getTelephone());
    }

    @Test
    public void loginWithWrongPasswordIsRefused() throws Exception {
        assertEquals("1", register("13800004321", "secret12"));
        // "-1" is the answer PhoneLoginActivity and LoginActivity show as a failed login
        assertEquals("-1", login("13800004321", "wrongpass").value);
        assertEquals("not_exist", login("13900004321", "secret12").value);
    }

    @Test
    public void oneKeyAndThirdPartyLogin() throws Exception {
        Answer<String> first = new Answer<>();
        HttpManager.getPostModelImpl().loginOne("device-abc-001", first);
        Answer<String> again = new Answer<>();
        HttpManager.getPostModelImpl().loginOne("device-abc-001", again);
        UserSystem deviceUser = GsonSingleton.getInstance().fromJson(first.await().value, UserSystem.class);
        assertEquals(deviceUser.getUserId(), GsonSingleton.getInstance().fromJson(again.await().value, UserSystem.class).getUserId());

        Answer<String> refused = new Answer<>();
        HttpManager.getPostModelImpl().loginOne("123", refused);
        assertTrue(refused.await().error instanceof ReturnJsonCodeException);

        UserSystem sent = new UserSystem();
        sent.setLoginName("weixin_xyz");
        sent.setUserName("微信用户");
        Answer<String> third = new Answer<>();
        HttpManager.getPostModelImpl().register("weixin_xyz", sent, third);
        UserSystem thirdUser = GsonSingleton.getInstance().fromJson(third.await().value, UserSystem.class);
        assertEquals("微信用户", thirdUser.getUserName());
        assertNotEquals(deviceUser.getUserId(), thirdUser.getUserId());
    }
}
