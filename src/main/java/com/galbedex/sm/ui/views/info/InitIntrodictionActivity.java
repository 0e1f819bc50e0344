/*
 * Edits the logged-in user's personal introduction (note). The text box is filled with the stored
 * note; on submit, unchanged text just closes the screen, while changed text is saved through
 * UserInfoSavePresenter with a flag of 0. A successful save sets result code 1044 and finishes.
 */
package com.galbedex.sm.ui.views.info;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.sm.R;
import com.galbedex.sm.presenter.UserInfoSavePresenter;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.ui.contract.InitNoteView;

@Presenter(UserInfoSavePresenter.class)
public class InitIntrodictionActivity extends BaseActivity<UserInfoSavePresenter> implements InitNoteView {

    EditText userNote;
    Button commitBtn;

    private UserSystem us;
    /**
     * The note as loaded, compared with the input so that an unchanged submit skips the server
     * call.
     */
    private String savedNote;

    @Override
    protected void initViewsAndEvents() {
        commitBtn = (Button) findViewById(R.id.commit_btn);
        userNote = (EditText) findViewById(R.id.user_note);

        setToolBarBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setToolBarTitle("个人简介");
        us = getLoginUser();
        // Without a user, goes to login and closes this screen before the save listener is
        // attached.
        if (us == null) {
            ActivityRouter.goToLoginActivity(this);
            finish();
            return;
        }

        savedNote = us.getNote();
        userNote.setText(us.getNote());
        if (!TextUtils.isEmpty(us.getNote())) {
            userNote.setSelection(userNote.getText().length());
        }
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the email screen, the text is not trimmed, so input made only of spaces
                // passes the empty check and can be saved.
                String text = userNote.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(InitIntrodictionActivity.this, "请填写您的个人简介", Toast.LENGTH_SHORT).show();
                } else {
                    // When the stored note is null, any non-empty input counts as changed and is
                    // saved.
                    if (text.equals(savedNote)) {
                        finish();
                    } else {
                        us.setNote(text);
                        // Passes 0 instead of forwarding a completion flag.
                        getPresenter().saveUser(InitIntrodictionActivity.this, us, 0);
                    }

                }
            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_init_introdition;
    }

    @Override
    public void onSaveUserSuccess(String alert) {
        // Result code 1044 marks a successful save for the screen that opened this one.
        setResult(1044);
        finish();
    }
}
