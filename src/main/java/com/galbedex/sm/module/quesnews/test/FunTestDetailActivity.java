/*
 * Shows one question record with an interactive test header and a paged reply list, built from
 * stacked vlayout adapters inside the list screen from BaseListActivity. Start values come from
 * Router-injected fields and an optional "sm_bundle" extra. initViewsAndEvents resolves kind and
 * stId, wires the reply input and share menu, and then requests a refresh. loadData fetches the
 * record on the first page and rebuilds the adapter chain through adapterListener; on later pages
 * it only appends replies. When a reply id is supplied, positioningToReplyContent keeps requesting
 * pages until that reply is loaded and scrolled into view.
 */
package com.galbedex.sm.module.quesnews.test;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.vlayout.LayoutHelper;
import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.google.gson.Gson;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.OkHttpUICallBack;
import com.galbedex.base.model.net.callback.ResultListUICallback;
import com.galbedex.base.model.net.impl.StarsignTarotManager;
import com.galbedex.base.views.base.BaseListActivity;
import com.galbedex.base.views.impl.OnCreateListAdapterListener;
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener;
import com.galbedex.base.views.widget.dialog.DetailMenuPopupWindow;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.base.views.widget.reply.ReplyWithJustFaceManager;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.base.views.widget.rv.RecyclerViewVLayoutAdapter;
import com.galbedex.base.views.widget.rv.RvAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.comment.util.ScreenUtils;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.db.entity.AnswerJson;
import com.galbedex.sm.db.entity.Exam;
import com.galbedex.sm.db.entity.ExamResult;
import com.galbedex.sm.db.entity.ExamTopic;
import com.galbedex.sm.db.entity.ExamTopicOption;
import com.galbedex.sm.db.entity.ReplyTempBean;
import com.galbedex.sm.db.entity.SmAskQuestionJson;
import com.galbedex.sm.db.entity.SmAskReplyJson;
import com.galbedex.sm.db.entity.SmShare;
import com.galbedex.sm.db.entity.Tarot;
import com.galbedex.sm.module.quesnews.adapter.QuestionWebAdapter;
import com.galbedex.sm.module.quesnews.adapter.ReplyAdapter;
import com.galbedex.sm.module.quesnews.adapter.ShareItemAdapter;
import com.galbedex.sm.module.quesnews.ques.R;
import com.galbedex.sm.module.quesnews.ques.widget.RotateTarotImageView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class FunTestDetailActivity extends BaseListActivity {

    /**
     * Raw route value for kind, read only when the bundle leaves kind at -1; parsed with -1 as the
     * fallback.
     */
    @InjectParam(key = "kind")
    String kingStr;

    /**
     * -1 means not yet known. Once resolved, it picks the fetch call in loadData, the toolbar
     * title and the layout of TestItemAdapter.
     */
    int kind = -1;
    /**
     * Raw route value for stId, used the same way as kingStr when the bundle gives no id.
     */
    @InjectParam(key = "stId")
    String stidStr;

    /**
     * Record id. setupData overwrites it with the id of the loaded record, so later reply pages
     * use the server's id.
     */
    int stId = -1;

    /**
     * Both fortune values default to -1 when the bundle lacks them. Kind 8 takes the fortune fetch
     * only when neither is -1.
     */
    int fortuneTimeType;
    int fortuneType;
    RecyclerView tarotRv;
    TabAdapter tabAdapter;
    TestItemAdapter testItemAdapter;
    ShareItemAdapter shareItemAdapter;
    QuestionWebAdapter webViewItemAdapter;

    /**
     * Owns the reply input box. Its current target is put back to mReplyBean after a post and
     * whenever the user starts dragging the list.
     */
    private ReplyWithJustFaceManager replyWithJustFaceManager;
    /**
     * Default reply target: a new top-level reply to the question author. It is built in setupData
     * and reused, so the identity checks against getReplyData() keep working.
     */
    private ReplyTempBean mReplyBean;
    private SmAskQuestionJson smAskQuestionJson;
    private DetailMenuPopupWindow menuPopupWindow;
    /**
     * Id of the reply to scroll to. positioningToReplyContent sets it to "" once the reply is
     * found.
     */
    @InjectParam(key ="replyid")
    String replyIdNeedToPosition;
    private ReplyAdapter smReplyAdapter;
    private StarsignTarotManager starsignTarotManager;

    /**
     * Stays 0 when no user is logged in.
     */
    private long userId;
    @Override
    public int getLayoutId() {
        return R.layout.activity_starsign_tarot_detail;
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return tarotRv;
    }

    /**
     * Created once by adapterListener and re-attached on every rebuild.
     */
    private RecyclerView.OnScrollListener onResetScrollListener;
    PtrFrameLayout srlStarsignTarotDetail;
    /**
     * Index in the reply list where the next positioning scan resumes; -1 stops all further
     * scanning.
     */
    private int replyItemPosition = 0;

    /**
     * Item count of every adapter placed before the reply adapter. Adding it to a reply index
     * gives that reply's RecyclerView position.
     */
    private int headerCount = 0;

    /**
     * Router.injectParams must run first so the route fields are filled before the bundle fallback
     * below. Bundle values win for kind and stId, and route values fill only the -1 gaps. The
     * route replyid wins over the bundle's.
     */
    @Override
    protected void initViewsAndEvents() {
        Router.injectParams(this);
        tarotRv = (RecyclerView) findViewById(R.id.tarot_rv);
        srlStarsignTarotDetail = (PtrFrameLayout) findViewById(R.id.srl_starsign_tarot_detail);
        replyWithJustFaceManager = new ReplyWithJustFaceManager(this, getContentView());
        replyWithJustFaceManager.setOnCommentSuccessListener(new ReplyWithJustFaceManager.OnCommentSuccessListener() {
            @Override
            public void onSuccess() {
                // After a successful post, the input goes back to the default target and the list
                // reloads. If more than the first page was loaded, the list also scrolls to the
                // top.
                if (replyWithJustFaceManager.getReplyData() != mReplyBean) {
                    replyWithJustFaceManager.setReplyData(mReplyBean);
                }
                if (getNowPage() != getDefaultPageOne()) {
                    // Posted so the scroll runs on a later pass of the UI queue, not in the middle
                    // of the success callback.
                    tarotRv.post(new Runnable() {
                        @Override
                        public void run() {
                            tarotRv.scrollToPosition(0);
                        }
                    });
                }
                refreshData();
            }
        });

        menuPopupWindow = new DetailMenuPopupWindow(this);
        setPtrFrameLayout(srlStarsignTarotDetail);
        // All five values are optional. Missing ints stay -1, and a missing "data" leaves
        // smAskQuestionJson null.
        Bundle bundleExtra = getIntent().getBundleExtra("sm_bundle");
        if (bundleExtra != null) {
            kind = bundleExtra.getInt("kind", -1);
            stId = bundleExtra.getInt("stId", -1);
            fortuneTimeType = bundleExtra.getInt("fortuneTimeType", -1);
            fortuneType = bundleExtra.getInt("fortuneType", -1);
            smAskQuestionJson = (SmAskQuestionJson) bundleExtra.getSerializable("data");
            // Only fills replyIdNeedToPosition when the route did not provide it.
            if(TextUtils.isEmpty(replyIdNeedToPosition)){
                replyIdNeedToPosition = bundleExtra.getString("replyid");
            }
        }
        // Example: with no bundle and a route kind of "11", kind stays -1 here and is taken from
        // kingStr.
        if (kind == -1) {
            kind = StringUtil.integerValueOf(kingStr, -1);
        }
        if (stId == -1) {
            stId = StringUtil.integerValueOf(stidStr,-1);
        }
        initEvents();
        String toolBarTitle = "";
        // A title is set unless kind is 7, or kind is 8 with both fortune values present. Kinds
        // other than 10, 11 and 12 get an empty title. setupData later replaces the title with the
        // record's own.
        if (kind != 7 && (kind != 8 ||(fortuneTimeType == -1 || fortuneType == -1))) {
            if (kind == 10) {
                toolBarTitle = "星座塔罗详情";
            } else if (kind == 11) {
                toolBarTitle = "心理测试详情";
            } else if (kind == 12) {
                toolBarTitle = "测试详情";
            }
            setToolBarTitle(toolBarTitle);
        }
        if (getLoginUser() != null) {
            userId = getLoginUser().getUserId();
        }
        starsignTarotManager = HttpManager.getStarsignTarotManager();
        // A record passed in builds the list at once and supplies the share data, with the ask
        // title as the share title when none is set. Without one, the menu looks up share data by
        // share kind 3.
        if (smAskQuestionJson != null) {
            initRecyclerViewOrListView(adapterListener);
            SmShare smShare = new SmShare();
            smShare.setContent(smAskQuestionJson.getSharecontent());
            smShare.setUrl(smAskQuestionJson.getShareurl());
            smShare.setImgurl(smAskQuestionJson.getShareimg());
            smShare.setTitle(smAskQuestionJson.getSharetitle());
            smShare.setQid(smAskQuestionJson.getSmAskQuestionId());
            if (TextUtils.isEmpty(smAskQuestionJson.getSharetitle())) {
                smShare.setTitle(smAskQuestionJson.getAskTitle());
            }
            smShare.setShareMode(1);
            menuPopupWindow.setSmShare(smShare);
        } else {
            menuPopupWindow.setShareKind(3);
            menuPopupWindow.getShareInfoByShareKind();
        }
        // When a drag starts, any reply begun to a specific comment is dropped and the input goes
        // back to the default top-level target.
        tarotRv.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (replyWithJustFaceManager.getReplyData() != mReplyBean) {
                        replyWithJustFaceManager.setReplyData(mReplyBean);
                    }
                }
            }
        });

        // Page one is set to 1 before the refresh, so the page == getDefaultPageOne() test in
        // loadData chooses the record fetch.
        setDefaultPageOne(1);
        refreshData();
    }

    private void initEvents() {
        setToolBarBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setToolBarRight(R.drawable.nav_menu_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (smAskQuestionJson != null) {
                    menuPopupWindow.setQid(smAskQuestionJson.getSmAskQuestionId());
                }
                menuPopupWindow.showAsDropDown(v);
            }
        });
    }

    @Override
    protected void loadData(final int page) {
        // The first page loads the record with its first replies. Every later page loads replies
        // only.
        if (page == getDefaultPageOne()) {
            OkHttpUICallBack callBack = new OkHttpUICallBack<SmAskQuestionJson>(this) {

                @Override
                public void _onResponse(Call call, SmAskQuestionJson response) throws IOException {
                    // The share fields of the record passed in are copied onto the fresh response,
                    // replacing whatever the server sent, so the share data from the caller
                    // survives the reload.
                    if (smAskQuestionJson != null) {
                        response.setShareurl(smAskQuestionJson.getShareurl());
                        response.setShareimg(smAskQuestionJson.getShareimg());
                        response.setSharetitle(smAskQuestionJson.getSharetitle());
                        response.setSharecontent(smAskQuestionJson.getSharecontent());
                    }
                    // Order matters here: setupData and the adapter rebuild read the new
                    // smAskQuestionJson, smReplyAdapter only exists after
                    // initRecyclerViewOrListView has run the listener, and positioning needs the
                    // replies already added.
                    smAskQuestionJson = response;
                    setupData();
                    // 初始化列表
                    initRecyclerViewOrListView(adapterListener);

                    smReplyAdapter.addDataList(response.getSmAskReplyJsons());
                    // 取消加载提示框
                    getLoadingViewManager().dismiss();
                    positioningToReplyContent();

                }

            };
            // Kind 7 always uses the fortune call. Kind 8 uses it only when both fortune values
            // are set. Every other case loads the record and its replies by stId.
            if (kind == 7) {
                starsignTarotManager.getStarsignTarotFortune(this, userId, 7, fortuneTimeType, fortuneType, 0, callBack);
            } else if(kind == 8 && (fortuneTimeType != -1 && fortuneType != -1)){
                starsignTarotManager.getStarsignTarotFortune(this, userId, 8, fortuneTimeType, fortuneType, 0, callBack);
            } else{
                starsignTarotManager.getStarsignTarotDetailAndReplys(this, userId, stId, callBack);
            }
        } else {
            // 加载评论数据
            HttpManager.getGetModeImpl().getStarsignTarotReplys(userId, stId, page, new ResultListUICallback<List<SmAskReplyJson>>(this) {

                @Override
                public void onNext(List<SmAskReplyJson> data) {
                    super.onNext(data);
                    smReplyAdapter.addDataList(data);
                    // An empty or null page means no more replies, so the positioning scan is
                    // stopped instead of asking for the next page forever.
                    if (data == null || data.isEmpty()) {
                        replyItemPosition = -1;
                    }
                    positioningToReplyContent();
                }
            }.unShowDefaultMessage());
        }
    }

    /**
     * 设置主体数据
     */
    private void setupData() {
        // Title, share data, menu flags and the default reply target all come from the record just
        // loaded.
        setToolBarTitle(smAskQuestionJson.getAskTitle());
        stId = smAskQuestionJson.getSmAskQuestionId();
        // The share data is replaced only when content, url and image are all non-empty. Otherwise
        // the data set earlier is kept.
        if (!TextUtils.isEmpty(smAskQuestionJson.getSharecontent()) && !TextUtils.isEmpty(smAskQuestionJson.getShareurl()) && !TextUtils.isEmpty(smAskQuestionJson.getShareimg())) {
            SmShare smShare = new SmShare();
            smShare.setShareMode(1);
            smShare.setContent(smAskQuestionJson.getSharecontent());
            smShare.setImgurl(smAskQuestionJson.getShareimg());
            smShare.setTitle(smAskQuestionJson.getSharetitle());
            smShare.setUrl(smAskQuestionJson.getShareurl());
            smShare.setQid(smAskQuestionJson.getSmAskQuestionId());
            menuPopupWindow.setSmShare(smShare);
        }
        int isMyFavorites = smAskQuestionJson.getIsMyFavorites();
        menuPopupWindow.setIsCz(smAskQuestionJson.getIsCz());
        // The record is shown as favorited only when getIsMyFavorites() returns exactly 1.
        menuPopupWindow.setHasBeenShoucang(1 == isMyFavorites);
        menuPopupWindow.setQid(smAskQuestionJson.getSmAskQuestionId());

        // Reused when it already exists, so that listeners comparing by reference still match it
        // after a refresh.
        if (mReplyBean == null) {
            mReplyBean = new ReplyTempBean();
        }
        mReplyBean.setUserName("(新楼层)");
        if (getLoginUser() != null) {
            mReplyBean.setAppUserId(getLoginUser().getUserId());
            mReplyBean.setAppUserType(getLoginUser().getAppraiseType());
        }
        mReplyBean.setStId(smAskQuestionJson.getSmAskQuestionId());
        mReplyBean.setToappuser(smAskQuestionJson.getAppuserId());
        // Parent id 0 plus the author as recipient marks a new top-level reply, not an answer to a
        // comment.
        mReplyBean.setParentsId(0);
        // 回复内容
        replyWithJustFaceManager.setReplyData(mReplyBean);
    }

    /**
     * Runs on each list rebuild. The adapters are added in display order: web content, test
     * header, optional share row, counts tab, replies. Each adapter is created once and then
     * cleared and refilled, so a rebuild replaces data instead of duplicating it.
     */
    private OnCreateListAdapterListener adapterListener = new SimpleOnCreateListAdapterListener() {

        @Override
        public void onBindVLayoutAdapter(RecyclerViewVLayoutAdapter vLayoutAdapter, List<BaseVLayoutAdapter> listAdapter) {
            if (webViewItemAdapter == null) {
                webViewItemAdapter = new QuestionWebAdapter(FunTestDetailActivity.this);
            }
            webViewItemAdapter.clearData();
            webViewItemAdapter.addData(smAskQuestionJson);
            listAdapter.add(webViewItemAdapter);

            // 构造header
            if (testItemAdapter == null) {
                testItemAdapter = new TestItemAdapter(FunTestDetailActivity.this, kind);
            }
            testItemAdapter.clearData();
            testItemAdapter.addData(smAskQuestionJson);
            listAdapter.add(testItemAdapter);

            if (shareItemAdapter == null) {
                shareItemAdapter = new ShareItemAdapter(FunTestDetailActivity.this, 1);
            }

            // 构造header
            if (!TextUtils.isEmpty(smAskQuestionJson.getSharecontent())) {
                shareItemAdapter.clearData();
                shareItemAdapter.setShareButtonAction("我要分享", null);
                shareItemAdapter.addData(smAskQuestionJson);
                listAdapter.add(shareItemAdapter);
            }

            testItemAdapter.setShareItemAdapter(shareItemAdapter);

            // 构造header
            if (tabAdapter == null) {
                tabAdapter = new TabAdapter(FunTestDetailActivity.this);
            }
            tabAdapter.clearData();
            tabAdapter.addData(smAskQuestionJson);
            listAdapter.add(tabAdapter);

            // 构造回复
            if (smReplyAdapter == null) {
                smReplyAdapter = new ReplyAdapter(FunTestDetailActivity.this, getLoginUser());
            }
            smReplyAdapter.clearData();
            smReplyAdapter.setReplyFaceManager(replyWithJustFaceManager);
            smReplyAdapter.setAskQuestion(smAskQuestionJson);
            listAdapter.add(smReplyAdapter);
            // Example: if the web, test, share and tab adapters each hold one item, headerCount is
            // 4, and the reply at index 2 sits at list position 6.
            int indexOf = listAdapter.indexOf(smReplyAdapter);
            headerCount = 0;
            for (int i = 0; i < indexOf; i++) {
                headerCount += listAdapter.get(i).getItemCount();
            }
            vLayoutAdapter.setNoDataMsg("您是第一个，快来抢楼吧~");
            // Removed before it is added, so repeated rebuilds never attach the same listener
            // twice.
            if (onResetScrollListener == null) {
                onResetScrollListener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            if (replyWithJustFaceManager != null && replyWithJustFaceManager.getReplyData() != mReplyBean) {
                                replyWithJustFaceManager.setReplyData(mReplyBean);
                            }
                        }
                    }
                };
            }
            if (tarotRv != null) {
                tarotRv.removeOnScrollListener(onResetScrollListener);
                tarotRv.addOnScrollListener(onResetScrollListener);
            }
        }
    };

    @Override
    public void onLoadDataCompleted(boolean hasMore) {
        super.onLoadDataCompleted(hasMore);
        // The pull-to-refresh indicator is ended 500 ms later instead of at once, and only if it
        // is still refreshing by then.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (srlStarsignTarotDetail != null && srlStarsignTarotDetail.isRefreshing()) {
                    srlStarsignTarotDetail.refreshComplete();
                }
            }
        }, 500);
        // Clears the load-more flag so the scroll listener can ask for the next page again.
        if (tarotRv != null && getOnScrollListener() != null) {
            getOnScrollListener().setLoadingData(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 22 from a launched screen resets to page one and reloads everything.
        if (resultCode == 22) {
            setNowPage(getDefaultPageOne());
            refreshData();
        }
    }

    /**
     * Returns true when there is nothing to find or the reply was found, and false when it had to
     * request another page. It needs a digits-only reply id and a logged-in user. The scan starts
     * at replyItemPosition, so replies checked on earlier pages are skipped. A match on a
     * sub-reply scrolls to its top-level row.
     */
    private boolean positioningToReplyContent(){
        if (replyItemPosition == -1 || TextUtils.isEmpty(replyIdNeedToPosition) || !TextUtils.isDigitsOnly(replyIdNeedToPosition)) {
            return true;
        }
        if(getLoginUser() == null){
            return true;
        }
        List<SmAskReplyJson> smAskReplyJsons = smReplyAdapter.getData();
        int i = replyItemPosition;
        // Example: replyItemPosition 0, ten replies loaded, no match, so replyItemPosition ends at
        // 10 and page 2 is requested. The reply callback appends page 2 and calls this again,
        // which resumes at index 10.
        for (; i < smAskReplyJsons.size();i++) {
            SmAskReplyJson data = smAskReplyJsons.get(i);
            // Ids are compared as decimal strings, which is why the target id must be digits only.
            if(TextUtils.equals(replyIdNeedToPosition, data.getSmAskReplyId()+"")){
                tarotRv.scrollToPosition(i + headerCount);
                replyIdNeedToPosition = "";
                replyItemPosition = -1;
                return true;
            }
            List<SmAskReplyJson> subAskReplyJsons = data.getSubAskReplyJsons();
            if (subAskReplyJsons != null) {
                for (SmAskReplyJson json : subAskReplyJsons) {
                    if (TextUtils.equals(replyIdNeedToPosition, json.getSmAskReplyId() + "")) {
                        tarotRv.scrollToPosition(i + headerCount);
                        replyIdNeedToPosition = "";
                        replyItemPosition = -1;
                        return true;
                    }
                }
            }
            replyItemPosition = i + 1;
        }
        // Asks for the next page. Its callback calls this method again, so the loop ends only on a
        // match or on an empty page.
        setNowPage(getNowPage()+1);
        loadData(getNowPage());
        return false;
    }
    /**
     * Single-row header showing the reply and view counts of the record, with null counts shown as
     * 0.
     */
    class TabAdapter extends BaseVLayoutAdapter<SmAskQuestionJson> {

        private Activity activity;

        public TabAdapter(Activity context) {
            activity = context;
        }

        @Override
        protected int getItemLayoutIds(int viewType) {
            return R.layout.activity_information_item_tab;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new com.alibaba.android.vlayout.layout.LinearLayoutHelper();
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            SparseArrayViewHolder holder = (SparseArrayViewHolder) viewHolder;
            SmAskQuestionJson data = (SmAskQuestionJson) getData().get(position);
            String commentsText = String.format(activity.getResources().getString(R.string.information_detail_comments), data.getReplyCount() == null ? 0 : data.getReplyCount());
            String viewsText = String.format(activity.getResources().getString(R.string.information_detail_views), data.getLookCount() == null ? 0 : data.getLookCount());
            holder.setText(R.id.tv_comments, commentsText).setText(R.id.tv_views, viewsText);
        }
    }

    /**
     * One-row interactive test header whose layout and behaviour depend on kind. isShowResult is
     * shared by the bind code, the card listeners and the exam callbacks. It survives rebinds, so
     * a result already shown stays shown.
     */
    private class TestItemAdapter extends BaseVLayoutAdapter<SmAskQuestionJson> {

        private Activity activity;
        private SmProgressDialog loadingDialog;

        private SmAskQuestionJson mAskJson;
        private boolean isShowResult;
        private List<ExamTopic> examTopics;
        private List<AnswerJson> answerJsons;

        /**
         * Id of the last option handled. A change that reports the same id again is ignored.
         */
        private int preCheckedId = -1;

        private int kind;

        /**
         * Share row whose button this adapter hides, shows and repurposes as a retest action.
         */
        private ShareItemAdapter shareItemAdapter;

        public TestItemAdapter(Activity context, int kind) {
            activity = context;
            this.kind = kind;
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final SparseArrayViewHolder holder1 = (SparseArrayViewHolder) holder;
            // 获取数据
            mAskJson = (SmAskQuestionJson) getData().get(position);
            if (mAskJson == null) {
                return;
            }
            if (shareItemAdapter != null) {
                shareItemAdapter.setShareButtonVisibility(View.GONE);
            }
            switch (kind) {
                case 10: // 星座塔罗
                    // Kind 10 needs tarot data. All three cards are reset to the face-down image,
                    // and one click listener drives all of them. Indices 0 to 2 on the rotate
                    // callbacks match the positions in getTarots().
                    if (mAskJson.getTarots() != null) {
                        holder1.getView(R.id.ll_tarot_result).setVisibility(isShowResult ? View.VISIBLE : View.GONE);
                        holder1.getView(R.id.ll_tarot_test).setVisibility(View.VISIBLE);
                        holder1.getView(R.id.ll_tarot_new_rv).setVisibility(View.GONE);
                        RotateTarotImageView firstView = (RotateTarotImageView) holder1.getView(R.id.rtiv_first);
                        firstView.setVisibility(View.VISIBLE);
                        firstView.setImageResource(R.drawable.ic_tarot);
                        RotateTarotImageView secondView = (RotateTarotImageView) holder1.getView(R.id.rtiv_second);
                        secondView.setVisibility(View.VISIBLE);
                        secondView.setImageResource(R.drawable.ic_tarot);
                        RotateTarotImageView thirdView = (RotateTarotImageView) holder1.getView(R.id.rtiv_third);
                        thirdView.setVisibility(View.VISIBLE);
                        thirdView.setImageResource(R.drawable.ic_tarot);
                        TarotCardClickListener listener = new TarotCardClickListener();
                        listener.setTarotView(firstView, secondView, thirdView);
                        firstView.setOnClickListener(listener);
                        secondView.setOnClickListener(listener);
                        thirdView.setOnClickListener(listener);

                        firstView.setRotateCallback(new DefaultScaleAnimationEndCallback(holder1), 0);
                        secondView.setRotateCallback(new DefaultScaleAnimationEndCallback(holder1), 1);
                        thirdView.setRotateCallback(new DefaultScaleAnimationEndCallback(holder1), 2);
                        if (shareItemAdapter != null) {
                            shareItemAdapter.setShareButtonVisibility(View.VISIBLE);
                            // The retest action clears isShowResult and rebinds this row, which
                            // resets the cards and hides the result.
                            shareItemAdapter.setShareButtonAction("重新测试", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isShowResult = false;
                                    notifyItemChanged(position);
                                }
                            });
                        }
                    }
                    break;
                case 11: { // 心理测试
                    Exam exam = mAskJson.getExam();
                    if (exam != null) {
                        // Kind 11: if no result is showing, the recorded answers are reset and the
                        // exam restarts from the first topic.
                        examTopics = exam.getExamTopics();
                        String topicCount = String.format(activity.getResources().getString(R.string.str_mental_exam_topic_count), "" + examTopics.size());
                        holder1.setText(R.id.tv_topic_count, topicCount);
                        // While a result is shown, the topic area is hidden and the result block
                        // stays visible.
                        if (!isShowResult) {
                            holder1.getView(R.id.ll_exam_result).setVisibility(View.GONE);
                            holder1.getView(R.id.ll_exam_topic).setVisibility(View.VISIBLE);
                            answerJsons = new ArrayList<>();
                            LinearLayout ll_topic = (LinearLayout) holder1.getView(R.id.ll_topic);
                            ll_topic.removeAllViews();
                            ll_topic.addView(createExamTopicView(holder1, examTopics.get(0)));
                        } else {
                            holder1.getView(R.id.ll_exam_topic).setVisibility(View.GONE);
                            holder1.getView(R.id.ll_exam_result).setVisibility(View.VISIBLE);
                        }
                        if (shareItemAdapter != null) {
                            shareItemAdapter.setShareButtonAction("重新测试", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isShowResult = false;
                                    notifyItemChanged(0);
                                }
                            });
                            shareItemAdapter.setShareButtonVisibility(View.VISIBLE);
                        }
                    }
                }
                    break;
                case 12: // 普通塔罗测试
                    // Kind 12: each bind builds a new two-column grid holding every tarot.
                    // Choosing one card collapses the grid to a single column holding only that
                    // card and shows its moral.
                    holder1.getView(R.id.ll_tarot_test).setVisibility(View.GONE);
                    holder1.getView(R.id.ll_tarot_result).setVisibility(isShowResult ? View.VISIBLE : View.GONE);
                    final RecyclerView rv = (RecyclerView) holder1.getView(R.id.ll_tarot_new_rv);
                    rv.setVisibility(View.VISIBLE);
                    final TarotTestOnlineAdapter adapter = new TarotTestOnlineAdapter(activity);
                    adapter.addDataList(mAskJson.getTarots());
                    adapter.unShowFooterView();
                    rv.setLayoutManager(new GridLayoutManager(activity, 2));
                    rv.setHasFixedSize(true);
                    rv.setNestedScrollingEnabled(false);
                    rv.setAdapter(adapter);
                    adapter.setOnItemClickListener(new RvAdapter.OnRvItemClickListener() {
                        @Override
                        public void onClick(RecyclerView.ViewHolder holder, int position) {
                            // The list holds one item only after a card was chosen, so later
                            // clicks do nothing.
                            if (adapter.getData().size() == 1) // 已点击
                                return;
                            Tarot tarot = (Tarot) adapter.getData().get(position);
                            rv.setLayoutManager(new GridLayoutManager(activity, 1));
                            adapter.clearData();
                            adapter.addData(tarot);
                            adapter.notifyDataSetChanged();
                            holder1.getView(R.id.tv_tarot_name).setVisibility(View.GONE);
                            holder1.getView(R.id.tv_tarot_related_word).setVisibility(View.GONE);
                            holder1.getView(R.id.tv_tarot_horoscope).setVisibility(View.GONE);
                            holder1.setText(R.id.tv_tarot_des, tarot.getMoral());
                            holder1.getView(R.id.ll_tarot_result).setVisibility(View.VISIBLE);
                            isShowResult = true;
                            if (shareItemAdapter != null) {
                                shareItemAdapter.setShareButtonVisibility(View.VISIBLE);
                            }
                        }
                    });
                    if (shareItemAdapter != null) {
                        shareItemAdapter.setShareButtonVisibility(View.VISIBLE);
                        shareItemAdapter.setShareButtonAction("重新测试", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isShowResult = false;
                                notifyItemChanged(position);
                            }
                        });
                    }
                    break;
            }
        }

        @Override
        protected int getItemLayoutIds(int viewType) {
            // Kinds 10 and 12 share the tarot layout and kind 11 uses the exam layout. Any other
            // kind returns 0.
            if (kind == 10 || kind == 12) {
                return R.layout.activity_tarot_header2_tarot;
            } else if (kind == 11) {
                return R.layout.activity_tarot_header2_exam;
            }
            return 0;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new com.alibaba.android.vlayout.layout.LinearLayoutHelper();
        }

        public void setShareItemAdapter(ShareItemAdapter shareItemAdapter) {
            this.shareItemAdapter = shareItemAdapter;
        }

        /**
         * Builds the view for one topic, with one RadioButton per option. The group's tag holds
         * the topic so the listener can find its index in examTopics. Each button's tag holds its
         * option, which is later recorded as the answer.
         */
        private View createExamTopicView(final SparseArrayViewHolder holder, final ExamTopic data) {
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_starsign_tarot_mental_exam_topic, null, false);
            TextView tvTopicNum = ((TextView) view.findViewById(R.id.tv_topic_num));
            tvTopicNum.setText(String.format(activity.getResources().getString(R.string.str_mental_exam_topic_num), "" + data.getNumber()));
            int lineCount = tvTopicNum.getLineCount();
            com.orhanobut.logger.Logger.d("lineCount " + lineCount);
            com.orhanobut.logger.Logger.d("dfd " + (tvTopicNum.getLineHeight() * lineCount));
            ((TextView) view.findViewById(R.id.tv_topic_content)).setText(data.getContent() +"");
            final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.rg_topic_option);
            radioGroup.setTag(data);
            List<ExamTopicOption> examTopicOptions = data.getExamTopicOptions();
            // Each option row is 5 × 8 dp = 40 dp high with an 8 dp top margin. One params object
            // is shared by all buttons.
            int dp8 = ScreenUtils.dip2px(activity, 8);
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, 5 * dp8);
            layoutParams.setMargins(0, dp8, 0, 0);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            for (ExamTopicOption examTopicOption : examTopicOptions) {
                RadioButton radioButton = new RadioButton(activity);
                radioButton.setLayoutParams(layoutParams);
                radioButton.setBackgroundResource(R.drawable.shape_starsign_tarot_mental_exam_topic_option_bg);
                radioButton.setButtonDrawable(android.R.color.transparent);
                radioButton.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.account_type_check), null, null, null);
                radioButton.setPadding(dp8, 0, 0, 0);
                radioButton.setCompoundDrawablePadding(dp8);
                radioButton.setTag(examTopicOption);
                radioButton.setText(examTopicOption.getByname() + examTopicOption.getContent());
                radioButton.setTextColor(Color.parseColor("#686868"));
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                radioGroup.addView(radioButton);
            }
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, final int checkedId) {
                    // The next step runs 300 ms after the choice. The answer, topic and option
                    // travel in a Message, and arg1 holds the index of the topic.
                    if (checkedId != preCheckedId) {
                        ExamTopic tag = (ExamTopic) group.getTag();
                        final int position = examTopics.indexOf(tag);
                        View radioButton = group.findViewById(checkedId);
                        if (radioButton != null) {
                            ExamTopicOption examTopicOption = (ExamTopicOption) radioButton.getTag();
                            if (examTopicOption != null) {
                                com.orhanobut.logger.Logger.d("examTopicOption " + examTopicOption.getByname() + examTopicOption.getContent());
                                final Message msg = new Message();
                                msg.what = 8;
                                msg.arg1 = position;
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("examTopic", tag);
                                bundle.putSerializable("examTopicOption", examTopicOption);
                                msg.setData(bundle);
                                group.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        onTopicOptionChecked(holder, msg);
                                    }
                                }, 300);
                                preCheckedId = checkedId;
                            }
                        }
                    }
                }
            });
            return view;
        }

        /**
         * Records the answer and picks the next step. With no jump, it moves to the next index. A
         * jump is a one-based topic number turned into an index. An index out of range, or a jump
         * that is not a number, ends the exam by sending all answers as JSON.
         */
        private void onTopicOptionChecked(SparseArrayViewHolder holder, final Message msg) {
            Bundle bundle = msg.getData();
            ExamTopic data = (ExamTopic) bundle.getSerializable("examTopic");
            ExamTopicOption examTopicOption = (ExamTopicOption) bundle.getSerializable("examTopicOption");
            int position = msg.arg1;
            AnswerJson answerJson = new AnswerJson(data.getExamtopicid(), data.getNumber(), examTopicOption.getNumber(), examTopicOption.getExamtopicoptionid());
            answerJsons.add(answerJson);
            String jump = examTopicOption.getJump();
            if (TextUtils.isEmpty(jump)) { // 没有跳转顺序
                // Example: answering the topic at index 2 with no jump moves to index 3. If there
                // are only 3 topics, the answers are sent instead.
                position++;
                if (position >= 0 && position < examTopics.size()) {
                    LinearLayout ll_topic = (LinearLayout) holder.getView(R.id.ll_topic);
                    ll_topic.removeAllViews();
                    ll_topic.addView(createExamTopicView(holder, examTopics.get(position)));
                } else {
                    loadingDialog = new SmProgressDialog.Builder(activity).setCancelable(false).show();
                    starsignTarotManager.getStarsignTarotMentalExamResult(activity, userId, mAskJson.getExam().getExamid(),
                            new Gson().toJson(answerJsons), 1, new ExamHttpCallBack(holder));
                }
            } else {
                int i = 0;
                try {
                    i = Integer.parseInt(jump);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    loadingDialog = new SmProgressDialog.Builder(activity).setCancelable(false).show();
                    starsignTarotManager.getStarsignTarotMentalExamResult(activity, userId, mAskJson.getExam().getExamid(),
                            new Gson().toJson(answerJsons), 1, new ExamHttpCallBack(holder));
                    return;
                }
                // Example: jump "5" becomes index 4 and is shown if at least five topics exist.
                // Jump "0" becomes -1, which sends the answers.
                i--;
                if (i >= 0 && i < examTopics.size()) {
                    LinearLayout ll_topic = (LinearLayout) holder.getView(R.id.ll_topic);
                    ll_topic.removeAllViews();
                    ll_topic.addView(createExamTopicView(holder, examTopics.get(i)));
                } else {
                    loadingDialog = new SmProgressDialog.Builder(activity).setCancelable(false).show();
                    starsignTarotManager.getStarsignTarotMentalExamResult(activity, userId, mAskJson.getExam().getExamid(),
                            new Gson().toJson(answerJsons), 1, new ExamHttpCallBack(holder));
                }
            }
        }

        /**
         * Handles the exam result request. A non-null result swaps the topic area for the result
         * text. A failure shows a toast. In both cases _onFinished closes the loading dialog.
         */
        private class ExamHttpCallBack extends OkHttpUICallBack<ExamResult> {

            private SparseArrayViewHolder holder;

            public ExamHttpCallBack(SparseArrayViewHolder holder) {
                this.holder = holder;
            }

            @Override
            public void _onResponse(Call call, ExamResult response) throws IOException {
                if (response != null) {
                    holder.setText(R.id.tv_exam_result_content, response.getContent());
                    holder.getView(R.id.ll_exam_result).setVisibility(View.VISIBLE);
                    holder.getView(R.id.ll_exam_topic).setVisibility(View.GONE);
                    isShowResult = true;
                }
            }

            @Override
            public void _onFailure(Call call, Throwable e) {
                super._onFailure(call, e);
                Toast.makeText(activity, "答案获取失败了", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void _onFinished() {
                super._onFinished();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        }

        /**
         * Runs when a card flip ends. Landing on the front with no result shown fills in that
         * card's details (only for kind 10) and marks the result as shown. Landing on the back
         * hides a visible result and clears the flag.
         */
        private class DefaultScaleAnimationEndCallback implements RotateTarotImageView.RotateAnimationEndCallback {

            SparseArrayViewHolder holder;

            public DefaultScaleAnimationEndCallback(SparseArrayViewHolder holder) {
                this.holder = holder;
            }

            @Override
            public void onRotateEnd(boolean isFront, int position) {
                if (isFront && !isShowResult) {
                    Tarot tarot = (Tarot) mAskJson.getTarots().get(position);
                    if (kind == 10 && tarot != null) {
                        holder.getView(R.id.tv_tarot_name).setVisibility(View.VISIBLE);
                        holder.getView(R.id.tv_tarot_related_word).setVisibility(View.VISIBLE);
                        holder.getView(R.id.tv_tarot_horoscope).setVisibility(View.VISIBLE);
                        // The orientation label is picked by whether tarot.getKind() equals 1.
                        String tarotName = String.format(activity.getResources().getString(R.string.str_tarot_name_kind), tarot.getTarotname(), tarot.getKind() == 1 ? "正位" : "逆位");
                        holder.setText(R.id.tv_tarot_name, tarotName);
                        String relatedWords = String.format(activity.getResources().getString(R.string.str_tarot_relatedwords), tarot.getRelatedwords());
                        holder.setText(R.id.tv_tarot_related_word, relatedWords);
                        String horoscope = String.format(activity.getResources().getString(R.string.str_tarot_horoscope), tarot.getHoroscope());
                        holder.setText(R.id.tv_tarot_horoscope, horoscope);
                        holder.setText(R.id.tv_tarot_des, tarot.getMoral());
                        holder.getView(R.id.ll_tarot_result).setVisibility(View.VISIBLE);
                    }
                    isShowResult = true;
                } else if (!isFront && holder.getView(R.id.ll_tarot_result).getVisibility() == View.VISIBLE) {
                    holder.getView(R.id.ll_tarot_result).setVisibility(View.GONE);
                    isShowResult = false;
                }
            }
        }

        /**
         * Clicking card n flips it with the image of tarot n and runs startScale(0) on the other
         * two. Clicks are ignored while a result is shown.
         */
        private class TarotCardClickListener implements View.OnClickListener {

            RotateTarotImageView firstView;
            RotateTarotImageView secondView;
            RotateTarotImageView thirdView;

            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.rtiv_first) {
                    if (!isShowResult) {
                        Tarot tarot = (Tarot) mAskJson.getTarots().get(0);
                        // The rotated flag is cleared before startRotate, so each flip begins from
                        // the same starting state.
                        firstView.setRotated(false);
                        firstView.startRotate(tarot.getTarotimage());
                        secondView.startScale(0);
                        thirdView.startScale(0);
                    }
                } else if (id == R.id.rtiv_second) {
                    if (!isShowResult) {
                        Tarot tarot = (Tarot) mAskJson.getTarots().get(1);
                        secondView.setRotated(false);
                        secondView.startRotate(tarot.getTarotimage());
                        thirdView.startScale(0);
                        firstView.startScale(0);
                    }
                } else if (id == R.id.rtiv_third) {
                    if (!isShowResult) {
                        Tarot tarot = (Tarot) mAskJson.getTarots().get(2);
                        thirdView.setRotated(false);
                        thirdView.startRotate(tarot.getTarotimage());
                        secondView.startScale(0);
                        firstView.startScale(0);
                    }
                }
            }

            public void setTarotView(RotateTarotImageView firstView, RotateTarotImageView secondView, RotateTarotImageView thirdView) {
                this.firstView = firstView;
                this.secondView = secondView;
                this.thirdView = thirdView;
            }
        }
    }

    /**
     * Grid adapter for the kind 12 card pick. Each cell loads one tarot image, with a default
     * placeholder shown while loading or on failure.
     */
    private class TarotTestOnlineAdapter extends BaseRVAdapter<Tarot> {

        private Activity activity;

        public TarotTestOnlineAdapter(Activity context) {
            activity = context;
        }

        @Override
        protected void onBindItemViewHolder(SparseArrayViewHolder holder, int position, int realPosition) {
            ImageView ivTarot = (ImageView) holder.getView(R.id.item_tarot_iv);
            Tarot tarot = (Tarot) getData().get(position);
            String tarotImage = tarot.getTarotimage();
            // An empty path, or one starting with "http:" or "https:", is used as it is. Any other
            // path gets the image host prefix, with "media/" added only when the path does not
            // already contain "media".
            if(!TextUtils.isEmpty(tarotImage) && !tarotImage.startsWith("http:") && !tarotImage.startsWith("https:")){
                if(tarotImage.contains("media")){
                    tarotImage = "http://img.tarot-images.example/sm/"+ tarotImage;
                }else{
                    tarotImage = "http://img.tarot-images.example/sm/media/"+ tarotImage;
                }
            }
            // The placeholder is the fallback image for empty or failed loads.
            ImageLoader.getInstance().load(activity, tarotImage, R.drawable.icon_default_vertical, ivTarot);
        }

        @Override
        protected SparseArrayViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent but not attached, so the RecyclerView adds the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tarot, parent, false);
            return new SparseArrayViewHolder(view);
        }
    }

}
