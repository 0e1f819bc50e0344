/*
 * Dialog that keeps its title and gold text in fields and copies them into the layout only in
 * onCreate.
 */
package com.galbedex.base.views.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galbedex.base.R;

/**
 * 打赏成功等提示：标题、金币数和一个确定按钮（布局 new_custom_dialog）。
 */
public class NewCustomDialog extends Dialog {

    /**
     * Held until onCreate; a null value leaves the view empty.
     */
    private String title;
    private String goldenCount;
    private NewCustomPostiveBtnListeren mPositiveListener;

    public interface NewCustomPostiveBtnListeren {
        void positiveBtnClick();
    }

    public NewCustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Runs once, when the dialog is first created on its first show. setDialogTiltle and
     * setGoldenCount must therefore be called before that; later calls change only the fields, not
     * the text on screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_custom_dialog);
        ((TextView) findViewById(R.id.new_custom_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.new_custom_dialog_gold)).setText(goldenCount);
        // With a listener set, a click only calls the listener, and the dialog stays open unless
        // the listener dismisses it.
        findViewById(R.id.new_custom_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPositiveListener != null) {
                    mPositiveListener.positiveBtnClick();
                } else {
                    dismiss();
                }
            }
        });
    }

    public void setDialogTiltle(String title) {
        this.title = title;
    }

    /**
     * 金币数
     */
    public void setGoldenCount(String goldenCount) {
        this.goldenCount = goldenCount;
    }

    public void setmPositiveListener(NewCustomPostiveBtnListeren listener) {
        this.mPositiveListener = listener;
    }
}
