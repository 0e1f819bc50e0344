package com.galbedex.sm.qmsm.view;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseFragment;
import com.galbedex.base.views.utils.CommentUISetUtil;
import com.galbedex.comment.util.ScreenUtils;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.FloatJson;
import com.galbedex.sm.db.entity.MyInfoMenuBean;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.hb.activity.VIPClubActivity;
import com.galbedex.sm.module.im.RongImManager;
import com.galbedex.sm.presenter.UserInfoPresenter;
import com.galbedex.sm.ui.adapter.MyInfoAdapter;
import com.galbedex.sm.ui.contract.UserInfoView;
import com.galbedex.sm.ui.views.home.MainFragmentActivity;
import com.galbedex.sm.ui.views.myinfo.GoldChargeListActivity;
import com.galbedex.sm.ui.views.myinfo.IntegralHistoryActivity;
import com.galbedex.sm.ui.views.myinfo.MentionActivity;
import com.galbedex.sm.ui.views.myinfo.MyPublicRecordActivity;
import com.galbedex.sm.ui.views.myinfo.RuckActivity;
import com.galbedex.sm.ui.views.widget.MasterOnlineSettingDialog;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

@Presenter(UserInfoPresenter.class)
public class MyInfoFragment2 extends BaseFragment<UserInfoPresenter> implements RongImManager.UnreadCountListener, UserInfoView {
    PtrFrameLayout refreshLayout;
    LinearLayout accountLayout;
    LinearLayout integralLayout;
    RecyclerView menuRecycler;
    TextView integralCountText;
    TextView goldCountText;
    RelativeLayout headLayout;
    TextView withdrawButton;
    TextView rechargeButton;
    TextView nickNameText;
    LinearLayout topNumLayout;
    FrameLayout headContainer;
    TextView levelText;
    ImageView avatarImage;
    TextView btnSetting;
    TextView btnCheckin;


    private UserSystem userSystem;

    private int infoFilledState;

    MyInfoMenuBean mineMessageItem;
    MyInfoMenuBean orderItem;

    MyInfoAdapter menuAdapter;
    private MyInfoReceiver receiver;
    private long mLastUnreadTime;

    @Override
    public void beforeSetContentView() {
        setIsLazyFragmentMode(true);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new MyInfoReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.myinfo.fragment");
        filter.addAction("com.myinfo.noread");
        getActivity().registerReceiver(receiver, filter);
    }


    @Override
    public int getLayoutID() {
        return R.layout.fragment_my_info_qm;
    }


    @Override
    protected void initViewsAndEvents(final View contentView) {
        findViews(contentView);
        if (Build.VERSION.SDK_INT < 23) {
            headLayout.getLayoutParams().height -= ScreenUtils.dp2px(getContext(), 20);
        } else {
            NestedScrollView scrollView = contentView.findViewById(R.id.myinfo_nsv);
            scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                int lastScrollY;
                ValueAnimator alphaAnimator;
                ImageView statusImage;

                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (statusImage == null) {
                        statusImage = (ImageView) contentView.findViewById(R.id.myinfo_status_iv);
                    }
                    int dy = scrollY - lastScrollY;
                    lastScrollY = scrollY;
                    float curAlpha = statusImage.getAlpha();
                    if (dy > 0) {
                        if (curAlpha < 1) {
                            statusImage.setAlpha(1);
                            if (alphaAnimator != null) {
                                alphaAnimator.cancel();
                            }
                        }
                    } else {
                        if (v.getScrollY() < 20 && curAlpha == 1) {
                            if (alphaAnimator != null) {
                                alphaAnimator.cancel();
                            }
                            alphaAnimator = ValueAnimator.ofFloat(1, 0);
                            alphaAnimator.setDuration(200);
                            alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    Float value = (Float) animation.getAnimatedValue();
                                    statusImage.setAlpha(value);
                                }
                            });
                            alphaAnimator.start();
                        }
                    }
                }
            });
        }

        userSystem = getLoginUser();
        if (userSystem != null) {
            refreshIm();
        }
        initRefresh(refreshLayout);
        refreshUserInfo();
        loadData(true);
    }

    private void findViews(View view) {
        btnCheckin = (TextView) view.findViewById(R.id.btn_checkin);
        btnSetting = (TextView) view.findViewById(R.id.btn_setting);
        avatarImage = (ImageView) view.findViewById(R.id.sriv_avatar);
        levelText = (TextView) view.findViewById(R.id.tv_user_level);
        headContainer = (FrameLayout) view.findViewById(R.id.myinfo_head_layout);
        topNumLayout = (LinearLayout) view.findViewById(R.id.top_num_layout);
        nickNameText = (TextView) view.findViewById(R.id.tv_nick_name);
        rechargeButton = (TextView) view.findViewById(R.id.btn_recharge);
        withdrawButton = (TextView) view.findViewById(R.id.btn_withdraw);
        headLayout = (RelativeLayout) view.findViewById(R.id.head_layout);
        integralCountText = (TextView) view.findViewById(R.id.myinfo_integral_count);
        goldCountText = (TextView) view.findViewById(R.id.myinfo_gold_count);
        refreshLayout = (PtrFrameLayout) view.findViewById(R.id.srl_my_info);
        menuRecycler = (RecyclerView) view.findViewById(R.id.my_info_rv);
        integralLayout = (LinearLayout) view.findViewById(R.id.myinfo_integral_layout);
        accountLayout = (LinearLayout) view.findViewById(R.id.myinfo_account_layout);
    }

    private void initRefresh(final PtrFrameLayout refreshLayout) {
        CommentUISetUtil.initPtrFrameLayout(refreshLayout, new Runnable() {
            @Override
            public void run() {
                loadData(true);
            }
        });
    }

    /**
     * 刷新个人头像和个人信息
     */
    private void refreshUserInfo() {
        final View contentView = getRootView();
        if (contentView == null) {
            return;
        }
        userSystem = getLoginUser();
        HeaderClickListener headerListener = new HeaderClickListener();

        if (userSystem != null) {

            ImageLoader.getInstance().loadCircle(this, HttpStringUtil.getImageRealUrl(userSystem.getUserHeadUrl()), avatarImage, R.drawable.icon_head_circle_default);

            if (nickNameText == null) {
                return;
            }
            nickNameText.setText("" + userSystem.getUserName());
            int lv = userSystem.getUserLevel();
            levelText.setText("Lv" + (lv == 0 ? 1 : userSystem.getUserLevel()));
            //金钱
            goldCountText.setText(userSystem.getUserPoints() > 99999 ? "99999+" : ("" + userSystem.getUserPoints()));
            SpannableString spannableString = new SpannableString("0张");
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(ScreenUtils.dp2px(getContext(), 14));
            spannableString.setSpan(sizeSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            AbsoluteSizeSpan sizeSpan2 = new AbsoluteSizeSpan(ScreenUtils.dp2px(getContext(), 9));
            spannableString.setSpan(sizeSpan2, 1, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            //积分
            integralCountText.setText(userSystem.getPoint() > 99999 ? "99999+" : ("" + userSystem.getPoint()));
            if (userSystem.getAppraiseType() != 1) {
                //用户
                withdrawButton.setVisibility(View.GONE);
                headLayout.setBackgroundResource(R.drawable.bg_myinfo_yonghu_qm);
                nickNameText.setCompoundDrawables(null, null, null, null);
                nickNameText.setOnClickListener(null);
            } else if (userSystem.getAppraiseType() == 1) {
                //大师
                withdrawButton.setVisibility(View.VISIBLE);
                headLayout.setBackgroundResource(R.drawable.bg_myinfo_dashi);
                Drawable drawable;
                switch (userSystem.getOnline()) {
                    case 0:
                        drawable = ScreenUtils.getDrawable(getContext(), R.drawable.icon_myinfo_online);
                        break;
                    case 2:
                        drawable = ScreenUtils.getDrawable(getContext(), R.drawable.icon_myinfo_offline);
                        break;
                    default:
                        drawable = ScreenUtils.getDrawable(getContext(), R.drawable.icon_myinfo_basy);
                        break;
                }
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                nickNameText.setCompoundDrawables(drawable, null, null, null);
                nickNameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getLoginUser() != null) {
                            new MasterOnlineSettingDialog(getContext()).setOnStatusChangedListener(new MasterOnlineSettingDialog.OnStatusChangedListener() {
                                @Override
                                public void onChanged(int status) {
                                    userSystem.setOnline(status);
                                    refreshUserInfo();
                                }
                            }).show();
                        }

                    }
                });
            }

            btnCheckin.setOnClickListener(headerListener);
            avatarImage.setOnClickListener(headerListener);
            contentView.findViewById(R.id.head_layout).setOnClickListener(headerListener);
            rechargeButton.setOnClickListener(headerListener);
            withdrawButton.setOnClickListener(headerListener);
            MenuClickListener menuListener = new MenuClickListener();
            contentView.findViewById(R.id.myinfo_account_layout).setOnClickListener(menuListener);
            contentView.findViewById(R.id.myinfo_integral_count_layout).setOnClickListener(menuListener);
            contentView.findViewById(R.id.myinfo_gold_count_layout).setOnClickListener(menuListener);
            contentView.findViewById(R.id.myinfo_integral_change).setOnClickListener(menuListener);
            contentView.findViewById(R.id.myinfo_integral_daity).setOnClickListener(menuListener);
        }
        btnSetting.setOnClickListener(headerListener);
        buildMenu();
    }

    private void buildMenu() {
        menuRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        menuRecycler.setNestedScrollingEnabled(false);
        menuRecycler.setHasFixedSize(true);
        if (menuAdapter == null) {
            menuAdapter = new MyInfoAdapter(getActivity());
        } else {
            menuAdapter.clearData();
        }

        menuAdapter.setMasterTypeLoader(getPresenter());
        menuRecycler.setAdapter(menuAdapter);
        MyInfoMenuBean item;
        List<MyInfoMenuBean> menuBeans = new ArrayList<>();
        String askCount = null;
        String replyCount = null;
        if (userSystem != null) {
            int count = userSystem.getAskCount();
            askCount = count > 99999 ? "99999+" : ("" + count);

            final int zts = userSystem.getZts();
            count = Math.max(zts, userSystem.getReplyCount());
            replyCount = (count > 99999 ? "99999+" : ("" + count));
        }
        if (userSystem != null && userSystem.getAppraiseType() == 1) {

            if (mineMessageItem == null) {
                mineMessageItem = new MyInfoMenuBean();
                mineMessageItem.setIconRes(R.drawable.icon_myinfo_xiaoxi);
                mineMessageItem.setTitle("我的消息");
                mineMessageItem.setMid(8);
            }
            menuBeans.add(mineMessageItem);
            item = new MyInfoMenuBean();
            item.setIconRes(R.drawable.icon_myinfo_fuwu);
            item.setTitle("我的主页");
            item.setMid(1);
            menuBeans.add(item);
            item = new MyInfoMenuBean();
            item.setIconRes(R.drawable.icon_myin_cesuanxiangmu);
            item.setTitle("我的亲测项目");
            item.setMid(15);
            menuBeans.add(item);
            item = new MyInfoMenuBean();
            item.setIconRes(R.drawable.icon_myinfo_dingdan);
            item.setTitle("我的订单");
            item.setMid(9);
            menuBeans.add(item);
            item = new MyInfoMenuBean();
            item.setIconRes(R.drawable.icon_zhengqian);
            item.setTitle("分享挣");
            item.setMid(13);
            menuBeans.add(item);
            item = new MyInfoMenuBean();
            item.setIconRes(R.drawable.icon_myinfo_huifu);
            item.setTitle("我的回复");
            item.setMid(3);
            item.setMessage(replyCount);
            menuBeans.add(item);
            item = new MyInfoMenuBean();
            item.setIconRes(R.drawable.icon_myinfo_tianjia);
            item.setTitle("我的关注");
            item.setMid(10);
            menuBeans.add(item);
            item = new MyInfoMenuBean();
            item.setIconRes(R.drawable.icon_myinfo_ontime_title);
            item.setMid(6);
            item.setMessage(userSystem.getTrial() == 1 ? "开启" : "关闭");
            item.setItemType(2);
            menuBeans.add(item);
            item = new MyInfoMenuBean();
            item.setIconRes(R.drawable.icon_myinfo_caogao);
            item.setTitle("我的草稿本");
            item.setMid(4);
            menuBeans.add(item);
            item = new MyInfoMenuBean();
            item.setItemType(3);
            menuBeans.add(item);
            item = new MyInfoMenuBean();
            item.setIconRes(R.drawable.icon_myinfo_kefu);
            item.setTitle("联系客服");
            item.setMid(11);
            menuBeans.add(item);

            item = new MyInfoMenuBean();
            item.setIconRes(R.drawable.icon_zhanghu);
            item.setTitle("我的钱包");
            item.setMid(0);
            menuBeans.add(0, item);
        } else {
            if (mineMessageItem == null) {
                mineMessageItem = new MyInfoMenuBean();
                mineMessageItem.setIconRes(R.drawable.icon_myinfo_xiaoxi);
                mineMessageItem.setTitle("我的消息");
                mineMessageItem.setMid(8);
            }
            menuBeans.add(mineMessageItem);

            if (orderItem == null) {
                orderItem = new MyInfoMenuBean();
                orderItem.setIconRes(R.drawable.icon_myinfo_dingdan);
                orderItem.setTitle("我的订单");
                orderItem.setMid(9);
            }
            menuBeans.add(orderItem);

            item = new MyInfoMenuBean();
            item.setIconRes(R.drawable.icon_myinfo_fuwu);
            item.setTitle("我的主页");
            item.setMid(1);
            menuBeans.add(item);

            item = new MyInfoMenuBean();
            item.setIconRes(R.drawable.icon_zhengqian);
            item.setTitle("分享挣");
            item.setMid(13);
            menuBeans.add(item);

            item = new MyInfoMenuBean();
            item.setIconRes(R.drawable.icon_myinfo_tiwen);
            item.setTitle("我的提问");
            item.setMid(2);
            item.setMessage(askCount);
            menuBeans.add(item);

            item = new MyInfoMenuBean();
            item.setIconRes(R.drawable.icon_myinfo_huifu);
            item.setTitle("我的回复");
            item.setMid(3);
            item.setMessage(replyCount);
            menuBeans.add(item);

            item = new MyInfoMenuBean();
            item.setIconRes(R.drawable.icon_myinfo_tianjia);
            item.setTitle("我的关注");
            item.setMid(10);
            menuBeans.add(item);

            item = new MyInfoMenuBean();
            item.setIconRes(R.drawable.icon_myinfo_caogao);
            item.setTitle("我的草稿本");
            item.setMid(4);
            menuBeans.add(item);

            item = new MyInfoMenuBean();
            item.setItemType(3);
            menuBeans.add(item);


            item = new MyInfoMenuBean();
            item.setIconRes(R.drawable.icon_myinfo_kefu);
            item.setTitle("联系客服");
            item.setMid(11);
            menuBeans.add(item);
            FloatJson floatJso = UserDataManager.getInstance().getFloatJson();
            if (floatJso != null && !TextUtils.isEmpty(floatJso.getGodurl())) {
                item = new MyInfoMenuBean();
                item.setItemType(3);
                menuBeans.add(item);

                //悬浮窗按钮
                item = new MyInfoMenuBean();
                item.setTitle("桌面供奉悬浮窗");
                item.setMid(14);
                item.setItemType(4);
                menuBeans.add(item);
            }


            item = new MyInfoMenuBean();
            item.setIconRes(R.drawable.icon_zhanghu);
            item.setTitle("我的钱包");
            item.setMid(0);
            menuBeans.add(0, item);

        }
        menuAdapter.addDataList(menuBeans);
    }

    private void loadData(boolean showProgress) {
        //加载页面数据
        userSystem = getLoginUser();
        if (userSystem == null && refreshLayout != null) {
            refreshLayout.refreshComplete();
            return;
        }
        refreshIm();

        if (showProgress) {
            //请求个人信息
            getPresenter().loadUserInfo(userSystem);
            //判断信息是否完善
            getPresenter().checkInfoFilled(userSystem);

            getPresenter().loadTestUsers(this, null);


        }
        refreshUserInfo();
    }


    private synchronized void refreshIm() {
        long nowTime = System.currentTimeMillis();
        if (nowTime - mLastUnreadTime > 2000) {
            //距上次收到未读消息结果不足2000毫秒时不再请求
            RongImManager.getUnreadMessageCount(this);
        }

    }

    @Override
    protected void onFirstUserVisible() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 88) {
            //更新资料页面更改的信息
            loadData(false);
        }
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public void onGetUserInfoByIdResult(UserSystem result) {
        this.userSystem = result;
        refreshUserInfo();
    }

    @Override
    public void onIsInfoFilledResult(int state) {
        this.infoFilledState = state;
    }

    @Override
    public void onLoadDataCompleted(boolean isSuccess) {
        if (refreshLayout != null) {
            refreshLayout.refreshComplete();
        }
    }

    @Override
    public void onUnReadMessage(int count, UserSystem user) {
        mLastUnreadTime = System.currentTimeMillis();
        FragmentActivity activity = getActivity();
        if (user != null) {
            count += user.getUnreadcount();
        }
        if (mineMessageItem != null) {
            mineMessageItem.setRedCorner(count > 0 ? count : 0);
        }
        if (activity != null && activity instanceof MainFragmentActivity) {
            ((MainFragmentActivity) activity).onUnReadMessage(count);
        }
        if (orderItem != null) {
            orderItem.setRedCorner(userSystem.getUnpaidcount() + userSystem.getPaidcount());
        }

        if (menuRecycler != null) {
            RecyclerView.Adapter adapter = menuRecycler.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    class MenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.myinfo_account_layout:
                    userSystem = getLoginUser();
                    if (userSystem == null) return;
                    Intent intent = new Intent(getActivity(), RuckActivity.class);
                    startActivity(intent);
                    break;
                case R.id.myinfo_gold_count_layout:
                    userSystem = getLoginUser();
                    if (userSystem == null) return;
                    if (userSystem.getAppraiseType() == 1) {
                        Intent glodIntent = new Intent(getContext(), MyPublicRecordActivity.class);
                        glodIntent.putExtra("titleName", "收入记录");
                        glodIntent.putExtra("type", 1);
                        glodIntent.putExtra("userId", getLoginUser().getUserId());
                        startActivity(glodIntent);
                    } else {
                        Intent glodIntent = new Intent(getContext(), MyPublicRecordActivity.class);
                        glodIntent.putExtra("titleName", "消费记录");
                        glodIntent.putExtra("type", -1);
                        glodIntent.putExtra("userId", getLoginUser().getUserId());
                        startActivity(glodIntent);
                    }
                    break;
                case R.id.myinfo_integral_change:
                    ActivityRouter.startIntegralMallActivity(getContext());
                    break;
                case R.id.myinfo_integral_daity:
                    Intent daityIntent = new Intent(getContext(), VIPClubActivity.class);
                    startActivity(daityIntent);
                    break;
                case R.id.myinfo_integral_count_layout:
                    Intent intentIntegral = new Intent(getActivity(), IntegralHistoryActivity.class);
                    startActivity(intentIntegral);
                    break;
                default:
                    break;
            }
        }
    }

    private class MyInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();

            if ("com.myinfo.fragment".equals(action)) {
                refreshUserInfo();
            } else if ("com.myinfo.noread".equals(action)) {
                refreshIm();
            }
        }
    }

    private class HeaderClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_setting:
                    //设置
                    ActivityRouter.startActivity(getContext(), ActivityRouterConfig.ACTIVITY_SETTING, 0);
                    break;
                case R.id.head_layout:
                case R.id.sriv_avatar:
                    //头像
                    if (userSystem == null) {
                        ActivityRouter.goToLoginActivity(getContext());
                    } else {
                        ActivityRouter.startActivity(getContext(), ActivityRouterConfig.ACTIVITY_USER_DATA + "?isPerfectInfo=" + infoFilledState, 88);
                    }
                    break;
                case R.id.btn_recharge:
                    if (getLoginUser() == null) return;
                    //充值
                    MobclickAgent.onEvent(getContext().getApplicationContext(), "cz_in_myinfo");
                    Intent intentRecharge = new Intent(getActivity(), GoldChargeListActivity.class);
                    startActivity(intentRecharge);
                    break;
                case R.id.btn_withdraw:
                    //提现
                    if (getLoginUser() == null) return;
                    if (userSystem.getAppraiseType() == 1) {
                        Intent intentWithdraw = new Intent(getActivity(), MentionActivity.class);
                        startActivity(intentWithdraw);
                    }
                    break;
                case R.id.btn_checkin:
                    if (getLoginUser() == null) return;
                    ActivityRouter.startActivity(getContext(), ActivityRouterConfig.SIGN_IN_ACTIVITY, 0);
                    break;
                default:

            }
        }
    }
}
