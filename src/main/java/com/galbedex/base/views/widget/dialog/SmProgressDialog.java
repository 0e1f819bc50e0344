/*
 * Builds a non-styled-by-caller loading dialog that shows a message and can own an Rx Disposable.
 * Builder.create() inflates the layout, applies message, dimming and back-key cancelability, then
 * hooks cancel and dismiss so the Disposable is disposed when the dialog goes away. show() is
 * create() followed by showing the result.
 */
package com.galbedex.base.views.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galbedex.base.R;

import io.reactivex.disposables.Disposable;

public class SmProgressDialog extends Dialog {

  protected SmProgressDialog(Context context) {
    super(context);
  }

  protected SmProgressDialog(Context context, int theme) {
    super(context, theme);
  }

  public static class Builder {
    private Context context;
    //提示内容
    private String message = "请稍等...";
    /**
     * Work tied to the dialog; disposed on cancel or dismiss if it is still active.
     */
    private Disposable subscription;
    //是否显示返回键可点击取消 默认为true
    private boolean cancelable = true;
    private boolean dimBehind = true;//背景
    /**
     * Holds the most recently created dialog; each create() replaces it.
     */
    private SmProgressDialog dialog;

    public Builder(Context context) {
      this.context = context;
    }

    /**
     * 设置提示内容
     */
    public Builder setMessage(String maeeage) {
      message = maeeage;
      return this;
    }

    /**
     * 设置返回是否可取消
     */
    public Builder setCancelable(boolean cancel) {
      cancelable = cancel;
      return this;
    }

    public Builder setDimBehind(boolean dimBehind) {
      this.dimBehind = dimBehind;
      return this;
    }

    public Builder setSubscription(Disposable subscription) {
      this.subscription = subscription;
      return this;
    }

    public SmProgressDialog create() {
      dialog = new SmProgressDialog(context, R.style.dialog);
      // 得到加载view
      View v = LayoutInflater.from(context).inflate(R.layout.custom_progress_dialog_layout, null, false);
      // A null or empty message leaves the layout's default text in place.
      if (!TextUtils.isEmpty(message)) {
        TextView tv = (TextView) v.findViewById(R.id.id_tv_loadingmsg);
        tv.setText(message);
      }
      dialog.setContentView(v);
      if (!dimBehind && dialog.getWindow() != null) {
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
      }
      // 是否可以按“取消键消失”
      dialog.setCancelable(cancelable);
      // On Android, cancelling also dismisses, so both listeners can fire. The non-null and
      // not-disposed check makes the second one a no-op. The context is cleared only when a live
      // subscription was disposed.
      dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            subscription = null;
            context = null;
          }
        }
      });
      dialog.setOnDismissListener(new OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            subscription = null;
            context = null;
          }
        }
      });
      return dialog;
    }

    /**
     * Creates a fresh dialog on every call, so calling it twice shows two dialogs.
     */
    public SmProgressDialog show() {
      create();
      dialog.show();
      return dialog;
    }
  }

}
