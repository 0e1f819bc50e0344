/*
 * initViewsAndEvents takes the test from the intent and closes at once when it is missing;
 * otherwise it fills the title and icon and wires the two buttons. Submitting checks the trimmed
 * input and sends it, with the test id and the user id, through HttpManager. The success callback
 * then opens the result screen with the test name, the input and the returned content. This screen
 * stays open under the result, so the result screen's finish brings the user back here to test
 * again.
 */
package com.galbedex.sm.module.quesnews.test;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmTestType;
import com.galbedex.sm.module.quesnews.ques.R;

import java.util.HashMap;
import java.util.Map;

/**
 * A free test's input: the SmTestType comes parceled under "data" in the "sm_bundle" extra. The
 * entered text goes to the server, which computes the test's answer from it; the answer opens on
 * CommentFreeTestResultActivity.
 */
public class CommentFreeTestInputActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Non-null after the check in initViewsAndEvents. The click listeners are set only after that
     * check, so onClick can rely on it.
     */
    private SmTestType testType;
    private EditText inputEt;

    @Override
    public int getLayoutId() {
        return R.layout.activity_comment_free_test_input;
    }

    @Override
    protected void initViewsAndEvents() {
        Bundle bundle = getIntent().getBundleExtra("sm_bundle");
        // A missing bundle or a missing "data" parcel both leave testType null.
        testType = bundle == null ? null : (SmTestType) bundle.getParcelable("data");
        if (testType == null) {
            finish();
            // Returning here keeps the rest of the setup from touching testType or the views after
            // finish().
            return;
        }
        setToolBarTitle(testType.getSelfTestingName());
        ((TextView) findViewById(R.id.free_test_input_title)).setText(testType.getSelfTestingName());
        ImageLoader.getInstance().load(this, HttpStringUtil.getImageRealUrl(testType.getImgUrl()),
                (ImageView) findViewById(R.id.free_test_input_icon));
        inputEt = (EditText) findViewById(R.id.free_test_input_et);
        findViewById(R.id.free_test_input_submit).setOnClickListener(this);
        findViewById(R.id.free_test_input_more).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.free_test_input_more) {
            startActivity(new Intent(this, CommentTestMoreActivity.class));
        } else if (v.getId() == R.id.free_test_input_submit) {
            // Captured as final for the callback, so the result screen shows exactly the text that
            // was sent.
            final String input = inputEt.getText().toString().trim();
            // Because of the trim, input that is only whitespace counts as empty.
            if (TextUtils.isEmpty(input)) {
                Toast.makeText(this, "请输入测试内容", Toast.LENGTH_SHORT).show();
                return;
            }
            Map<String, String> map = new HashMap<>();
            map.put("smSelfTestingId", String.valueOf(testType.getSmSelfTestingId()));
            map.put("inputMsg", input);
            // A user who is not logged in is sent as uid 0.
            map.put("uid", String.valueOf(getLoginUser() == null ? 0 : getLoginUser().getUserId()));
            // Only onNext is overridden, so the result screen opens only when a response arrives.
            HttpManager.getGetModeImpl().getFreeTestContent(map, new ResultUICallback<ReturnJson>(this, true, false) {
                @Override
                public void onNext(ReturnJson returnJson) {
                    super.onNext(returnJson);
                    Intent intent = new Intent(CommentFreeTestInputActivity.this, CommentFreeTestResultActivity.class);
                    intent.putExtra("title", testType.getSelfTestingName());
                    intent.putExtra("input", input);
                    // The content is passed on raw. The result screen renders it as HTML and shows
                    // empty text when it is null.
                    intent.putExtra("content", returnJson.getContent());
                    startActivity(intent);
                }
            });
        }
    }
}
