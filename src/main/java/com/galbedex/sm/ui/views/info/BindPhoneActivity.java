/*
 * Lets the logged-in user verify a phone number with an SMS or voice code and then save it to
 * their account. Typing exactly 11 characters enables the send-code button. That button opens a
 * dialog to pick SMS or voice, and the request goes through the shared NumberCodeManager instance.
 * The OK button submits the entered code to the same manager. When the code passes, the callback
 * registered in initViewsAndEvents calls the presenter's saveUserWithPhone. onSaveUserSuccess then
 * updates the login user, broadcasts the change and returns the number to the caller. The
 * registration must be undone in onDestroy.
 */
package com.galbedex.sm.ui.views.info;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.sm.R;
import com.galbedex.sm.presenter.UserInfoSavePresenter;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.sms.NumberCodeManager;
import com.galbedex.sm.ui.contract.InitNoteView;

import io.reactivex.functions.Consumer;

/**
 * 验证并绑定手机号，验证通过后保存到登录用户信息
 */
@Presenter(UserInfoSavePresenter.class)
public class BindPhoneActivity extends BaseActivity<UserInfoSavePresenter> implements View.OnClickListener, InitNoteView {

    /**
     * Submits the entered code for checking, which leads to the save step.
     */
    Button okBtn;
    //发送验证码
    Button codeBtn;
    //验证码
    EditText codeEt;
    //电话区号EditText
    EditText zoneCodeEt;
    //手机号
    EditText phoneEt;
    //工具栏右侧按钮（隐藏）
    ImageButton ibSearch;
    //工具栏左侧返回按钮
    ImageButton ibBack;
    //登录用户信息
    UserSystem userSystem;
    //标题
    @InjectParam(key = "title")
    String title;
    /**
     * Route parameter form of the perfect-info flag, used only when the intent's int extra is 0.
     */
    @InjectParam(key = "isPerfectInfo")
    String perStr;
    //是否为完善信息流程
    private int isPerfectInfo;


    @Override
    protected void initViewsAndEvents() {
        // Fills the @InjectParam fields title and perStr before the fallbacks below read them.
        Router.injectParams(this);
        okBtn = (Button) findViewById(R.id.ok_btn);
        codeBtn = (Button) findViewById(R.id.code_btn);
        codeEt = (EditText) findViewById(R.id.code_et);
        zoneCodeEt = (EditText) findViewById(R.id.phone_zone_code_et);
        phoneEt = (EditText) findViewById(R.id.phone_et);
        phoneEt.requestFocus();

        ibSearch = (ImageButton) findViewById(R.id.toolbar_right_ib);
        ibBack = (ImageButton) findViewById(R.id.toolbar_left_ib);

        codeBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);

        ibSearch.setVisibility(View.GONE);

        // The title is taken from the route parameter, then the intent extra "title", then a
        // default text.
        if (TextUtils.isEmpty(title)) {
            title = getIntent().getStringExtra("title");

        }
        if (TextUtils.isEmpty(title)) {
            title = "验证手机";

        }
        setToolBarTitle(title);
        setToolBarBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.closeInputWindow(phoneEt);
                BindPhoneActivity.this.finish();
            }
        });
        // A 0 means either absent or explicitly 0, so perStr is consulted in both cases. For
        // example, if the intent has no extra and perStr is "1", isPerfectInfo becomes 1.
        isPerfectInfo = getIntent().getIntExtra("isPerfectInfo", 0);
        if (isPerfectInfo == 0) {
            isPerfectInfo = StringUtil.integerValueOf(perStr, 0);
        }
        userSystem = getLoginUser();
        RxTextView.textChangeEvents(phoneEt)
                .subscribe(new Consumer<TextViewTextChangeEvent>() {
                    @Override
                    public void accept(TextViewTextChangeEvent textViewAfterTextChangeEvent) throws Exception {
                        // Only the length is checked, not the characters, so 10 or 12 characters
                        // keep the button disabled.
                        if (phoneEt.getText().length() == 11) {
                            //可点击发送验证码
                            codeBtn.setEnabled(true);
                        } else {
                            codeBtn.setEnabled(false);
                        }
                    }
                });
        NumberCodeManager.addZoneCodeTextChangeEvents(zoneCodeEt);
        // The manager keeps this activity, button and callback until unRegister. onSubmitPass
        // fires after submitVerificationCode succeeds for this registration.
        NumberCodeManager.getInstance().register(this, codeBtn, new NumberCodeManager.SimpleSubmitCallback() {
            @Override
            public void onSubmitPass() {
                // Re-reads the login user at submit time rather than using the field captured
                // during setup.
                UserSystem userSystem = getLoginUser();
                getPresenter().saveUserWithPhone(BindPhoneActivity.this, userSystem, phoneEt.getText().toString().trim(), isPerfectInfo);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bin_phone;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.code_btn:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("选择发送方式：").setItems(new String[]{"短信验证码", "语音验证码"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Disabled as soon as a method is chosen, so a second request can't be
                        // started from this button.
                        codeBtn.setEnabled(false);

                        String zonecode = NumberCodeManager.getZoneCodeFromEditText(zoneCodeEt);

                        String phoneNumber = phoneEt.getText().toString().trim();
                        // which is the item index: 0 is the SMS item and 1 is the voice item.
                        if (which == 0) {
                            NumberCodeManager.getInstance().getVerificationCode(BindPhoneActivity.this, zonecode, phoneNumber);
                        } else {
                            NumberCodeManager.getInstance().getVoiceVerifyCode(BindPhoneActivity.this, zonecode, phoneNumber);
                            Toast.makeText(BindPhoneActivity.this, "请注意接听语音短信来电", Toast.LENGTH_SHORT).show();
                        }
                        codeEt.requestFocus();
                    }
                }).show();
                break;
            case R.id.ok_btn:
                String zoneCode = NumberCodeManager.getZoneCodeFromEditText(zoneCodeEt);
                // The phone is trimmed but the code text is passed as typed.
                NumberCodeManager.getInstance().submitVerificationCode(this, zoneCode, phoneEt.getText().toString().trim(), codeEt.getText().toString());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the registration made in initViewsAndEvents before the activity is torn down.
        NumberCodeManager.getInstance().unRegister(this, codeBtn);
        super.onDestroy();
    }

    @Override
    public void onSaveUserSuccess(String desc) {
        UserSystem user = getLoginUser();
        // Sets the telephone on the object returned by getLoginUser, then broadcasts so other
        // screens can refresh.
        user.setTelephone(phoneEt.getText().toString().trim());
        UserDataManager.sendUserInfoChangeBroadcast(this);
        Intent intent = new Intent();
        intent.putExtra("phone", phoneEt.getText().toString().trim());
        // The caller receives result code 101 with the bound number under the "phone" extra.
        BindPhoneActivity.this.setResult(101, intent);
        BindPhoneActivity.this.finish();
    }

}
