/*
 * Shows the confirmation step of a paid chat with a master: the user's name, the master, the
 * service type with its gold price, and the user's gold. It pays the order when the button is
 * tapped. onFirstUserVisible reads the question and type from the hosting MasterChatActivity and
 * binds every view. It is called again after each refresh and each return from payment, so it must
 * stay safe to repeat. The button checks the user's data, then does one of three things: it opens
 * the payment page, offers to start the chat for an order already paid, or calls startToPay. A
 * successful payment marks the question paid, sends an appointment message over IM and shows a
 * receipt dialog whose button opens the conversation and closes the activity.
 */
package com.galbedex.module.qince.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedex.base.SmApplication;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.BaseConfig;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.views.base.BaseFragment;
import com.galbedex.base.views.utils.CommentUISetUtil;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.module.qince.R;
import com.galbedex.module.qince.masterapi.QinceManagerProvider;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.db.entity.MasterQuestion;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmMasterType;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.im.RongImManager;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class MasterChatThirdFragment extends BaseFragment {

    /**
     * Request code for the payment page opened when gold runs short; onActivityResult matches it
     * to re-check gold and then pay.
     */
    private static final int REQUEST_TO_PAY = 1101;

    TextView masterUsernameTv;
    TextView masterMastername;
    TextView masterServiceTv;
    TextView masterTipTv;
    TextView depositTitleTv;
    TextView depositMoneySmall;
    ImageView masterIcon;
    TextView typeTv;
    Button masterOkBtn;
    TextView goldTv;

    /**
     * Set from the hosting MasterChatActivity in onFirstUserVisible; the button, payment and
     * receipt code all read it, together with masterQuestion.
     */
    private SmMasterType masterType;

    private MasterQuestion masterQuestion;

    /**
     * The logged-in user; its points and progold decide whether the order can be paid, and it is
     * reloaded after each gold refresh.
     */
    private UserSystem me;

    /**
     * Progress dialog for the payment request; the payment callback dismisses it on error or
     * completion.
     */
    private SmProgressDialog loadingDialog;
    /**
     * Receipt dialog, kept in a field so its own button can dismiss it.
     */
    private AlertDialog okDialog;

    PtrFrameLayout refreshLayout;
    @Override
    public int getLayoutID() {
        return R.layout.fragment_chat_with_master_third;
    }

    @Override
    public void beforeSetContentView() {
        // Set before the layout is inflated; this class binds its data in onFirstUserVisible
        // rather than in initViewsAndEvents.
        setIsLazyFragmentMode(true);
    }

    private void initViews(View view) {
        masterUsernameTv =  (TextView) view.findViewById(R.id.master_username_tv);
        masterMastername =  (TextView) view.findViewById(R.id.master_mastername);
        masterServiceTv =  (TextView) view.findViewById(R.id.master_service_tv);
        masterTipTv =  (TextView) view.findViewById(R.id.master_tip_tv);
        depositTitleTv =  (TextView) view.findViewById(R.id.deposit_title_tv);
        depositMoneySmall =  (TextView) view.findViewById(R.id.deposit_money_small);
        masterIcon =  (ImageView) view.findViewById(R.id.master_icon);
        typeTv =  (TextView) view.findViewById(R.id.master_type_tv);
        masterOkBtn =  (Button) view.findViewById(R.id.master_ok_btn);
        goldTv =  (TextView) view.findViewById(R.id.master_gold_tv);
        refreshLayout = view.findViewById(R.id.refresh_layout);
    }

    @Override
    protected void initViewsAndEvents(View rootView) {
        initViews(rootView);
        // Pulling down reloads the user's gold and rebinds the page, with no follow-up action.
        CommentUISetUtil.initPtrFrameLayout(refreshLayout, new Runnable() {
            @Override
            public void run() {
                refreshGold(null);
            }
        });

    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onFirstUserVisible() {
        // The host must be a MasterChatActivity, or this cast fails.
        masterQuestion = ((MasterChatActivity) getActivity()).getMasterQuestion();
        me  = getLoginUser();
        masterUsernameTv.setText("亲测用户: " + me.getUserName());
        masterMastername.setText(masterQuestion.getMastername());

        masterType = ((MasterChatActivity) getActivity()).getMasterType();
        ImageLoader.getInstance().load(this, masterType.getImgurl(), masterIcon, R.drawable.icon_default_vertical);
        typeTv.setText(masterType.getTitle());
        masterServiceTv.setText(masterType.getTitle());
        depositTitleTv.setText("亲测服务-" + masterType.getTitle() + "-" + masterType.getPrice() + "金币");
        depositMoneySmall.setText(String.format(getString(R.string.price_type), masterType.getPrice() + ""));
        // The listener is reassigned on every call, so repeated rebinding leaves exactly one
        // handler on the button.
        masterOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until the check ends; each branch below that does not pay re-enables
                // it, and startToPay re-enables it when its request ends.
                masterOkBtn.setEnabled(false);
                if (me == null)
                    me = getLoginUser();
                // The result arrives in onRemained, where a null user is treated as a failed
                // request.
                UserDataManager.getInstance().checkUserRemainedData(MasterChatThirdFragment.this, true, new UserDataManager.OnCheckUserDataCountResult() {
                    @Override
                    public void onRemained(UserSystem userSystem) {
                        // Gold is read from the cached me, not from the returned userSystem.
                        goldTv.setText(me.getUserPoints() + "");
                        if (userSystem == null) {
                            Toast.makeText(getContext(), "请求服务器失败，请稍后重试", Toast.LENGTH_SHORT).show();
                            masterOkBtn.setEnabled(true);
                            return;
                        }else if (me.getUserPoints() - me.getProgold() < masterType.getPrice()) {
                            Toast.makeText(getContext(), "您的金币数不够哦，立即充值吧~", Toast.LENGTH_SHORT).show();
                            // The payment page gets the question, so the type's price fills in the
                            // price when it is missing.
                            if (masterQuestion.getPrice() == null)
                                masterQuestion.setPrice(masterType.getPrice());
                            QinceManagerProvider.getQinceManager().openPayment(
                                    MasterChatThirdFragment.this,
                                    masterQuestion,
                                    REQUEST_TO_PAY
                            );
                            masterOkBtn.setEnabled(true);
                        }else {
                            // Status 1 marks a paid order, as startToPay sets it on success;
                            // instead of paying again, the user is offered the chat.
                            if (masterQuestion.getStatus() == 1) {
                                new SmDefaultDialog.Builder(getContext())
                                        .setMessage("您已经支付了该订单，立刻与大师约聊吧！")
                                        .setNegativeButton("稍后", null)
                                        .setPositiveButton("立即前往", new SmDefaultDialog.OnClickListener() {
                                            @Override
                                            public void onClick(Dialog dialog, int which) {
                                                RongImManager.getInstance().startConversation(
                                                        getContext(),
                                                        String.valueOf(masterQuestion.getmUserid()),
                                                        masterQuestion.getOrderid(),
                                                        masterQuestion.getMastername(),
                                                        "1");
                                            }
                                        }).show();
                                masterOkBtn.setEnabled(true);
                            }else
                                startToPay();
                        }
                    }
                });
            }
        });

        goldTv.setText(me.getUserPoints() + "");
    }

    private void startToPay() {
        // Kept in loadingDialog so the callback can dismiss it whether the payment fails or
        // completes.
        loadingDialog = new SmProgressDialog.Builder(getContext()).setMessage("订单支付中...").show();
        // Charges the type's price, not the question's own price, against the current user's
        // order.
        QinceManagerProvider.getQinceManager().payOrder(
                me.getUserId(),
                masterQuestion.getOrderid(),
                1,
                masterType.getPrice(),
                new ResultUICallback<ReturnJson>(this, true, false) {
                    @Override
                    public void onNext(ReturnJson returnJson) {
                        super.onNext(returnJson);
                        // Marked paid locally, so a later tap of the button shows the chat prompt
                        // instead of paying a second time.
                        masterQuestion.setStatus(1);
                        // The appointment message needs an IM connection; without one, it is sent
                        // from the connect callback, so it may go out after the receipt dialog has
                        // appeared.
                        if (RongImManager.getInstance().isConnected()) {//已链接
                            RongImManager.getInstance().sendAppointmentMessage(String.valueOf(masterQuestion.getmUserid()), masterQuestion.getMastername(), getLoginUser().getUserName(), 1);
                        }else
                            RongImManager.getInstance().connectIfLoggedIn(SmApplication.getBaseContext(), new RongImManager.DefaultConnectCallback() {
                                @Override
                                public void onSuccess(String s) {
                                    super.onSuccess(s);
                                    RongImManager.getInstance().sendAppointmentMessage(String.valueOf(masterQuestion.getmUserid()), masterQuestion.getMastername(), getLoginUser().getUserName(), 1);
                                }
                            });


                        // The server content carries the receipt's title and tip; showDealDialog
                        // splits them.
                        showDealDialog(returnJson.getContent());
                        BaseConfig.sendUserValueChangeBroadcast(getContext());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Both end paths dismiss the progress dialog and re-enable the button; the
                        // null check covers a dialog field that was never set.
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                        masterOkBtn.setEnabled(true);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                        masterOkBtn.setEnabled(true);
                    }
                }.setDialogMessage("订单支付中...")
        );
    }

    /**
     * Builds and shows the receipt after payment; its only way out is its button, which opens the
     * chat and finishes the activity.
     */
    private void showDealDialog(String msg) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_qince_pay_finished, null, false);
        TextView titleTv, tipTv, orderTv, infoTv, userNameTv, goldTv;
        Button button;
        titleTv = (TextView) view.findViewById(R.id.dialog_pay_title);
        tipTv = (TextView) view.findViewById(R.id.dialog_pay_tip);
        orderTv = (TextView) view.findViewById(R.id.dialog_pay_order);
        infoTv = (TextView) view.findViewById(R.id.dialog_pay_info);
        userNameTv = (TextView) view.findViewById(R.id.dialog_pay_user_name);
        goldTv = (TextView) view.findViewById(R.id.dialog_pay_gold);
        button = (Button) view.findViewById(R.id.dialog_pay_ok_btn);

        // The message splits on '#': "A#B" gives title A and tip B; an empty message leaves the
        // layout's own texts.
        if (!TextUtils.isEmpty(msg)) {
            String [] s = msg.split("#");
            titleTv.setText(s[0]);
            tipTv.setText(s[1]);
        }

        orderTv.setText(masterQuestion.getOrderid());
        infoTv.setText("【" + masterType.getTitle() + "】" + masterType.getPrice() + "金币");
        userNameTv.setText(me.getUserName());
        // The same price number appears here with a ￥ sign, while the info line shows it as gold.
        goldTv.setText("￥" + masterType.getPrice());

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okDialog.dismiss();
                RongImManager.getInstance().startConversation(
                        getContext(),
                        String.valueOf(masterQuestion.getmUserid()),
                        masterQuestion.getOrderid(),
                        masterQuestion.getMastername(),
                        "1");
                getActivity().finish();
            }
        });

        // Not cancelable, so back presses and outside taps do not close it.
        okDialog = new AlertDialog.Builder(getContext(), R.style.dialog)
                .setView(view)
                .setCancelable(false)
                .create();
        okDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_TO_PAY:
                // Returning from the payment page re-checks the user's data whatever the result
                // code, then tries to pay.
                UserDataManager.getInstance().checkUserRemainedData(this, true, new UserDataManager.OnCheckUserDataCountResult() {
                    @Override
                    public void onRemained(UserSystem userSystem) {
                        // Reloads me and the gold, then pays automatically only when points exceed
                        // the question's price. Example: 100 points against a price of 100 do not
                        // pay; 101 points do.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                me = getLoginUser();
                                refreshGold(null);
                                if (me.getUserPoints() > masterQuestion.getPrice()) {
                                    startToPay();
                                }
                            }
                        };

                        // After a failed check, the runnable waits for a fresh gold load through
                        // refreshGold; otherwise it runs at once.
                        if (userSystem == null)
                            refreshGold(runnable);
                        else
                            runnable.run();
                        // Rebinds the page right away; refreshGold rebinds it again when its own
                        // load returns.
                        onFirstUserVisible();
                    }
                });
                break;
        }
    }

    /**
     * Reloads the user's data, replaces me, ends the pull-to-refresh animation and rebinds the
     * page, then runs the follow-up if one is given; runnable may be null.
     */
    private void refreshGold(final Runnable runnable) {
        UserDataManager.getInstance().checkUserRemainedData(this, new UserDataManager.OnCheckUserDataCountResult() {
            @Override
            public void onRemained(UserSystem userSystem) {
                // A failed load only adds a toast; me is still reloaded and the page rebound.
                if (userSystem == null)
                    Toast.makeText(getContext(), "金币刷新失败,请下拉尝试刷新", Toast.LENGTH_SHORT).show();
                me = getLoginUser();
                refreshLayout.refreshComplete();
                onFirstUserVisible();
                if (runnable != null)
                    runnable.run();
            }
        });

    }
}
