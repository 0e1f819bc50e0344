/*
 * Shows one user's profile as a pull-to-refresh RecyclerView built from stacked vlayout section
 * adapters: header, stats, a collapsible introduction, optional service and review lists, and a
 * bottom spacer. The profile arrives as a serialized UserSystem in the arguments or later through
 * onDataChanged, and bindData rebuilds every section from the masterUser field. Reloads go through
 * the host UserInfoActivity's loadData when the host is that class. Four things trigger a reload:
 * a first-page pull-to-refresh, the "com.myinfo.fragment" broadcast, and result code 1044 coming
 * back from either editor screen. Follow and unfollow requests go through UserDataManager, whose
 * onSuccess/onFailed callbacks share the isFollow flag set just before each request.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.galbedex.base.SmApplication;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.model.net.callback.SimpleSubscriber;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.TakePhotoUtil;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseListFragment;
import com.galbedex.base.views.impl.OnCreateListAdapterListener;
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener;
import com.galbedex.base.views.utils.CommentUISetUtil;
import com.galbedex.base.views.widget.dialog.RewardDialog;
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.base.views.widget.rv.RecyclerViewVLayoutAdapter;
import com.galbedex.base.views.widget.rv.SmPinLoadingHeader;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.comment.util.ScreenUtils;
import com.galbedex.comment.view.SmToast;
import com.galbedex.module.qince.Qince;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.net.tool.ExceptionUtl;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.MasterAppraisedJson;
import com.galbedex.sm.db.entity.SmMasterType;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.im.RongImManager;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own click listener for the reward, chat and follow buttons, as the UserDataManager
 * result callback for follow requests, and as the IUserInfoHandler that receives fresh profile
 * data.
 */
public class MasterInfoRvFragment extends BaseListFragment implements View.OnClickListener,UserDataManager.OnResultCallback, IUserInfoHandler{
    /**
     * Id of the profile being shown, read from the "id" argument; compared with the logged-in
     * user's id to decide own-profile UI (the self label, the large header button and the
     * introduction edit link).
     */
    private long otherUid;
    /**
     * Profile currently shown; null until arguments or onDataChanged supply it. The click handlers
     * check it for null, but bindData and the section adapters dereference it directly, so the
     * list is only built once it is set.
     */
    private UserSystem masterUser;
    /**
     * Created lazily on the first reward tap and reused afterwards; onActivityResult forwards
     * every result to it once it exists.
     */
    private RewardDialog mRewardDialog;
    private TextView followBtn;
    private ImageView loadingIv;
    private PtrFrameLayout refreshLayout;
    /**
     * True when the last request sent was a follow, false for an unfollow; onSuccess reads it to
     * decide which relation value to store.
     */
    private boolean isFollow;

    /**
     * Packs the arguments read back in initViewsAndEvents under the same keys. When refresh is
     * true, an auto-refresh starts once the view is set up. The user may be null, in which case
     * nothing is bound until onDataChanged delivers data.
     */
    public static MasterInfoRvFragment obtain(long otherUid, UserSystem user,boolean refresh) {
        MasterInfoRvFragment info = new MasterInfoRvFragment();
        Bundle bundle  = new Bundle();
        bundle.putLong("id", otherUid);
        bundle.putBoolean("fromDB", refresh);
        bundle.putSerializable("data", user);
        info.setArguments(bundle);
        return info;
    }

    /**
     * Registered with the host activity in initViewsAndEvents and unregistered in onDestroy, so it
     * needs the activity to still be attached at that point.
     */
    private MyReceiver receiver;
    
    private RecyclerView rv;

    /**
     * Returns null until initViewsAndEvents has found the view.
     */
    @Override
    public RecyclerView getRecyclerView() {
        return rv;
    }

    @Override
    protected void initViewsAndEvents(View rootView) {
        receiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.myinfo.fragment");
        // Registered on the activity rather than a local broadcast manager, so any sender of this
        // action on the activity's context reaches MyReceiver.
        getActivity().registerReceiver(receiver, intentFilter);
        
        loadingIv = (ImageView) rootView.findViewById(R.id.item_master_head_loading_iv);
        rv = (RecyclerView) rootView.findViewById(R.id.user_info_rv);
        rootView.findViewById(R.id.master_reward_btn).setOnClickListener(this);
        rootView.findViewById(R.id.master_chat_btn).setOnClickListener(this);
        followBtn = (TextView) rootView.findViewById(R.id.master_follow_btn);
        refreshLayout = (PtrFrameLayout) rootView.findViewById(R.id.user_refresh);
        // Must run after loadingIv and rv are assigned, because the header built there captures
        // both.
        initRefreshLayout(rootView, refreshLayout);
        
        Bundle bundle = getArguments();
        if(bundle != null) {
            otherUid = bundle.getLong("id");
            masterUser = (UserSystem) bundle.getSerializable("data");
            // The auto-refresh is posted to the layout's queue instead of run directly, so it
            // starts after the rest of this setup finishes.
            if(bundle.getBoolean("fromDB", false)) {
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.autoRefresh();
                    }
                });
            }
        }
        // Hands the list view to the host only when the host is a UserInfoActivity; other hosts
        // get nothing.
        if(getActivity() instanceof UserInfoActivity) {
            ((UserInfoActivity)getActivity()).onFragmentViewCreate(rv);
        }
        // With no user in the arguments the list stays empty until onDataChanged calls bindData.
        if(masterUser != null) {
            bindData(rootView);
        }
    }

    /**
     * Builds a header that turns pull progress into rotation and top-margin changes of loadingIv,
     * then installs it on the refresh frame.
     */
    private void initRefreshLayout(View rootView, PtrFrameLayout refreshLayout) {
        SmPinLoadingHeader header = new SmPinLoadingHeader(refreshLayout.getContext()){
            // Top margin in pixels (80 dp) that the loading icon slides down to when a refresh
            // begins; it also caps how far the margin follows a drag.
            int marginSize = ScreenUtils.dip2px(getContext(), 80);

            // Endless spin animator, created on the first refresh and reused; mLoadigMarinAnimator
            // holds the current margin slide so a new slide can cancel it.
            private ValueAnimator mLoadingAnimator;
            private ValueAnimator mLoadigMarinAnimator;

            @Override
            public void onUIReset(PtrFrameLayout frame) {
                super.onUIReset(frame);
                // Cancelling leaves the icon at whatever angle it had reached; the next drag or
                // refresh sets it again.
                if(mLoadingAnimator != null ) {
                    mLoadingAnimator.cancel();
                }

                loadingViewMarginAnim(0);
            }

            @Override
            public void onUIRefreshBegin(PtrFrameLayout frame) {
                super.onUIRefreshBegin(frame);
                if(mLoadingAnimator == null ) {
                    // Ends at 359 rather than 360, so the restart at 0 on each repeat does not
                    // show the same angle twice.
                    mLoadingAnimator = ValueAnimator.ofFloat(0, 359f);
                    mLoadingAnimator.addUpdateListener(
                            new ValueAnimator.AnimatorUpdateListener(){
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation){
                                    float fracion= (float) animation.getAnimatedValue();
                                    loadingIv.setRotation(fracion);
                                }
                            });
                    mLoadingAnimator.setInterpolator(new LinearInterpolator());
                    mLoadingAnimator.setDuration(1000);
                    // With a linear interpolator and a 1000 ms duration this is one full turn per
                    // second, repeating until onUIReset or onUIRefreshComplete cancels it.
                    mLoadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
                }
                mLoadingAnimator.start();
                // Slides the icon down to marginSize while loading; reset and completion slide it
                // back to 0.
                loadingViewMarginAnim(marginSize);
            }

            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
                super.onUIRefreshComplete(frame);
                if(mLoadingAnimator != null ) {
                    mLoadingAnimator.cancel();
                }

                loadingViewMarginAnim(0);
            }

            // Animates the icon's top margin from its current value to top over 300 ms. Any
            // earlier slide is cancelled first so two animators never write the same margin.
            // Nothing happens if the icon's layout params carry no margins.
            private void loadingViewMarginAnim(int top) {
                if (mLoadigMarinAnimator != null )
                    mLoadigMarinAnimator.cancel();

                final ViewGroup.LayoutParams lp = loadingIv.getLayoutParams();
                if(lp instanceof ViewGroup.MarginLayoutParams) {
                    mLoadigMarinAnimator = ValueAnimator.ofInt(((ViewGroup.MarginLayoutParams) lp).topMargin, top);
                    mLoadigMarinAnimator.addUpdateListener(
                            new ValueAnimator.AnimatorUpdateListener(){
                                public void onAnimationUpdate(ValueAnimator animation){
                                    // The layout params object is shared with the icon and
                                    // rewritten on each frame; setLayoutParams is what makes the
                                    // new margin take effect.
                                    if(loadingIv != null ) {
                                        ((ViewGroup.MarginLayoutParams) lp).topMargin = (int) animation.getAnimatedValue();
                                        loadingIv.setLayoutParams(lp);
                                    }
                                }
                            });
                    mLoadigMarinAnimator.setDuration(300);
                    mLoadigMarinAnimator.setInterpolator(new LinearInterpolator());
                    mLoadigMarinAnimator.start();
                }
            }

            @Override
            public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
                super.onUIPositionChange(frame, isUnderTouch, status, indicator);
                // While a finger drags and the spin is not running, rotation tracks pull distance
                // with integer arithmetic: posY 50 with header height 200 gives 360 * 50 / 200 =
                // 90 degrees.
                if((mLoadingAnimator == null || !mLoadingAnimator.isRunning() )
                        && isUnderTouch) {
                    loadingIv.setRotation(360 * indicator.getCurrentPosY() / indicator.getHeaderHeight());
                }

                // The margin follows indicator.getCurrentPosY() only while that value is at most marginSize.
                // Past that it keeps its last value.
                if(indicator.getCurrentPosY() <= marginSize) {
                    final ViewGroup.LayoutParams lp = loadingIv.getLayoutParams();
                    // The margin is scaled the same way: with marginSize 240 px, posY 100 and
                    // header height 200 it becomes 240 * 100 / 200 = 120 px. It only updates while
                    // touched or once the pull has passed the refresh offset.
                    if(lp instanceof ViewGroup.MarginLayoutParams && (isUnderTouch || indicator.isOverOffsetToRefresh())) {
                        ((ViewGroup.MarginLayoutParams) lp).topMargin = marginSize * indicator.getCurrentPosY() / indicator.getHeaderHeight();
                        loadingIv.setLayoutParams(lp);
                    }
                }
            }
        };
       header.setScrollView(rv);
       header.setHeaderLayoutView(rootView.findViewById(R.id.master_header_image_layout));
       refreshLayout.setHeaderView(header);
       setPtrFrameLayout(refreshLayout);
       // The frame does not hold the header open during a refresh; the spinning icon at marginSize
       // is the visible progress instead.
       refreshLayout.setKeepHeaderWhenRefresh(false);
    }
    
    /**
     * On success, starts the frame's automatic refresh; on failure, ends any running refresh.
     * Either way it then stores the user, rebuilds the sections and reports loading as finished.
     */
    @Override
    public void onDataChanged(UserSystem user, boolean success) {
        if(success) {
            refreshLayout.autoRefresh();
        } else {
            refreshLayout.refreshComplete();
        }
        this.masterUser = user;
        // Rebinding rebuilds every section from the new user; the adapters are reused but cleared
        // first.
        if(getRootView() != null) {
            bindData(getView());
        }
        onLoadDataCompleted(true);
    }

    /**
     * Refreshes the follow label, rebuilds the section adapters, then chooses the top image. A
     * non-empty photos field split on '#' (e.g. "a.jpg#b.jpg" gives two entries) feeds the banner
     * and hides the avatar. Otherwise the circular avatar is shown, and tapping it opens the image
     * viewer.
     */
    private void bindData(View rootView) {
        setupFollowText();
        // Runs before the photo branch below, which calls headerAdapter.setImages; that field is
        // only assigned inside adapterListener.
        initRecyclerViewOrListView(adapterListener);

        ImageView headIv = (ImageView) rootView.findViewById(R.id.item_master_head_iv);
        Banner banner = (Banner) rootView.findViewById(R.id.banner);
        String photoStr = masterUser.getPhotos();
        if(!TextUtils.isEmpty(photoStr)) {
            String[] images = photoStr.split("#");
            CommentUISetUtil.initBanner(this, banner, 1,  Arrays.asList(images), null);

            // The same array is later passed as the "data" list when the header's large button
            // opens the banner editor.
            headerAdapter.setImages(images);

            headIv.setVisibility(View.GONE);
        } else {
            headIv.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadCircleHead(this, HttpStringUtil.getImageRealUrl(masterUser.getUserHeadUrl()),
                    headIv, android.R.color.white, 3);
            headIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The URL is read again at tap time, so it follows whatever user the last
                    // rebind stored.
                    String image = HttpStringUtil.getImageRealUrl(masterUser.getUserHeadUrl());
                    TakePhotoUtil.openImagesShower(MasterInfoRvFragment.this, new String[]{image}, 0);
                }
            });
        }
    }

    /**
     * Own profile: shows the self label and attaches no listener here. Any other viewer, logged in
     * or not: gxWme 1 shows the followed label, 3 the mutual label, and any other value (including
     * the 0 that onSuccess stores after unfollowing) shows the plain follow label.
     */
    private void setupFollowText() {
        // With no logged-in user the id check is skipped, so the profile is treated as someone
        // else's.
        if(getLoginUser() != null && otherUid == getLoginUser().getUserId()) {
            followBtn.setText("本人");
        } else {
            int num = masterUser.getGxWme();
            if(num == 1) {
                followBtn.setText("已关注");
            } else if (num ==3){
                followBtn.setText("相互关注");
            } else {
                followBtn.setText("关注");
            }
            followBtn.setOnClickListener(this);
        }
    }
    
    /**
     * Only the first page loads anything, and that work goes to the host activity. Later pages
     * have no data, so completion is reported at once; the list also hides its footer in
     * adapterListener. If the host is not a UserInfoActivity, a first-page load starts nothing.
     */
    @Override
    protected void loadData(int pageIndex) {
        if(pageIndex == getStartingPageNum()) {
            if(getActivity() instanceof UserInfoActivity) {
                ((UserInfoActivity)getActivity()).loadData();
            }
        } else {
            onLoadDataCompleted(true);
        }
    }

    @Override
    public void onDestroy() {
        // Skipped when the activity is already gone, since the receiver was registered on it.
        if(receiver != null && getActivity() != null){
            getActivity().unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_master_info_main;
    }

    /**
     * Section adapters are kept across rebuilds and cleared before refilling; the two title
     * adapters are created anew on each rebuild instead.
     */
    private EvalutionAdatper  evalutionAdatper;
    private EmptyAdapter emptyAdapter ;
    private MasterIntroductionAdapter introductionAdapter ;
    private HeaderAdapter headerAdapter ;
    private UserInfoAdapter userInfoAdapter;
    private MasterServiceAdapter serviceAdapter;
    /**
     * Fills adapterList in display order: header, user info, introduction, an optional service
     * title and list, an optional review title and list, and the bottom spacer.
     */
    private OnCreateListAdapterListener adapterListener = new SimpleOnCreateListAdapterListener() {
        
        @Override
        public void onBindVLayoutAdapter(RecyclerViewVLayoutAdapter adaperAdapter, List<BaseVLayoutAdapter> adapterList) {

            if(headerAdapter == null) {
                headerAdapter = new HeaderAdapter();
            }
            // Clearing first keeps each single-row adapter at exactly one user, since they read
            // getData().get(0); without it a rebuild would append a second copy.
            headerAdapter.clearData();
            headerAdapter.addData(masterUser);
            adapterList.add(headerAdapter);

            if(userInfoAdapter == null) {
                userInfoAdapter = new UserInfoAdapter();
            }
            userInfoAdapter.clearData();
            userInfoAdapter.addData(masterUser);
            adapterList.add(userInfoAdapter);
            
            if(introductionAdapter == null) {
                introductionAdapter = new MasterIntroductionAdapter();
            }
            introductionAdapter.clearData();
            introductionAdapter.addData(masterUser);
            adapterList.add(introductionAdapter);
           
            List<SmMasterType> data = masterUser.getSmMasterTypeList();
            // A null or empty service list omits both the title row and the list.
            if (data != null && !data.isEmpty()) {
                adapterList.add(new MasterTipAdapter("服务项目"));
                if(serviceAdapter == null) {
                    serviceAdapter = new MasterServiceAdapter();
                    serviceAdapter.setItemClickListener(new BaseVLayoutAdapter.OnRvItemClickListener() {
                        @Override
                        public void onClick(RecyclerView.ViewHolder holder, int position) {
                            // Checks run in order. A logged-in user whose appraiseType is 1 is
                            // blocked with a toast. Otherwise ischat 1 shows the unfinished-order
                            // toast, online 2 shows the offline toast, and any other state opens
                            // the chat screen with the tapped service entry. masterUser is read at
                            // tap time, so the checks use the latest bound profile.
                            UserSystem user = getLoginUser();
                            if (user!=null&&user.getAppraiseType()==1){
                                SmToast.showToastRight(getContext(),"您是大师，不能与大师约聊");
                                return;
                            }
                            if (masterUser.getIschat()==1){
                                Toast.makeText(getContext(),"您当前跟 "+masterUser.getUserName()+" 大师有未完成的订单",Toast.LENGTH_SHORT).show();
                            }else{
                                if (masterUser.getOnline()==2){
                                    SmToast.showToastRight(getContext(),"大师目前离线，无法下单亲算。");
                                }else{
                                    // The position indexes serviceAdapter's data, which also holds
                                    // the image-only entries with stid -1, so those rows pass the
                                    // same checks.
                                    Qince.openMasterChatActivity(getContext(), masterUser, serviceAdapter.getData().get(position));
                                }
                            }
                        }
                    });
                }
                serviceAdapter.clearData();
                serviceAdapter.addDataList(data);
                adapterList.add(serviceAdapter);
            }
            
            // Reviews appear only when the list is non-empty, and evalutionAdatper shows at most
            // five of them.
            if(masterUser.getMasterappraiseList() != null && !masterUser.getMasterappraiseList().isEmpty()) {
                adapterList.add(new MasterTipAdapter("用户评价"));
                if(evalutionAdatper == null) {
                    evalutionAdatper = new EvalutionAdatper();
                }
                evalutionAdatper.clearData();
                evalutionAdatper.addDataList(masterUser.getMasterappraiseList());
                adapterList.add(evalutionAdatper);
            }
            
            if(emptyAdapter == null) {
                emptyAdapter = new EmptyAdapter();
            }
            // The spacer is always the last section; the footer is hidden because loadData never
            // has a second page.
            adapterList.add(emptyAdapter);
            adaperAdapter.unShowFooterView();
        }
    };
    
    /**
     * The reward dialog sees every result first. A request code and result code of both 1044
     * reloads through the host activity; 1044 is the code used when launching the banner editor
     * and the introduction editor here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mRewardDialog != null) {
            mRewardDialog.onActivityResult(requestCode, resultCode, data);
        }
        if(1044 == requestCode && 1044 == resultCode ) {
            if(getActivity() instanceof UserInfoActivity) {
                ((UserInfoActivity) getActivity()).loadData();
            }
        }
    }

    /**
     * Each branch returns early when masterUser is null, because the reward and chat buttons get
     * their listeners in initViewsAndEvents, before any data may have arrived.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.master_reward_btn:
                if (masterUser == null) {
                    return;
                }
                // Rewarding is refused only when a logged-in user views their own profile; without
                // a login the dialog opens.
                if (getLoginUser() != null && masterUser.getUserId() == getLoginUser().getUserId()) {
                    Toast.makeText(getContext(), "不能够打赏自己哟", Toast.LENGTH_SHORT).show();
                } else {
                    if (mRewardDialog == null) {
                        mRewardDialog = new RewardDialog(this, R.style.dialog);
                    }
                    mRewardDialog.setBtnListener(masterUser.getUserId(),
                            masterUser.getUserName(), null);
                    mRewardDialog.show();
                }
                break;
            case R.id.master_chat_btn:
                if(masterUser == null) {
                    return;
                }
                // ischat 1 opens a private conversation keyed by the user id as a string.
                // Otherwise online 2 only shows an offline toast, and any other value opens the
                // chat screen without a service entry.
                if(masterUser.getIschat()==1){
                    RongImManager.getInstance().startPrivateConversation(getContext(), String.valueOf(masterUser.getUserId()), masterUser.getUserName());
                }else{
                    if (masterUser.getOnline()==2){
                        SmToast.showToast(getContext(), "大师目前离线，无法下单亲算。");
                    }else{
                        Qince.openMasterChatActivity(getContext(), masterUser);
                    }
                }
                break;
            case R.id.master_follow_btn:
                if(masterUser == null) {
                    return;
                }
                int num = masterUser.getGxWme();
                // Values 1 and 3 mean the follow label is showing, so the tap unfollows; anything
                // else follows. isFollow is set before the request so the callback knows which one
                // succeeded.
                if(num == 1 || num == 3) {
                    isFollow = false;
                    // 取消关注
                    UserDataManager.getInstance().unFollowPresenter(this, masterUser.getUserId(), this);
                } else {
                    isFollow = true;
                    UserDataManager.getInstance().followPresenter(this, masterUser.getUserId(), this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores 1 after a follow and 0 after an unfollow, then relabels. A successful follow
     * therefore shows the followed label, not the mutual one, until the next reload brings a fresh
     * value.
     */
    @Override
    public void onSuccess() {
         if(isFollow) {
             masterUser.setGxWme(1);
         } else {
             masterUser.setGxWme(0);
         }
        
         setupFollowText();
    }

    /**
     * gxWme is left unchanged, so the label keeps its previous state and only a toast with the
     * extracted error message appears.
     */
    @Override
    public void onFailed(Throwable e) {
        SmToast.showToast(getContext(), ExceptionUtl.catchTheError(e));
    }

    /**
     * One-row section title that binds only the title string given at construction; its data list
     * is never read.
     */
    private class MasterTipAdapter extends BaseVLayoutAdapter<UserSystem> {
        private String title;

        public MasterTipAdapter(String title) {
            super();
            this.title = title;
        }

        @Override
        protected int getItemLayoutIds(int viewType) {
            return R.layout.fragment_master_info_service_tip;
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder itemHolder, int position) {
            SparseArrayViewHolder holder = (SparseArrayViewHolder) itemHolder;
            holder.<TextView>getView(R.id.item_master_text).setText(title);
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new SingleLayoutHelper();
        }
    }
    
    /**
     * One-row stats section read from the first data entry, so addData must have run before it
     * binds.
     */
    private class UserInfoAdapter extends BaseVLayoutAdapter<UserSystem> {

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder itemHolder,  int position) {
            SparseArrayViewHolder holder = (SparseArrayViewHolder) itemHolder;
            UserSystem user = getData().get(0);
            holder.<TextView>getView(R.id.item_master_sign).setText(user.getFrameOfMind());
            RatingBar ratingBar = holder.getView(R.id.master_ratingbar);
            setGoodPriseCount(user, holder.<TextView>getView(R.id.matser_haoping_count), ratingBar);
            // Numeric counts are joined with "" to become strings; the level is shown with an "Lv"
            // prefix.
            holder.setText(R.id.item_master_username_tv, user.getUserName())
            .setText(R.id.item_master_level_tv, "Lv" + user.getUserLevel())
            .setText(R.id.item_master_follow_tv, user.getFssl() + "")
            .setText(R.id.item_master_reword_count_tv, user.getRewardcount() + "")
            .setText(R.id.item_master_accept_count_tv, user.getAcceptCount() + "")
            .setText(R.id.item_master_deal_count_tv, user.getBuycount() + "")
            .setText(R.id.item_master_sign, user.getFrameOfMind());
        }

        @Override
        protected int getItemLayoutIds(int type) {
            return R.layout.fragment_master_info_item;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new SingleLayoutHelper();
        }

        /**
         * Turns a percentage string into text plus a five-star rating: "80%" gives 80 / 100 * 5 =
         * 4.0 stars and the text "80%". "100.0%" is shortened to "100%" for display, and an empty
         * value becomes "0%" with 0 stars. Text that will not parse keeps 0 stars but is still
         * shown as it is.
         */
        private void setGoodPriseCount(UserSystem user, TextView view, RatingBar ratingBar) {
            String goodOdds = user.getGoodOdds();
            float count = 0;
            if(!TextUtils.isEmpty(goodOdds)) {
                if(goodOdds.equals("100.0%")) {
                    goodOdds = "100%";
                }
            }else {
                goodOdds = "0%";
            }
            String fl = goodOdds.replace("%", "");
            try {
                count = Float.valueOf(fl) / 100.0f * 5;
            } catch (NumberFormatException e) {

            }
            if(ratingBar != null) {
                ratingBar.setRating(count);
            }
            if(view != null) {
                view.setText(goodOdds);
            }
        }
        
    }

    /**
     * One-row header whose large button appears only on the viewer's own profile; images is set
     * from bindData and stays null when the user has no photos.
     */
    private class HeaderAdapter extends BaseVLayoutAdapter<UserSystem> implements View.OnClickListener {
        String[] images;
        @Override
        protected int getItemLayoutIds(int viewType) {
            return R.layout.fragment_master_info_header;
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder itemHolder, int position) {
            SparseArrayViewHolder holder = (SparseArrayViewHolder) itemHolder;
            ImageButton button = holder.getView(R.id.item_master_head_large_btn);
            // Not logged in, or viewing another user, hides the button.
            int visiblity = getLoginUser() != null && getLoginUser().getUserId() == otherUid ?  View.VISIBLE : View.GONE;
            button.setVisibility(visiblity);
            button.setOnClickListener(this);
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new SingleLayoutHelper();
        }

        /**
         * Without a login, sends the user to the login screen. Otherwise opens the banner editor
         * with request code 1044, which onActivityResult answers with a reload.
         */
        @Override
        public void onClick(View v) {
            if (getLoginUser() == null) {
                ActivityRouter.goToLoginActivity(getContext());
                return;
            }
            switch (v.getId()) {
                case R.id.item_master_head_large_btn:
                    Intent intent = ActivityRouter.getIntent(getActivity(), ActivityRouterConfig.ACTIVITY_USER_BANNER);
                    // With no photos the editor is opened without the "data" extra.
                    if(images != null) {
                        ArrayList<String> imageList = new ArrayList<>();
                        imageList.addAll(Arrays.asList(images));
                        intent.putStringArrayListExtra("data", imageList);
                    }
                    startActivityForResult(intent, 1044);
                    break;
            }
        }

        public void setImages(String[] images) {
            this.images = images;
        }

        /**
         * Fills a banner with the given images, or hides it when there are none. The image loader
         * picks a blurred load (with argument 10) or a plain load based on allowBlur. The banner
         * autoplays with a 3000 ms delay between pages.
         */
        private void setData2ADBanner(Banner banner, String[] images, final boolean allowBlur) {
            if(images == null || images.length == 0) {
                banner.setVisibility(View.GONE);
                return;
            } else  {
                banner.setVisibility(View.VISIBLE);
            }

            List<String> list = Arrays.asList(images);
            banner.setFocusableInTouchMode(false);
            banner.setBannerStyle(1)//set banner style
                    .setImageLoader(new com.youth.banner.loader.ImageLoader() {
                        @Override
                        public void displayImage(Context context, Object path, ImageView imageView) {
                            imageView.setFocusableInTouchMode(false);
                            imageView.clearFocus();
                            imageView.setBackgroundResource(R.color.line_f2);
                            if(allowBlur){
                                ImageLoader.getInstance().loadBlur(MasterInfoRvFragment.this, HttpStringUtil.getImageRealUrl((String) path), imageView, 10);
                            }
                            else {
                                ImageLoader.getInstance().load(MasterInfoRvFragment.this, HttpStringUtil.getImageRealUrl((String) path), imageView);
                            }
                        }
                    }) //set the images
                    .setImages(list)
                    .setBannerAnimation(Transformer.Default) //set the transform
                    .isAutoPlay(true)  //boolean for auto play
                    .setDelayTime(3000)  //set the duration
                    .setIndicatorGravity(6)  //set the indicator
                    .start();
        }
    }
    
    /**
     * Collapsible introduction section. isOpen lives on the adapter, not the row, so the open
     * state survives rebinds of the same adapter.
     */
    private class MasterIntroductionAdapter extends BaseVLayoutAdapter<UserSystem> implements View.OnClickListener{

        private static final int MAX_LINE = 5;
        private boolean isOpen;

        @Override
        protected int getItemLayoutIds(int itemViewType) {
            return R.layout.fragment_master_info_introduction;
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder itemholder,  int position) {
            final SparseArrayViewHolder holder = (SparseArrayViewHolder) itemholder;
            List<UserSystem> users = getData();
            UserSystem system = users.get(0);
            String note = system.getNote();
            final TextView contentTv = holder.getView(R.id.item_master_introdution_tv);
            TextView editTv = holder.getView(R.id.item_master_text_edit);
            // The edit link shows only on one's own profile, and its listener is attached only
            // when someone is logged in.
            if(getLoginUser() == null) {
                editTv.setVisibility(View.GONE);
            } else {
                editTv.setVisibility(getLoginUser().getUserId() == otherUid ? View.VISIBLE : View.GONE);
                editTv.setOnClickListener(this);
            }

            // An empty note shows a placeholder and hides the mask, toggle text and arrow.
            contentTv.setText(TextUtils.isEmpty(note) ? "[暂无个人简介]" : note);
            if(TextUtils.isEmpty(note)) {
                holder.getView(R.id.item_master_mask).setVisibility(View.GONE);
                holder.getView(R.id.item_master_tip).setVisibility(View.GONE);
                holder.getView(R.id.item_master_tip_iv).setVisibility(View.GONE);
            }

            // Each bind sets the collapsed height of minLines * lineHeight; for example, a 40 px
            // line height with minLines 5 gives 200 px.
            ViewGroup.LayoutParams lp = contentTv.getLayoutParams();
            lp.height = contentTv.getLineHeight() * contentTv.getMinLines();
            contentTv.setLayoutParams(lp);
            updateSwitchText(holder);
            // Flips isOpen, animates the height and arrow, then updates the toggle text and mask
            // to match.
            holder.getView(R.id.item_master_tip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView iv = holder.getView(R.id.item_master_tip_iv);
                    if(isOpen) {
                        isOpen = false;
                        expandOrFoldAnim(contentTv, iv, false);
                        updateSwitchText(holder);
                    } else {
                        isOpen = true;
                        expandOrFoldAnim(contentTv, iv, true);
                        updateSwitchText(holder);
                    }
                }
            });
        }

        /**
         * The height animation is posted so getLineCount is read after the text has been laid out.
         * The expanded height is lineHeight * (lineCount + 1): 8 lines at 40 px give 360 px, one
         * spare line. The arrow flips around its X axis to 180 or back to 0 over 100 ms.
         */
        private void expandOrFoldAnim(final TextView contentTv, final ImageView iv, final boolean isOpen) {
            contentTv.post(new Runnable(){
                @Override
                public void run() {
                    int height = contentTv.getMinLines() * contentTv.getLineHeight();
                    ValueAnimator valueAnimator;
                    if(isOpen) {
                        valueAnimator = ValueAnimator.ofInt(height, contentTv.getLineHeight() * (contentTv.getLineCount() + 1));
                    } else {
                        valueAnimator = ValueAnimator.ofInt(contentTv.getLineHeight() * (contentTv.getLineCount() + 1), height );
                    }
                    valueAnimator.setDuration(300);
                    valueAnimator.addUpdateListener(
                            new ValueAnimator.AnimatorUpdateListener(){
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation){
                                    int num= (int) animation.getAnimatedValue();
                                    ViewGroup.LayoutParams lp = contentTv.getLayoutParams();
                                    lp.height = num;
                                    contentTv.setLayoutParams(lp);
                                }
                            });
                    valueAnimator.start();
                }
            });

            ValueAnimator valueAnimator;
            if(isOpen) {
                valueAnimator = ValueAnimator.ofFloat(iv.getRotationX(), 180);
            } else {
                valueAnimator = ValueAnimator.ofFloat(iv.getRotationX(), 0);
            }

            valueAnimator.setDuration(100);
            valueAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener(){
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation){
                            float num= (float) animation.getAnimatedValue();
                            iv.setRotationX(num);
                        }
                    });
            valueAnimator.start();
        }

        /**
         * Open: hides the mask and shows the collapse label with the arrow flipped. Closed: after
         * layout, compares lineCount with minLines. Longer text shows the mask and the expand
         * label; text that fits hides all three controls.
         */
        private void updateSwitchText(final SparseArrayViewHolder holder) {
            final TextView contentTv = holder.getView(R.id.item_master_introdution_tv);
            final TextView collpTv = holder.getView(R.id.item_master_tip);

            if(isOpen) {
                holder.getView(R.id.item_master_mask).setVisibility(View.GONE);
                holder.getView(R.id.item_master_tip).setVisibility(View.VISIBLE);
                holder.getView(R.id.item_master_tip_iv).setVisibility(View.VISIBLE);
                ((ImageView)holder.getView(R.id.item_master_tip_iv)).setRotationX(180);
                collpTv.setText("收起");
            } else {
                contentTv.post(new Runnable() {
                    @Override
                    public void run() {
                        if (contentTv.getLineCount() > contentTv.getMinLines()) {
                            holder.getView(R.id.item_master_mask).setVisibility(View.VISIBLE);
                            holder.getView(R.id.item_master_tip).setVisibility(View.VISIBLE);
                            holder.getView(R.id.item_master_tip_iv).setVisibility(View.VISIBLE);
                            collpTv.setText("展开全部");

                        } else {
                            holder.getView(R.id.item_master_mask).setVisibility(View.GONE);
                            holder.getView(R.id.item_master_tip).setVisibility(View.GONE);
                            holder.getView(R.id.item_master_tip_iv).setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
        
        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new SingleLayoutHelper();
        }

        /**
         * Without a login, sends the user to the login screen. Otherwise opens the introduction
         * editor with request code 1044 so the profile reloads on return.
         */
        @Override
        public void onClick(View v) {
            if (getLoginUser() == null) {
                ActivityRouter.goToLoginActivity(getContext());
                return;
            }
            switch (v.getId()) {
                case R.id.item_master_text_edit:
                    Intent intent = ActivityRouter.getIntent(getContext(), ActivityRouterConfig.ACTIVITY_INTRODUCTION);
                    startActivityForResult(intent, 1044);
                    break;
            }
        }
    }
    
    /**
     * Review rows, capped at five. The last visible row carries a "more" link that starts an
     * activity by action string, passing masterUser under "user" inside the "sm_bundle" extra.
     */
    private class EvalutionAdatper extends BaseVLayoutAdapter<MasterAppraisedJson> {

        @Override
        protected int getItemLayoutIds(int viewType) {
            return R.layout.item_master_info_comment_item;
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder itemHolder, int position) {
            SparseArrayViewHolder holder = (SparseArrayViewHolder) itemHolder;
            // The link is hidden first because holders are recycled; a holder that was once the
            // last row would otherwise keep showing it.
            holder.getView(R.id.item_master_more_layout).setVisibility(View.GONE);
            if (position == getItemCount() - 1) {
                holder.getView(R.id.item_master_more_layout).setVisibility(View.VISIBLE);
                holder.getView(R.id.item_master_more_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SmApplication.ACTION_HEADER+".EvaluationActivity");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("user",masterUser);
                        intent.putExtra("sm_bundle", bundle);
                        startActivity(intent);
                    }
                });
            }

            MasterAppraisedJson data = getData().get(position);
            // createtime is parsed as epoch milliseconds and shown as "yy-MM-dd HH:mm:ss", e.g. a
            // two-digit year. Long.valueOf throws NumberFormatException for non-numeric text.
            Date date = new Date(Long.valueOf(data.getCreatetime()));
            SimpleDateFormat format = (SimpleDateFormat) java.text.SimpleDateFormat
                    .getDateInstance();
            format.applyPattern("yy-MM-dd HH:mm:ss");
            holder.setText(R.id.item_master_username_tv, data.getUsername())
            .setText(R.id.item_master_type_tv, data.getStname()+ "")
            .setText(R.id.item_master_content_tv, data.getMaContent())
            .setText(R.id.item_master_time_tv, format.format(date));
            RatingBar ratingBar = holder.getView(R.id.ratingBar);
            // A review with no level shows 4 stars.
            if (data.getMaLevel()==null){
                ratingBar.setRating(4);
            }else {
                ratingBar.setRating(data.getMaLevel());
            }
            ImageView headIv = holder.getView(R.id.item_master_head_iv);
            String url = HttpStringUtil.getImageRealUrl(data.getUserhead());
            ImageLoader.getInstance().loadCircle(getActivity(), url, headIv);
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new LinearLayoutHelper();
        }

        /**
         * Eight reviews give 5 rows, so position 4 is last and gets the link; three reviews give 3
         * rows.
         */
        @Override
        public int getItemCount() {
            if(getData().size() > 5) {
                return 5;
            }
            return super.getItemCount();
        }
    }
    
    /**
     * A single blank row at least 50 dp tall in the line_f2 color that pads the end of the list;
     * binding has nothing to fill.
     */
    private class EmptyAdapter extends BaseVLayoutAdapter<UserSystem> {

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new SingleLayoutHelper();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = new View(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setMinimumHeight(ScreenUtils.dip2px(parent.getContext(), 50));
            view.setBackgroundResource(R.color.line_f2);
            return new SparseArrayViewHolder(view);
        }

    }
    
    /**
     * Two row types chosen by stid. An entry with -1 shows only its bigimg, with a default
     * drawable as placeholder; any other entry shows title, price text, content, icon and a
     * consulted-count line.
     */
    private class MasterServiceAdapter extends BaseVLayoutAdapter<SmMasterType> {
        private static final int TYPE_ONE_TIME = 100;
        private static final int TYPE_ONE_NORMAL = 200;

        @Override
        public int getItemViewType(int position) {
            SmMasterType type = getData().get(position);
            if(type.getStid() == -1) {
                return TYPE_ONE_TIME;
            }
            return TYPE_ONE_NORMAL;
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder itemHolder, int position) {
            SparseArrayViewHolder holder = (SparseArrayViewHolder) itemHolder;
            SmMasterType serviceTide = getData().get(position);
            if(getItemViewType(position) == TYPE_ONE_NORMAL) {
                String services = serviceTide.getTitle();
                String highPrice = serviceTide.getPristr();
                String type = serviceTide.getContent();
                String tips = "已有" + serviceTide.getCount() + "人咨询过";
                holder.setText(R.id.item_master_service_type_tv, services)
                .setText(R.id.item_master_service_price_tv, highPrice)
                .setText(R.id.item_master_service_introduce_tv, type)
                .setText(R.id.item_master_service_tips_tv, tips);
                ImageView imageView = holder.getView(R.id.item_master_service_icon_iv);
                String url = HttpStringUtil.getImageRealUrl(serviceTide.getImgurl());
                ImageLoader.getInstance().load(MasterInfoRvFragment.this, url, imageView);
            } else {
                ImageView bg = holder.getView(R.id.item_bg_layout);
                String bgUrl = serviceTide.getBigimg();
                ImageLoader.getInstance().load(MasterInfoRvFragment.this, HttpStringUtil.getImageRealUrl(bgUrl), bg, R.drawable.icon_default_vertical);
            }

            // Only one of the two layouts has this divider, hence the null check; the last row
            // hides it.
            if(holder.getView(R.id.item_master_line2)!= null) {
                if(position == getItemCount() - 1) {
                    holder.getView(R.id.item_master_line2).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.item_master_line2).setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new LinearLayoutHelper();
        }

        /**
         * The view type returned by getItemViewType picks the layout; anything other than
         * TYPE_ONE_NORMAL gets the image-only layout.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if(viewType == TYPE_ONE_NORMAL) {
                view = getLayoutInflater().inflate(R.layout.item_master_info_service_item, parent, false);
            } else {
                view = getLayoutInflater().inflate(R.layout.item_master_info_service_item_image, parent, false);
            }
            return new SparseArrayViewHolder(view);
        }
    }

    /**
     * On the "com.myinfo.fragment" action, reloads through the host activity, with delivery moved
     * onto the main thread by observeOn.
     */
    private class MyReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null){
                return;
            }
            if ("com.myinfo.fragment".equals(intent.getAction())){
                Observable.just(false).throttleFirst(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean value) {
                        // The activity is checked again when the value arrives, because the
                        // fragment may have been detached by then.
                        FragmentActivity activity = getActivity();
                        if(activity!=null&&activity instanceof UserInfoActivity){
                            ((UserInfoActivity)activity).loadData();
                        }

                    }
                });
            }
        }
    }
}
