/*
 * Shows another user's profile inside UserInfoActivity: a header with avatar, name, level, counts
 * and signature, a follow button, and four tabbed question and reply lists in a ViewPager. The
 * user comes either from the "data" argument set by obtain or later through onDataChanged, and
 * both paths end in bindData, which fills the header, builds the pager adapter on the first call
 * and refreshes it on later calls. The follow button calls UserDataManager to follow or unfollow
 * depending on getGxWme. Success asks the hosting activity to reload its data, and failure shows a
 * toast.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.TakePhotoUtil;
import com.galbedex.base.views.base.BaseFragment;
import com.galbedex.base.views.base.BaseListFragment;
import com.galbedex.comment.view.SmToast;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.net.tool.ExceptionUtl;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.quesnews.ques.UserAcceptedQuesFragment;
import com.galbedex.sm.module.quesnews.ques.UserUnAcceptQuesFragment;

public class NormalUserInfoFragment extends BaseFragment implements View.OnClickListener, UserDataManager.OnResultCallback, IUserInfoHandler {
    /**
     * Profile being displayed. onClick and setupFollowText use it without a null check, so they
     * rely on bindData having run with a user.
     */
    private UserSystem masterUser;
    TextView followBtn;
    ImageView itemMasterHeadIv;
    FrameLayout headerLayout;
    TextView itemMasterUsernameTv;
    TextView itemMasterSign;
    RatingBar masterRatingbar;
    TextView matserHaopingCount;
    TextView itemMasterRewordCountTv;
    TextView itemMasterAcceptCountTv;
    TextView itemMasterDealCountTv;
    LinearLayout itemMasterLayout;
    LinearLayout normalContentLayout;
    TextView levelTv;
    CollapsingToolbarLayout mToolbarLayout;
    Toolbar mToolbar;
    AppBarLayout mAppLayout;
    AppBarLayout.LayoutParams lp;
    TabLayout tablayout;
    ViewPager viewPager;

    @Override
    public int getLayoutID() {
        return R.layout.fragment_info_normal_2;
    }

    @Override
    protected void initViewsAndEvents(View rootView) {

        // Must run before bindData, which writes into the view fields assigned here.
        findView(rootView);

        Bundle args = getArguments();
        if (args != null) {
            // obtain stores the user under "data"; a missing or null entry leaves masterUser
            // unset.
            masterUser = (UserSystem) args.getSerializable("data");
        }

        // Only a UserInfoActivity host receives the app bar; under any other host this step is
        // skipped.
        if (getActivity() instanceof UserInfoActivity) {
            UserInfoActivity activity = (UserInfoActivity) getActivity();
            activity.onFragmentViewCreate(mAppLayout);
        }
        // With no user in the arguments the header stays unfilled until onDataChanged supplies
        // one.
        if (masterUser != null) {
            bindData(masterUser);
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    private void findView(View rootView) {
        mAppLayout = (AppBarLayout) rootView.findViewById(R.id.main_rank_toolbar_app_layout);
        mToolbar = (Toolbar) rootView.findViewById(R.id.normal_user_toolbar);
        // Posted so it runs after layout, when the activity's toolbar layout has a measured
        // height; read immediately, that height could still be 0. This toolbar's height is then
        // set to match it.
        mToolbar.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() instanceof UserInfoActivity) {
                    UserInfoActivity activity = (UserInfoActivity) getActivity();
                    int targetHeight = activity.getToolbarLayout().getMeasuredHeight();
                    ViewGroup.LayoutParams params = mToolbar.getLayoutParams();
                    params.height = targetHeight;
                    mToolbar.setLayoutParams(params);
                }
            }
        });
        followBtn = (TextView) rootView.findViewById(R.id.item_master_follow_btn);
        itemMasterHeadIv = (ImageView) rootView.findViewById(R.id.item_master_head_iv);
        headerLayout = (FrameLayout) rootView.findViewById(R.id.header_layout);
        itemMasterUsernameTv = (TextView) rootView.findViewById(R.id.item_master_username_tv);
        itemMasterSign = (TextView) rootView.findViewById(R.id.item_master_sign);
        masterRatingbar = (RatingBar) rootView.findViewById(R.id.master_ratingbar);
        matserHaopingCount = (TextView) rootView.findViewById(R.id.matser_haoping_count);
        itemMasterRewordCountTv = (TextView) rootView.findViewById(R.id.item_master_reword_count_tv);
        itemMasterAcceptCountTv = (TextView) rootView.findViewById(R.id.item_master_accept_count_tv);
        itemMasterDealCountTv = (TextView) rootView.findViewById(R.id.item_master_deal_count_tv);
        itemMasterLayout = (LinearLayout) rootView.findViewById(R.id.item_master_layout);
        normalContentLayout = (LinearLayout) rootView.findViewById(R.id.normal_content_layout);
        levelTv = (TextView) rootView.findViewById(R.id.item_master_level_tv);

        tablayout = (TabLayout) rootView.findViewById(R.id.master_info_normal_tab_layout);
        mToolbarLayout = (CollapsingToolbarLayout) rootView.findViewById(R.id.main_rank_toolbar_toolbar_layout);
        // The cast requires the CollapsingToolbarLayout to be a direct child of an AppBarLayout,
        // otherwise it throws ClassCastException.
        lp = (AppBarLayout.LayoutParams) mToolbarLayout.getLayoutParams();
        viewPager = (ViewPager) rootView.findViewById(R.id.master_info_normal_view_pager);
        // Only the follow button is wired here; the avatar's click listener is set in bindData
        // because it needs the user's image URL.
        followBtn.setOnClickListener(this);
    }
    @Override
    public void onDataChanged(UserSystem user, boolean fromDB) {
        // The field is updated even when the view does not exist yet; binding happens only when
        // there is a root view.
        masterUser = user;
        if (getRootView() != null) {
            bindData(masterUser);
        }
    }


    private void bindData(final UserSystem us) {
        TextView followTv = (TextView) getRootView().findViewById(R.id.item_master_follow_tv);
        TextView rewordCountTv = (TextView) getRootView().findViewById(R.id.item_master_reword_count_tv);
        TextView acceptCountTv = (TextView) getRootView().findViewById(R.id.item_master_accept_count_tv);
        TextView dealCountTv = (TextView) getRootView().findViewById(R.id.item_master_deal_count_tv);
        TextView signTv = (TextView) getRootView().findViewById(R.id.item_master_sign);
        getRootView().findViewById(R.id.header_layout).setBackgroundResource(R.drawable.bg_info_normal);
        // Loads the avatar as a circular image, passing white and 3 to the loader, from the URL
        // resolved by HttpStringUtil.
        ImageLoader.getInstance().loadCircleHead(this, HttpStringUtil.getImageRealUrl(us.getUserHeadUrl()), itemMasterHeadIv, android.R.color.white, 3);
        itemMasterHeadIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the image viewer on a one-element array, starting at index 0, so only the
                // avatar is shown.
                TakePhotoUtil.openImagesShower(NormalUserInfoFragment.this, new String[]{HttpStringUtil.getImageRealUrl(us.getUserHeadUrl())}, 0);
            }
        });
        itemMasterUsernameTv.setText(us.getUserName());
        levelTv.setText("Lv" + us.getUserLevel());
        // Numbers are concatenated with "" so setText receives a String; setText(int) would treat
        // the value as a string resource id.
        followTv.setText(us.getFssl() + "");
        // The reward view shows getAcceptCount, the accept view shows getAskCount and the deal
        // view shows getReplyCount.
        rewordCountTv.setText(us.getAcceptCount() + "");
        acceptCountTv.setText(us.getAskCount() + "");
        dealCountTv.setText(us.getReplyCount() + "");
        // A null or empty signature shows a placeholder text instead.
        signTv.setText(TextUtils.isEmpty(us.getFrameOfMind()) ? "[用户未设置签名]" : us.getFrameOfMind());
        getRootView().findViewById(R.id.line1).setVisibility(View.GONE);

        // The first bind creates the adapter; later binds only call notifyDataSetChanged, which by
        // the adapter's overrides rebuilds all pages. The adapter keeps the UserSystem it was
        // built with.
        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
        }else {
            UserInfoFragmentAdapter adapter = new UserInfoFragmentAdapter(getChildFragmentManager(), us);
            viewPager.setAdapter(adapter);
            // A limit of 3 with 4 pages keeps every page alive once created.
            viewPager.setOffscreenPageLimit(3);
            // Tab labels come from the adapter's getPageTitle.
            tablayout.setupWithViewPager(viewPager);
        }
        setupFollowText();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_master_follow_btn) {//关注
            // On your own profile the button does nothing. When no one is logged in, getLoginUser
            // is null and the follow logic runs.
            if (getLoginUser() != null && masterUser.getUserId() == getLoginUser().getUserId()) {
                return;
            }
            int pgwme = masterUser.getGxWme();
            // Values 1 and 3 are the states that setupFollowText labels as followed and as mutual
            // follow, so tapping then unfollows; any other value follows.
            if (pgwme == 1 || pgwme == 3) {
                // This fragment is passed as the result callback, so the outcome arrives in
                // onSuccess or onFailed.
                UserDataManager.getInstance().unFollowPresenter(this, masterUser.getUserId(), this);
            } else {
                UserDataManager.getInstance().followPresenter(this, masterUser.getUserId(), this);
            }

        }
    }

    private void setupFollowText() {
        // The login user's own profile shows the self label. Otherwise getGxWme picks the text: 1
        // gives the followed label, 3 the mutual label, and any other value such as 0 or 2 gives
        // the plain follow label.
        if (getLoginUser() != null && masterUser.getUserId() == getLoginUser().getUserId()) {
            followBtn.setText("本人");
        } else {
            int pgwme = masterUser.getGxWme();
            if (pgwme == 1) {
                followBtn.setText("已关注");
            } else if (pgwme == 3) {
                followBtn.setText("相互关注");
            } else {
                followBtn.setText("关注");
            }
        }
    }

    @Override
    public void onSuccess() {
        // Reload is delegated to the host activity; if the host is not a UserInfoActivity, the
        // result produces no visible change.
        if (getActivity() instanceof UserInfoActivity) {// 重新加载
            UserInfoActivity activity = (UserInfoActivity) getActivity();
            activity.loadData();
        }
    }

    @Override
    public void onFailed(Throwable e) {
        // ExceptionUtl turns the throwable into the toast message.
        SmToast.showToast(getContext(), ExceptionUtl.catchTheError(e));
    }

    /**
     * Factory that packs the user id, the fromDB flag and the user into the arguments.
     * putSerializable means UserSystem must implement Serializable.
     */
    public static Fragment obtain(long userId, UserSystem us, boolean fromDB) {
        Fragment fragment = new NormalUserInfoFragment();
        Bundle args = new Bundle();
        args.putLong("id", userId);
        args.putBoolean("fromDB", fromDB);
        args.putSerializable("data", us);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Four fixed pages for one user. Each page is given the shared AppBarLayout.
     */
    private class UserInfoFragmentAdapter extends FragmentPagerAdapter {
        private UserSystem us;
        /**
         * Number of remaining getItemPosition calls that should report POSITION_NONE after a
         * refresh.
         */
        private int mChildCount = 0;

        UserInfoFragmentAdapter(FragmentManager fm, UserSystem us) {
            super(fm);
            this.us = us;
        }


        @Override
        public Fragment getItem(int position) {
            BaseListFragment fragment;
            // Page order is 0 ask/reply, 1 unaccepted, 2 accepted, and every other position builds
            // the information-reply list. That order must stay in step with getPageTitle.
            if (position == 0) {
                //提问回复
                fragment = MyAskReplyFragment.newInstance(us.getUserId(), true);
                ((MyAskReplyFragment)fragment).setAppbarLayout(mAppLayout);
            } else if (position == 1) {
                // 未采纳
                fragment = UserUnAcceptQuesFragment.newInstance(us.getUserId(), true);
                ((UserUnAcceptQuesFragment)fragment).setAppbarLayout(mAppLayout);
            } else if (position == 2) {
                //已采纳
                fragment = UserAcceptedQuesFragment.newInstance(us.getUserId(), true);
                ((UserAcceptedQuesFragment)fragment).setAppbarLayout(mAppLayout);
            } else {
                fragment = MyInfomationReplyFragment.newInstance(us.getUserId(), true);
                ((MyInfomationReplyFragment) fragment).setAppbarLayout(mAppLayout);
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return "提问回复";
            } else if (position == 1) {
                return "未采纳";
            } else if (position == 2) {
                return "已采纳";
            } else if (position == 3) {
                return "资讯回复";
            }
            // Positions outside 0 to 3 fall back to the superclass title.
            return super.getPageTitle(position);
        }

        @Override
        public void notifyDataSetChanged() {
            // Sets the counter before super runs, because super asks getItemPosition about each
            // existing page. With 4 live pages the counter goes 4, 3, 2, 1, 0 and each page is
            // reported as POSITION_NONE, so the pager destroys it and calls getItem again.
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            // Once the counter is used up, pages keep the default position, so later layout passes
            // do not rebuild them.
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            return 4;
        }
    }

}
