/*
 * A fragment for the second step of asking a question. The user writes a description, attaches up
 * to five photos, picks a reward amount from a money dialog and chooses a privacy option. The
 * question draft and the ask type come from the host QuesAskActivity. A throttled submit click
 * validates the input, checks the user's remaining points and opens the pay screen if they are too
 * low. Otherwise it uploads any local photos, then commit sends the question, and MyCallback
 * deletes the saved draft and moves the activity to page 2. The fields images, selectedAmout,
 * isHide, imgNetUrls and mUser are shared across these callbacks.
 */
package com.galbedex.sm.module.quesnews.ques;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.config.BaseConfig;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.model.net.task.FileUploadTaskManager;
import com.galbedex.base.util.TakePhotoUtil;
import com.galbedex.base.util.ToastUtils;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseFragment;
import com.galbedex.base.views.base.TakePhotoAdapter;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.rv.RecyclerViewItemDecoration;
import com.galbedex.comment.view.SmToast;
import com.galbedex.sm.db.DBCommonSession;
import com.galbedex.sm.db.entity.AmountDescription;
import com.galbedex.sm.db.entity.MainAskTypeJson;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmAskQuestionJson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;
import com.galbedex.sm.module.quesnews.ques.widget.QuesAskMoneyDialog;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Handles taps on the privacy tip button and the money selection layout; both are registered in
 * initViewsAndEvents.
 */
public class QuesAskSecondedFragment extends BaseFragment implements View.OnClickListener {
    EditText etDesc;

    
    /**
     * Local paths of the picked photos: appended by onGetPhoto, replaced by onModifyPhoto, and
     * swapped for a new list by PhotoActivityReceiver.
     */
    private List<String> images = new ArrayList<>();
    
    RecyclerView imageRv;
    
    TextView askPayMoney;
    TextView askPayTip;
    /**
     * Set only by the money dialog's selection listener; submission is refused while it is null.
     */
    private AmountDescription selectedAmout;
    
    TakePhotoAdapter mImageAdapter;
    
    /**
     * Remote photo paths joined by '#', or null when no photo was uploaded; commit puts the
     * draft's own photo URL in front of them.
     */
    private String imgNetUrls;
    
    private AlertDialog privacyTipDialog;
    
    
    private QuesAskMoneyDialog askMoneyDialog;

    @Override
    public int getLayoutID() {
        return R.layout.fragment_que_ask_seconed;
    }


    /**
     * 问事类型json
     */
    private MainAskTypeJson askTypeJson;

    /**
     * 上传的问题json
     */
    private SmAskQuestionJson askQuesJson;

    /**
     * Opened lazily after a successful submit and released in onDestroy.
     */
    private DBCommonSession<SmAskQuestionJson> dbCommonSession;

    TextView askTypeTv;
    @Override
    public void beforeSetContentView() {
        setNeedTakePhoto(true);
    }

    Button askOkBtn;

    @Override
    protected void initViewsAndEvents(View fragmentRootView) {
        findView(fragmentRootView);
        // Registered on the local broadcast manager for this action and unregistered in onDestroy.
        photoActivityReceiver=new PhotoActivityReceiver();
        IntentFilter fil = new IntentFilter("com.galbedex.sm_sm");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(photoActivityReceiver,fil);
        // Five columns match the adapter's limit of five photos, so all picks fit in one row.
        imageRv.setLayoutManager(new GridLayoutManager(getContext(),5));
        imageRv.setNestedScrollingEnabled(false);
        imageRv.addItemDecoration(new RecyclerViewItemDecoration(getActivity(),2,0,20));
        mImageAdapter=new TakePhotoAdapter(this, getTakePhotoHandler().getTakePhoto());
        mImageAdapter.setLimit(5);
        mImageAdapter.setImages(images);
        mImageAdapter.attachToRecyclerViewForDrag(imageRv);
        imageRv.setAdapter(mImageAdapter);
        imageRv.setHasFixedSize(true);
        moneySelectLayout.setOnClickListener(this);
        btnPrivacyTip.setOnClickListener(this);

        // Hidden by default; setupData shows it only for a question opened from the web that
        // carries a photo URL.
        fragmentRootView.findViewById(R.id.ques_ask_type_photo_tv).setVisibility(View.GONE);
        if(askTypeJson == null && getActivity() instanceof QuesAskActivity){
            askTypeJson = ((QuesAskActivity)getActivity()).getAskTypeJson();
        }
        // With no ask type the money dialog is built with id 0.
        int id = 0;
        if(askTypeJson != null){
            id = askTypeJson.getSmaskquestiontypeid();
        }
        askMoneyDialog = new QuesAskMoneyDialog(getContext(),getLoginUser(),id);
        askMoneyDialog.setOnGoldItemSelectedListener(new QuesAskMoneyDialog.OnGoldItemSelectedListener() {
            @Override
            public void onSelected(AmountDescription data,int position) {
                selectedAmout = data;
                askPayMoney.setText(data.getMoney()+"金币");
                // Concatenating with "" turns getIsvip into a string, so any value whose text is
                // "1" marks a VIP amount.
                if("1".equals(data.getIsvip()+"")){
                    askPayTip.setBackgroundResource(R.drawable.button_round2_yellow);
                    askPayTip.setText("贵宾贴");
                } else {
                    askPayTip.setBackgroundResource(R.drawable.button_round2_blue);
                    askPayTip.setText("普通贴");
                }

                //只有可隐藏的金额才允许选择隐私选项
                if(data.getHidden() == 1){
                    setupPrivacyRadioGroup(true);
                } else {
                    setupPrivacyRadioGroup(false);
                    isHide = 0;
                }
            }
        });
        askMoneyDialog.init();

        askRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Only the first button means hidden (1); any other id, including -1 after
                // clearCheck, gives 0.
                isHide = checkedId==R.id.ask_radio_btn1 ? 1 : 0;
            }
        });

        // Also called from setUserVisibleHint whenever the fragment becomes visible.
        setupData();
    }

    /**
     * Wires the description mirror and the submit button; called at the end of setupData.
     */
    private void initEvent(){
        // Each text change is copied into the shared draft, so the description survives page
        // switches in the host activity.
        RxTextView.afterTextChangeEvents(etDesc)
                .subscribe(new Consumer<TextViewAfterTextChangeEvent>() {
            @Override
            public void accept(@NonNull TextViewAfterTextChangeEvent s) throws Exception {
                if(s != null){
                    String desc = s.view().getText().toString();
                    if(askQuesJson == null){
                        // The cast assumes the host is QuesAskActivity.
                        askQuesJson = ((QuesAskActivity)getActivity()).getAskQuestionJson();
                    }
                    if(askQuesJson != null){
                        askQuesJson.setQueDes(desc);
                    }
                }
            }
        });

        // throttleFirst drops further clicks for one second after the first one is accepted.
        RxView.clicks(askOkBtn).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                // The dialog's own selection is checked first; with no data a toast is shown and
                // nothing else happens.
                AmountDescription data = askMoneyDialog.getSelectedItemData();
                if(data == null){
                    Toast.makeText(getContext(),"提问金币数据有误",Toast.LENGTH_SHORT).show();
                    return;
                }

                // The submit path is wrapped so that a zero-coin question runs it only after
                // checkIsUserInfoFilled succeeds.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if(askQuesJson == null){
                            askQuesJson = ((QuesAskActivity)getActivity()).getAskQuestionJson();
                        }
                        //如果用户不输入内容时则默认使用hint内的内容
                        if(TextUtils.isEmpty(askQuesJson.getQueDes())) {
                            String defaultStr = etDesc.getHint().toString();
                            // The hint set in setupData has the form "#text#(...)\n...", so
                            // splitting on '#' gives ["", "text", "(...)\n..."] and arr[1] is the
                            // text between the first two '#' signs.
                            String[] arr = defaultStr.split("#");
                            if (arr.length > 1) {
                                askQuesJson.setQueDes(arr[1]);
                            }
                        }
                        // Either an index of -1 or a null selectedAmout blocks submission.
                        if(askMoneyDialog.getSelectedItem() ==-1 || selectedAmout == null){
                            ToastUtils.show(getActivity(),"请先选择悬赏金额");
                            // Re-enabling undoes the disable from an earlier submit, because the
                            // button is turned off only right before starToSendQues.
                            askOkBtn.setEnabled(true);
                            return;
                        }
                        // The remaining-data check supplies a fresh user; a null user ends the
                        // flow with no message.
                        UserDataManager.getInstance().checkUserRemainedData(QuesAskSecondedFragment.this, true, new UserDataManager.OnCheckUserDataCountResult() {
                            @Override public void onRemained(UserSystem user) {
                                if(user == null){
                                    return;
                                }
                                mUser = user;
                                // For example, 50 points against an amount of 100 opens the pay
                                // screen with the amount's money and content instead of
                                // submitting.
                                if(mUser.getUserPoints() < selectedAmout.getAmount()){
                                    Toast.makeText(getContext(),"余额不足",Toast.LENGTH_SHORT).show();
                                    ActivityRouter.startPayActivity(QuesAskSecondedFragment.this,selectedAmout.getMoney(),selectedAmout.getMoney(),selectedAmout.getContent(),0);
                                    askOkBtn.setEnabled(true);
                                }else{
                                    // The pay point is stored before the upload starts, because
                                    // commit reads it from the draft.
                                    askQuesJson.setPayPoint(selectedAmout.getAmount());
                                    // 提交问题
                                    askOkBtn.setEnabled(false);
                                    starToSendQues();
                                }
                            }
                        });
                    }
                };
                // Only a zero-coin question needs the profile-completeness check.
                if(data.getMoney() == 0){
                    checkIsUserInfoFilled(runnable);
                } else {
                    runnable.run();
                }

            }
        });
    }

    TextView userInfoTv;
    RadioButton askRadioBtn1,askRadioBtn2;
    RadioGroup askRadioGroup;

    private int isHide;
    private UserSystem mUser;

    /**
     * Binds every view field; must run before anything below touches them.
     */
    private void findView(View fragmentRootView) {
        etDesc = (EditText) fragmentRootView.findViewById(R.id.et_desc);
        imageRv=(RecyclerView)fragmentRootView.findViewById(R.id.image_rv);
        askPayMoney = fragmentRootView.findViewById(R.id.ask_pay_money);
        askPayTip = fragmentRootView.findViewById(R.id.ask_pay_tip);
        btnPrivacyTip = fragmentRootView.findViewById(R.id.btn_privacy_tip);
        askRadioBtn1 = fragmentRootView.findViewById(R.id.ask_radio_btn1);
        askRadioBtn2 = fragmentRootView.findViewById(R.id.ask_radio_btn2);
        askRadioGroup = fragmentRootView.findViewById(R.id.ask_radio_group);
        askOkBtn = fragmentRootView.findViewById(R.id.ask_ok_btn);
        moneySelectLayout = fragmentRootView.findViewById(R.id.money_select_layout);
        privacySelectLayout = fragmentRootView.findViewById(R.id.privacy_select_layout);
        askTypeTv = fragmentRootView.findViewById(R.id.ques_ask_type_tv);
        userInfoTv = fragmentRootView.findViewById(R.id.tv_user);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            setupData();
        }
    }

    private void setupData(){
        if(getActivity() == null){
            return;
        }
        if(getActivity() instanceof QuesAskActivity){
            askTypeJson = ((QuesAskActivity)getActivity()).getAskTypeJson();
            askQuesJson = ((QuesAskActivity)getActivity()).getAskQuestionJson();
            // Text is set only when the draft has a description, so an empty draft leaves what the
            // user typed.
            if(askQuesJson != null && !TextUtils.isEmpty(askQuesJson.getQueDes())){
                etDesc.setText(askQuesJson.getQueDes());
            }

            if(askQuesJson != null){
                // The sex argument is one word for "1" and the other word for any other value,
                // including null.
                userInfoTv.setText(String.format(getString(R.string.be_tested_user_item),
                        askQuesJson.getAskUserName(),
                        "1".equals(askQuesJson.getAskUserSex())?"男":"女",
                        askQuesJson.getCity(),
                        askQuesJson.getAskUserRq()));
            } else {
                userInfoTv.setText("");
            }

            if(askTypeJson != null){
                askTypeTv.setText(askTypeJson.getSmaskquestiontypename());

                // 从网页进入且带有图片时，显示图片查看入口
                if (getActivity() instanceof QuesAskActivity && ((QuesAskActivity) getActivity()).isFromWeb() && askQuesJson != null && !TextUtils.isEmpty(askQuesJson.getPhotoUrl())) {
                    getRootView().findViewById(R.id.ques_ask_type_photo_tv).setVisibility(View.VISIBLE);
                    getRootView().findViewById(R.id.ques_ask_type_photo_tv).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(askQuesJson.getPhotoUrl())) {
                                // The draft's photo URL may hold several paths joined by '#'; the
                                // viewer opens at the first one.
                                String[] array = askQuesJson.getPhotoUrl().split("#");
                                TakePhotoUtil.openImagesShower(QuesAskSecondedFragment.this, array, 0);
                            }
                        }
                    });
                }

                // The hint keeps the "#...#" prefix that the submit path splits on when the
                // description is empty.
                if(!TextUtils.isEmpty(askTypeJson.getDescription()))
                    etDesc.setHint("#请大师分析各方面命运#(非必填)\n"+askTypeJson.getDescription());
            } else {
                // Shows the literal text "null" when no ask type is available.
                askTypeTv.setText("null");
            }
            
        }
        // Runs whether or not the host is QuesAskActivity.
        initEvent();
    }

    /**
     * 查询用户信息是否完善
     * @param runnable
     */
    private void checkIsUserInfoFilled(final Runnable runnable){
        // Without a logged-in user a toast is shown and the runnable never runs.
        UserSystem user = UserDataManager.getInstance().getUserSystem();
        if(user == null){
            Toast.makeText(getContext(),"当前登录用户信息异常，请重新登录",Toast.LENGTH_SHORT).show();
            return;
        }
        // A successful response runs the submit runnable. A ReturnJsonCodeException means the
        // server rejected the profile, so the user data page opens with isPerfectInfo=1. Other
        // errors get only the base callback's handling.
        HttpManager.getGetModeImpl().checkInfoIsFilled(user.getUserId(),new ResultUICallback<ReturnJson>(){
            @Override
            public void onNext(ReturnJson returnJson) {
                super.onNext(returnJson);
                if(runnable != null){
                    runnable.run();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if(e instanceof ReturnJsonCodeException){
                    SmToast.showToast(getContext(),"请完善个人信息，方可发布0金币提问");
                    ActivityRouter.startActivity(getContext(), ActivityRouterConfig.ACTIVITY_USER_DATA+"?isPerfectInfo="+1, 0);
                }
            }
        });
    }

    /**
     * 设置隐私选项默认值
     * @param isPaidFestival 是否允许选择隐私选项
     */
    private void setupPrivacyRadioGroup(boolean isPaidFestival){
        isHide = 0;
        if(isPaidFestival){
            // Checking the second button fires the change listener, which also leaves isHide at 0.
            askRadioGroup.check(R.id.ask_radio_btn2);
            askRadioGroup.setOnClickListener(null);
            askRadioBtn2.setOnClickListener(null);
            askRadioBtn1.setOnClickListener(null);
            askRadioBtn1.setTextColor(Color.parseColor("#212121"));
            askRadioBtn2.setTextColor(Color.parseColor("#212121"));
        }else {
            // For amounts that cannot be hidden, the buttons are greyed out and every tap is
            // intercepted below.
            askRadioGroup.clearCheck();
            askRadioBtn1.setTextColor(Color.parseColor("#898989"));
            askRadioBtn2.setTextColor(Color.parseColor("#898989"));
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // By the time this listener runs the tap has already checked a button;
                    // clearing it sends -1 to the change listener, which keeps isHide at 0.
                    askRadioGroup.clearCheck();
                    new SmDefaultDialog.Builder(getContext())
                            .setMessage("只有贵宾贴可以开启隐私功能，请选择带有[贵宾贴]标签的悬赏金额")
                            .showPositiveButton(false)
                            .setNegativeButton("这就去选择", new SmDefaultDialog.OnClickListener() {
                                @Override
                                public void onClick(Dialog dialog, int which) {
                                    dialog.dismiss();
                                    // The negative button leads straight to the money dialog so
                                    // the user can pick a VIP amount.
                                    askMoneyDialog.show();
                                }
                            }).show();
                }
            };
            askRadioGroup.setOnClickListener(listener);
            askRadioBtn2.setOnClickListener(listener);
            askRadioBtn1.setOnClickListener(listener);
        }
    }

    ImageButton btnPrivacyTip;
    RelativeLayout moneySelectLayout,privacySelectLayout;

    @Override
    public void onClick(View view) {
        // Dispatches by view id; only the two views registered in initViewsAndEvents reach here.
        int viewId = view.getId();
        if (viewId == R.id.btn_privacy_tip) {
            View dialogContent = LayoutInflater.from(getContext()).inflate(R.layout.dialog_privacy_tip, null, false);
            dialogContent.findViewById(R.id.dialog_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses whichever dialog was last stored in privacyTipDialog.
                    privacyTipDialog.dismiss();
                }
            });
            privacyTipDialog=  new AlertDialog.Builder(getContext(), R.style.dialog).setView(dialogContent).setCancelable(true).show();
        } else if (viewId == R.id.money_select_layout) {
            // Reuses the single money dialog built in initViewsAndEvents.
            askMoneyDialog.show();
        }
    }

    /**
     * star to send question
     */
    private void starToSendQues(){
        // With no local photos, imgNetUrls is cleared to null and commit runs at once.
        if(images.size() == 0){
            imgNetUrls = null;
            commit();
            return;
        }

        FileUploadTaskManager manager = new FileUploadTaskManager(getContext());
        manager.setImageFile(images);
        manager.setOnTaskCompleteListener(new FileUploadTaskManager.OnTaskCompleteListener() {
            @Override public void onTaskComplete(String filePath) {
                // The manager reports one path string, which commit splits on '#'.
                imgNetUrls = filePath;
                commit();
            }
            @Override
            public void onError(Throwable throwable,int index) {
                // Formats the index exactly as the manager reports it and re-enables the button so
                // the user can retry.
                Toast.makeText(getContext(),String.format(Locale.CHINESE,"第%1d张图片上传失败",index),Toast.LENGTH_SHORT).show();
                askOkBtn.setEnabled(true);
            }
        });
        manager.execute();
    }

    private void commit() {
        // A draft with an empty Rq value is sent back to page 0 of the host instead of being
        // submitted.
        if (TextUtils.isEmpty(askQuesJson.getAskUserRq())) {
            SmToast.showToast(getContext(),"档案读取有误，请重新选择档案");
            FragmentActivity activity = getActivity();
            if (activity instanceof QuesAskActivity) {
                ((QuesAskActivity) activity).onFragmentChanged(0);
            }
        } else {

            //传入的图片地址不为空时，拼接在已上传图片地址前面
            if (!TextUtils.isEmpty(askQuesJson.getPhotoUrl())) {
                if (TextUtils.isEmpty(imgNetUrls)) {
                    imgNetUrls = askQuesJson.getPhotoUrl();
                } else {
                    // For example, a draft URL "a.jpg" and uploads "b.jpg#c.jpg" give
                    // "a.jpg#b.jpg#c.jpg", and the thumbnail below becomes "a.jpg".
                    imgNetUrls = askQuesJson.getPhotoUrl() + "#" + imgNetUrls;
                }
            }


            //问题缩略图
            String resurl = "";
            if (imgNetUrls != null) {
                String[] a = imgNetUrls.split("#");
                 resurl = a[0];
            }
            // Falls back to a default image path when there is no photo or the first entry is
            // empty.
            if (TextUtils.isEmpty(resurl)) {
                resurl = "default/questionDefault.jpg";
            }

            // Every question sent from here has isFree set to 2.
            askQuesJson.setIsFree(2);
            Log.d("TAG","test---->"+askQuesJson.getTestuserid());
            // 根据测试人是否存在分流操作
            if (0 == askQuesJson.getTestuserid()) {
                //正常提问
                HttpManager.getPostModelImpl().addQuesAsk(askQuesJson.getQueDes(),
                        mUser.getUserId(), askQuesJson.getAskUserName(), askQuesJson.getAskUserRq(),
                        askQuesJson.getAskUserSex(), askQuesJson.getCity(), null,
                        resurl, imgNetUrls, askQuesJson.getPayPoint(),
                        askQuesJson.getTypeName(), askTypeJson.getSmaskquestiontypeid(),
                        askQuesJson.getJoinUsers(), askQuesJson.getIsFree(),
                        isHide,

                        new MyCallback().setLoadingDialogMessage("正在提交，请稍等...").unShowDefaultMessage());
            } else {
                //提问给测试人
                HttpManager.getPostModelImpl().addQuesAsk(askQuesJson.getQueDes(),
                        mUser.getUserId(), null, null,
                        null, null, String.valueOf(askQuesJson.getTestuserid()),
                        resurl, imgNetUrls, askQuesJson.getPayPoint(),
                        askQuesJson.getTypeName(), askTypeJson.getSmaskquestiontypeid(),
                        askQuesJson.getJoinUsers(), askQuesJson.getIsFree(),
                        isHide,
                        new MyCallback().setLoadingDialogMessage("正在提交，请稍等...").unShowDefaultMessage());
            }

        }
    }

    /**
     * Submit callback built with this fragment and true, with a custom loading message and the
     * default message suppressed.
     */
    private class MyCallback extends ResultUICallback<ReturnJson> {
        MyCallback(){
            super(QuesAskSecondedFragment.this,true);
        }

        @Override
        public void onComplete() {
            super.onComplete();
            // Re-enables the submit button when the request completes.
            askOkBtn.setEnabled(true);
        }

        @Override
        public void onNext(ReturnJson result) {
            super.onNext(result);
            // Code 1 is success. The draft is deleted from the local database and a user-value
            // broadcast is sent, and a failure there is only printed, so the move to page 2 still
            // happens.
            if (result.getCode() == 1) {
                try {
                    if(dbCommonSession == null || dbCommonSession.isRelease()){
                        dbCommonSession = new DBCommonSession<>(getContext(), SmAskQuestionJson.class);
                    }
                    dbCommonSession.delete(askQuesJson);
                    BaseConfig.sendUserValueChangeBroadcast(getContext());
                }catch (Exception exception){
                    exception.printStackTrace();
                }
                ((QuesAskActivity) getActivity()).onFragmentChanged(2);
            } else {
                // Any other code is routed to onError with the server's content as the message.
                onError(new ReturnJsonCodeException(result.getContent()));
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            // Shows the error message in a dialog that has only a dismiss button.
            new SmDefaultDialog.Builder(getContext())
                    .setTitle("提问发布失败")
                    .setMessage(e.getMessage())
                    .showPositiveButton(false)
                    .setNegativeButton("知道了",null)
                    .show();
        }
    }


    PhotoActivityReceiver photoActivityReceiver;
    @Override
    public void onDestroy() {
        // Unregisters the receiver only when the activity check passes.
        if(photoActivityReceiver !=null && getActivityByCheck()){
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(photoActivityReceiver);
        }
        if(dbCommonSession != null){
            // Releases the database helper if a submit ever opened it.
            dbCommonSession.releaseHelper();
        }
        super.onDestroy();
    }

    @Override
    public void onGetPhoto(List<String> result) {
        // Appends the new paths and redraws the photo grid.
        images.addAll(result);
        mImageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onModifyPhoto(ArrayList<String> result) {
        // Replaces the whole selection, for example after photos are removed or reordered.
        images.clear();
        onGetPhoto(result);
    }

    private class PhotoActivityReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects a bundle named "bundle2" holding a string list named "list"; without the
            // bundle nothing changes.
            Bundle bundle=intent.getBundleExtra("bundle2");
            if(bundle!=null){
                // The field is replaced by the received list, so later calls to onGetPhoto append
                // to that list.
                images=bundle.getStringArrayList("list");
                mImageAdapter.setImages(images);
                mImageAdapter.notifyDataSetChanged();
            }

        }

    }

}
