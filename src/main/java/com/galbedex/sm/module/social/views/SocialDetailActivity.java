/*
 * Shows one social post as a list header above its paged replies, and lets the user reply, like
 * replies, follow the author and expand nested replies. initViewsAndEvents requires a logged-in
 * user, injects the "did" extra and builds the shared reply manager. It then uses a post passed in
 * the "sm_bundle" extra or requests the post by id. loadData fetches the post detail on page one
 * and its replies once the post arrives; later pages fetch replies alone. socialData, socialId,
 * replyTemp and replyManager are shared by the activity, its callbacks and the inner adapter,
 * which renders socialData as the header and replies as rows.
 */
package com.galbedex.sm.module.social.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.model.cacheproviders.SmDataProvider;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultListUICallback;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.util.ExpressionUtil;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseListActivity;
import com.galbedex.base.views.impl.IBaseAdapterImpl;
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener;
import com.galbedex.base.views.utils.CommentUISetUtil;
import com.galbedex.base.views.widget.OutSideClickRecyclerView;
import com.galbedex.base.views.widget.media.SMVideoPlayer;
import com.galbedex.base.views.widget.reply.ReplyWithJustFaceManager;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.comment.util.ScreenUtils;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.comment.view.SmToast;
import com.galbedex.module.qince.Qince;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.db.entity.ReplyTempBean;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmContextWrap;
import com.galbedex.sm.db.entity.SmPhotoJson;
import com.galbedex.sm.db.entity.SmSocialDetailJson;
import com.galbedex.sm.db.entity.SmThirdTest;
import com.galbedex.sm.db.entity.SmUserDynamicsReplyJson;
import com.galbedex.sm.db.entity.SocialJson;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;
import com.galbedex.sm.module.social.R;
import com.galbedex.sm.module.social.subreply.SubReplyAdapter;
import com.tencent.smtt.sdk.WebView;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态详情的 Controller
 */
public class SocialDetailActivity extends BaseListActivity {

    private RecyclerView recyclerView;
    /**
     * -1 means no post id is known yet; it is filled from the bundle, then from h, then from
     * socialData, and the failure check in initViewsAndEvents tests for it.
     */
    private int socialId = -1;
    /**
     * Receives the "did" string extra through Router.injectParams; initViewsAndEvents parses it to
     * an int only when the bundle gave no id.
     */
    @InjectParam(key = "did")
    private String h;
    /**
     * Receives the "replyid" string extra through Router.injectParams.
     */
    @InjectParam(key = "replyid")
    private String i;
    /**
     * The post being shown. It is set from the bundle or replaced on each first-page detail load,
     * and its like, reply, focus and banner fields are overwritten by the first page of replies.
     */
    private SocialJson socialData;
    /**
     * Created once in initReplyState, so repeated first-page loads don't add a second listener.
     */
    private RecyclerView.OnScrollListener scrollListener;
    private ReplyWithJustFaceManager replyManager;
    /**
     * Default reply target: a new floor addressed to the post's author. Scrolling and a successful
     * comment put it back into the reply manager.
     */
    private ReplyTempBean replyTemp;
    private SocialDetailAdapter adapter;
    /**
     * Passed to initRecyclerViewOrListView. Its adapter factory reuses the single
     * SocialDetailAdapter, gives it the current reply manager and post, and clears its rows so the
     * first page of replies starts from empty.
     */
    SimpleOnCreateListAdapterListener listAdapterListener = new SimpleOnCreateListAdapterListener() {

        @Override
        public IBaseAdapterImpl onCreateRecyclerViewAdapter() {
            if (adapter == null) {
                adapter = new SocialDetailAdapter(SocialDetailActivity.this);
            }
            adapter.setReplyManager(replyManager);
            adapter.setSocialJson(socialData);
            adapter.clearData();
            adapter.setNoDataMsg("你是第一个，快来抢楼吧~");
            return adapter;
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_social_detail;
    }

    @Override
    protected void initViewsAndEvents() {
        // Later steps read the login user's id (loadReplies, reply targets, the follow button), so
        // without a user the screen sends them to log in and closes before touching any view.
        if (this.getLoginUser() == null) {
            ActivityRouter.goToLoginActivity(SocialDetailActivity.this);
            finish();
            return;
        }

        recyclerView = (RecyclerView) findViewById(R.id.social_detail_rv);
        setToolBarTitle("动态详情");
        // 解析参数
        Router.injectParams(this);
        // The reply manager is attached to the content view and must exist before initReplyState
        // or the adapter hands reply data to it.
        replyManager = new ReplyWithJustFaceManager(this, super.getContentView());
        replyManager.setReplySocial(true);
        replyManager.setOnCommentSuccessListener(new ReplyWithJustFaceManager.OnCommentSuccessListener() {
            @Override
            public void onSuccess() {
                // After a successful comment the reply box returns to the default target, so the
                // next comment goes to the post rather than to the reply just answered.
                replyManager.setReplyData(replyTemp);
                // 刷新
                int nowPage = getNowPage();
                // When the list has paged beyond the first page, the scroll to the top is posted
                // to the view's queue instead of running inside this callback, and refreshData
                // then reloads the list.
                if (nowPage != getDefaultPageOne()) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollToPosition(0);
                        }
                    });
                }
                refreshData();
            }
        });

        setPtrFrameLayout((PtrFrameLayout) findViewById(R.id.social_detail_ptr));
        // 获取 socialData
        Intent intent = getIntent();
        // The caller can pass a whole SocialJson under "data" and an int id under "did" inside the
        // "sm_bundle" bundle; a missing "data" entry, or one that is not a SocialJson, leaves
        // socialData null.
        Bundle bundle = intent.getBundleExtra("sm_bundle");
        Object mObject;
        if (bundle != null) {
            mObject = bundle.getSerializable("data");
            if (mObject instanceof SocialJson) {
                socialData = (SocialJson) mObject;
            }
            // getInt's default of -1 keeps the no-id marker when the bundle has no "did" entry.
            socialId = bundle.getInt("did", -1);
        }

        // 获取要加载的 id
        if (socialId == -1) {
            // Falls back to the injected "did" string, with -1 as the default; a bundle id, when
            // present, wins over it.
            socialId = StringUtil.integerValueOf(h, -1);
        }
        // 数据 id 都为空直接显示失败页面 跳过
        if (socialData == null && socialId == -1 && getLoadingViewManager() != null) {
            getLoadingViewManager().showFailed("动态加载错误");
            return;
        }

        if (socialData != null) {
            // A passed-in post overrides any id from the extras: a bundled post with id 12 and a
            // "did" of 30 loads replies for 12. The post is shown at once and refreshData fetches
            // the list.
            socialId = socialData.getId();
            // 处理界面 -> socialData
            if (getLoadingViewManager() != null) {
                getLoadingViewManager().dismiss();
            }
            initReplyState();
            refreshData();
        } else {
            // 加载数据
            loadSocialDetail(getDefaultPageOne());
        }
    }

    /**
     * Requests the post through SmDataProvider rather than HttpManager. The post is stored and the
     * reply state built only when onLoadCacheSuccess() returns true, and onComplete calls
     * refreshData so that loadData then loads the post and replies.
     */
    private void loadSocialDetail(int pageIndex) {
        // 加载动态详情
        SmDataProvider.getInstance().getSocialDetail(null, socialId, new ResultUICallback() {
            @Override
            public void onNext(Object socialJson) {
                handleSocialDetail((SocialJson) socialJson);
            }

            public void handleSocialDetail(SocialJson _socialJson) {
                super.onNext(_socialJson);
                if (onLoadCacheSuccess()) {
                    socialData = _socialJson;
                    initReplyState();
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                refreshData();
            }
        }.unShowDefaultMessage());
    }

    /**
     * Needs a non-null socialData, since it reads the post's id and author. It builds the adapter
     * and scroll listener only the first time, but creates a fresh default reply target on every
     * call so it matches the latest post, then hides the loading view.
     */
    private void initReplyState() {
        // 初始化 adapter
        if (adapter == null) {
            // initRecyclerViewOrListView receives listAdapterListener, whose factory creates the
            // adapter and fills the adapter field.
            initRecyclerViewOrListView(listAdapterListener);
        }

        // 滚动监听 -> 恢复回复贴主的数据，拖动时隐藏回复框
        if (scrollListener == null) {
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Any movement, dragging or settling, switches the reply box back to the
                    // default post target. This happens when the box targets a nested reply, shown
                    // by a non-zero parentsId, and its addressee differs from the default.
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                        // 正在回复某条回复时，恢复为回复贴主
                        if (replyManager.getReplyData().getParentsId() != 0) {
                            if (replyManager.getReplyData().getToappuser() != replyTemp.getToappuser()) {
                                replyManager.setReplyData(replyTemp);
                            }
                        }
                    }
                    // Dragging always hides the reply box, after restoring the default target when
                    // there is one.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        if (replyTemp != null) {
                            replyManager.setReplyData(replyTemp);
                        }
                        replyManager.dismiss();
                    }
                }
            };
            recyclerView.addOnScrollListener(scrollListener);
        }

        // 创建回复临时数据放到回复对话框
        replyTemp = new ReplyTempBean();
        // parentsId 0 marks a reply to the post itself; reply rows set it to the answered reply's
        // id, which the scroll listener and the item click test for.
        replyTemp.setStId(socialData.getId());// id
        replyTemp.setParentsId(0);

        if (getLoginUser() != null) {
            replyTemp.setAppUserId(getLoginUser().getUserId());
            replyTemp.setAppUserType(getLoginUser().getAppraiseType());
        }

        replyTemp.setUserName("贴主(新楼层)");
        replyTemp.setToappuser(socialData.getUid());
        // Pushing it here replaces any nested-reply target the box held.
        replyManager.setReplyData(replyTemp);
        if (getLoadingViewManager() != null) {
            getLoadingViewManager().dismiss();
        }
    }

    /**
     * 加载数据
     *
     * @param page 页数
     */
    @Override
    protected void loadData(final int page) {
        // 加载动态详情
        if (page == getDefaultPageOne()) {
            // 处理第一页数据
            HttpManager.getGetModeImpl().getSocialDetail(socialId, new ResultUICallback(this) {
                @Override
                public void onNext(Object _socialJson) {
                    handleSocialDetail((SocialJson) _socialJson);
                }

                // On each first-page load the server copy replaces socialData, and the default
                // reply target is rebuilt from it before the replies are requested.
                public void handleSocialDetail(SocialJson _socialJson) {
                    super.onNext(_socialJson);
                    socialData = _socialJson;
                    initReplyState();
                    // the first page's replies fill the detail's header, so they load once it is here
                    loadReplies(page);
                }
            }.unShowDefaultMessage());
        } else {
            // Later pages need no fresh post detail and go straight to the replies of the post
            // already held.
            loadReplies(page);
        }
    }

    /** 加载动态列表数据 */
    private void loadReplies(final int page) {
        // Uses the held post's id, or socialId before any post has arrived.
        int id = socialData == null ? socialId : socialData.getId();
        // The user id relies on the login check in initViewsAndEvents.
        HttpManager.getGetModeImpl().getDynamicsReplylist(id, page, getLoginUser().getUserId(),
                new ResultListUICallback(SocialDetailActivity.this) {
                    @Override
                    public void onNext(Object socialJson) {
                        handleReplyList((SmSocialDetailJson) socialJson);
                    }

                    public void handleReplyList(SmSocialDetailJson socialDetailJson) {
                        super.onNext(socialDetailJson);
                        // Only page one resets the rows and copies the like count, reply count,
                        // focus flag and banner tests from the reply response into socialData.
                        // setSocialJson then marks the header for reload. Later pages only append.
                        if (page == getDefaultPageOne()) {
                            // 3. 更新adapter
                            if (adapter == null) {
                                initRecyclerViewOrListView(listAdapterListener);
                            }
                            adapter.clearData();

                            // socialdetail头部数据处理
                            socialData.setLikecount(socialDetailJson.getLcount());
                            socialData.setReplycount(socialDetailJson.getRcount());
                            socialData.setFocus(socialDetailJson.getFocus());
                            socialData.setSmThirdTests(socialDetailJson.getSmThirdTests());
                            adapter.setSocialJson(socialData);
                        }

                        // 更新动态列表数据
                        if (socialDetailJson.getList() != null) {
                            // A page with a null list is reported through onError with a
                            // ReturnJsonCodeException instead of adding rows; an empty but
                            // non-null list adds nothing.
                            adapter.addDataList(socialDetailJson.getList());
                        } else {
                            // 没有内容，显示没有数据
                            onError(new ReturnJsonCodeException("没有数据"));
                        }
                    }
                }.unShowDefaultMessage());
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    protected void onDestroy() {
        // All video players are released before the activity is torn down, so playback stops with
        // the screen.
        JCVideoPlayer.releaseAllVideos();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When the video player consumes the back press, the activity is not closed.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // Pausing is best effort: any exception from the shared media player is printed, so
        // super.onPause still runs.
        try {
            if (JCMediaManager.instance().mediaPlayer != null && JCMediaManager.instance().mediaPlayer.isPlaying()) {
                JCMediaManager.instance().mediaPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * 多布局1.展示动态详情 2.用户动态的回复
     */
    private class SocialDetailAdapter extends BaseRVAdapter {
        private Activity activity;
        /**
         * Recomputed on every header bind from the post's video URL.
         */
        private String videoUrl = "";
        /**
         * True after setSocialJson; cleared once HTML content has been loaded into the WebView, so
         * rebinding the same header does not reload the page.
         */
        private boolean needsReload = true;
        /**
         * When non-zero, replaces the post's reply count in the header's reply label.
         */
        private int replyCount;

        private SocialJson socialJson;

        private ReplyWithJustFaceManager replyManager;
        private Drawable followIcon;

        @Override
        protected void onBindHeadViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Both bind hooks cast to SparseArrayViewHolder, which is the holder class registered
            // for the header and created for each item.
            bindHeadHolder((SparseArrayViewHolder) holder, position);
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
            bindItemHolder((SparseArrayViewHolder) holder, position, viewType);
        }

        /**
         * One header row, the post, uses activity_social_item_detail_rv, and each data row, a
         * reply, uses activity_social_item_comment_reply; the footer view is turned on. The follow
         * icon is loaded once here and reused by every header bind.
         */
        public SocialDetailAdapter(Activity activity) {
            this.activity = activity;
            followIcon = ScreenUtils.getDrawable(activity, R.drawable.icon_guanzhu);
            showFooterView(true);
            addHeader(R.layout.activity_social_item_detail_rv, SparseArrayViewHolder.class);
        }

        @Override
        protected SparseArrayViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.activity_social_item_comment_reply, parent, false);
            SparseArrayViewHolder holder = new SparseArrayViewHolder(convertView);
            return holder;
        }

        protected void bindHeadHolder(SparseArrayViewHolder holder, int position) {
            bindSocialHeader(holder, position);
        }

        protected void bindItemHolder(SparseArrayViewHolder holder, int position, int viewType) {
            bindReplyItem(holder, position);
        }

        /**
         * position indexes the data list without the header offset, which is why the expand click
         * adds getHeadViewCount() before notifying. A null entry leaves the recycled row as it
         * was.
         */
        private void bindReplyItem(RecyclerView.ViewHolder holder, final int position) {
            final SparseArrayViewHolder viewHolder = (SparseArrayViewHolder) holder;
            final SmUserDynamicsReplyJson reply = (SmUserDynamicsReplyJson) this.getData().get(position);
            if (reply == null) {
                return;
            }

            // 头像
            ImageLoader.getInstance().loadCircleHead(SocialDetailActivity.this,
                    HttpStringUtil.getImageRealUrl(reply.getFuserhead()),
                    (ImageView) viewHolder.getView(R.id.video_detail_item_head), 0, 0);

            // 跳到用户主页
            viewHolder.getView(R.id.video_detail_item_head).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityRouter.startUserInfoActivity(SocialDetailActivity.this, reply.getFid());
                }
            });

            // 3. 评论者: 昵称、时间、点赞数、回复数、点赞、回复、回复的回复
            viewHolder.setText(R.id.video_detail_item_name, reply.getFusername())
                    .setText(R.id.video_detail_item_time, reply.getCreatetime())
                    .setText(R.id.video_detail_item_zany_count, "" + reply.getLikecount());

            // The reply count label is the size of the nested reply list, with "0" when that list
            // is null.
            if (reply.getReplylist() != null) {
                viewHolder.setText(R.id.video_detail_item_reply_count, "" + reply.getReplylist().size());
            } else {
                viewHolder.setText(R.id.video_detail_item_reply_count, "0");
            }

            // 内容
            ExpressionUtil.analyticEmoticonToTextView(SmContextWrap.obtain(SocialDetailActivity.this),
                    (TextView) viewHolder.getView(R.id.video_detail_item_comment), reply.getContent());

            // userKind 1 shows the appraise badge, and istest 1 also shows the chat button. Each
            // branch hides what it doesn't show, since rows are recycled and would otherwise keep
            // a previous reply's state.
            if (reply.getUserKind() == 1) {
                ((ImageView) viewHolder.getView(R.id.item_reply_iv_is_appraise)).setVisibility(View.VISIBLE);

                if (reply.getIstest() == 1) {
                    viewHolder.getView(R.id.item_reply_qince_chat).setVisibility(View.VISIBLE);

                    viewHolder.getView(R.id.item_reply_qince_chat).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A null reply author id is passed as 0.
                            Qince.checkCanChatOrOrder(SocialDetailActivity.this,
                                    reply.getFid() == null ? 0L : reply.getFid().longValue(), reply.getFusername());
                        }
                    });
                } else {
                    viewHolder.getView(R.id.item_reply_qince_chat).setVisibility(View.GONE);
                }
            } else {
                viewHolder.getView(R.id.item_reply_qince_chat).setVisibility(View.GONE);
                viewHolder.getView(R.id.item_reply_iv_is_appraise).setVisibility(View.GONE);
            }

            // 赞
            final CheckBox view = (CheckBox) viewHolder.getView(R.id.video_detail_item_zany_count);
            view.setText(String.valueOf(reply.getLikecount() == null ? 0 : reply.getLikecount()));
            // The checkbox is unchecked on every click, so a click never leaves it toggled. A
            // missing user is sent to log in, and the count changes only after the server accepts
            // the like.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.setChecked(false);
                    if (getLoginUser() == null) {
                        ActivityRouter.goToLoginActivity(SocialDetailActivity.this);
                        return;
                    }
                    // A null post id on the reply is sent as -1.
                    HttpManager.getPostModelImpl().likeSocial(reply.getDid() == null ? -1 : reply.getDid(),
                            getLoginUser().getUserId(), reply.getId(),
                            new ResultUICallback(SocialDetailActivity.this) {
                                @Override
                                public void onNext(Object data) {
                                    ReturnJson returnJson = (ReturnJson) data;
                                    handleLikeResult(returnJson);
                                }

                                public void handleLikeResult(ReturnJson returnJson) {
                                    super.onNext(returnJson);
                                    // The label shows the stored count plus one, so a stored 7 is
                                    // shown as 8, while the reply object's likecount stays 7.
                                    int likecount = reply.getLikecount() == null ? 0 : reply.getLikecount();
                                    view.setText("" + (likecount + 1));
                                    SmToast.showToast(SocialDetailActivity.this, returnJson.getContent());
                                }
                            });
                }
            });

            // 回复的回复
            final List<SmUserDynamicsReplyJson> replylist = reply.getReplylist();
            int replyCount = replylist != null ? reply.getReplylist().size() : 0;
            if (replyCount > 0) {
                // 4. 设置回复 adapter
                viewHolder.getView(R.id.video_detail_item_sub_reply_layout).setVisibility(View.VISIBLE);
                // The shown slice lives on the reply object, so an expansion survives recycling,
                // and the first bind seeds it with up to four replies. For 7 nested replies, 4 are
                // shown and the more label reads 3.
                List<SmUserDynamicsReplyJson> displayReplylist = reply.getDisplayReplylist();
                if (displayReplylist == null || displayReplylist.isEmpty()) {
                    displayReplylist = new ArrayList<>();
                    int size = replyCount > 4 ? 4 : replyCount;
                    for (int i = 0; i < size; i++) {
                        displayReplylist.add(i, replylist.get(i));
                    }
                    reply.setDisplayReplylist(displayReplylist);
                }

                // A new SubReplyAdapter is built on every bind, and it is handed the activity's
                // reply manager and this reply's position.
                SubReplyAdapter subReplyAdapter = new SubReplyAdapter(SocialDetailActivity.this, getLoginUser(), reply,
                        position);
                subReplyAdapter.setReplyController(replyManager);
                subReplyAdapter.setReplies(displayReplylist);


                RecyclerView subReplySocialRv = (RecyclerView) viewHolder.getView(R.id.video_detail_item_sub_comment_rv);
                subReplySocialRv.setLayoutManager(new LinearLayoutManager(SocialDetailActivity.this));
                subReplySocialRv.setHasFixedSize(true);
                // Nested scrolling is turned off, so scrolling over the inner list moves the outer
                // list.
                subReplySocialRv.setNestedScrollingEnabled(false);
                subReplySocialRv.setAdapter(subReplyAdapter);
                subReplySocialRv.setVisibility(View.VISIBLE);

                // 5. 显示更多回复
                int moreReplyCount = replyCount - displayReplylist.size();
                // Counts the replies beyond the shown slice for the social_detail_more_sub_replys
                // format: 7 total with 4 shown gives 3, and a count of 0 hides the label.
                if (moreReplyCount <= 0) {
                    // 隐藏
                    viewHolder.getView(R.id.video_detail_item_more_sub_comment).setVisibility(View.GONE);
                } else {
                    String moreReply = getResources().getString(R.string.social_detail_more_sub_replys);
                    ((TextView) viewHolder.getView(R.id.video_detail_item_more_sub_comment))
                            .setText(String.format(moreReply, moreReplyCount));
                    // 显示
                    viewHolder.getView(R.id.video_detail_item_more_sub_comment).setVisibility(View.VISIBLE);
                }
            } else {
                // 4. 隐藏回复 adapter
                viewHolder.getView(R.id.video_detail_item_sub_reply_layout).setVisibility(View.GONE);
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReplyTempBean replyTemp = replyManager.getReplyData();

                    // Tapping a row whose reply the box already targets, with the same parent id
                    // and the same addressee, just reopens the box; otherwise a new target is
                    // built for that reply.
                    if (reply.getId() == replyTemp.getParentsId().intValue()// 回复的是该回复
                            && (replyTemp.getToappuser() != null && reply.getFid() != null && reply.getFid() == replyTemp
                            .getToappuser())) {
                        replyManager.show();
                    } else {
                        // 回复该回复
                        ReplyTempBean replyData = new ReplyTempBean();
                        replyData.setAppUserId(getLoginUser().getUserId());
                        replyData.setAppUserType(getLoginUser().getAppraiseType());
                        replyData.setParentsId(reply.getId());
                        // stId comes from the reply's own post id, not from socialData.
                        replyData.setStId(reply.getDid());
                        // The label is the 1-based floor plus the author, so position 0 by X gives
                        // "1楼@X".
                        replyData.setUserName((position + 1) + "楼@" + reply.getFusername());
                        replyData.setToappuser(reply.getFid());
                        replyManager.setReplyData(replyData);
                        replyManager.show();
                    }
                }
            });

            // 点击展开更多回复的回复
            viewHolder.getView(R.id.video_detail_item_sub_reply_layout).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each tap on the nested area adds up to four more replies to the
                            // shown slice: 10 total with 4 shown grows to 8, then to 10.
                            List<SmUserDynamicsReplyJson> currentReplylist = reply.getReplylist();
                            List<SmUserDynamicsReplyJson> displayReplylist = reply.getDisplayReplylist();
                            if (replylist == null) {
                                viewHolder.getView(R.id.video_detail_item_sub_reply_layout).setVisibility(View.GONE);
                                return;
                            }
                            int moreReplyCount = currentReplylist.size() - displayReplylist.size();

                            moreReplyCount = moreReplyCount > 4 ? 4 : moreReplyCount;
                            int currentSize = displayReplylist.size();
                            for (int i = currentSize; i < currentSize + moreReplyCount; i++) {
                                displayReplylist.add(i, replylist.get(i));
                            }
                            reply.setDisplayReplylist(displayReplylist);
                            // 刷新本条动态
                            int index = position + getHeadViewCount();
                            // Data positions are shifted by the header rows, so reply 2 with one
                            // header is adapter item 3; the bound check skips rows no longer
                            // present.
                            if (index < getItemCount()) {
                                notifyItemChanged(index);
                            }
                        }
                    });
        }

        public void setReplyManager(ReplyWithJustFaceManager replyManager) {
            this.replyManager = replyManager;
        }

        /**
         * Every new post forces the next header bind to reload HTML content.
         */
        public void setSocialJson(SocialJson socialJson) {
            needsReload = true;
            this.socialJson = socialJson;
        }

        /**
         * 绑定动态头部
         */
        private void bindSocialHeader(RecyclerView.ViewHolder holder, int position) {
            // Binds the header from socialJson alone, without consulting position; with no post
            // set, nothing is drawn.
            final SparseArrayViewHolder viewHolder = (SparseArrayViewHolder) holder;
            final SocialJson social = socialJson;
            if (social == null) {
                return;
            }

            Banner social_detail_ad = (Banner) viewHolder.getView(R.id.social_detail_ad);
            // Banner tests arrive on the post from the first page of replies.
            final List<SmThirdTest> tests = social.getSmThirdTests();
            setupBanner(social_detail_ad, tests);

            // 头像
            ImageLoader.getInstance().loadCircleHead(SocialDetailActivity.this,
                    HttpStringUtil.getImageRealUrl(social.getUserhead()),
                    (ImageView) viewHolder.getView(R.id.social_detail_head), 0, 0);
            ((ImageView) viewHolder.getView(R.id.social_detail_head)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A post carrying a URL opens that page with the author id; otherwise the
                    // author's profile opens.
                    if (!TextUtils.isEmpty(social.getUrl())) {
                        ActivityRouter.startMasterWebActivity(SocialDetailActivity.this, social.getUrl(),
                                social.getUid());
                    } else {
                        ActivityRouter.startUserInfoActivity(SocialDetailActivity.this, social.getUid());
                    }
                }
            });

            // 名称、时间、关注、正文
            viewHolder.setText(R.id.social_detail_name, social.getUsername())
                    .setText(R.id.social_detail_time, social.getCreatetime());

            ((TextView) viewHolder.getView(R.id.social_detail_content)).setText("");
            // HTML content goes to the WebView and plain text to the TextView. The text view is
            // cleared first, so a recycled header never shows stale text.
            if (!TextUtils.isEmpty(social.getContent()) && StringUtil.isHtml(social.getContent())) {
                WebView contentView = (WebView) viewHolder.getView(R.id.social_detail_content_wb);

                // The WebView is set up on every bind, but its page is reloaded only when
                // needsReload is true.
                CommentUISetUtil.setupWebView(SocialDetailActivity.this, contentView, null);
                // 根据创建时间判断是否需要重新加载
                Object createTime = contentView.getTag();
                if (createTime != null && TextUtils.equals((String) createTime, social.getCreatetime())
                        && !needsReload) {
                    needsReload = false;
                }

                // Loading stores the post's createtime in the view's tag and clears needsReload.
                // Later binds of the same post then skip loadDataWithBaseURL until setSocialJson
                // sets the flag again.
                if (needsReload) {
                    contentView.setTag(social.getCreatetime());
                    contentView.loadDataWithBaseURL(null, social.getContent(), "text/html", "utf-8", null);
                    needsReload = false;
                }

                ((TextView) viewHolder.getView(R.id.social_detail_content)).setVisibility(View.GONE);
                ((WebView) viewHolder.getView(R.id.social_detail_content_wb)).setVisibility(View.VISIBLE);
            } else {
                final TextView content = (TextView) viewHolder.getView(R.id.social_detail_content);

                // With a topic tag, the body becomes "#tag#" followed by the content, and the tag
                // part becomes a blue, non-underlined link to SocialTopicDetailActivity carrying
                // the tag as "data". For tag "cats" and content "hi", the text is "#cats#hi" and
                // the span covers characters 0 to 6.
                if (!TextUtils.isEmpty(social.getTag())) {
                    final String tag = "#" + social.getTag() + "#";
                    final String text = tag + social.getContent();
                    // Plain text is set first, then replaced in the callback by the version with
                    // emoticons and the link.
                    content.setText(text);

                    ExpressionUtil.analyticEmoticonToTextView(SmContextWrap.obtain(SocialDetailActivity.this), text,
                            new ExpressionUtil.EmoticonToTextViewCallback() {
                                @Override
                                public void onResult(SpannableString spannableString) {
                                    spannableString.setSpan(new ClickableSpan() {
                                        @Override
                                        public void onClick(View widget) {
                                            Intent intent = new Intent(SocialDetailActivity.this, SocialTopicDetailActivity.class);
                                            intent.putExtra("data", social.getTag());
                                            SocialDetailActivity.this.startActivity(intent);
                                        }

                                        @Override
                                        public void updateDrawState(TextPaint ds) {
                                            ds.setColor(Color.BLUE);
                                            ds.setUnderlineText(false);
                                        }
                                    }, text.indexOf(tag), tag.length(),
                                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                    content.setText(spannableString);
                                    // LinkMovementMethod is needed for the ClickableSpan to
                                    // receive taps.
                                    content.setMovementMethod(LinkMovementMethod.getInstance());
                                }
                            });
                } else {
                    ExpressionUtil.analyticEmoticonToTextView(SmContextWrap.obtain(SocialDetailActivity.this),
                            content, social.getContent());
                }

                viewHolder.getView(R.id.social_detail_content).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.social_detail_content_wb).setVisibility(View.GONE);
            }

            // A focus value of 1 means the viewer already follows the author.
            updateFollowButton((TextView) viewHolder.getView(R.id.social_detail_follow), social.getFocus() == 1, social);

            // 4. 图片、视频列表
            if (TextUtils.isEmpty(social.getPhotourls()) && TextUtils.isEmpty(social.getVideourl())) {
                // 隐藏
                viewHolder.getView(R.id.social_detail_img_video_layout).setVisibility(View.GONE);
            } else {
                // Media are shown when photos or a video exist. A video takes precedence over
                // photos, and then only the first photo serves as its thumbnail.
                viewHolder.getView(R.id.social_detail_img_video_layout).setVisibility(View.VISIBLE);
                // 显示
                if (!TextUtils.isEmpty(social.getVideourl())) {
                    // 是视频，初始化视频播放
                    viewHolder.getView(R.id.social_detail_video_layout).setVisibility(View.VISIBLE);

                    SMVideoPlayer videoPlayer = (SMVideoPlayer) viewHolder.getView(R.id.social_detail_video);
                    viewHolder.getView(R.id.social_detail_image_rv).setVisibility(View.GONE);

                    videoUrl = social.getVideourl();
                    if (!TextUtils.isEmpty(videoUrl)) {
                        if (!videoUrl.contains("http://") && !videoUrl.contains("https://")) {
                            videoUrl = "http://" + videoUrl;
                        }
                    }

                    videoPlayer.setUp(videoUrl, 0, social.getContent());
                    videoPlayer.setAllControlsVisible(4, 0, 0, 0, 0, 0, 0);

                    videoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    videoPlayer.thumbImageView.setImageResource(R.drawable.icon_default_vertical);

                    String[] smPhotoJsons = null;
                    if (!TextUtils.isEmpty(social.getPhotourls())) {
                        // photourls is a '#'-separated list; with a video, its first entry
                        // replaces the default thumbnail.
                        smPhotoJsons = social.getPhotourls().split("#");
                    }

                    if (smPhotoJsons != null && smPhotoJsons.length >= 1) {
                        ImageLoader.getInstance().load(SocialDetailActivity.this, smPhotoJsons[0],
                                videoPlayer.thumbImageView, R.drawable.icon_default_vertical);
                    }
                } else {
                    // 是图片，初始化图片面板
                    String photourls = social.getPhotourls();

                    viewHolder.getView(R.id.social_detail_video_layout).setVisibility(View.GONE);
                    OutSideClickRecyclerView socialImageRv = (OutSideClickRecyclerView) viewHolder.getView(R.id.social_detail_image_rv);
                    if (TextUtils.isEmpty(photourls)) {
                        socialImageRv.setVisibility(View.GONE);
                    } else {
                        socialImageRv.setVisibility(View.GONE);
                        socialImageRv.setVisibility(View.VISIBLE);

                        socialImageRv.setOnTouchInvalidPositionListener(new OutSideClickRecyclerView.OnTouchInvalidPositionListener() {
                            @Override
                            public boolean onTouchInvalidPosition(int motionEvent) {
                                return false;
                            }
                        });
                        // Photos are built from the '#'-separated URLs only when the post has
                        // none, then cached on the post so later binds reuse them; "a.jpg#b.jpg"
                        // gives two SmPhotoJson items.
                        String[] split = photourls.split("#");

                        if (social.getPhotos() == null) {
                            List<SmPhotoJson> datas = new ArrayList<>();
                            for (String s : split) {
                                SmPhotoJson smPhotoJson = new SmPhotoJson();
                                smPhotoJson.setImage(s);
                                datas.add(smPhotoJson);
                            }
                            social.setPhotos(datas);
                        }

                        CommentUISetUtil.initPhotoItemAdapter(SmContextWrap.obtain(SocialDetailActivity.this), socialImageRv, social.getPhotos(), null);
                    }
                }
            }

            // 5. 底部
            if (social.getUserKind() == 1) {
                // Same badge and chat rules as the reply rows, using the post author's id and
                // name.
                viewHolder.getView(R.id.item_reply_iv_is_appraise).setVisibility(View.VISIBLE);

                if (social.getIstest() == 1) {
                    viewHolder.getView(R.id.item_reply_qince_chat).setVisibility(View.VISIBLE);

                    viewHolder.getView(R.id.item_reply_qince_chat).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Qince.checkCanChatOrOrder(SocialDetailActivity.this,
                                    social.getUid(), social.getUsername());
                        }
                    });
                } else {
                    viewHolder.getView(R.id.item_reply_qince_chat).setVisibility(View.GONE);
                }
            } else {
                viewHolder.getView(R.id.item_reply_qince_chat).setVisibility(View.GONE);
                viewHolder.getView(R.id.item_reply_iv_is_appraise).setVisibility(View.GONE);
            }

            // userKind 4 shows the appointment button, which opens AppointmentDialog for the login
            // user and this post; its submit callback does nothing here.
            if (social.getUserKind() == 4) {
                viewHolder.getView(R.id.item_reply_appointment).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.item_reply_appointment).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AppointmentDialog(SocialDetailActivity.this)
                                .setTarget(getLoginUser().getUserId(), social.getId())
                                .setListener(new AppointmentDialog.OnSubmitListener() {
                                    @Override
                                    public void onSubmitted() {
                                    }
                                })
                                .show();
                    }
                });

            } else {
                viewHolder.getView(R.id.item_reply_appointment).setVisibility(View.GONE);
            }

            // 赞
            viewHolder.setText(R.id.social_detail_zan_count, "赞·" + social.getLikecount());

            // 回复 数量
            if (replyCount == 0) {
                viewHolder.setText(R.id.social_detail_reply_count, "回复·" + social.getReplycount());
            } else {
                viewHolder.setText(R.id.social_detail_reply_count, "回复·" + replyCount);
            }
        }

        /**
         * Hides the button on the viewer's own post; otherwise styles it for the given state and
         * sets a click handler that calls follow or unfollow. On success it calls itself with the
         * flipped state, which restyles the button and replaces the handler, so the next tap does
         * the opposite. Failures leave the button unchanged.
         */
        private void updateFollowButton(final TextView follow, final boolean isFollowed, final SocialJson social) {
            if (getLoginUser().getUserId() == social.getUid()) {
                // 是自己，隐藏关注按钮
                follow.setVisibility(View.GONE);
                return;
            }

            if (isFollowed) {
                follow.setText("已关注");
                follow.setTextColor(ScreenUtils.getColorFromRes(activity, android.R.color.white));
                follow.setBackgroundResource(R.color.color_ffa403);
                follow.setCompoundDrawables(null, null, null, null);
            } else {
                follow.setText("关注");
                follow.setTextColor(ScreenUtils.getColorFromRes(activity, R.color.text_33));
                follow.setBackgroundResource(R.drawable.btn_social_detail_follow);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its intrinsic size before it is attached.
                followIcon.setBounds(0, 0, followIcon.getIntrinsicWidth(), followIcon.getIntrinsicHeight());
                follow.setCompoundDrawables(followIcon, null, null, null);
            }

            follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFollowed) {
                        UserDataManager.getInstance().unFollowPresenter(activity, social.getUid(), new UserDataManager.OnResultCallback() {
                            @Override
                            public void onSuccess() {
                                updateFollowButton(follow, false, social);
                            }

                            @Override
                            public void onFailed(Throwable e) {

                            }
                        });
                    } else {
                        UserDataManager.getInstance().followPresenter(activity, social.getUid(), new UserDataManager.OnResultCallback() {
                            @Override
                            public void onSuccess() {
                                updateFollowButton(follow, true, social);
                            }

                            @Override
                            public void onFailed(Throwable e) {

                            }
                        });
                    }
                }
            });
        }

        /**
         * Hides the banner when there are no tests. Otherwise it shows one image per test from its
         * imgurl, auto-plays every 5000 ms with circle indicators, and opens the clicked test's
         * link with its name and image.
         */
        private void setupBanner(Banner social_detail_ad, final List<SmThirdTest> tests) {
            if (tests == null || tests.isEmpty()) {
                social_detail_ad.setVisibility(View.GONE);
                return;
            }
            social_detail_ad.setVisibility(View.VISIBLE);
            List<String> imageUrls = new ArrayList<>();
            for (SmThirdTest smThirdTest : tests) {
                imageUrls.add(smThirdTest.getImgurl());
            }
            social_detail_ad.setBannerStyle(BannerConfig.CIRCLE_INDICATOR).setImageLoader(new com.youth.banner.loader.ImageLoader() {
                @Override
                public void displayImage(Context context, Object path, View imageView) {
                    loadBannerImage(context, path, (ImageView) imageView);
                }

                public void loadBannerImage(Context context, Object path, ImageView imageView) {
                    ImageLoader.getInstance().load(activity, HttpStringUtil.getImageRealUrl((String) path), imageView);
                }
            }).setImages(imageUrls).setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    // Banner positions match the order of tests, since imageUrls was built from
                    // them in order.
                    SmThirdTest test = tests.get(position);
                    ActivityRouter.startWebViewActivity(activity, test.getName(), test.getLink(), test.getImgurl(), 4);
                }
            }).setBannerAnimation(Transformer.Default).setDelayTime(5000).isAutoPlay(true).start();
        }
    }
}
