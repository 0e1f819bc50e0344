package com.galbedex.stub.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galbedex.base.model.net.retrofitapi.GetService;
import com.galbedex.base.model.net.retrofitapi.PostService;
import com.galbedex.common.GsonSingleton;
import com.galbedex.net.base.OkHttpUtil;
import com.galbedex.net.retrofit.RetrofitManager;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;
import com.galbedex.stub.server.StubServerTesting.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The stub server answers the account requests in the shapes the app's RetrofitManager transformers
 * unwrap: the app's PostService/GetService calls with the fields PostModelImpl/GetModelImpl send.
 */
@RunWith(RobolectricTestRunner.class)
public class SmStubServerTest {

    private SmStubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServerTesting.startAndPointApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        map.put("platform", "android");
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static PostService post() {
        return RetrofitManager.createApi(PostService.class);
    }

    private static GetService get() {
        return RetrofitManager.createApi(GetService.class);
    }

    /** as the mobile calls: the raw body */
    private static Result<String> raw(Observable<String> call) throws Exception {
        Result<String> result = new Result<>();
        call.compose(RetrofitManager.<String>rxTransformer(null)).subscribe(result);
        return result.await();
    }

    /** as the calls typed String/ReturnJson/UserSystem: ReturnJson unwrapped, code 0 an error */
    @SuppressWarnings("unchecked")
    private static <T> Result<T> parsed(Observable<String> call, Class<T> type) throws Exception {
        Result<T> result = new Result<>();
        call.compose(RetrofitManager.rxTransformer(null, type)).subscribe(result);
        return result.await();
    }

    @Test
    public void phoneRegisterThenLoginAndWrongPasswordRefused() throws Exception {
        String phone = "13800001111";
        assertEquals("1", raw(post().registerMobile(params("username", phone, "password", "md5-of-secret"))).value);
        assertEquals("exist_username", raw(post().registerMobile(params("username", phone, "password", "other"))).value);
        assertEquals("error_username", raw(post().registerMobile(params("username", "12345", "password", "x"))).value);

        String body = raw(post().loginMobile(params("username", phone, "password", "md5-of-secret"))).value;
        UserSystem user = GsonSingleton.getInstance().fromJson(body, UserSystem.class);
        assertEquals(phone, user.getTelephone());
        assertTrue(user.getUserId() > 0);
        assertNull(user.getPassword());

        assertEquals("-1", raw(post().loginMobile(params("username", phone, "password", "wrong"))).value);
        assertEquals("not_exist", raw(post().loginMobile(params("username", "13900002222", "password", "x"))).value);
    }

    @Test
    public void deviceUserAndThirdPartyLogin() throws Exception {
        String first = parsed(post().loginOne(params("doAction", "loginOne", "ldf62sing", "device-0001")), String.class).value;
        String again = parsed(post().loginOne(params("doAction", "loginOne", "ldf62sing", "device-0001")), String.class).value;
        UserSystem deviceUser = GsonSingleton.getInstance().fromJson(first, UserSystem.class);
        assertEquals(deviceUser.getUserId(), GsonSingleton.getInstance().fromJson(again, UserSystem.class).getUserId());

        Result<String> refused = parsed(post().loginOne(params("doAction", "loginOne", "ldf62sing", "123")), String.class);
        assertTrue(refused.error instanceof ReturnJsonCodeException);
        assertEquals("设备号错误", refused.error.getMessage());

        assertEquals("not_exist", parsed(post().qqRegister(params("doAction", "register_user_dl", "dlname", "qq_old",
                "userSystem", "{}", "qqlogin", "0")), String.class).value);
        String third = parsed(post().register(params("doAction", "register_user_dl", "dlname", "weixin_abc",
                "userSystem", "{\"userName\":\"微信用户\",\"sex\":1}", "uniqueIdentifier", "device-0001")), String.class).value;
        UserSystem thirdUser = GsonSingleton.getInstance().fromJson(third, UserSystem.class);
        assertEquals("微信用户", thirdUser.getUserName());
        assertNotEquals(deviceUser.getUserId(), thirdUser.getUserId());
    }

    @Test
    public void userInfoIsSavedReadBackAndPhoneBound() throws Exception {
        UserSystem user = GsonSingleton.getInstance().fromJson(parsed(post().loginOne(
                params("doAction", "loginOne", "ldf62sing", "device-0002")), String.class).value, UserSystem.class);
        UserSystem other = GsonSingleton.getInstance().fromJson(parsed(post().loginOne(
                params("doAction", "loginOne", "ldf62sing", "device-0003")), String.class).value, UserSystem.class);

        user.setUserName("小明");
        user.setEmail("xm@example.com");
        user.setBirthday("1990-05-03 08:30");
        user.setCity("北京");
        user.setNote("个人简介");
        user.setFrameOfMind("签名");
        user.setUserHeadUrl("upload/head/a.jpg");
        user.setTelephone("13800003333");
        ReturnJson saved = parsed(post().postUserSaveToServer(params("doAction", "updateappuser", "perfectInfo", "1",
                "userJosn", GsonSingleton.getInstance().toJson(user))), ReturnJson.class).value;
        assertTrue(saved.getContent(), saved.getContent().contains("完善"));
        ReturnJson savedAgain = parsed(post().postUserSaveToServer(params("doAction", "updateappuser", "perfectInfo", "1",
                "userJosn", GsonSingleton.getInstance().toJson(user))), ReturnJson.class).value;
        assertTrue(!savedAgain.getContent().contains("完善"));

        UserSystem read = parsed(get().getUserById(params("uid", String.valueOf(user.getUserId()))), UserSystem.class).value;
        assertEquals("小明", read.getUserName());
        assertEquals("xm@example.com", read.getEmail());
        assertEquals("1990-05-03 08:30", read.getBirthday());
        assertEquals("个人简介", read.getNote());
        assertEquals("签名", read.getFrameOfMind());
        assertEquals("13800003333", read.getTelephone());
        assertEquals(AccountRoutes.PERFECT_INFO_GOLD, read.getUserPoints());

        assertEquals(1, parsed(get().checkInfoIsFilled(params("userid", String.valueOf(user.getUserId()))), ReturnJson.class).value.getCode());
        assertTrue(parsed(get().checkInfoIsFilled(params("userid", String.valueOf(other.getUserId()))), ReturnJson.class).error
                instanceof ReturnJsonCodeException);

        other.setTelephone("13800003333");
        Result<ReturnJson> taken = parsed(post().postUserSaveToServer(params("doAction", "updateappuser", "perfectInfo", "0",
                "userJosn", GsonSingleton.getInstance().toJson(other))), ReturnJson.class);
        assertEquals("该手机号已绑定其他帐号", taken.error.getMessage());

        // the bound phone then logs in once a password is set through "forgot password"
        assertEquals("1", raw(post().backMobile(params("username", "13800003333", "password", "md5-new"))).value);
        UserSystem byPhone = GsonSingleton.getInstance().fromJson(
                raw(post().loginMobile(params("username", "13800003333", "password", "md5-new"))).value, UserSystem.class);
        assertEquals(user.getUserId(), byPhone.getUserId());
    }

    @Test
    public void imTokenCarriesTheUserIdAndAvatarUploadIsServed() throws Exception {
        UserSystem user = GsonSingleton.getInstance().fromJson(parsed(post().loginOne(
                params("doAction", "loginOne", "ldf62sing", "device-0004")), String.class).value, UserSystem.class);
        ReturnJson token = parsed(get().getRongIMToken(params("uid", String.valueOf(user.getUserId()))), ReturnJson.class).value;
        assertTrue(token.getContent(), token.getContent().startsWith(user.getUserId() + "@"));

        byte[] picture = {1, 2, 3, 4, 5};
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "cli_a_1.jpg", RequestBody.create(MediaType.parse("image/*"), picture))
                .addFormDataPart("appuserId", String.valueOf(user.getUserId())).build();
        String url = server.getBaseUrl() + "and_clt_upload.html?doAction=androidUploadFile&uploadCategory=head&fileName=cli_a_1.jpg";
        String headUrl;
        try (Response response = OkHttpUtil.getOkHttpClient().newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            assertTrue(response.isSuccessful());
            headUrl = response.body().string();
        }
        assertEquals("upload/head/cli_a_1.jpg", headUrl);
        try (Response file = OkHttpUtil.executeGET(server.getBaseUrl() + headUrl)) {
            assertArrayEquals(picture, file.body().bytes());
        }
    }
}
