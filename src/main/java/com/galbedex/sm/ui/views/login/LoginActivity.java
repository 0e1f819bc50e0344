/*
 * Login screen offering several routes: third-party sign-in through ThirdLoginManager (WEIXIN, two
 * QQ variants, SINA), one-key login by device id, and a separate phone login screen. Each network
 * route first opens a progress dialog through showLoginDialog, kept in the shared loadingDialg
 * field. It then passes an HttpCallback that reads the response string. The two sentinel values
 * only show a toast. Any other non-empty string is parsed as UserSystem JSON, stored in
 * UserDataManager, and leads to the main screen. Both the toolbar back button and system back
 * start one-key login instead of leaving while no user is stored.
 */
package com.galbedex.sm.ui.views.login;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.BaseConfig;
import com.galbedex.base.model.ThirdLoginManager;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.common.GsonSingleton;
import com.galbedex.sm.R;
import com.galbedex.sm.presenter.LoginPresenter;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;
import com.galbedex.sm.ui.contract.LoginView;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

@Presenter(value = LoginPresenter.class)
public class LoginActivity extends BaseActivity<LoginPresenter> implements View.OnClickListener, LoginView {


    ImageButton loginBack;

    FrameLayout loginWxLayout;

    FrameLayout loginQqLayout;

    FrameLayout loginOneLayout;

    /**
     * The *Old check boxes act as plain buttons through onClick. Their checked state isn't read in
     * this class.
     */
    CheckBox loginPhoneOld;

    CheckBox loginSinaOld;

    CheckBox loginQqOld;
    TextView agreementTv;

    /**
     * Replaced on every showLoginDialog call. HttpCallback dismisses whichever dialog is stored at
     * the time.
     */
    private SmProgressDialog loadingDialg;

    @Override
    protected void initViewsAndEvents() {
        setStatusBar(true, true);
        findView();
        // Before API 23, the back button's top margin is set to 10 pixels. Layout params margins
        // are in pixels, not dp.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) loginBack.getLayoutParams();
            lp.topMargin = 10;
            loginBack.setLayoutParams(lp);
        }
        // Only the views are hidden. Their click listeners from findView stay registered.
        if(BaseConfig.IS_MAKEOVER){
            loginQqOld.setVisibility(View.GONE);
            loginSinaOld.setVisibility(View.GONE);
            findViewById(R.id.login_one_tips).setVisibility(View.GONE);
        }
        String content=agreementTv.getText().toString();
        // The span runs from the first index of the phrase to the end of the whole text, so
        // anything after the phrase is clickable too. If the phrase is absent (-1), the text stays
        // plain.
        int start=content.indexOf("隐私条款");
        if (start!=-1){
            SpannableString sb=new SpannableString(content);
            sb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ActivityRouter.startWebViewActivity(LoginActivity.this,"隐私条款","file:///android_asset/user_agreement.html",null,-1);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#3b426c"));
                    ds.setUnderlineText(false);
                }
            },start,content.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            agreementTv.setText(sb);
            // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpan.
            agreementTv.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void findView() {
        loginBack = findViewById(R.id.login_back);
        loginWxLayout = findViewById(R.id.login_wx_layout);
        loginQqLayout = findViewById(R.id.login_qq_layout);
        loginOneLayout = findViewById(R.id.login_one_layout);
        loginPhoneOld = findViewById(R.id.login_phone);
        loginSinaOld = findViewById(R.id.login_sina);
        loginQqOld = findViewById(R.id.login_qq_old);
        agreementTv=findViewById(R.id.login_agreement);

        // Listeners are attached through fresh lookups of the same ids the fields hold, so both
        // refer to the same views.
        findViewById(R.id.login_back).setOnClickListener(this);
        findViewById(R.id.login_wx_layout).setOnClickListener(this);
        findViewById(R.id.login_qq_layout).setOnClickListener(this);
        findViewById(R.id.login_one_layout).setOnClickListener(this);
        findViewById(R.id.login_phone).setOnClickListener(this);
        findViewById(R.id.login_sina).setOnClickListener(this);
        findViewById(R.id.login_qq_old).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.login_back:
                // With no stored user, back triggers one-key login as if its button had been
                // tapped. With a user, this branch does nothing.
                if (UserDataManager.getInstance().getUserSystem() == null){
                    loginOneLayout.callOnClick();
                }
                break;
            // 微信
            case R.id.login_wx_layout:
                // Checks for the package before starting WEIXIN auth. If it is missing, a dialog
                // is shown and no progress dialog is opened.
                if (!AppUtil.isAppInstalled(this, "com.tencent.mm")) {
                    new SmDefaultDialog.Builder(this).setMessage("你的设备未安装微信客户端").setNegativeButton("关闭", null).showPositiveButton(false).show();
                    return;
                }
                showLoginDialog(getString(R.string.str_wechat_login));
                ThirdLoginManager.getInstance().loginByThird(this, SHARE_MEDIA.WEIXIN, new HttpCallback(this));
                break;
            // QQ
            case R.id.login_qq_layout:
                // PlatformConfig is global. Both QQ routes set their own credentials right before
                // calling loginByQQ: mode 1 here, mode 0 for the old-user path.
                PlatformConfig.setQQZone(BaseConfig.QQ_APP_ID, BaseConfig.QQ_APP_SECRET);
                showLoginDialog(getString(R.string.str_qq_login));
                ThirdLoginManager.getInstance().loginByQQ(this, 1, new HttpCallback(this));
                break;
            // QQ 老用户
            case R.id.login_qq_old:
                // A confirmation dialog. Login starts only from its positive button; the negative
                // button just closes it.
                new SmDefaultDialog.Builder(this).setMessage("由于老用户登录采用不规范的QQ登录标准，近期将会移除此登录方式。请您尽快绑定手机号，便于使用手机号登录。\n" +
                        "如有不解，请联系客服。").setPositiveButton("登录", new SmDefaultDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which)
                    {
                        dialog.dismiss();
                        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_SECRET");
                        showLoginDialog(getString(R.string.str_qq_login));
                        ThirdLoginManager.getInstance().loginByQQ(LoginActivity.this, 0, new HttpCallback(LoginActivity.this));
                    }
                }).setNegativeButton("使用其他方式登陆", null).show();


                break;
            // 微博
            case R.id.login_sina:
                showLoginDialog(getString(R.string.str_sina_login));
                ThirdLoginManager.getInstance().loginByThird(this, SHARE_MEDIA.SINA, new HttpCallback(this));
                break;
            // 一键登录
            case R.id.login_one_layout:
                // The device id arrives asynchronously. An empty id or one shorter than 5
                // characters (for example "1234") gets only a toast, with no dialog or request.
                AppUtil.getIMEI(this, new AppUtil.OnDeviceIdListener() {
                    @Override
                    public void onResult(String deviceId)
                    {
                        if (TextUtils.isEmpty(deviceId) || deviceId.length() < 5){
                            Toast.makeText(LoginActivity.this,getString(R.string.get_diviceid_error),Toast.LENGTH_SHORT).show();
                        }else {
                            showLoginDialog(getString(R.string.str_onekey_login));
                            HttpManager.getPostModelImpl().loginOne(deviceId,new HttpCallback(LoginActivity.this));
                        }
                    }
                });
                break;
            // 手机登录
            case R.id.login_phone:
                Intent loginIntent=new Intent(this, PhoneLoginActivity.class);
                // CLEAR_TOP: if PhoneLoginActivity is already in the task, the activities above it
                // are closed rather than stacking a new copy on top.
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loginIntent);
                break;
            default:
                break;
        }
    }

    private void showLoginDialog(String msg)
    {
        // Stored so that HttpCallback's onError and onComplete can close it.
        loadingDialg = new SmProgressDialog.Builder(LoginActivity.this).setMessage(msg).show();
    }

    /**
     * Shared by every network login route. The server answers with either a sentinel string or
     * UserSystem JSON.
     */
    private class HttpCallback extends ResultUICallback<String>
    {

        public HttpCallback(@NonNull BaseActivity context)
        {
            super(context);
        }

        @Override
        public void onNext(String data)
        {
            super.onNext(data);
            if (StringUtil.hasDatas(data)){
                // "not_exist" and "-1" are checked before JSON parsing, so these two strings are
                // never handed to Gson.
                if ("not_exist".equals(data)){
                    Toast.makeText(LoginActivity.this,getString(R.string.login_none_user),Toast.LENGTH_SHORT).show();
                }
                else if ("-1".equals(data)){
                    Toast.makeText(LoginActivity.this,getString(R.string.login_failed_data),Toast.LENGTH_SHORT).show();
                }
                else {
                    UserSystem userSystem=GsonSingleton.getInstance().fromJson(data,UserSystem.class);
                    if (userSystem!=null){
                        UserDataManager.getInstance().setUserSystem(userSystem);
                        // Reads the user back before initializing UserDataManager and opening the
                        // main screen, so navigation happens only once storage holds a user.
                        if (UserDataManager.getInstance().getUserSystem()!=null){
                            UserDataManager.init(LoginActivity.this);
                            ActivityRouter.startMainActivity(LoginActivity.this,true);
                        }
                    }
                }
            }else {
                // An empty response is handled as an error, which also closes the progress dialog.
                onError(new ReturnJsonCodeException("登录异常"));
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            // The guard covers a dialog that was never created or has already been closed by the
            // other callback.
            if (loadingDialg!=null&&loadingDialg.isShowing()){
                loadingDialg.dismiss();
            }
        }

        @Override
        public void onComplete() {
            super.onComplete();
            if (loadingDialg!=null&&loadingDialg.isShowing()){
                loadingDialg.dismiss();
            }
        }
    }




    @Override
    public void onBackPressed() {
        // Matches the toolbar back button: without a stored user, one-key login starts instead of
        // closing the screen.
        if (UserDataManager.getInstance().getUserSystem() == null){
            loginOneLayout.callOnClick();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }
}
