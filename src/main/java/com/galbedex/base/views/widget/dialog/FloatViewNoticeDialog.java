/*
 * Dialog with a checkbox and two buttons whose clicks are left entirely to the caller; the
 * checkbox value is read back through getSelected.
 */
package com.galbedex.base.views.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.galbedex.base.R;

/**
 * 悬浮窗引导（布局 float_view_notice_dialog）：介绍桌面悬浮窗，勾选框决定是否开启（默认勾选），
 * “去供奉”和“知道了”两个按钮的处理由调用方设置。
 */
public class FloatViewNoticeDialog extends Dialog {

    private final CheckBox checkBox;

    public FloatViewNoticeDialog(Activity activity) {
        super(activity, R.style.dialog);
        setContentView(R.layout.float_view_notice_dialog);
        checkBox = (CheckBox) findViewById(R.id.float_view_notice_check);
        checkBox.setChecked(true);
    }

    /**
     * 是否勾选了开启悬浮窗
     */
    public boolean getSelected() {
        return checkBox.isChecked();
    }

    /**
     * No listener is set on either button here, so the dialog does not react to them until these
     * setters are called. A listener that should close the dialog must call dismiss itself.
     */
    public void setOkClickListener(View.OnClickListener listener) {
        findViewById(R.id.float_view_notice_ok).setOnClickListener(listener);
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        findViewById(R.id.float_view_notice_cancel).setOnClickListener(listener);
    }
}
