/*
 * Shows a dialog where the user picks one of four fixed coin amounts (10, 20, 50 or 100, with 20
 * preselected) and submits it. The submit button, throttled to one click per second, passes the
 * amount to whichever PositiveBtnClickListener is set. The three-argument setBtnListener installs
 * a default listener that dismisses the dialog, remembers the amount and asks UserDataManager to
 * reward otherUid. That request needs an IView, taken from the Context or else the Fragment. On
 * success it may show a NewCustomDialog and then notifies OnRewardListener; onActivityResult sends
 * the remembered amount again when the host forwards a matching result.
 */
package com.galbedex.base.views.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jakewharton.rxbinding2.view.RxView;
import com.galbedex.base.R;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.BaseConfig;
import com.galbedex.base.views.impl.IView;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class RewardDialog extends Dialog {


    /**
     * Request code that onActivityResult must see, together with result code 1314, before it acts.
     */
    public static final int REQUEST_CZ = 101;
    private OnRewardListener rewardListener;

    private Context context;
    /**
     * Amount currently chosen; only the radio handler and setSelectMoney change it after initViews
     * sets 20.
     */
    private int selectMoney;
    private RadioButton moneyRb1;
    private RadioButton moneyRb2;
    private RadioButton moneyRb3;
    private PositiveBtnClickListener btnListener;
    /**
     * Amount recorded by the default listener; onActivityResult acts only while this is above 0
     * and resets it to 0 afterwards.
     */
    private int userPreRewardMoney;
    private RadioButton moneyRb4;
    private long otherUid;
    private String otherUserName;
    /**
     * Set only by the Fragment constructor; used as the fallback IView when the Context is not
     * one.
     */
    private Fragment fragment;
    /**
     * Defaults to true; the one-argument setBtnListener clears it, so call setShowSuccessDialog
     * afterwards to turn it back on.
     */
    private boolean showSuccessDialog = true;

    public RewardDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
        initViews();
    }

    public RewardDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initViews();
    }

    /**
     * fragment.getContext() is read during construction, so the fragment needs a context by then.
     */
    public RewardDialog(Fragment fragment, int themeResId) {
        super(fragment.getContext(), themeResId);
        this.context = fragment.getContext();
        this.fragment = fragment;
        initViews();
    }

    /**
     * A custom listener replaces the whole reward flow, and it does not dismiss the dialog for
     * you.
     */
    public void setBtnListener(PositiveBtnClickListener btnListener) {
        showSuccessDialog = false;
        this.btnListener = btnListener;
    }

    /**
     * Leaves showSuccessDialog as it is, so an earlier one-argument call that set it to false
     * keeps the success dialog hidden.
     */
    public void setBtnListener(long otherUid, String otherUserName, OnRewardListener rewardListener) {
        this.otherUid = otherUid;
        this.otherUserName = otherUserName;
        this.btnListener = new DefaultPositiveBtnClickListener();
        this.rewardListener = rewardListener;
    }

    public int getSelectMoney() {
        return selectMoney;
    }

    public void setSelectMoney(int selectMoney) {
        this.selectMoney = selectMoney;
    }

    public void setShowSuccessDialog(boolean showSuccessDialog) {
        this.showSuccessDialog = showSuccessDialog;
    }

    /**
     * Every constructor calls this, so views and listeners exist before any setter runs.
     */
    private void initViews() {
        View content = LayoutInflater.from(context).inflate(R.layout.dialog_ques_exceptional, null, false);
        setContentView(content);
        ImageView imageCancel = (ImageView) content.findViewById(R.id.ques_exceptional_cancel);
        TextView tips = (TextView) content.findViewById(R.id.ques_exceptional_tips);
        setupTextView(tips);
        moneyRb1 = (RadioButton) content.findViewById(R.id.ques_exceptional_money_1);
        moneyRb2 = (RadioButton) content.findViewById(R.id.ques_exceptional_money_2);
        moneyRb3 = (RadioButton) content.findViewById(R.id.ques_exceptional_money_3);
        moneyRb4 = (RadioButton) content.findViewById(R.id.ques_exceptional_money_4);
        Button submit = (Button) content.findViewById(R.id.ques_exceptional_submit);
        // The starting amount must match the button checked on the next line, or the first submit
        // would send a value the UI does not show.
        selectMoney = 20;
        moneyRb2.setChecked(true);
        imageCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // One handler maps the clicked view's id to an amount and a button index. A tap on
        // money_3, for example, sets 50 and index 2.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.ques_exceptional_money_1) {
                    selectMoney = 10;
                    setupRadioButton(0);
                } else if (id == R.id.ques_exceptional_money_2) {
                    selectMoney = 20;
                    setupRadioButton(1);
                } else if (id == R.id.ques_exceptional_money_3) {
                    selectMoney = 50;
                    setupRadioButton(2);
                } else if (id == R.id.ques_exceptional_money_4) {
                    selectMoney = 100;
                    setupRadioButton(3);
                }


            }
        };
        moneyRb1.setOnClickListener(onClickListener);
        moneyRb2.setOnClickListener(onClickListener);
        moneyRb3.setOnClickListener(onClickListener);
        moneyRb4.setOnClickListener(onClickListener);
        // throttleFirst lets through only the first click in each one-second window, so a quick
        // double tap reaches the listener once.
        RxView.clicks(submit).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
                                                                     @Override
                                                                     public void accept(@NonNull Object o) throws Exception {
                                                                         // The buttons only set nonzero amounts, so this
                                                                         // toast appears only after setSelectMoney(0).
                                                                         if (selectMoney == 0) {
                                                                             Toast.makeText(context, "请选择赏给大师的金额", Toast.LENGTH_SHORT).show();

                                                                         } else {
                                                                             // With no listener set, submit does nothing.
                                                                             if (btnListener != null)
                                                                                 btnListener.positiveBtnClick(selectMoney);
                                                                         }
                                                                     }
                                                                 }
        );


    }

    /**
     * Colours three phrases of the tip text. Each span runs from the indexOf result to that index
     * plus the phrase length, and a missing phrase (-1) is skipped.
     */
    private void setupTextView(TextView tips) {
        String clickString = "我们的大师都是亲手手写打字给您解答的。为您辛苦解答的大师，若未被采纳，将不会获得任何金币。若您觉得该大师的解答对您有帮助，就打赏TA一下吧。让TA不白忙一场，好人有好报。种善因一定得善果。";
        SpannableString spannableString = new SpannableString(clickString);
        int i = clickString.indexOf("手写打字");
        if (i >= 0) {
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#feeb59")), i, i + "手写打字".length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        i = clickString.indexOf("不会获得任何金币");
        if (i >= 0) {
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#feeb59")), i, i + "不会获得任何金币".length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        i = clickString.indexOf("不白忙一场，好人有好报");
        if (i >= 0) {
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#feeb59")), i, i + "不白忙一场，好人有好报".length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        tips.setText(spannableString);
    }

    /**
     * Clears all four buttons and then checks one. An index outside 0 to 3 leaves none checked,
     * while the caller has already changed selectMoney.
     */
    private void setupRadioButton(int index) {
        moneyRb1.setChecked(false);
        moneyRb2.setChecked(false);
        moneyRb3.setChecked(false);
        moneyRb4.setChecked(false);
        switch (index) {

            case 0:
                moneyRb1.setChecked(true);
                break;
            case 1:
                moneyRb2.setChecked(true);
                break;
            case 2:
                moneyRb3.setChecked(true);
                break;
            case 3:
                moneyRb4.setChecked(true);
                break;

        }
    }

    /**
     * The host must forward its result here. After the default flow stored 50, a result with
     * REQUEST_CZ and 1314 requests a 50-coin reward again and clears the stored amount.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (userPreRewardMoney > 0) {
            if (requestCode == REQUEST_CZ && resultCode == 1314) {
                checkRemaindAndDs(userPreRewardMoney, context);
                userPreRewardMoney = 0;
            }
        }
    }

    /**
     * 打赏对方金币
     *
     * @param count   打赏金币数量
     */
    private void checkRemaindAndDs(final int count, final Context context) {
        // The Context is checked first, then the fragment; if neither is an IView the method
        // returns without a request and no listener callback fires.
        IView iView;
        if (context instanceof IView) {
            iView = (IView) context;
        } else {
            if (fragment != null && fragment instanceof IView) {
                iView = (IView) fragment;
            } else {
                return;
            }

        }

        // The count is captured for the callbacks; failures reach only rewardListener, and nothing
        // is shown to the user here.
        UserDataManager.getInstance().rewardUser(iView, otherUid, count, new UserDataManager.OnRewardResultCallback() {
            @Override
            public void onSuccess(String rewardId) {
                // The success dialog comes before rewardListener.onSuccess, so the listener runs
                // with it already on screen.
                if (showSuccessDialog) {
                    showSuccess(context);
                }
                if (rewardListener != null) {
                    rewardListener.onSuccess(rewardId, count);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                if (rewardListener != null) {
                    rewardListener.onFailed(e);
                }

            }
        });

    }

    private void showSuccess(Context context) {
        final NewCustomDialog customDialog = new NewCustomDialog(context, R.style.dialog);
        // The title uses otherUserName, which only the three-argument setBtnListener sets.
        customDialog.setDialogTiltle(String.format("成功打赏“%s”大师！", otherUserName));
        // Shows getSelectMoney(), the current selection, not the count sent in the request; the
        // two can differ if the selection changed in between.
        customDialog.setGoldenCount(getSelectMoney() + "");
        customDialog.setmPositiveListener(new NewCustomDialog.NewCustomPostiveBtnListeren() {
            @Override
            public void positiveBtnClick() {
                customDialog.dismiss();
            }
        });
        // Not cancelable, so only the positive button closes it.
        customDialog.setCancelable(false);
        customDialog.show();

        // The broadcast is sent right after the dialog is shown, on every success that shows it.
        BaseConfig.sendUserValueChangeBroadcast(context);
    }


    public interface PositiveBtnClickListener {
        void positiveBtnClick(int count);
    }


    public interface OnRewardListener {
        void onSuccess(String rewardId, int money);

        void onFailed(Throwable e);
    }

    /**
     * Default reward flow used by the three-argument setBtnListener. It dismisses this dialog,
     * stores the amount for onActivityResult, then starts the reward request at once.
     */
    private class DefaultPositiveBtnClickListener implements PositiveBtnClickListener {

        @Override
        public void positiveBtnClick(int count) {
            dismiss();
            userPreRewardMoney = count;
            checkRemaindAndDs(count, context);
        }

    }
}
