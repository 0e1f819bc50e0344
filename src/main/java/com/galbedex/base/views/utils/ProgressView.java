/*
 * A vertical LinearLayout that inflates its title, bar and tag views into itself and exposes them,
 * so an upload dialog can fill one row per file.
 */
package com.galbedex.base.views.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galbedex.base.R;

/**
 * 上传对话框里一行文件的进度：标题、进度条和进度文字（布局 progress_view）。
 */
public class ProgressView extends LinearLayout {

    private final TextView titleText;
    private final ProgressBar progressBar;
    private final TextView tagText;

    /**
     * Only the XML-style constructor exists, so creating the view in code needs an explicit,
     * possibly null, AttributeSet.
     */
    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot true places the layout's views directly inside this view.
        LayoutInflater.from(context).inflate(R.layout.progress_view, this, true);
        titleText = (TextView) findViewById(R.id.progress_view_title);
        progressBar = (ProgressBar) findViewById(R.id.progress_view_bar);
        tagText = (TextView) findViewById(R.id.progress_view_tag);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * 进度文字（如 “35%”、“失败”）
     */
    public TextView getTag_text() {
        return tagText;
    }

    /**
     * 上传完成后隐藏这一行
     */
    public void setViewHide() {
        // Uses GONE rather than INVISIBLE, so the row stops taking space.
        setVisibility(GONE);
    }
}
