package com.galbedex.sm.module.quesnews.test;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.sm.module.quesnews.ques.R;

/**
 * A free test's answer: the "title", the user's "input" and the server's answer "content" (HTML
 * text) extras. "再测一次" goes back to the input, "更多测试" to the list of free tests.
 */
public class CommentFreeTestResultActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.activity_comment_free_test_result;
    }

    @Override
    protected void initViewsAndEvents() {
        String title = getIntent().getStringExtra("title");
        setToolBarTitle(title == null ? "测试结果" : title);
        ((TextView) findViewById(R.id.free_test_result_input)).setText(getIntent().getStringExtra("input"));
        String content = getIntent().getStringExtra("content");
        ((TextView) findViewById(R.id.free_test_result_content)).setText(content == null ? "" : Html.fromHtml(content));
        findViewById(R.id.free_test_result_again).setOnClickListener(this);
        findViewById(R.id.free_test_result_more).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.free_test_result_more) {
            startActivity(new Intent(this, CommentTestMoreActivity.class));
        }
        finish();
    }
}
