/*
 * Runs the login and registration screens under Robolectric against a stub server started for each
 * test, after clearing the stored users and the app's current user so every test starts logged
 * out. Tests type into the screens' fields, click their controls and poll with idleUntil until a
 * toast, the screen finishing or the current user shows the outcome. Steps that are only setup,
 * such as registering an account, call HttpManager directly and wait on Waits. latestToast reads a
 * toast both as plain text and from the app's own toast layout.
 */
package com.galbedex.sm.ui.views.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedex.base.UserDataManager;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.sm.R;
import com.galbedex.sm.db.DBCommonSession;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.stub.server.SmStubServer;
import com.galbedex.stub.server.StubServerTesting;
import com.galbedex.stub.server.Waits;
import com.umeng.socialize.PlatformConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

/**
 * Login, registration with the SMS code, third-party login and the agreement, through the login
 * screens against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    private SmStubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Deletes any locally stored user, so no earlier login carries over into this test.
        DBCommonSession<UserSystem> session = new DBCommonSession<>(app, UserSystem.class);
        session.deleteAll();
        session.releaseHelper();
        // With no current user, the assertions on getUserSystem start from null.
        UserDataManager.getInstance().setUserSystem(null);
        server = StubServerTesting.startAndPointApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The text of the latest toast, plain or the app's own toast view. */
    static String latestToast() {
        // null when no toast was shown at all.
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // A plain text toast answers here; a toast with its own view can answer empty, and then
        // the view is searched.
        String text = ShadowToast.getTextOfLatestToast();
        if (text != null && !text.isEmpty()) {
            return text;
        }
        // The custom view is expected to hold its message in the id_tv_loadingmsg TextView; a view
        // without it gives null.
        TextView tv = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.id_tv_loadingmsg);
        return tv == null ? null : tv.getText().toString();
    }

    @Test
    public void registerWithTheSmsCodeThenLogInWithPhoneAndPassword() throws Exception {
        Intent intent = new Intent(app, PhoneFindAndRegisterActivity.class);
        // The same screen serves registration and password recovery; this extra picks
        // registration.
        intent.putExtra(PhoneFindAndRegisterActivity.INTENT_TYPE_EXTRA_NAME, PhoneFindAndRegisterActivity.RIGIST_INTENT);
        final PhoneFindAndRegisterActivity register = Robolectric.buildActivity(PhoneFindAndRegisterActivity.class, intent).setup().get();
        ((EditText) register.findViewById(R.id.login_phone_et)).setText("13900001111");
        register.findViewById(R.id.icon_find_code).performClick();
        // Picks the first item of the dialog that the code request opens.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        // The code arrives as a text message and the screen's SMS receiver fills it in.
        final EditText code = register.findViewById(R.id.login_phone_code);
        // Four characters in the code field mean the screen has filled in the whole code.
        StubServerTesting.idleUntil(() -> code.getText().length() == 4);
        ((EditText) register.findViewById(R.id.login_phone_password)).setText("secret1");
        register.findViewById(R.id.login_ok_btn).performClick();
        StubServerTesting.idleUntil(register::isFinishing);
        // latestToast is used because this message may come through the app's own toast view.
        assertEquals("注册成功", latestToast());

        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.login_phone_et);
        EditText password = login.findViewById(R.id.login_phone_password);
        // With both fields empty the click is refused before any request, with the phone prompt.
        login.findViewById(R.id.login_ok_btn).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());

        phone.setText("13900001111");
        password.setText("wrong12");
        login.findViewById(R.id.login_ok_btn).performClick();
        // A wrong password must produce the login_failed_data text and leave no current user.
        StubServerTesting.idleUntil(() -> app.getString(R.string.login_failed_data).equals(latestToast()));
        assertNull(UserDataManager.getInstance().getUserSystem());

        password.setText("secret1");
        login.findViewById(R.id.login_ok_btn).performClick();
        // The right password logs in, and the current user then carries the registered number.
        StubServerTesting.idleUntil(() -> UserDataManager.getInstance().getUserSystem() != null);
        assertEquals("13900001111", UserDataManager.getInstance().getUserSystem().getTelephone());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        Waits.One<String> register = new Waits.One<>();
        // The password goes to the server as StringUtil.md5 of the plain text, the same form the
        // login call at the end uses.
        com.galbedex.base.model.net.HttpManager.getPostModelImpl().registerMobile("13900002222", StringUtil.md5("oldpass"), register);
        register.await();

        Intent intent = new Intent(app, PhoneFindAndRegisterActivity.class);
        intent.putExtra(PhoneFindAndRegisterActivity.INTENT_TYPE_EXTRA_NAME, PhoneFindAndRegisterActivity.FORGET_INTENT);
        final PhoneFindAndRegisterActivity find = Robolectric.buildActivity(PhoneFindAndRegisterActivity.class, intent).setup().get();
        // The forget extra switches the title to the recovery one.
        assertEquals("找回密码", ((TextView) find.findViewById(R.id.login_title)).getText().toString());
        ((EditText) find.findViewById(R.id.login_phone_et)).setText("13900002222");
        find.findViewById(R.id.icon_find_code).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        final EditText code = find.findViewById(R.id.login_phone_code);
        StubServerTesting.idleUntil(() -> code.getText().length() == 4);
        // A wrong code is refused and nothing is reset.
        String right = code.getText().toString();
        // Picks a code that surely differs from the right one: "1111" when the right code is
        // "0000", otherwise "0000".
        code.setText(right.equals("0000") ? "1111" : "0000");
        ((EditText) find.findViewById(R.id.login_phone_password)).setText("newpass");
        find.findViewById(R.id.login_ok_btn).performClick();
        // Only after the wrong code is refused is the right one put back and sent.
        StubServerTesting.idleUntil(() -> "验证码错误".equals(latestToast()));
        code.setText(right);
        find.findViewById(R.id.login_ok_btn).performClick();
        StubServerTesting.idleUntil(find::isFinishing);
        assertEquals("修改成功，请重新登录", latestToast());

        Waits.One<String> login = new Waits.One<>();
        com.galbedex.base.model.net.HttpManager.getPostModelImpl().loginMobile("13900002222", StringUtil.md5("newpass"), login);
        login.await();
        // Logging in with the new password's hash must answer with the account, which contains its
        // number.
        assertTrue(login.value, login.value.contains("13900002222"));
    }

    @Test
    public void thirdPartyLoginThroughTheSignInStandIn() throws Exception {
        // Registers test keys for the platform, so the login_sina control can start its flow.
        PlatformConfig.setSinaWeibo("wb-test-app", "wb-test-secret", "http://localhost/cb");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_sina).performClick();
        StubServerTesting.idleUntil(() -> UserDataManager.getInstance().getUserSystem() != null);
        UserSystem user = UserDataManager.getInstance().getUserSystem();
        // A positive id and a name show the server created or found an account for the third-party
        // login.
        assertTrue(user.getUserId() > 0);
        assertNotNull(user.getUserName());
    }

    @Test
    public void masterRulesPageShowsTheServersHtml() throws Exception {
        AgreementActivity activity = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        android.webkit.WebView web = activity.findViewById(R.id.xy_txt);
        // The page arrives asynchronously and is shown with loadDataWithBaseURL; the wait ends
        // once that call has been made.
        StubServerTesting.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.startsWith("<h3>认证大师管理细则及分成结算办法</h3>"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics: the long title's width
    public void longTitleKeepsClearOfTheBackWordWhichGoesBack() throws Exception {
        AgreementActivity activity = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.tv_topbar_title);
        TextView back = activity.findViewById(R.id.toolbar_left_tv);
        assertEquals("认证大师管理细则及分成结算办法", title.getText().toString());
        assertEquals("返回", back.getText().toString());
        // The back word's right edge must not pass the title's left edge, so the two do not
        // overlap; the message carries both numbers.
        assertTrue(back.getRight() + " " + title.getLeft(), back.getRight() <= title.getLeft());
        back.performClick();
        // Clicking the back word finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreementShowsTheBundledPage() throws Exception {
        RegistAgreeActivity activity = Robolectric.buildActivity(RegistAgreeActivity.class).setup().get();
        android.webkit.WebView web = activity.findViewById(R.id.agreement_web);
        // The agreement is loaded from the app's assets, not from the server.
        assertEquals("file:///android_asset/user_agreement.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream in = app.getAssets().open("user_agreement.html")) {
            // The asset is read into one buffer sized by available() and decoded as UTF-8 before
            // its text is searched.
            byte[] bytes = new byte[in.available()];
            in.read(bytes);
            assertTrue(new String(bytes, "UTF-8").contains("隐私条款"));
        }
    }
}
