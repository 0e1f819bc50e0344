/*
 * Shows one question and its replies in a paged pull-to-refresh list, and sends the user's
 * favorite, praise, reward and accept actions to the presenter. The presenter answers through the
 * QuestionDetailView callbacks, which update the question, the adapter and the toolbar. The
 * question id can come from the launch bundle, the router string or a serialized question. Page
 * one loads the full detail, and later pages load replies only. smAskQuestionJson, mAdapter and
 * replyPopupWindow are shared across these callbacks. The adapter must exist before the question
 * is set on it, and the reply popup is built only after the first detail result because it reads
 * the question.
 */
package com.galbedex.sm.module.quesnews.ques;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.galbedex.base.config.BaseConfig;
import com.galbedex.base.util.ToastUtils;
import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseListActivity;
import com.galbedex.base.views.impl.IBaseAdapterImpl;
import com.galbedex.base.views.impl.OnCreateListAdapterListener;
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener;
import com.galbedex.base.views.widget.dialog.NewCustomDialog;
import com.galbedex.base.views.widget.dialog.RewardDialog;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.reply.ReplyPopupWindow;
import com.galbedex.base.views.widget.rv.RecyclerViewItemDecoration;
import com.galbedex.comment.util.ScreenUtils;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.comment.view.SmToast;
import com.galbedex.sm.db.DBCommonSession;
import com.galbedex.sm.db.entity.MasterEvaluation;
import com.galbedex.sm.db.entity.ReplyTempBean;
import com.galbedex.sm.db.entity.SmAskQuestionJson;
import com.galbedex.sm.db.entity.SmAskReplyJson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.quesnews.impl.QuestionDetailView;
import com.galbedex.sm.module.quesnews.adapter.QuestionDetailAdapter;
import com.galbedex.sm.module.quesnews.presenter.StarsignTarotPresenter;
import com.galbedex.sm.module.quesnews.ques.widget.AskCommentDialog;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Presenter(StarsignTarotPresenter.class)
public class QuestionDetailActivity extends BaseListActivity<StarsignTarotPresenter> implements View.OnClickListener,QuestionDetailView {

    /**
     * Shared by every setToolBarRight call, so swapping the favorite icon never drops the favorite
     * toggle handler.
     */
    private View.OnClickListener rigthListener;

    /**
     * Parsed into smAskQuestionId only when the bundle gave no nonzero id.
     */
    @InjectParam(key = "smAskQuestionId")
    String qidStr;

    /**
     * Emptied once the target reply has been scrolled to, so later reloads do not jump again;
     * falls back on the intent extra "replyid" when empty.
     */
    @InjectParam(key = "replyid")
    String replyIdNeedToPosition = "";
    /**
     * Data index where positioningToReplyContent resumes scanning across pages; -1 stops any
     * further search.
     */
    private int replyItemPosition = 0;

    /**
     * Zero means unresolved; initViewsAndEvents finishes the activity if it is still zero after
     * every source has been tried.
     */
    private int smAskQuestionId;
    private RecyclerView rvQuestionDetailReplyList;
    /**
     * Opened lazily in initUi when null or released, and released in onDestroy.
     */
    DBCommonSession<SmAskQuestionJson> dbCommonSession;

    /**
     * Used both for the title header toggle in onClick and to post the first network load.
     */
    private ViewGroup mContainerView;
    private UserSystem loginUser;
    /**
     * Zero when no user is logged in; it is sent to the presenter's loads and compared against
     * reply authors.
     */
    private long userId;
    private ReplyPopupWindow replyPopupWindow;
    /**
     * Default reply target for a new top-level floor; it is put back into the popup whenever the
     * list starts being dragged.
     */
    private ReplyTempBean mReplyTemp;
    private QuestionDetailAdapter mAdapter;
    private SmAskQuestionJson smAskQuestionJson;

    @Override
    public int getLayoutId() {
        return R.layout.activity_question_detail;
    }

    @Override
    protected void beforeSetContentView() {
        // Requested before the content view exists. initReplyPopupWindow later reads
        // getTakePhotoHandler().getTakePhoto(), and onGetPhoto and onModifyPhoto forward the
        // picked images to the popup.
        setNeedTakePhoto(true);
    }

    @Override
    protected void initViewsAndEvents() {
        /**通过Router注解将数据注入进来.**/
        Router.injectParams(this);

        // Id resolution order: the bundle int, then qidStr if that is still 0, and finally a
        // serialized question, whose id overrides both. For example, with a bundle int of 0 and
        // qidStr "57" the id is 57, but a bundled question with id 60 would replace it with 60.
        Bundle bundle = getIntent().getBundleExtra ("sm_bundle");
        if (bundle != null){
            smAskQuestionId = bundle.getInt("smAskQuestionId", 0);
            smAskQuestionJson = (SmAskQuestionJson) bundle.getSerializable("SmAskQuestionJson");
        }

        if (smAskQuestionId == 0) {
            smAskQuestionId = StringUtil.integerValueOf(qidStr, 0);
        }

        if (TextUtils.isEmpty(replyIdNeedToPosition)) {
            replyIdNeedToPosition =  getIntent().getStringExtra("replyid");
        }

        if (smAskQuestionJson != null) {
            smAskQuestionId = smAskQuestionJson.getSmAskQuestionId();
        }

        // No usable id was found from any source, so a toast is shown and the screen closes before
        // any view is wired.
        if (smAskQuestionId == 0) {
            ToastUtils.show(this, "问题也许被删除");
            finish();
            return;
        }

        setPtrFrameLayout((PtrFrameLayout) findViewById(R.id.srl_question_detail));
        setToolBarTitle("问题详情", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecyclerView.LayoutManager layoutManager = rvQuestionDetailReplyList.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    // Only jumps when the first visible item is past index 2. The list snaps to
                    // item 2 and then smooth-scrolls to 0, so the animation covers at most two
                    // rows; for example, a first visible item of 40 jumps straight to 2.
                    int posi = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    if (posi > 2) {//快速滑动至顶端
                        rvQuestionDetailReplyList.scrollToPosition(2);
                        rvQuestionDetailReplyList.smoothScrollToPosition(0);
                    }
                }
            }
        });

        rigthListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users are sent to login. A question that has not loaded yet makes the
                // tap do nothing.
                if (loginUser == null) {
                    ActivityRouter.goToLoginActivity(QuestionDetailActivity.this);
                    return;
                }

                if (smAskQuestionJson == null) {
                    return;
                }

                // The icon flips at once, before the presenter answers;
                // onAddStarsignTarotFavoriteResult and onAelStarsignTarotFavoriteResult later set
                // the flag and icon again.
                if (smAskQuestionJson.getIsMyFavorites() == 1) {
                    setToolBarRight(R.drawable.nav_icon_shoucang_black, rigthListener);
                    getPresenter().removeFavorite(QuestionDetailActivity.this, loginUser.getUserId(), smAskQuestionId, 1);
                }else{
                    setToolBarRight(R.drawable.nav_icon_shoucang_black_press_, rigthListener);
                    getPresenter().addFavorite(QuestionDetailActivity.this, loginUser.getUserId(), smAskQuestionId, 1);
                }
            }
        };
        setToolBarBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Starts with the unfilled icon; initUi corrects it once the detail arrives.
        setToolBarRight(R.drawable.nav_icon_shoucang_black, rigthListener);


        mContainerView = (ViewGroup) findViewById(R.id.container);
        rvQuestionDetailReplyList = (RecyclerView) findViewById(R.id.rv_question_detail_reply_list);

        // When a question came in the bundle, it is shown right away, before any network result.
        initData();

        // With page one set to 0, loadData(0) requests the full detail and pages 1 and up request
        // replies only.
        setDefaultPageOne(0);
        // The first network load is posted on the container view 200 ms after setup.
        mContainerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshData(false);
            }
        }, 200);
    }

    private void initData() {

        loginUser = getLoginUser();
        if (loginUser != null) {
            userId = loginUser.getUserId();
        }else {
            userId = 0l;
        }

        if (smAskQuestionJson != null){
            if (getLoadingViewManager() != null){
                getLoadingViewManager().dismiss();
            }
            // mAdapter is assigned inside adapterListener.onCreateRecyclerViewAdapter, and the
            // next line relies on this call having created it.
            initRecyclerViewOrListView(adapterListener);
            mAdapter.setAskQuestion(smAskQuestionJson);
            if (smAskQuestionJson.getSmAskReplyJsons() != null && !smAskQuestionJson.getSmAskReplyJsons().isEmpty()) {
                mAdapter.addDataList(smAskQuestionJson.getSmAskReplyJsons());
            }
        }
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return rvQuestionDetailReplyList;
    }

    private boolean isFirstTimeIn = true;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && isFirstTimeIn) {
            isFirstTimeIn = false;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_topbar_title) {
            if (mContainerView.getChildAt(0) instanceof TextView) {
                mContainerView.removeViewAt(0);
            }else {
                TextView textView = new TextView(this);
                textView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                textView.setText("我是完整的标题");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                textView.setGravity(Gravity.CENTER);
                int padding = ScreenUtils.dp2px(this, 16);
                textView.setPadding(padding, padding , padding, padding);
                mContainerView.addView(textView, 0);
            }
        }
    }

    /**
     * Builds the reply adapter and wires its reply actions, the drag listener that closes the
     * reply popup, and the 5dp row decoration.
     */
    private OnCreateListAdapterListener adapterListener = new SimpleOnCreateListAdapterListener() {

        @Override
        public IBaseAdapterImpl onCreateRecyclerViewAdapter() {
            mAdapter = new QuestionDetailAdapter(QuestionDetailActivity.this, loginUser);
            mAdapter.setNoDataMsg("做第一个解答的人吧");
            // replyPopupWindow can still be null at this point; initReplyPopupWindow sets it on
            // the adapter again once it has been built.
            mAdapter.setReplyPopupWindow(replyPopupWindow);
            mAdapter.setListener(new QuestionDetailAdapter.ReplyActionListener() {
                @Override
                public void upVote(SmAskReplyJson replyJ, int position) {
                    if (loginUser == null) {
                        ActivityRouter.goToLoginActivity(QuestionDetailActivity.this);
                        return;
                    }
                    // Praising is refused for your own reply; otherwise the presenter's answer
                    // comes back through onCzReplyResult with the same position.
                    if (loginUser.getUserId() == replyJ.getAppuserId()) {
                        ToastUtils.show(QuestionDetailActivity.this, "不能称赞自己!");
                        return;
                    }
                    getPresenter().praiseReply(String.valueOf(replyJ.getSmAskReplyId()), loginUser, replyJ, position);
                }

                @Override
                public void reward(final SmAskReplyJson replyJ, View v) {
                    // userId is 0 when logged out, so this check compares against 0 in that case.
                    if (userId == replyJ.getAppuserId()) {
                        ToastUtils.show(QuestionDetailActivity.this, "不能自己答谢自己");
                        return;
                    }

                    rewardDialog = new RewardDialog(QuestionDetailActivity.this, R.style.dialog);
                    // userName and rewardDialog are kept in fields because onDsResult reads the
                    // name and selected amount, and onActivityResult forwards a recharge result to
                    // the dialog.
                    userName = replyJ.getUserName();
                    rewardDialog.setBtnListener(replyJ.getAppuserId(), replyJ.getUserName(), null);
                    rewardDialog.show();
                }

                @Override
                public void accept(final SmAskReplyJson replyJ, View v) {
                    if (userId == replyJ.getAppuserId()) {
                        ToastUtils.show(QuestionDetailActivity.this, "无法采纳自己的评论");
                        return;
                    }

                    // A question whose status is 2 stops here with a toast, so the confirm dialog
                    // is not shown.
                    if (smAskQuestionJson.getStatus() != null && smAskQuestionJson.getStatus() == 2) {
                        ToastUtils.show(QuestionDetailActivity.this, "问题已被采纳");
                        return;
                    }

                    String acceptTip = "确认采纳，赏金将全额赏给" + replyJ.getUserName() + "（只能采纳一位）。确认后将无法修改，请慎重选择。\n确定要采纳TA的回答吗?";
                    final SpannableString spannableContentText = new SpannableString(acceptTip);
                    String acceptName = replyJ.getUserName();
                    if (!TextUtils.isEmpty(acceptName)) {
                        // The tip is built from the same name, so indexOf normally finds it right
                        // after the 12-character prefix; a three-character name would be colored
                        // from 12 to 15.
                        int index = acceptTip.indexOf(acceptName);
                        if (index >= 0) {
                            spannableContentText.setSpan(new ForegroundColorSpan(ScreenUtils.getColorFromRes(QuestionDetailActivity.this, R.color.btn_red)),
                                    index, index + acceptName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }

                    SpannableString spannableStyleRedText = new SpannableString("采纳");
                    spannableStyleRedText.setSpan(new ForegroundColorSpan(Color.RED), 0, spannableStyleRedText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                    new SmDefaultDialog.Builder(QuestionDetailActivity.this)
                            .setTitle("采纳提示")
                            .setMessage(spannableContentText)
                            .setPositiveButton(spannableStyleRedText, new SmDefaultDialog.OnClickListener() {
                                @Override
                                public void onClick(Dialog dialog, int which) {
                                    // The dialog closes before the request is sent; the outcome
                                    // comes back through onAcceptReplyResult.
                                    dialog.dismiss();
                                    getPresenter().acceptReply(QuestionDetailActivity.this,smAskQuestionJson.getSmAskQuestionId(),
                                            replyJ.getSmAskReplyId(), loginUser,replyJ);

                                }
                            }).show();
                }
            });

            rvQuestionDetailReplyList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // When a drag starts, the popup is reset to the default top-level target and
                    // dismissed, so a reply aimed at one comment does not carry over after
                    // scrolling.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING && replyPopupWindow != null) {
                        if (mReplyTemp != null) replyPopupWindow.setReplyData(mReplyTemp);
                        if (replyPopupWindow != null)
                            replyPopupWindow.dismiss();
                    }
                }
            });

            rvQuestionDetailReplyList.addItemDecoration(new RecyclerViewItemDecoration(QuestionDetailActivity.this,
                    0, R.color.line_f9, ScreenUtils.dp2px(QuestionDetailActivity.this, 5)));
            return mAdapter;
        }
    };


    private void initReplyPopupWindow() {
        // Needs smAskQuestionJson to be non-null; it is called only from the detail callback after
        // that field has been assigned.
        replyPopupWindow = new ReplyPopupWindow(this, getContentView(), getTakePhotoHandler().getTakePhoto());
        mReplyTemp = new ReplyTempBean();
        if (getLoginUser() != null) {
            mReplyTemp.setAppUserId(getLoginUser().getUserId());
            mReplyTemp.setAppUserType(getLoginUser().getAppraiseType());
        }
        // Parent id 0 with the new-floor label makes the default reply a top-level answer
        // addressed to the question's author.
        mReplyTemp.setParentsId(0);
        mReplyTemp.setStId(smAskQuestionJson.getSmAskQuestionId());
        mReplyTemp.setUserName("(新楼层)");
        mReplyTemp.setToappuser(smAskQuestionJson.getAppuserId());
        replyPopupWindow.setReplyData(mReplyTemp);

        replyPopupWindow.setOnCommentSuccessListener(new ReplyPopupWindow.OnCommentSuccessListener() {
            @Override
            public void onSuccess() {
                // After a successful comment, waits 100 ms, jumps to the top if more than the
                // first page had been loaded, and then refreshes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getNowPage() > getDefaultPageOne()) {
                            rvQuestionDetailReplyList.scrollToPosition(0);
                        }
                        refreshData();
                    }
                }, 100);
            }
        });
        mAdapter.setReplyPopupWindow(replyPopupWindow);
    }

    @Override
    protected void loadData(int nextPage) {
        // Any page at or below the default first page fetches the question together with its first
        // replies; every later page fetches replies only, e.g. page 0 gives detail and page 2
        // gives replies.
        if (nextPage <= getDefaultPageOne()) {
            getPresenter().loadTarotDetail(userId, smAskQuestionId);
        }else {
            getPresenter().loadTarotReplies(this,userId, smAskQuestionId,nextPage);
        }
    }

    private void positioningToReplyContent() {
        // Search state: -1 means the target was found or paging ran out, so the scan is skipped.
        if (replyItemPosition == -1) return;
        // Non-numeric ids and logged-out users skip the search entirely.
        if (!TextUtils.isEmpty(replyIdNeedToPosition) && TextUtils.isDigitsOnly(replyIdNeedToPosition)) {
            if (getLoginUser() == null) return;
            List<SmAskReplyJson> datas = mAdapter.getData();
            // Resumes from the saved index, so replies already checked on earlier pages are not
            // scanned again.
            while (replyItemPosition < datas.size()) {
                SmAskReplyJson replyJ = datas.get(replyItemPosition);
                String utsReplyId = ""+replyJ.getSmAskReplyId();
                if (TextUtils.equals(replyIdNeedToPosition, utsReplyId)) {
                    // Adds the header count to turn a data index into a list position; with one
                    // header, a match at index 3 scrolls to position 4.
                    rvQuestionDetailReplyList.scrollToPosition(replyItemPosition + mAdapter.getHeadViewCount());
                    replyIdNeedToPosition = "";
                    replyItemPosition = -1;
                    return;
                }else {
                    List<SmAskReplyJson> subAskReplyJsons = replyJ.getSubAskReplyJsons();
                    if (subAskReplyJsons != null) {
                        for (SmAskReplyJson mSmAskReplyJson : subAskReplyJsons) {
                            utsReplyId = ""+mSmAskReplyJson.getSmAskReplyId();
                            if (TextUtils.equals(replyIdNeedToPosition, utsReplyId)) {
                                // A match among nested replies scrolls to the parent row, since
                                // only top-level replies are rows.
                                rvQuestionDetailReplyList.scrollToPosition(replyItemPosition + mAdapter.getHeadViewCount());
                                replyIdNeedToPosition = "";
                                replyItemPosition = -1;
                                return;
                            }
                        }
                    }
                }
                replyItemPosition++;
            }

            // 已加载的数据中未找到目标回复,加载下一页继续查找
            setNowPage(getNowPage() + 1);
            // The next page arrives in onGetStarsignTarotReplysResult, which calls this method
            // again to continue from replyItemPosition.
            loadData(getNowPage());
        }
    }

    @Override
    public void onGetStarsignTarotDetailAndReplysResult(SmAskQuestionJson bean) {
        // Covers launches without a bundled question, where initData did not create the adapter.
        if (mAdapter == null) initRecyclerViewOrListView(adapterListener);

        smAskQuestionJson = bean;
        initUi();
        // The data is cleared before the new replies are added, so a refresh replaces the list
        // instead of appending duplicates.
        mAdapter.clearData();
        mAdapter.setAskQuestion(bean);

        // A null reply list marks loading as finished and sets footer state 102 instead of adding
        // rows.
        if (smAskQuestionJson.getSmAskReplyJsons() == null) {
            //没有评论
            getOnScrollListener().setDataHasBeanLoadOver(true);
            mAdapter.notifyFooterStateChanged(102);
        }else {
            mAdapter.addDataList(smAskQuestionJson.getSmAskReplyJsons());
        }

        getLoadingViewManager().dismiss();
        positioningToReplyContent();
        // The popup is built only on the first detail result and then reused on later refreshes.
        if (replyPopupWindow == null) initReplyPopupWindow();
    }

    @Override
    public void onGetStarsignTarotReplysResult(List<SmAskReplyJson> dataList) {
        // A null page sets footer state 105 and leaves the search state unchanged.
        if (dataList == null) {
            if (mAdapter != null) mAdapter.notifyFooterStateChanged(105);
            return;
        }
        getLoadingViewManager().dismiss();
        mAdapter.addDataList(dataList);
        // An empty page ends the reply search, so positioningToReplyContent stops requesting
        // further pages instead of paging forever.
        if (dataList.isEmpty()) {
            replyItemPosition = -1;
        }
        positioningToReplyContent();
    }

    @Override
    public void onAcceptReplyResult(SmAskReplyJson replyJ, boolean success) {
        if (success) {
            // The page is reset to the first page before refreshing, so the question status
            // reloads. The rating dialog follows for the accepted reply.
            setNowPage(getDefaultPageOne());
            refreshData();
            showAdoptDialog(replyJ);
        }
    }

    @Override
    public void onMoneyNotEnough2Reward(String msg, final SmAskReplyJson replyJ, int money) {
        SmToast.showToast(this, msg);
        // Starts payment with request code 101, and onActivityResult forwards that code to
        // rewardDialog after a recharge.
        ActivityRouter.startPayActivity(this, money, money,
                "打赏服务——" + money + "元", 101);
    }

    private RewardDialog rewardDialog;
    private String userName;
    @Override
    public void onDsResult(boolean isSuceess) {
        // The user-value broadcast is sent whether or not the reward succeeded.
        BaseConfig.sendUserValueChangeBroadcast(this);
        if (isSuceess) {
            final NewCustomDialog customDialog = new NewCustomDialog(QuestionDetailActivity.this, R.style.dialog);
            customDialog.setDialogTiltle(String.format("成功打赏“%s”大师！", userName));
            // Reads the amount from the dialog created in reward(), and uses the name stored there
            // for the title.
            customDialog.setGoldenCount(rewardDialog.getSelectMoney() + "");
            customDialog.setmPositiveListener(new NewCustomDialog.NewCustomPostiveBtnListeren() {

                @Override
                public void positiveBtnClick() {
                    customDialog.dismiss();
                }
            });
            customDialog.setCancelable(false);
            customDialog.show();
        }
    }

    @Override
    public void onAddaskczResult(String isSuccess) {
        // "0" only shows a toast; "1" also marks the question as praised and adds one to a
        // null-safe count, e.g. null becomes 1; any other value is ignored.
        if ("0".equals(isSuccess)) {
            SmToast.showToast(this, "已赞!");
        } else if ("1".equals(isSuccess)) {
            SmToast.showToast(this, "赞成功!");
            Integer czCount = smAskQuestionJson.getCzCount();
            if (czCount == null) {
                czCount = 0;
            }
            ++czCount;
            smAskQuestionJson.setIsCz(1);
            smAskQuestionJson.setCzCount(czCount);
        }
    }

    @Override
    public void onCzReplyResult(boolean isAdd, String returnResult, SmAskReplyJson replyJ, int position) {
        // Only the add case is handled: "n0", "-2" and "0" stop with a toast, and any other result
        // counts as a successful praise.
        if (isAdd) {
            if ("n0".equals(returnResult)) {
                SmToast.showToast(QuestionDetailActivity.this, "不可以称赞自己");
                return;
            } else if ("-2".equals(returnResult) || "0".equals(returnResult)) {
                SmToast.showToast(QuestionDetailActivity.this, "已经称赞过");
                return;
            }

            // A null count is taken as 0, and set(position) writes into the question's reply
            // list. Any exception from the write is swallowed, and the list is redrawn either way.
            replyJ.setIsCz(1);
            Integer replyCzCount = replyJ.getCzCount();
            replyJ.setCzCount(replyCzCount == null ? 1 : replyCzCount + 1);
            try {
                smAskQuestionJson.getSmAskReplyJsons().set(position, replyJ);
            }catch (Exception e) {
                e.printStackTrace();
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAddStarsignTarotFavoriteResult() {
        smAskQuestionJson.setIsMyFavorites(1);
        SmToast.showToast(QuestionDetailActivity.this, "已收藏");
        setToolBarRight(R.drawable.nav_icon_shoucang_black_press_, rigthListener);
    }

    @Override
    public void onAelStarsignTarotFavoriteResult() {
        smAskQuestionJson.setIsMyFavorites(0);
        SmToast.showToast(QuestionDetailActivity.this, "已取消收藏");
        setToolBarRight(R.drawable.nav_icon_shoucang_black, rigthListener);
    }

    @Override
    public void onGetDataListFailed(Throwable exception) {
        super.onGetDataListFailed(exception);
        // A failure while the list has rows and footer state 105 switches the footer to state 106.
        if (!mAdapter.getMainDataAdapter().getData().isEmpty() && mAdapter.getMainDataAdapter().getFooterStatus() == 105) {
            mAdapter.getMainDataAdapter().notifyFooterStateChanged(106);
        }
    }


    private void initUi(){
        int isMyFavorites = smAskQuestionJson.getIsMyFavorites();
        // A server value of 0 triggers a check in the local database for a row with dataType "1"
        // and this question id, newest _id first; any match counts as a favorite.
        if(isMyFavorites == 0l){//如果服务端没有收藏,去数据库获取,一次数据库查询操作辣鸡,不起动专门的子线程来处理了
            SmAskQuestionJson favorite = null;
            try {
                if (dbCommonSession == null || dbCommonSession.isRelease())
                    dbCommonSession = new DBCommonSession<>(QuestionDetailActivity.this, SmAskQuestionJson.class);

                Map<String, Object> condition = new ArrayMap<>();
                condition.put("dataType", "1");
                condition.put("smAskQuestionId", smAskQuestionJson.getSmAskQuestionId() + "");
                List<SmAskQuestionJson> findFavorite = dbCommonSession.select(condition, "_id desc");
                if (findFavorite != null && findFavorite.size() > 0) {
                    favorite = findFavorite.get(0);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            if(favorite != null)isMyFavorites = 1;
        }

        // Values other than 1 show the unfilled icon.
        if(isMyFavorites == 1){
            setToolBarRight(R.drawable.nav_icon_shoucang_black_press_, rigthListener);
        }else{
            setToolBarRight(R.drawable.nav_icon_shoucang_black, rigthListener);
        }
    }

    private void showAdoptDialog(SmAskReplyJson replyJ) {
        // Only replies with user kind 1 get the rating dialog; other accepted replies show nothing
        // further.
        if (replyJ.getUserKind() == 1) {
            final MasterEvaluation evaluation = new MasterEvaluation();
            evaluation.setSmAskQuestionId(replyJ.getSmAskQuestionId());
            evaluation.setMaster_UserId(replyJ.getAppuserId());
            evaluation.setReply_id(replyJ.getSmAskReplyId());
            evaluation.setReply_userId(loginUser.getUserId());

            AskCommentDialog dialog = new AskCommentDialog(QuestionDetailActivity.this);
            dialog.setHeader(replyJ.getUserHeadUrl(), loginUser.getUserHeadUrl())
                    .setName(replyJ.getUserName(), loginUser.getUserName())
                    .setOnCancelClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //生成默认评价
                            evaluation.setMa_level(5);
                            evaluation.setMa_content("");
                            evaluation.setIsDefault(-1);
                            getPresenter().submitAppraisal(QuestionDetailActivity.this, evaluation, false);
                        }
                        })
                    .setOnSubmitClickListener(new AskCommentDialog.OnSubmitClickListener() {
                        @Override
                        public void onSubmit(int level, String content) {
                            //自定义评论
                            evaluation.setMa_level(level);
                            evaluation.setMa_content(content);
                            evaluation.setIsDefault(1);
                            getPresenter().submitAppraisal(QuestionDetailActivity.this, evaluation, true);
                        }
                    }).show();
        }
    }

    @Override
    public void onGetPhoto(List<String> photos) {
        // Photo results are forwarded to the reply popup and dropped if it has not been built yet.
        if (replyPopupWindow != null) replyPopupWindow.onGetPhoto(photos);
    }

    @Override
    public void onModifyPhoto(ArrayList<String> photos) {
        if (replyPopupWindow != null) replyPopupWindow.setImages(photos);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (replyPopupWindow != null) replyPopupWindow.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the session opened lazily by initUi.
        if (dbCommonSession != null) dbCommonSession.releaseHelper();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * 1.resultCode为22或11001时,重置页码并刷新数据
         */
        if (resultCode == 22 || resultCode == 11001) {
            // Posted 100 ms later; the page is reset first so refreshData starts again from the
            // first page.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setNowPage(getDefaultPageOne());
                    refreshData();
                }
            }, 100);
        }else {
            /**
             * 2.requestCode == 101 && resultCode == 1314 >> 充值完成,更新用户数据
             */
            if (requestCode == 101 && resultCode == 1314) {
                // The login user is re-read so the recharged balance is current before the reward
                // dialog handles the result.
                loginUser = getLoginUser();
                if (rewardDialog != null) {
                    rewardDialog.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
}
