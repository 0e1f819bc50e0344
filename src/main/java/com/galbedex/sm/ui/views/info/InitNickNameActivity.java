/*
 * Lets the logged-in user change the nickname. initViewsAndEvents reads the route parameters and
 * sends a user with no login to the login screen. It then fills the field with the current name
 * and wires the commit button. A changed, non-empty name is written into the UserSystem and passed
 * to UserInfoSavePresenter.saveUser with the isPerfectInfo flag, and onSaveUserSuccess closes the
 * screen.
 */
package com.galbedex.sm.ui.views.info;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.presenter.UserInfoSavePresenter;
import com.galbedex.sm.ui.contract.InitNoteView;

/**
 * Edits the logged-in user's nickname and saves it through UserInfoSavePresenter; the screen
 * closes once the save succeeds. Reached by the nickname route with an optional isPerfectInfo.
 */
@Presenter(UserInfoSavePresenter.class)
public class InitNickNameActivity extends BaseActivity<UserInfoSavePresenter> implements InitNoteView {

    /**
     * Filled by Router.injectParams. It is read only when the int extra of the same key is absent
     * or 0.
     */
    @InjectParam(key = "isPerfectInfo")
    String perStr;

    EditText nickNameEt;
    Button commitBtn;

    private int isPerfectInfo;
    private UserSystem userSystem;
    /**
     * The name at screen start, kept so that an unchanged entry closes the screen without saving.
     */
    private String savedUserName;

    @Override
    protected void initViewsAndEvents() {
        // Must run before perStr is read below.
        Router.injectParams(this);
        commitBtn = findViewById(R.id.commit_btn);
        nickNameEt = findViewById(R.id.init_nickname);

        setToolBarTitle("修改昵称");
        setToolBarBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Checked after the toolbar setup but before any user field is read. Without a login, the
        // screen closes at once.
        if (getLoginUser() == null) {
            ActivityRouter.goToLoginActivity(this);
            finish();
            return;
        }
        // A route that passes the value as a string leaves getIntExtra at its default 0, so the
        // string is parsed instead: "1" gives 1, and a missing or unparsable value stays 0.
        isPerfectInfo = getIntent().getIntExtra("isPerfectInfo", 0);
        if (isPerfectInfo == 0) {
            isPerfectInfo = StringUtil.integerValueOf(perStr, 0);
        }
        userSystem = getLoginUser();
        savedUserName = userSystem.getUserName();
        nickNameEt.setText(userSystem.getUserName());
        if (!TextUtils.isEmpty(userSystem.getUserName())) {
            // Puts the cursor after the current name; this is skipped for an empty name.
            nickNameEt.setSelection(nickNameEt.getText().length());
        }

        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so spaces alone count as empty and show the toast instead of saving.
                String nickName = nickNameEt.getText().toString().trim();
                if (TextUtils.isEmpty(nickName)) {
                    Toast.makeText(InitNickNameActivity.this, "请输入您的昵称", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (nickName.equals(savedUserName)) {
                    finish();
                    return;
                }
                // The new name goes into userSystem before the request, and the presenter receives
                // that same object.
                userSystem.setUserName(nickName);
                getPresenter().saveUser(InitNickNameActivity.this, userSystem, isPerfectInfo);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_init_nickname;
    }

    @Override
    public void onSaveUserSuccess(String alert) {
        // The alert text is not shown; success just closes the screen.
        finish();
    }
}
