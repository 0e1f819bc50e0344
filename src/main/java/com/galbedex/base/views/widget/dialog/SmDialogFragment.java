/*
 * Wraps a styled two-button alert in a support DialogFragment with a chained setter API. obtain()
 * stores the activity's support FragmentManager (only for an AppCompatActivity) and a new
 * AlertParams. The setters write into that AlertParams, and onCreateDialog hands it to
 * SmDefaultDialog, which reads it once in init() to fill the layout and wire the buttons. Setters
 * therefore have to run before show(). After onDestroyView clears P, any further setter call
 * throws NullPointerException.
 */
package com.galbedex.base.views.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.galbedex.base.R;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * 普通对话框封装 (仿系统Dialog)
 */

public class SmDialogFragment extends DialogFragment {
  /**
   * Options shared with the SmDefaultDialog this fragment creates; stays null when the instance is
   * built without obtain(), for example when the framework recreates the fragment through its
   * no-arg constructor.
   */
  protected AlertParams P;
  /**
   * Null when obtain() received an Activity that is not an AppCompatActivity, in which case show()
   * does nothing.
   */
  protected FragmentManager fragmentManager;


  public static SmDialogFragment obtain(Activity activity) {
    SmDialogFragment smDialog = new SmDialogFragment();
    if (activity instanceof AppCompatActivity) {
      smDialog.fragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
    }
    smDialog.P = new AlertParams(activity);
    return smDialog;
  }

  /**
   * Without params there is nothing to render, so a bare Dialog in the same style is returned to
   * satisfy the non-null contract.
   */
  @Override
  @NonNull
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = null;
    if (P != null) {
      SmDefaultDialog smDefaultDialog = new SmDefaultDialog(P);
      dialog = smDefaultDialog;
      // The click handlers read the fragment field only when a click happens, so setting it after
      // init() still hands them this fragment.
      smDefaultDialog.init();
      smDefaultDialog.setFragment(this);
    } else {
      dialog = new Dialog(getContext(), R.style.custom_dialog_style);
    }
    return dialog;
  }

  /**
   * Uses the class name as the fragment tag. Exceptions from the transaction, such as showing
   * after state was saved, are printed and swallowed, and this is returned whether or not the
   * dialog appeared.
   */
  public SmDialogFragment show() {
    if (fragmentManager != null) {
      try {
        show(fragmentManager, getClass().getName());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return this;
  }

  @Override
  public void dismiss() {
    try {
      super.dismiss();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Drops the params, and with them the Activity context they hold, once the view is gone.
    P = null;
  }

  public SmDialogFragment setPositiveButton(CharSequence positiveButtonText, OnClickListener onClickListener) {
    P.mPositiveButtonListener = onClickListener;
    P.mPositiveButtonText = positiveButtonText;
    return this;
  }

  public SmDialogFragment setNegativeButton(CharSequence negativeButtonText, OnClickListener onClickListener) {
    P.mNegativeButtonListener = onClickListener;
    P.mNegativeButtonText = negativeButtonText;
    return this;
  }

  public SmDialogFragment setTitle(CharSequence title) {
    P.title = title;
    return this;
  }

  public SmDialogFragment setMessage(CharSequence message) {
    P.message = message;
    return this;
  }

  public SmDialogFragment cancelOutside(boolean canCancelOutside) {
    P.canCancelOutside = canCancelOutside;
    return this;
  }

  public SmDialogFragment showPositiveButton(boolean showPositiveB) {
    P.showPositiveButton = showPositiveB;
    return this;
  }

  public SmDialogFragment showNegativeButton(boolean showNegativeB) {
    P.showNegativeButton = showNegativeB;
    return this;
  }

  public SmDialogFragment setDimBehind(boolean dimBehind) {
    P.dimBehind = dimBehind;
    return this;
  }

  /**
   * Receives the fragment and one of R.id.dialog_sm_positive, R.id.dialog_sm_negative or
   * R.id.dialog_sm_bottom_1btn, depending on which button fired.
   */
  public interface OnClickListener {
    /**
     * This method will be invoked when a button in the dialog is clicked.
     *
     * @param dialog The dialog that received the click.
     * @param which  The view id of the button that was clicked.
     */
    void onClick(SmDialogFragment dialog, int which);
  }

  /**
   * Defaults are: outside touch cancels, both buttons shown, background dimmed. A null or empty
   * title or button text leaves the layout's own text in place.
   */
  private static class AlertParams {
    private CharSequence message;
    private CharSequence title;
    private boolean canCancelOutside = true;
    private boolean showPositiveButton = true;
    private boolean showNegativeButton = true;
    private CharSequence mPositiveButtonText;
    private CharSequence mNegativeButtonText;
    OnClickListener mPositiveButtonListener;
    OnClickListener mNegativeButtonListener;
    private boolean dimBehind = true;//背景
    private Context context;

    public AlertParams(Context context) {
      this.context = context;
    }
  }

  /**
   * Built by onCreateDialog with its fragment set, or by Builder.create with the fragment left
   * null, so listeners of a Builder dialog get null as their dialog argument.
   */
  private static class SmDefaultDialog extends Dialog {
    private AlertParams P;
    private SmDialogFragment fragment;

    private SmDefaultDialog(AlertParams params) {
      super(params.context, R.style.custom_dialog_style);
      this.P = params;
    }

    public void setFragment(SmDialogFragment fragment) {
      this.fragment = fragment;
    }

    private void init() {
      setContentView(R.layout.dialog_default_sm);
      if (!P.dimBehind && getWindow() != null) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
      }

      // The layout holds a two-button row (positive, negative) and a separate single button,
      // bottom1TV, which replaces the row in one-button mode.
      TextView titleTv = (TextView) findViewById(R.id.dialog_sm_title);
      TextView contextTv = (TextView) findViewById(R.id.dialog_sm_content);
      TextView positiveTv = (TextView) findViewById(R.id.dialog_sm_positive);
      TextView negativeTv = (TextView) findViewById(R.id.dialog_sm_negative);
      TextView bottom1TV = (TextView) findViewById(R.id.dialog_sm_bottom_1btn);

      if (!TextUtils.isEmpty(P.title)) {
        titleTv.setText(P.title);
      }

      // Unlike the title, the message is always set, so a null message clears the layout's text.
      contextTv.setText(P.message);

      if (!TextUtils.isEmpty(P.mPositiveButtonText)) {
        positiveTv.setText(P.mPositiveButtonText);
      }
      // throttleFirst lets the first click through and drops further clicks for one second, so a
      // double tap calls the listener once. With no positive listener the click does nothing,
      // whereas the negative button dismisses.
      RxView.clicks(positiveTv).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
        @Override
        public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
          if (P.mPositiveButtonListener != null) {
            P.mPositiveButtonListener.onClick(fragment, R.id.dialog_sm_positive);
          }
        }
      });

      // Cancel-only mode: bottom1TV takes the negative text and action. This listener is not
      // throttled.
      if (!P.showPositiveButton) {//只显示一个按钮(取消)
        if (!TextUtils.isEmpty(P.mNegativeButtonText)) {
          bottom1TV.setText(P.mNegativeButtonText);
        }
        negativeTv.setVisibility(View.GONE);
        positiveTv.setVisibility(View.GONE);
        bottom1TV.setVisibility(View.VISIBLE);

        bottom1TV.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (P.mNegativeButtonListener != null) {
              P.mNegativeButtonListener.onClick(fragment, R.id.dialog_sm_bottom_1btn);
            } else {
              dismiss();
            }
          }
        });

      }

      if (!TextUtils.isEmpty(P.mNegativeButtonText)) {
        negativeTv.setText(P.mNegativeButtonText);
      }
      RxView.clicks(negativeTv).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
        @Override
        public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
          if (P.mNegativeButtonListener != null) {
            P.mNegativeButtonListener.onClick(fragment, R.id.dialog_sm_negative);
          } else {
            dismiss();
          }
        }
      });

      // Confirm-only mode. If both show flags are false, this runs after the cancel-only branch.
      // The positive text overwrites the negative text, and RxView.clicks installs its own click
      // listener on bottom1TV, replacing the one set above, so the single button acts as confirm.
      if (!P.showNegativeButton) {//只显示一个按钮(确定)
        if (!TextUtils.isEmpty(P.mPositiveButtonText)) {
          bottom1TV.setText(P.mPositiveButtonText);
        }
        negativeTv.setVisibility(View.GONE);
        positiveTv.setVisibility(View.GONE);
        bottom1TV.setVisibility(View.VISIBLE);
        RxView.clicks(bottom1TV).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
          @Override
          public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
            if (P.mPositiveButtonListener != null) {
              P.mPositiveButtonListener.onClick(fragment, R.id.dialog_sm_bottom_1btn);
            } else {
              dismiss();
            }
          }
        });
      }

      setCanceledOnTouchOutside(P.canCancelOutside);
    }
  }

  /**
   * Builds the same SmDefaultDialog without a fragment. It has no dim setter, so the background is
   * always dimmed.
   */
  protected static class Builder {
    AlertParams P;

    public Builder(Context context) {
      this.P = new AlertParams(context);
    }

    public Builder setPositiveButton(CharSequence positiveButtonText, SmDialogFragment.OnClickListener onClickListener) {
      P.mPositiveButtonListener = onClickListener;
      P.mPositiveButtonText = positiveButtonText;
      return this;
    }

    public Builder setNegativeButton(CharSequence negativeButtonText, SmDialogFragment.OnClickListener onClickListener) {
      P.mNegativeButtonListener = onClickListener;
      P.mNegativeButtonText = negativeButtonText;
      return this;
    }

    public Builder setTitle(CharSequence title) {
      P.title = title;
      return this;
    }

    public Builder setMessage(CharSequence message) {
      P.message = message;
      return this;
    }

    public Builder cancelOutside(boolean canCancelOutside) {
      P.canCancelOutside = canCancelOutside;
      return this;
    }

    public Builder showPositiveButton(boolean showPositiveB) {
      P.showPositiveButton = showPositiveB;
      return this;
    }

    public Builder showNegativeButton(boolean showNegativeB) {
      P.showNegativeButton = showNegativeB;
      return this;
    }

    /**
     * Each call builds a new dialog from the same params; the dialog is not shown here.
     */
    public Dialog create() {
      SmDefaultDialog smDefaultDialog = new SmDefaultDialog(P);
      smDefaultDialog.init();
      return smDefaultDialog;
    }

  }
}
