/*
 * Shows a dialog built from the custom_notice_dialog layout, with a title, a content text, a
 * description text and one positive button, and passes button taps to an optional
 * PositiveClickListener. Every constructor inflates and wires the views at once, so the setters
 * work any time after construction. Setting a description hides the content view, so the two act
 * as alternatives. A later setContent call changes the hidden view's text but does not make it
 * visible again.
 */
package com.galbedex.sm.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galbedex.sm.R;

public class NoticeDialog extends Dialog implements View.OnClickListener {

    private TextView titleView,descriptionView,contentView;
    private Button positiveButton;
    private Context context;
    private PositiveClickListener listener;


    /**
     * Can be set or replaced at any time. With no listener the positive button does nothing, and
     * this class never dismisses the dialog on that tap.
     */
    public void setListener(PositiveClickListener listener) {
        this.listener = listener;
    }

    public NoticeDialog(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public NoticeDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initViews();
    }

    protected NoticeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initViews();
    }

    /**
     * Must run before any setter, because the setters write into the views found here; each
     * constructor calls it right after super.
     */
    private void initViews() {
        View root = View.inflate(context, R.layout.custom_notice_dialog,null);
        titleView = (TextView) root.findViewById(R.id.tv_dialog_title);
        contentView = (TextView) root.findViewById(R.id.tv_default_content);
        positiveButton = (Button) root.findViewById(R.id.btn_inside_positive);
        descriptionView= (TextView) root.findViewById(R.id.tv_description);
        positiveButton.setOnClickListener(this);
        setContentView(root);
    }

    public void setTitleText(String title) {
        if (titleView!=null) titleView.setText(title);
    }

    /**
     * Hides the content view even when description is null or empty, and nothing in this class
     * shows it again.
     */
    public void setDescription(CharSequence description) {
        if (descriptionView!=null) {
            contentView.setVisibility(View.GONE);
            descriptionView.setText(description);
        }
    }

    public void setContent(CharSequence content) {
        if (contentView!=null) contentView.setText(content);
    }
    public void setContent(CharSequence content, TextView.BufferType type) {
        if (contentView!=null) contentView.setText(content,type);
    }

    /**
     * Only the positive button registers this listener, so the id check just confirms the source.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_inside_positive) {
            if (listener!=null) {
                listener.positiveBtnClick();
            }
        }

    }

    public interface PositiveClickListener{
        public void positiveBtnClick();
    }
}
