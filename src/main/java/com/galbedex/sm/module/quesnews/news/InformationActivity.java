/*
 * Shows one question's detail screen as a single list built from stacked sub-adapters: the
 * question content, an optional share button, a reply/view count tab, and the replies, plus a
 * reply input bar and a menu popup. The question id comes from an intent bundle or from router
 * parameters. If the passed question has a description, the list and share data are set up at
 * once. loadCacheAndNet then shows cached data and refreshes from the network. loadData fetches
 * either the whole question with its first replies or a later reply page.
 * positioningToReplyContent keeps pulling pages until it finds a requested reply id.
 */
package com.galbedex.sm.module.quesnews.news;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.galbedex.base.model.cacheproviders.SmDataProvider;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultListUICallback;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.views.base.BaseListActivity;
import com.galbedex.base.views.impl.OnCreateListAdapterListener;
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener;
import com.galbedex.base.views.widget.dialog.DetailMenuPopupWindow;
import com.galbedex.base.views.widget.reply.ReplyWithJustFaceManager;
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.base.views.widget.rv.RecyclerViewVLayoutAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.sm.db.entity.ReplyTempBean;
import com.galbedex.sm.db.entity.SmAskQuestionJson;
import com.galbedex.sm.db.entity.SmAskReplyJson;
import com.galbedex.sm.db.entity.SmShare;
import com.galbedex.sm.module.quesnews.adapter.ShareItemAdapter;
import com.galbedex.sm.module.quesnews.adapter.ReplyAdapter;
import com.galbedex.sm.module.quesnews.adapter.QuestionWebAdapter;
import com.galbedex.sm.module.quesnews.ques.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class InformationActivity extends BaseListActivity {
    /**
     * Filled by Router.injectParams and used only when the bundle yields no id, that is when
     * smAskQuestionId is still 0.
     */
    @InjectParam(key = "smAskQuestionId")
    String smAskQuestionIdStr;
    /**
     * Id of a reply to scroll to once replies load; set to an empty string after it is found, so
     * later loads do not scroll again.
     */
    @InjectParam(key = "replyid")
    String replyIdNeedToPosition;
    /**
     * Resolved question id; 0 means none was found in the bundle, in the bundled question or in
     * the router parameter.
     */
    private int smAskQuestionId;
    private SmAskQuestionJson smAskQuestionJson;
    private DetailMenuPopupWindow menuPopupWindow;
    private ReplyTempBean mDefaultReplyBean;
    private ReplyWithJustFaceManager replyWithJustFaceManager;
    private ReplyAdapter mMainAdapter;
    QuestionWebAdapter contentAdapter;
    /**
     * Keeps the sub-adapter list from the most recent bind, so it always reflects the latest
     * rebuild.
     */
    List<BaseVLayoutAdapter> vLayoutSubAdapters;
    TabAdapter tabAdapter ;
    ShareItemAdapter shareItemAdapter;
    private RecyclerView rvInformationDetailReplyList;
    private OnRecyclerViewSrcollListener onRecyclerViewSrollListener;
    /**
     * Offset from a reply's index in mMainAdapter to its list position; with the content, share
     * and tab adapters each holding one item it is 3, so reply index 2 sits at position 5.
     */
    private int headerCount; // RecyclerView header 总数量

    /**
     * Runs each time initRecyclerViewOrListView is called, rebuilding the sub-adapter list in
     * display order while reusing adapter instances; the replies adapter must come last for
     * headerCount to be right.
     */
    private OnCreateListAdapterListener adapterListener = new SimpleOnCreateListAdapterListener() {
        @Override
        public void onBindVLayoutAdapter(RecyclerViewVLayoutAdapter adapter, List<BaseVLayoutAdapter> vLayoutSubAdapters) {
            if (contentAdapter == null){
                contentAdapter = new QuestionWebAdapter(InformationActivity.this);
            }
            // Clearing before adding keeps a reload from showing the question twice.
            contentAdapter.clearData();
            contentAdapter.addData(smAskQuestionJson);
            vLayoutSubAdapters.add(contentAdapter);
            if(shareItemAdapter == null){
                shareItemAdapter = new ShareItemAdapter(InformationActivity.this, 1);
            }
            // The share row is added only when share content exists; without it there is one
            // header fewer, and headerCount follows.
            if(!TextUtils.isEmpty(smAskQuestionJson.getSharecontent())) {
                shareItemAdapter.clearData();
                shareItemAdapter.setShareButtonAction("我要分享", null);
                shareItemAdapter.addData(smAskQuestionJson);
                vLayoutSubAdapters.add(shareItemAdapter);
            }

            if (tabAdapter == null) {
                tabAdapter = new TabAdapter(InformationActivity.this);
            }
            tabAdapter.clearData();
            tabAdapter.addData(smAskQuestionJson);
            vLayoutSubAdapters.add(tabAdapter);

            if (mMainAdapter == null) {
                mMainAdapter = new ReplyAdapter(InformationActivity.this, getLoginUser());
            }
            // Replies are emptied here; each caller refills them with addDataList right after
            // initRecyclerViewOrListView returns.
            mMainAdapter.clearData();
            mMainAdapter.setAskQuestion(smAskQuestionJson);
            mMainAdapter.setReplyFaceManager(replyWithJustFaceManager);
            vLayoutSubAdapters.add(mMainAdapter);

            adapter.setNoDataMsg("您是第一个，快来抢楼吧~");

            // Removing first keeps repeated binds from registering the same scroll listener more
            // than once.
            rvInformationDetailReplyList.removeOnScrollListener(onRecyclerViewSrollListener);
            rvInformationDetailReplyList.addOnScrollListener(onRecyclerViewSrollListener);

            InformationActivity.this.vLayoutSubAdapters = vLayoutSubAdapters;
            // mMainAdapter was just added, so the index is never -1 and the loop sums every header
            // adapter before it.
            int mainAdapterIndex = vLayoutSubAdapters.indexOf(mMainAdapter);
            headerCount = 0; // 记录类变量
            for (int i = 0; i < mainAdapterIndex; i++) { // 重新加载时也需要重新计算
                headerCount = headerCount + vLayoutSubAdapters.get(i).getItemCount();
            }

        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_information_detail;
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return rvInformationDetailReplyList;
    }

    @Override
    protected void initViewsAndEvents() {
        // Must run before smAskQuestionIdStr and replyIdNeedToPosition are read below.
        Router.injectParams(this);
        menuPopupWindow = new DetailMenuPopupWindow(this);
        onRecyclerViewSrollListener = new OnRecyclerViewSrcollListener();
        // The bundle's int id is read first; the id of a bundled question object overrides it.
        Bundle bundle = getIntent().getBundleExtra("sm_bundle");
        if (bundle!=null) {
            smAskQuestionId = bundle.getInt("smAskQuestionId",0);
            smAskQuestionJson = (SmAskQuestionJson) bundle.getSerializable("data");
            if (smAskQuestionJson!=null){
                smAskQuestionId = smAskQuestionJson.getSmAskQuestionId();
            }
            // A router-injected reply id wins; the intent extra is used only when none was
            // injected.
            if (TextUtils.isEmpty(replyIdNeedToPosition)) {
                replyIdNeedToPosition = getIntent().getStringExtra("replyid");
            }
        }
        // With no usable bundle id, the string parameter is parsed, falling back to 0.
        if (smAskQuestionId == 0) {
            smAskQuestionId = StringUtil.integerValueOf(smAskQuestionIdStr, 0);
        }
        setToolBarBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InformationActivity.this.finish();
            }
        });
        setToolBarRight(R.drawable.nav_menu_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopupWindow.setQid(smAskQuestionId);
                menuPopupWindow.showAsDropDown(v);
            }
        });
        setPtrFrameLayout((PtrFrameLayout) findViewById(R.id.srl_information_detail));
        // Must be found before initRecyclerViewOrListView below, since the adapter listener
        // registers its scroll listener on this view.
        rvInformationDetailReplyList = (RecyclerView) findViewById(R.id.rv_information_detail_reply_list);
        // Without a described question nothing is bound yet; the list is built later, when
        // loadCacheAndNet or loadData delivers the question.
        if (smAskQuestionJson == null || TextUtils.isEmpty(smAskQuestionJson.getQueDes())) {
            menuPopupWindow.setShareKind(2);
            menuPopupWindow.getShareInfoByShareKind();
        } else {
            initReplyData();
            initRecyclerViewOrListView(adapterListener);

            SmShare smShare = new SmShare();
            smShare.setShareMode(1);
            smShare.setContent(smAskQuestionJson.getSharecontent());
            smShare.setImgurl(smAskQuestionJson.getShareimg());
            smShare.setTitle(smAskQuestionJson.getSharetitle());
            smShare.setUrl(smAskQuestionJson.getShareurl());
            smShare.setQid(smAskQuestionJson.getSmAskQuestionId());
            // An empty share title falls back to the question title.
            if (TextUtils.isEmpty(smAskQuestionJson.getSharetitle())) {
                smShare.setTitle(smAskQuestionJson.getAskTitle());
            }
            menuPopupWindow.setSmShare(smShare);
        }
        // Runs in both branches, so a question passed in is still reloaded from cache and network.
        loadCacheAndNet();

    }

    /**
     * Called on every load with smAskQuestionJson already set; it creates the reply manager once,
     * then rebuilds the default reply target from the current question and user.
     */
    private void initReplyData() {
        setToolBarTitle(smAskQuestionJson.getAskTitle());
        onQuestionShown(smAskQuestionJson);
        // 评论
        if (replyWithJustFaceManager == null) {
            replyWithJustFaceManager = new ReplyWithJustFaceManager(this, getContentView());
            replyWithJustFaceManager.setOnCommentSuccessListener(new ReplyWithJustFaceManager.OnCommentSuccessListener() {
                @Override
                public void onSuccess() {
                    // After a post, the reply target goes back to the default new-floor bean
                    // before the page is refreshed.
                    replyWithJustFaceManager.setReplyData(mDefaultReplyBean);
                    // 评论后刷新页面
                    refreshData();
                    // The scroll to the top is posted so that it runs after the view has handled
                    // the refresh.
                    if (getNowPage() != getDefaultPageOne()) {
                        rvInformationDetailReplyList.post(new Runnable() {
                            @Override
                            public void run() {
                                rvInformationDetailReplyList.scrollToPosition(0);
                            }
                        });
                    }
                }
            });
        }
        // A fresh bean is made even for a guest, but it stays empty and is not handed to the reply
        // manager.
        mDefaultReplyBean = new ReplyTempBean();
        if (getLoginUser() == null) {
            return;
        }
        mDefaultReplyBean.setUserName("(新楼层)");
        mDefaultReplyBean.setToappuser(smAskQuestionJson.getAppuserId());
        mDefaultReplyBean.setStId(smAskQuestionId);
        mDefaultReplyBean.setAppUserId(getLoginUser().getUserId());
        mDefaultReplyBean.setAppUserType(getLoginUser().getAppraiseType());
        mDefaultReplyBean.setParentsId(0);
        replyWithJustFaceManager.setReplyData(mDefaultReplyBean);

    }

    /**
     * Called each time a question (passed in, cached or loaded) is shown; subclasses add their own
     * parts, such as the video player.
     */
    protected void onQuestionShown(SmAskQuestionJson question) {
    }

    /**
     * 加载缓存并且进行页面的刷新
     */
    private void loadCacheAndNet() {
        // Guests are sent with user id 0.
        long userId = getLoginUser() == null ? 0 : getLoginUser().getUserId();
        // Cached detail and first replies rebuild the whole list in onNext; onComplete then
        // refreshes from the network.
        SmDataProvider.getInstance().getStarsignTarotDetailAndReplys(null, userId, smAskQuestionId, getDefaultPageOne(), new ResultUICallback<SmAskQuestionJson>(this) {
            @Override
            public void onNext(SmAskQuestionJson askQuestionJson) {
                super.onNext(askQuestionJson);

                smAskQuestionJson = askQuestionJson;

                initReplyData();
                initRecyclerViewOrListView(adapterListener);

                mMainAdapter.clearData();
                mMainAdapter.addDataList(askQuestionJson.getSmAskReplyJsons());
                onLoadCacheSuccess();
            }

            @Override
            public void onComplete() {
                super.onComplete();
                refreshData();
            }
        }.unShowDefaultMessage());
    }

    @Override
    protected void loadData(final int page) {
        long userId = getLoginUser() != null ? getLoginUser().getUserId() : 0;
        // Page one reloads the question with its first replies and rebuilds every sub-adapter;
        // later pages only append replies.
        if (page == getDefaultPageOne()) {
            HttpManager.getGetModeImpl().getStarsignTarotDetailAndReply(userId, smAskQuestionId, new ResultUICallback<SmAskQuestionJson>(this) {
                @Override
                public void onNext(SmAskQuestionJson askQuestionJson) {
                    super.onNext(askQuestionJson);
                    smAskQuestionJson = askQuestionJson;
                    initReplyData();
                    initRecyclerViewOrListView(adapterListener);

                    mMainAdapter.clearData();
                    mMainAdapter.addDataList(askQuestionJson.getSmAskReplyJsons());

                    getLoadingViewManager().dismiss();
                    // After page one arrives, a pending reply-id search starts from the current
                    // replyItemPosition.
                    positioningToReplyContent();
                }
            }.unShowDefaultMessage());
        } else {
            HttpManager.getGetModeImpl().getStarsignTarotReplys(userId, smAskQuestionId, page, new ResultListUICallback<List<SmAskReplyJson>>(this) {
                @Override
                public void onNext(List<SmAskReplyJson> list) {
                    super.onNext(list);
                    mMainAdapter.addDataList(list);
                    // An empty or missing page ends the search with -1, so
                    // positioningToReplyContent returns at once and stops asking for more pages.
                    if (list == null || list.isEmpty()) {
                        replyItemPosition = -1;
                    }
                    positioningToReplyContent();
                }
            }.unShowDefaultMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reply input is closed whenever the screen comes back.
        if (replyWithJustFaceManager != null) {
            replyWithJustFaceManager.dismiss();
        }
    }

    // 定位到回复内容
    private int replyItemPosition = 0;

    /**
     * Scans top-level replies and their sub-replies for the requested id and scrolls to the
     * matching top-level reply. For example, with headerCount 3 and the id found under reply 4, it
     * scrolls to position 7. With no match it loads the next page, whose callback calls this
     * again.
     */
    private void positioningToReplyContent() {
        // Needs a logged-in user and an all-digit reply id; otherwise no scroll and no extra
        // pages.
        if (replyItemPosition == -1 || TextUtils.isEmpty(replyIdNeedToPosition) || !TextUtils.isDigitsOnly(replyIdNeedToPosition) || getLoginUser() == null)
            return;
        List<SmAskReplyJson> list = mMainAdapter.getData();
        while (replyItemPosition < list.size()) {
            SmAskReplyJson replyJson = list.get(replyItemPosition);
            // Ids are compared as strings, so the numeric reply id is turned into text first.
            if (TextUtils.equals(replyIdNeedToPosition, "" + replyJson.getSmAskReplyId())) {
                rvInformationDetailReplyList.scrollToPosition(replyItemPosition + headerCount);
                replyIdNeedToPosition = "";
                replyItemPosition = -1;
                return;
            }
            List<SmAskReplyJson> subReplyJsons = replyJson.getSubAskReplyJsons();
            if (subReplyJsons == null) {
                replyItemPosition++;
                continue;
            }
            for (SmAskReplyJson subReplyJson : subReplyJsons) {
                if (TextUtils.equals(replyIdNeedToPosition, "" + subReplyJson.getSmAskReplyId())) {
                    // A sub-reply match scrolls to its parent reply, because sub-replies have no
                    // list position of their own.
                    rvInformationDetailReplyList.scrollToPosition(replyItemPosition + headerCount);
                    replyIdNeedToPosition = "";
                    replyItemPosition = -1;
                    return;
                }
            }
            replyItemPosition++;
        }
        // Every loaded reply was checked without a match, so the next page is requested.
        setNowPage(getNowPage() + 1);
        loadData(getNowPage());
    }

    /**
     * Once the user starts dragging, any reply aimed at a particular reply goes back to the
     * default new-floor target.
     */
    class OnRecyclerViewSrcollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Compares by reference, so only a reply target other than the default bean gets
            // reset.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING && replyWithJustFaceManager.getReplyData() != mDefaultReplyBean) {
                replyWithJustFaceManager.setReplyData(mDefaultReplyBean);
            }
        }

    }

    /**
     * Shows the reply count and view count for the question as a single row.
     */
    class TabAdapter extends BaseVLayoutAdapter<SmAskQuestionJson> {
        private Activity activity;

        public TabAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            SparseArrayViewHolder h = (SparseArrayViewHolder) holder;
            SmAskQuestionJson smAskQuestionJson = getData().get(position);
            // A null count is shown as 0.
            String comments = String.format(activity.getResources().getString(R.string.information_detail_comments), smAskQuestionJson.getReplyCount() == null ? 0 : smAskQuestionJson.getReplyCount());
            String views = String.format(activity.getResources().getString(R.string.information_detail_views), smAskQuestionJson.getLookCount() == null ? 0 : smAskQuestionJson.getLookCount());
            h.setText(R.id.tv_comments, comments)
                    .setText(R.id.tv_views, views);
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            // A plain linear helper stacks this row full width between the share row and the
            // replies.
            return new com.alibaba.android.vlayout.layout.LinearLayoutHelper();
        }

        @Override
        protected int getItemLayoutIds(int position) {
            return R.layout.activity_information_item_tab;
        }
    }

}
