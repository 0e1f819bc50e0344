/*
 * Edits the logged-in user's email. The field starts with the current address, the submit button
 * checks the input and passes the updated user to UserInfoSavePresenter, and onSaveUserSuccess
 * closes the screen; InitDataActivity opens this screen with request 1011 and refreshes when it
 * returns. The isPerfectInfo flag is taken from an int extra or from the routed string and is
 * passed along with the save.
 */
package com.galbedex.sm.ui.views.info;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.galbedex.base.util.SMTextUtils;
import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.sm.R;
import com.galbedex.sm.presenter.UserInfoSavePresenter;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.ui.contract.InitNoteView;

@Presenter(UserInfoSavePresenter.class)
public class InitEmailActivity extends BaseActivity<UserInfoSavePresenter> implements InitNoteView {

    @InjectParam(key = "isPerfectInfo")
    String perStr;

    EditText initEmail;
    Button commitBtn;
    private UserSystem us;
    private int isPerfectInfo;

    @Override
    protected void initViewsAndEvents() {

        Router.injectParams(this);

        commitBtn = (Button) findViewById(R.id.commit_btn);
        initEmail = (EditText) findViewById(R.id.init_email);
        setToolBarTitle("修改邮箱帐号");

        setToolBarBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This login check runs before any user data is read or the submit listener is attached.
        if (getLoginUser() == null) {
            ActivityRouter.goToLoginActivity(this);
            finish();
            return;
        }
        // The int extra is tried first; a result of 0 falls back to parsing the routed string, so
        // a route with ?isPerfectInfo=1 still yields 1.
        isPerfectInfo = getIntent().getIntExtra("isPerfectInfo", 0);

        if (isPerfectInfo == 0) {
            isPerfectInfo = StringUtil.integerValueOf(perStr, 0);
        }

        us = getLoginUser();

        initEmail.setText(us.getEmail());
        if (!TextUtils.isEmpty(us.getEmail())) {
            initEmail.setSelection(initEmail.getText().length());
        }
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed. Empty input and text rejected by SMTextUtils.isEmail each
                // get their own toast, and nothing is saved.
                String text = initEmail.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(InitEmailActivity.this, "请输入邮箱地址", Toast.LENGTH_SHORT).show();
                } else if (!SMTextUtils.isEmail(text)) {
                    Toast.makeText(InitEmailActivity.this, "请输入正确的邮箱地址", Toast.LENGTH_SHORT).show();
                } else {
                    // The new email is written to us before saving, together with the flag that
                    // the presenter receives.
                    us.setEmail(text);
                    getPresenter().saveUser(InitEmailActivity.this, us, isPerfectInfo);
                }
            }
        });
        initEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.d("hasFocus:" + hasFocus);
            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_init_email;
    }

    @Override
    public void onSaveUserSuccess(String alert) {
        // Closes on success, which returns control to the caller's onActivityResult.
        finish();
    }
}
