/*
 * Shows one order's details to the logged-in user and runs its payment, deletion, chat and rating
 * actions. At start the screen reads the order id from intent extras and asks MasterOrderPresenter
 * for the order. Each result rebuilds the scrolling layout through setData2View, which stacks the
 * info, content, money and comment sections and then sets up the two bottom buttons according to
 * order status, rating flag and the user's appraise type. The loaded order is kept in
 * mMasterQuestionJson, and the button handlers, payment and comment submission all read it, so
 * they need a detail to have arrived. A successful payment or comment reloads the detail and flags
 * the activity, so finish then returns result 1011.
 */
package com.galbedex.module.qince.views;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.galbedex.base.SmApplication;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.BaseConfig;
import com.galbedex.base.model.net.task.FileUploadTaskManager;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.TakePhotoUtil;
import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.base.TakePhotoAdapter;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.base.views.widget.rv.RecyclerViewItemDecoration;
import com.galbedex.base.views.widget.simplelistener.SmAgentOnClickListener;
import com.galbedex.comment.util.ScreenUtils;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.module.qince.R;
import com.galbedex.module.qince.presenter.MasterOrderPresenter;
import com.galbedex.module.qince.views.impl.MyOrderDetail;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.db.entity.MasterQuestionJson;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.im.RongImManager;
import com.umeng.socialize.utils.ContextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 我的订单详情
 */
@Presenter(MasterOrderPresenter.class)
public class MyOrderDetailActivity extends BaseActivity<MasterOrderPresenter> implements MyOrderDetail {

    /**
     * Order id as text, filled by the router injector. It is parsed only when the intent has no
     * integer "qince_mid" extra.
     */
    @InjectParam(key = "qince_mid")
    String midStr;
    Button orderCancelBtn;
    Button orderOkBtn;
    NestedScrollView mScrollView;
    LinearLayout scrollLayout;
    /**
     * Resolved order id. -1 means no source gave one, and the screen closes in initViewsAndEvents.
     */
    private Integer mid;
    private TakePhotoAdapter takePhotoAdapter;
    RatingBar attitude_rb, accuracy_rb, respond_rb;
    EditText commentEt;
    TextView imageTipTv;
    /**
     * Rating photos: local paths chosen by the user, or the URLs of an existing rating shown
     * read-only. commitReply uploads these first, and only when the list is non-empty.
     */
    private List<String> imageUrls = new ArrayList<String>();
    FileUploadTaskManager uploadTaskManager;
    /**
     * Injected from the extra keyed "1", with the "qince_pay" extra as fallback. The value "1"
     * together with order status 0 opens the payment dialog after a detail load.
     */
    @InjectParam(key = "1")
    String isToPay;
    private MasterQuestionJson mMasterQuestionJson;
    private SmProgressDialog loadingDialog;
    /**
     * Set after a successful comment or payment, so finish reports result 1011 to the caller.
     */
    private boolean isOrderEvaluatedOrPaid;
    /**
     * Read from the boolean "btn" extra. When true, each loaded detail scrolls to the bottom and
     * the payment prompt is skipped.
     */
    private boolean isBtnIn;
    /**
     * Source marker, read as an int extra or else as a string extra, defaulting to 0. The value 1
     * makes the chat button just close this screen.
     */
    private int from = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected void beforeSetContentView() {
        // Runs before the content view is set, turning on photo taking; the comment section's
        // adapter later gets its photo taker from getTakePhotoHandler.
        setNeedTakePhoto(true);
    }

    @Override
    protected void initViewsAndEvents() {
        // Injection must come before the fallbacks below, because they only fill values the router
        // left empty or at -1.
        Router.injectParams(this);
        setToolBarTitle("订单详情");
        mScrollView = (NestedScrollView) findViewById(R.id.myorder_scrollview);
        scrollLayout = (LinearLayout) findViewById(R.id.order_scroll_layout);
        orderCancelBtn = (Button) findViewById(R.id.order_cancel_btn);
        orderOkBtn = (Button) findViewById(R.id.order_ok_btn);

        // An integer extra wins. For example, a string extra "qince_mid"="42" gives -1 here,
        // because the Bundle type does not match, and then 42 from the injected midStr.
        mid = getIntent().getIntExtra("qince_mid", -1);
        if(TextUtils.isEmpty(isToPay)){
            isToPay  = getIntent().getStringExtra("qince_pay");
        }
        from = getIntent().getIntExtra("from", -1);
        // getIntExtra returns the default -1 when "from" was stored as a string, so the string
        // form is parsed next. If it is unparsable or missing, the value becomes 0.
        if(from == -1) {
            from = StringUtil.integerValueOf(getIntent().getStringExtra("from"), 0);
        }

        if(mid == -1){
            mid = StringUtil.integerValueOf(midStr, -1);
        }
        // If neither source gives an id, the screen shows a failure toast and closes before any
        // request is sent.
        if (mid == -1) {
            Toast.makeText(this, "订单数据获取失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        isBtnIn = getIntent().getBooleanExtra("btn", false);
        // The loading view's retry button repeats the same detail request. The manager may be
        // absent, so both uses are guarded.
        if(getLoadingViewManager() != null) {
            getLoadingViewManager().setOnRefreshClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadDetail();
                }
            });
            getLoadingViewManager().loading();
        }
        loadDetail();
    }


    /**
     * Requests the order for the logged-in user and their appraise type; the answer arrives in
     * onGetOrderDetailResult. Also called again after a payment or a posted comment.
     */
    private void loadDetail(){
        getPresenter().loadOrderDetail(getLoginUser().getUserId(), mid, getLoginUser().getAppraiseType());
    }


    /** 填充布局 */
    private void setData2View(final MasterQuestionJson data) {
        // Each load rebuilds the sections from scratch, so a reload does not stack duplicate
        // views. The ids looked up by each init method then resolve to the freshly added section.
        scrollLayout.removeAllViews();
        // The order matters: initMoneyView assigns payTipTv and initCommentView assigns commentEt,
        // and the button setup below reads both.
        initInfoView(data);
        initContentView(data);
        initMoneyView(data);
        initCommentView(data);

        // Status 0 covers unpaid orders and status 1 a paid one, judging by the waiting and pay
        // labels. Status 2 goes to chatIsOver; other statuses skip this block and only reach the
        // rating check below.
        if (data.getStatus() == 0 || data.getStatus() == 1) {
            if (data.getStatus() == 0) {
                // For appraise type 1, an unpaid order only shows a non-clickable "waiting for
                // customer payment" label. Other users see the payment tip, a delete button that
                // asks the presenter to confirm deletion, and a pay button that opens the escrow
                // dialog.
                if(getLoginUser().getAppraiseType() == 1) {
                    orderCancelBtn.setVisibility(View.GONE);
                    orderOkBtn.setText("等待顾客支付");
                    orderOkBtn.setClickable(false);
                }else {
                    if (payTipTv != null) {
                        payTipTv.setVisibility(View.VISIBLE);
                    }
                    orderCancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getPresenter().confirmDeleteOrder(MyOrderDetailActivity.this, getLoginUser().getUserId(), data.getId());
                        }
                    });

                    orderOkBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showCheckDialog();
                        }
                    });
                }
            } else if (data.getIsassess() == 0) {
                // Status 1 with rating flag 0 gets the same layout as an ended chat.
                chatIsOver(data);
            } else {
                // Status 1 with a non-zero rating flag turns the cancel button into a green chat
                // button addressed to the other party.
                orderCancelBtn.setVisibility(View.VISIBLE);
                orderCancelBtn.setBackgroundResource(R.drawable.button_round_green);
                long id;
                String title;
                if(getLoginUser().getAppraiseType() == 1) {
                    // Appraise type 1 chats with the asking user and hides the other button.
                    // Everyone else chats with the master.
                    id = mMasterQuestionJson.getUid();
                    title = mMasterQuestionJson.getAskusername();
                    orderCancelBtn.setText("立即与顾客详聊");
                    orderOkBtn.setVisibility(View.GONE);

                }else {
                    id = mMasterQuestionJson.getMasteruid();
                    orderCancelBtn.setText("立即与大师详聊");
                    title = mMasterQuestionJson.getMastername();
                }
                orderCancelBtn.setTextColor(Color.parseColor("#ffffff"));
                orderCancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When opened with from equal to 1, the button closes this screen instead
                        // of starting a new conversation.
                        if(from == 1){
                            finish();
                            return ;
                        }
                        // Connects first if needed, then opens the conversation keyed by the other
                        // party's id, the order id, the display title and the current rating flag.
                        if (!RongImManager.getInstance().isConnected()) {
                            RongImManager.getInstance().connect(MyOrderDetailActivity.this);
                        }
                        RongImManager.getInstance().startConversation(MyOrderDetailActivity.this,
                                String.valueOf(id), String.valueOf(mMasterQuestionJson.getId()), title, String.valueOf(mMasterQuestionJson.getIsassess()));
                    }
                });
            }
        } else if (data.getStatus() == 2) {
            chatIsOver(data);
        }

        // For any status other than 0 and 3, non-type-1 users with rating flag 1 get the
        // rate-and-close button. For status 2 this repeats what chatIsOver set; for status 1 it
        // adds the button next to the chat button.
        if ((data.getStatus() != 0 && data.getStatus() != 3)) {
            if(getLoginUser().getAppraiseType() != 1) {
                if (data.getIsassess() == 1) {
                    orderOkBtn.setText("评价结单");
                    orderOkBtn.setVisibility(View.VISIBLE);
                    orderOkBtn.setOnClickListener(new PostCommentListener());
                }
            }
        }
    }

    /** 详聊结束 */
    private void chatIsOver(final MasterQuestionJson data) {
        // Sets up the buttons once the chat has ended, which is status 2, or status 1 with rating
        // flag 0. id and title name the other party for the history conversation.
        String title;
        long id;
        if(getLoginUser().getAppraiseType() == 1) {
            id = mMasterQuestionJson.getUid();
            title = mMasterQuestionJson.getAskusername();
            orderCancelBtn.setVisibility(View.GONE);//删除按钮隐藏
        }else {
            id = mMasterQuestionJson.getMasteruid();
            title = mMasterQuestionJson.getMastername();
            // With rating flag 1, the comment box shows the stored master text, or an
            // automatic-close notice when that text is empty. The null check covers the case where
            // initCommentView skipped the comment section.
            if (data.getIsassess() == 1) {
                if(commentEt != null) {
                    if(TextUtils.isEmpty(data.getMacontent())) {
                        commentEt.setText("系统已自动结单");
                    }else {
                        commentEt.setText(data.getMacontent());
                    }
                }
            } else {
                // With flag 0, the cancel button becomes a green "book again" button. It opens the
                // master's profile through an implicit intent action built from
                // SmApplication.ACTION_HEADER.
                orderCancelBtn.setBackgroundResource(R.drawable.button_round_green);
                orderCancelBtn.setTextColor(Color.parseColor("#ffffff"));
                orderCancelBtn.setText("再次约聊");
                orderCancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent startIntent = new Intent(SmApplication.ACTION_HEADER + ".UserInfoActivity");
                        startIntent.putExtra("otherUserId", mMasterQuestionJson.getMasteruid());
                        startActivity(startIntent);
                    }
                });
            }
        }

        // Non-type-1 users get rate-and-close when the flag is 1 and a view-history button
        // otherwise. Type-1 users always get view-history.
        if(getLoginUser().getAppraiseType() != 1) {
            if (data.getIsassess() == 1) {
                orderOkBtn.setText("评价结单");
                orderOkBtn.setVisibility(View.VISIBLE);
                orderOkBtn.setOnClickListener(new PostCommentListener());
            } else {
                orderOkBtn.setText("查看历史");
                orderOkBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RongImManager.getInstance().startConversation(MyOrderDetailActivity.this,
                                String.valueOf(id), String.valueOf(mMasterQuestionJson.getId()), title, String.valueOf(mMasterQuestionJson.getIsassess()));
                    }
                });
            }
        }else {
            orderOkBtn.setText("查看历史");
            orderOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongImManager.getInstance().startConversation(MyOrderDetailActivity.this,
                            String.valueOf(id), String.valueOf(mMasterQuestionJson.getId()), title, String.valueOf(mMasterQuestionJson.getIsassess()));
                }
            });
        }
    }

    /** 设置基本信息 */
    private void initInfoView(MasterQuestionJson data) {
        // Inflated with the content view as parent only for layout params, then appended. The
        // following findViewById calls search the whole window and find this section because
        // scrollLayout was emptied first.
        View infoView = getLayoutInflater().inflate(R.layout.item_order_detail_info, (ViewGroup) getContentView(), false);
        scrollLayout.addView(infoView);
        TextView orderIdTv = (TextView) findViewById(R.id.order_id);
        TextView orderTimeTv = (TextView) findViewById(R.id.order_time);
        TextView masterNameTv = (TextView) findViewById(R.id.order_master_name);
        ImageView masterHeaderIv = (ImageView) findViewById(R.id.master_header);
        TextView orderNameTv = (TextView) findViewById(R.id.order_name);
        TextView orderStatusTv = (TextView) findViewById(R.id.order_status);
        TextView masterTipTv = (TextView) findViewById(R.id.master_user_or_master_tip_tv);

        String masterHead;
        // Appraise type 1 sees the asking user's name and head image. Others see the master's.
        if(getLoginUser().getAppraiseType() == 1) {
            masterTipTv.setText("提问用户");
            masterNameTv.setText(data.getAskusername());
            masterHead = HttpStringUtil.getImageRealUrl(data.getUserheadurl());
        }else {
            masterTipTv.setText("约聊大师");
            masterNameTv.setText(data.getMastername());
            masterHead = HttpStringUtil.getImageRealUrl(data.getMasterhead());
        }
        orderIdTv.setText(data.getOrderid());
        orderTimeTv.setText(data.getCreatetime());
        // The stored head path is expanded to a full image URL before being loaded as a circle.
        ImageLoader.getInstance().loadCircle(this, masterHead, masterHeaderIv);
        orderNameTv.setText(data.getMastertype());
        orderStatusTv.setText(data.getOrderstatus());


    }

    /** 设置内容留言显示 */
    private void initContentView(MasterQuestionJson data) {
        View contentView = getLayoutInflater().inflate(R.layout.item_order_detail_content, (ViewGroup) getContentView(), false);
        scrollLayout.addView(contentView);
        TextView usernameTv = (TextView) findViewById(R.id.order_master_username);
        TextView sexTv = (TextView) findViewById(R.id.order_master_sex);
        TextView birthdayTv = (TextView) findViewById(R.id.order_birthday);
        TextView addressTv = (TextView)findViewById(R.id.order_address);
        TextView contentTv = (TextView) findViewById(R.id.order_content);
        RecyclerView quesImageRv = (RecyclerView) findViewById(R.id.order_ques_image_rv);
        usernameTv.setText(data.getUsername());
        sexTv.setText(data.getSex());
        birthdayTv.setText(data.getBirthday());
        addressTv.setText(data.getAddr());
        contentTv.setText("\r\r\r\r" + data.getContent());

        // Question photos arrive as one '#'-separated string. For example, "a.jpg#b.jpg" becomes
        // two HD URLs in a five-column grid, while an empty or null string hides the grid.
        String images = data.getQuesphotos();
        if (TextUtils.isEmpty(images)) {
            quesImageRv.setVisibility(View.GONE);
        } else {
            String[] sources = images.split("#");
            List<String> sourceList = new ArrayList<String>();
            for (String source : sources) {
                sourceList.add(HttpStringUtil.getHDImageRealUrl(source));
            }
            quesImageRv.setLayoutManager(new GridLayoutManager(this, 5));
            quesImageRv.addItemDecoration(new RecyclerViewItemDecoration(this, 2, 0, ScreenUtils.dp2px(this, 5)));
            // Created with no photo taker and marked as network images, so it only lists the
            // question's pictures.
            final TakePhotoAdapter adapter = new TakePhotoAdapter(this, null);
            adapter.setFromNet(true);
            adapter.setImages(sourceList);
            quesImageRv.setAdapter(adapter);
        }
    }

    /** 设置金额显示  */
    private TextView payTipTv;
    /**
     * Appends the price section. The integer price is shown both as coins and as yuan, so 30 gives
     * "30金币" and "30元". payTipTv starts hidden; setData2View shows it only for unpaid orders of
     * non-type-1 users.
     */
    private void initMoneyView(MasterQuestionJson data) {
        View moneyView = getLayoutInflater().inflate(R.layout.item_order_detail_pay, (ViewGroup) getContentView(), false);
        scrollLayout.addView(moneyView);
        TextView moneyTv = (TextView) findViewById(R.id.order_money);
        TextView payTv = (TextView) findViewById(R.id.order_pay);
        payTipTv = (TextView) findViewById(R.id.order_pay_tip);
        if(payTipTv != null){
            payTipTv.setVisibility(View.GONE);
        }
        moneyTv.setText(data.getPriceinteger() + "金币");
        payTv.setText(data.getPriceinteger() + "元");
    }

    /** 设置评论  */
    private void initCommentView(MasterQuestionJson data) {
        // No comment section for type-1 users once the rating flag is 1, and none for status 0. In
        // these cases the rating bars and commentEt keep whatever an earlier load assigned.
        if(getLoginUser().getAppraiseType() == 1 && data.getIsassess() == 1){
            return ;
        }
        if(data.getStatus() == 0){
            return ;
        }
        View commentView = getLayoutInflater().inflate(R.layout.item_order_detail_comment, (ViewGroup) getContentView(), false);
        scrollLayout.addView(commentView);
        attitude_rb = (RatingBar) findViewById(R.id.order_attitude_rb);
        accuracy_rb = (RatingBar) findViewById(R.id.order_accuracy_rb);
        respond_rb = (RatingBar) findViewById(R.id.order_respond_rb);
        commentEt = (EditText) findViewById(R.id.order_comment_et);
        imageTipTv = (TextView) findViewById(R.id.order_image_tip);

        RecyclerView imageRv = (RecyclerView) findViewById(R.id.order_image_rv);
        imageRv.setLayoutManager(new GridLayoutManager(this, 5));
        // Spacing here is a raw 20, while the question grid converts 5 dp to pixels.
        imageRv.addItemDecoration(new RecyclerViewItemDecoration(this, 2, 0, 20));
        // Created once and reused across reloads, so chosen photos and the adapter's photo taker
        // survive each rebuild of the layout.
        if (takePhotoAdapter == null) {
            takePhotoAdapter = new TakePhotoAdapter(this, getTakePhotoHandler().getTakePhoto());
        }
        // Rating flag 0 shows an existing rating as read-only: the stored scores, the master text
        // and any '#'-separated photos, which replace imageUrls. With flag 1, the bars, text box
        // and photo grid stay editable for a new rating.
        if (data.getIsassess() == 0) {
            attitude_rb.setRating((float) data.getJllv());
            accuracy_rb.setRating((float) data.getZqlv());
            respond_rb.setRating((float) data.getHylv());
            if (!TextUtils.isEmpty(data.getPhotos())) {
                String[] images = data.getPhotos().split("#");
                imageUrls = new ArrayList<>();
                for (int i = 0; i < images.length; i++) {
                    String url = images[i];
                    imageUrls.add(HttpStringUtil.getHDImageRealUrl(url));
                }
                takePhotoAdapter.setJustShow(true);
                takePhotoAdapter.setFromNet(true);
            } else {
                // No stored photos hides the whole photo block of this section.
                commentView.findViewById(R.id.master_image_comment_layout).setVisibility(View.GONE);
            }
            commentEt.setText(data.getMacontent());

            attitude_rb.setIsIndicator(true);
            accuracy_rb.setIsIndicator(true);
            respond_rb.setIsIndicator(true);
            commentEt.setEnabled(false);
            imageTipTv.setText("评价图片");
        }
        takePhotoAdapter.setImages(imageUrls);
        // setLimit caps the grid at five images.
        takePhotoAdapter.setLimit(5);
        imageRv.setAdapter(takePhotoAdapter);
        imageRv.setHasFixedSize(true);
    }


    /** ----------------------------- 提交评论 ------------------------------- */
    private void commitReply(final float attitude, final float accuracy, final float respond, final String comment) {
        // Disabled to block repeat submits. Both failure exits below and onRequestFailed enable it
        // again.
        orderOkBtn.setEnabled(false);
        // Without photos, the text is sent at once with an empty image string. Otherwise every
        // photo is uploaded first, and the uploader's combined URL string is passed on.
        if (imageUrls.size() == 0) {
            commitText(attitude, accuracy, respond, comment, "");
        } else {
            uploadTaskManager = new FileUploadTaskManager(this);
            uploadTaskManager.setImageFile(imageUrls);
            uploadTaskManager.setOnTaskCompleteListener(new FileUploadTaskManager.OnTaskCompleteListener() {
                @Override
                public void onTaskComplete(String imagesUrl) {
                    commitText(attitude, accuracy, respond, comment, imagesUrl);
                }

                @Override
                public void onError(Throwable e, int index) {
                    // The failing photo's index from the uploader is inserted as-is into the
                    // message.
                    Toast.makeText(MyOrderDetailActivity.this, String.format(Locale.CHINESE, "第%1d张图片上传失败", index), Toast.LENGTH_SHORT).show();
                    orderOkBtn.setEnabled(true);
                }
            });
            uploadTaskManager.execute();
        }
    }

    private void commitText(float attitude, float accuracy, float respond, String comment, String imagesUrl) {
        // An empty ordergold stops the submission before the progress dialog appears and enables
        // the button again.
        if(TextUtils.isEmpty(mMasterQuestionJson.getOrdergold())){
            Toast.makeText(this, "订单号提交异常，待会儿再试试看", Toast.LENGTH_SHORT).show();
            orderOkBtn.setEnabled(true);
            return ;
        }
        // This progress dialog cannot be cancelled. It stays until onPostCommentResult,
        // onGetOrderDetailResult or onLoadDataCompleted dismisses it.
        loadingDialog = new SmProgressDialog.Builder(MyOrderDetailActivity.this).setCancelable(false).show();
        getPresenter().postComment(attitude, accuracy, respond, comment,
                mMasterQuestionJson.getStid(), mMasterQuestionJson.getId(),
                mMasterQuestionJson.getMasteruid(), getLoginUser().getUserId(), mMasterQuestionJson.getOrderid(), imagesUrl);
    }

    /**
     * All three ratings must be non-zero and the comment at least five characters long. The first
     * rule that fails shows its own toast and returns false, so ratings 3, 0, 5 stop at the
     * accuracy check.
     */
    private boolean checkComment(float attitude, float accuracy, float respond, String comment) {
        if (attitude == 0) {
            Toast.makeText(this, "请给大师的交流态度评分", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (accuracy == 0) {
            Toast.makeText(this, "请给大师的准确程度评分", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (respond == 0) {
            Toast.makeText(this, "请给大师的回应速度评分", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(comment) || comment.length() < 5) {
            Toast.makeText(this, "请给大师写5个字以上的评语", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Asks the user to confirm that rating closes the order, then reads the bars and text. On
     * invalid input it scrolls to the bottom, where the comment section was appended last.
     */
    private class PostCommentListener implements View.OnClickListener {

        //发表评价【订单将会结束】。您将不能在本订单与大师求测。请确认您的疑惑已经得到解答。

        @Override
        public void onClick(View v) {
            new SmDefaultDialog.Builder(MyOrderDetailActivity.this).setTitle("评价结单提醒")
                    .setMessage("发表评价【订单将会结束】。您将不能在本订单与大师求测。请确认您的疑惑已经得到解答。")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("发表评价", new SmDefaultDialog.OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog, int which) {
                            // The dialog reference may be null, so it is checked before being
                            // dismissed and cancelled.
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog.cancel();
                            }
                            float attitude = attitude_rb.getRating();
                            float accuracy = accuracy_rb.getRating();
                            float respond = respond_rb.getRating();
                            String comment = commentEt.getText().toString();

                            if (checkComment(attitude, accuracy, respond, comment)) {
                                commitReply(attitude, accuracy, respond, comment);
                            } else {
                                mScrollView.smoothScrollTo(0, mScrollView.getMeasuredHeight());
                            }
                        }
                    }).show();
        }
    }


    @Override
    public void onGetOrderDetailResult(MasterQuestionJson data) {
        // A null detail is ignored and the loading view stays up.
        if(data != null){
            if(getLoadingViewManager() != null) {
                getLoadingViewManager().dismiss();
            }
            // Stored before setData2View because chatIsOver and the button handlers read this
            // field, not the parameter.
            mMasterQuestionJson = data;
            if(loadingDialog != null){
                loadingDialog.dismiss();
            }
            setData2View(data);
            if(isBtnIn){
                // post delays the scroll until the rebuilt layout is measured, so
                // getMeasuredHeight reflects the new content.
                mScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.smoothScrollTo(0, mScrollView.getMeasuredHeight());
                    }
                });
            }else {
                // Prompts for payment only when not scrolling to the buttons, when the launch
                // asked for payment and when the order is still status 0.
                if (TextUtils.equals(isToPay, "1") && data.getStatus() == 0) {
                    showCheckDialog();
                }
            }
        }
    }

    @Override
    public void onPostCommentResult(ReturnJson data) {
        // Sends a "rated" chat message to the master, then marks the result for finish, shows the
        // server text and reloads the detail. It also broadcasts an unread-count refresh.
        RongImManager.getInstance().sendAppraisedMessage(String.valueOf(mMasterQuestionJson.getMasteruid()), mMasterQuestionJson.getMastername(),
                getLoginUser().getUserName(),mMasterQuestionJson.getOrderid());
        isOrderEvaluatedOrPaid = true;
        orderOkBtn.setEnabled(true);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        new SmDefaultDialog.Builder(this).setMessage(data.getContent()).showPositiveButton(false).setNegativeButton("知道了", null).show();
        loadDetail();
        BaseConfig.sendUnreadMessageBroadcast(this);
    }

    @Override
    public void onPayForQinceResult(ReturnJson data) {
        BaseConfig.sendUserValueChangeBroadcast(this);
        // The local copy becomes status 1 at once, and the reload below then replaces the whole
        // object.
        mMasterQuestionJson.setStatus(1);
        // Each '#' in the server text becomes a line break in the dialog.
        String content = data.getContent().replace("#", "\n");
        new SmDefaultDialog.Builder(this).setMessage(content).showPositiveButton(false).setNegativeButton("我知道了", null).show();
        isOrderEvaluatedOrPaid = true;
        loadDetail();
        BaseConfig.sendUnreadMessageBroadcast(this);
    }

    @Override
    public void onDeleteOrderResult(ReturnJson data) {
        Toast.makeText(this, data.getContent(), Toast.LENGTH_SHORT).show();
        // Returns result 1011 and closes after a 500 ms delay, so the toast is shown first.
        orderCancelBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                setResult(1011);
                finish();
            }
        }, 500);
    }

    @Override
    public void onRequestFailed(Throwable e) {
        // Enables both buttons again after a submit fails.
        orderOkBtn.setEnabled(true);
        orderCancelBtn.setEnabled(true);
    }

    @Override
    public void onGetPhoto(List<String> photoPath) {
        // Adds new paths to the current list. onModifyPhoto clears it first, so the adapter then
        // shows exactly the returned list.
        imageUrls.addAll(photoPath);
        takePhotoAdapter.setImages(imageUrls);
        takePhotoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onModifyPhoto(ArrayList<String> photoPaths) {
        imageUrls.clear();
        onGetPhoto(photoPaths);
    }


    private View.OnClickListener onClickListener = new SmAgentOnClickListener() {

        @Override
        public void onClick(View v) {
            super.onClick(v);
            switch (v.getId()) {

            }
        }
    };


    /** ----------------------------- 付款额外流程 ------------------------------- */
    /** 展示确认 资金托管信息 窗口 */
    private void showCheckDialog() {
        // Explains that the money is held on the platform until the service ends. Tapping 支付
        // starts the balance check.
        new SmDefaultDialog.Builder(this).setMessage("资金将托管在云测平台上。资讯服务结束之后，您可确认将资金付款给大师。\n" +
                        "是否确认支付大师咨询服务?")
                .setPositiveButton("支付", new SmDefaultDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        dialog.dismiss();
                        checkAndStartPay();
                    }
                }).show();
    }

    private void checkAndStartPay() {
        // Fetches the user's balance. Usable coins are points minus progold, so 100 points with 30
        // progold cannot cover a price of 80. That opens the recharge screen with request code
        // 10540 and the price as both amounts.
        UserDataManager.getInstance().checkUserRemainedData(this, true, new UserDataManager.OnCheckUserDataCountResult() {
            @Override
            public void onRemained(UserSystem userSystem) {
                if (userSystem == null) {
                    Toast.makeText(MyOrderDetailActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();

                } else {
                    int price = mMasterQuestionJson.getPriceinteger();
                    if ((userSystem.getUserPoints() - userSystem.getProgold()) < price) {
                        Toast.makeText(ContextUtil.getContext(), "您的金币数不够哦，立即充值吧~", Toast.LENGTH_SHORT).show();
                        String desc = "亲测服务-" + (mMasterQuestionJson.getMastertype() == null ? "" : mMasterQuestionJson.getMastertype()) + "-" + mMasterQuestionJson.getPriceinteger() + "金币";
                        ActivityRouter.startPayActivity(MyOrderDetailActivity.this, price, price, desc, 10540);
                    } else {
                        startToPay();
                    }
                }
            }
        });
    }

    private void startToPay() {
        // The result arrives in onPayForQinceResult, which refreshes the user's values and reloads
        // the order.
        getPresenter().payForQince(getLoginUser().getUserId(), mMasterQuestionJson.getOrderid(), mMasterQuestionJson.getPriceinteger());
    }



    @Override
    public void onLoadDataCompleted(boolean isSuccess) {
        // Also closes the comment progress dialog once the base class reports that a load has
        // finished.
        super.onLoadDataCompleted(isSuccess);
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result from the photo page replaces imageUrls with the returned list.
        TakePhotoUtil.onImagePageActivityResult(requestCode, resultCode, data, new TakePhotoUtil.OnImageResultCallBack() {
            @Override
            public void onResult(ArrayList<String> imagePaths) {
                imageUrls = imagePaths;
                takePhotoAdapter.setImages(imageUrls);
                takePhotoAdapter.notifyDataSetChanged();

            }
        });
        // Returning from the recharge screen with result 1314 runs the balance check again rather
        // than paying directly.
        if (requestCode == 10540 && resultCode == 1314) {
            checkAndStartPay();
        }
    }

    @Override
    public void finish() {
        // Every call to finish, including the default back handling, reports 1011 once a rating or
        // payment has succeeded.
        if (isOrderEvaluatedOrPaid) {
            setResult(1011);
        }
        super.finish();
    }
}
