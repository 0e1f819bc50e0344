/*
 * Screen where a logged-in user edits the frameOfMind text of their UserSystem record.
 * initViewsAndEvents first lets the router fill perStr, sends anyone without a login user to the
 * login screen, then pre-fills the field. The commit button checks the input and hands the changed
 * record and the isPerfectInfo flag to UserInfoSavePresenter.saveUser. The presenter reports back
 * through onSaveUserSuccess, which closes the screen.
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
import com.galbedex.sm.presenter.UserInfoSavePresenter;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.ui.contract.InitNoteView;

@Presenter(value = UserInfoSavePresenter.class)
public   class InitNoteActivity extends BaseActivity<UserInfoSavePresenter> implements InitNoteView {




    Button commitBtn;

    EditText userNote;

    /**
     * Read from the int extra, or else parsed from perStr, and passed through unchanged to
     * saveUser.
     */
    private int isPerfectInfo;

    private UserSystem userSystem;
    /**
     * Text as loaded at start. Commit compares against it so unchanged input closes the screen
     * without a save.
     */
    private String savedFrameOfMind;
    /**
     * The same key as the int extra, so a caller can send the flag either as an int or as a
     * String.
     */
    @InjectParam(key = "isPerfectInfo")
    String perStr;

    @Override
    protected void initViewsAndEvents() {
         Router.injectParams(this);
        commitBtn = findViewById(R.id.commit_btn);
        userNote = findViewById(R.id.user_note);

        setToolBarTitle("修改昵称");
        setToolBarBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (getLoginUser() == null) {
            ActivityRouter.goToLoginActivity(this);
            finish();
            return;
        }
        // Example: the caller put the String "1". getIntExtra then finds no int and returns 0, so
        // the fallback parses perStr to 1. A genuine int 0 also falls through to perStr.
        isPerfectInfo = getIntent().getIntExtra("isPerfectInfo", 0);
        if(isPerfectInfo==0){
            isPerfectInfo=StringUtil.integerValueOf(perStr,0);
        }
        userSystem = getLoginUser();
        savedFrameOfMind = userSystem.getFrameOfMind();
        userNote.setText(userSystem.getFrameOfMind());
        // Places the cursor at the end, only when there is existing text to follow.
        if (!TextUtils.isEmpty(userSystem.getFrameOfMind())){
            userNote.setSelection(userNote.getText().length());
        }

        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickName = userNote.getText().toString();
                if (TextUtils.isEmpty(nickName)) {
                    Toast.makeText(InitNoteActivity.this, "请输入您的个性签名", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (nickName.equals(savedFrameOfMind)) {
                    finish();
                    return;
                }
                // Writes into the same login user object that was loaded above, before it is sent
                // for saving.
                userSystem.setFrameOfMind(nickName);
                getPresenter().saveUser(InitNoteActivity.this, userSystem, isPerfectInfo);
            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_init_note;
    }


    @Override
    public void onSaveUserSuccess(String data) {
         finish();
    }

}
