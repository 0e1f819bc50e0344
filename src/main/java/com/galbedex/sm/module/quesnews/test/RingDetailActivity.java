/*
 * Shows one arena question: its content in a WebView, a quiz answered one topic at a time (or the
 * returned answers), an optional share row, a sticky comment count, and paged replies, all stacked
 * as vlayout adapters in one RecyclerView. initViewsAndEvents resolves the question id, shows the
 * result of SmDataProvider first, and then calls refreshData when that call completes. The
 * page-one branch of loadData refetches the detail and rebuilds every adapter through
 * adapterListener; later pages only append replies. mMainQuesJson, headerCount, replyItemPosition
 * and replyIdNeedToPosition are shared by the loaders, the adapters and positioningToReplyContent,
 * which can keep requesting pages until a target reply is found.
 */
package com.galbedex.sm.module.quesnews.test;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.alibaba.android.vlayout.layout.StickyLayoutHelper;
import com.alibaba.android.vlayout.LayoutHelper;
import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.google.gson.reflect.TypeToken;
import com.galbedex.base.model.cacheproviders.SmDataProvider;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.SMTextUtils;
import com.galbedex.base.views.base.BaseListActivity;
import com.galbedex.base.views.impl.OnCreateListAdapterListener;
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener;
import com.galbedex.base.views.utils.CommentUISetUtil;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.dialog.SocialShareDialog;
import com.galbedex.base.views.widget.reply.ReplyWithJustFaceManager;
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.base.views.widget.rv.RecyclerViewVLayoutAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.common.GsonSingleton;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.db.entity.AnswerJson;
import com.galbedex.sm.db.entity.Exam;
import com.galbedex.sm.db.entity.ExamTopic;
import com.galbedex.sm.db.entity.ExamTopicOption;
import com.galbedex.sm.db.entity.ReplyTempBean;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmAskQuestionJson;
import com.galbedex.sm.db.entity.SmAskReplyJson;
import com.galbedex.sm.db.entity.SmRingReturnJson;
import com.galbedex.sm.db.entity.SmShare;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;
import com.galbedex.sm.module.quesnews.adapter.ShareItemAdapter;
import com.galbedex.sm.module.quesnews.adapter.ReplyAdapter;
import com.galbedex.sm.module.quesnews.ques.R;
import com.tencent.smtt.sdk.WebView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RingDetailActivity extends BaseListActivity {

    /**
     * Question id as a string from the router; it is parsed only when the bundle gives no int id.
     */
    @InjectParam(key = "smAskQuestionId")
    String qidStr;

    /**
     * Id of a reply to scroll to. It must be digits only to be searched for, and it is set to ""
     * once the reply is found, so later reloads do not scroll again.
     */
    @InjectParam(key = "replyid")
    String replyIdNeedToPosition;

    RecyclerView recyclerView;
    PtrFrameLayout refreshLayout;
    ImageButton ibBack;
    ImageButton ibSearch;
    TextView tvTopbarTitle;
    /**
     * Reply target for a new top-level reply (parent id 0). It is put back on the reply popup
     * after a drag and after each successful comment, so a reply aimed at a floor does not stick.
     */
    private ReplyTempBean mDefaultReplyData;

    @Override
    public int getLayoutId() {
        return R.layout.activity_ring_detail;
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    protected void initViewsAndEvents() {
        // Must run before qidStr and replyIdNeedToPosition are read below, or both stay unset.
        Router.injectParams(this);
        ibBack = (ImageButton) findViewById(R.id.toolbar_left_ib);
        ibSearch = (ImageButton) findViewById(R.id.toolbar_right_ib);
        tvTopbarTitle = (TextView) findViewById(R.id.tv_topbar_title);
        recyclerView = (RecyclerView) findViewById(R.id.ring_detail_rv);
        refreshLayout = (PtrFrameLayout) findViewById(R.id.ring_detail_ptr);
        // The bundle is optional; without it only the router parameters are available.
        Bundle args = getIntent().getBundleExtra("sm_bundle");
        if (args != null) {
            mMainQuesJson = (SmAskQuestionJson) args.getSerializable("data");
            qid = args.getInt("smAskQuestionId", 0);
            // 可能带有需要定位的回复内容的主键id
            if (TextUtils.isEmpty(replyIdNeedToPosition)) {
                replyIdNeedToPosition = args.getString("replyid");
            }
        }
        // 路由过来，只能获取路由参数，没有完整json数据
        if (qid == 0) {
            // Falls back to 0 when qidStr cannot be read as a number, which leads to the empty
            // view below.
            qid = StringUtil.integerValueOf(qidStr, 0);
        }
        if (mMainQuesJson != null) {
            qid = mMainQuesJson.getSmAskQuestionId();
        }
        // With no id nothing else is set up: no pull-to-refresh, no listeners and no request.
        if (qid == 0) {
            getLoadingViewManager().showEmpty("资讯加载错误");
            return;
        }
        setPtrFrameLayout(refreshLayout);

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Unpressed icon until setupData reads isMyFavorites from the loaded detail.
        ibSearch.setImageResource(R.drawable.nav_icon_shoucang_black);

        // Must be created before the scroll listener and setupData, which both call setReplyData
        // on it.
        initReplyWithJustFaceManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Starting a drag closes the reply popup and points it back at the main question.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (mDefaultReplyData != null) {
                        replyWithJustFaceManager.setReplyData(mDefaultReplyData);
                    }
                    replyWithJustFaceManager.dismiss();
                }
            }
        });

        // Loads page one through the data provider with the user id (0 when logged out); its
        // result is shown at once, and onComplete then refreshes from the network.
        SmDataProvider.getInstance()
                .getStarsignTarotDetailAndReplys(null,
                        getLoginUser() == null ? 0 : getLoginUser().getUserId(), qid, getDefaultPageOne(), new ResultUICallback<SmAskQuestionJson>() {
                            @Override
                            public void onNext(SmAskQuestionJson location) {
                                super.onNext(location);
                                // The share fields of the json passed in the bundle overwrite
                                // those in the response, even when the bundle values are empty.
                                if (mMainQuesJson != null) {
                                    location.setSharecontent(mMainQuesJson.getSharecontent());
                                    location.setShareimg(mMainQuesJson.getShareimg());
                                    location.setSharetitle(mMainQuesJson.getSharetitle());
                                    location.setShareurl(mMainQuesJson.getShareurl());
                                }
                                mMainQuesJson = location;
                                setupData();
                                // Rebuilding the adapters creates a new replyAdapter, so the
                                // replies can only be added after this call.
                                initRecyclerViewOrListView(adapterListener);
                                replyAdapter.addDataList(location.getSmAskReplyJsons());
                                onLoadCacheSuccess();
                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                                refreshData();
                            }
                        }.unShowDefaultMessage());
    }

    /**
     * 初始化在详情之下回复的弹出框
     */
    private void initReplyWithJustFaceManager() {
        // The popup is attached to the activity's content view and reused for every reply.
        replyWithJustFaceManager = new ReplyWithJustFaceManager(this, getContentView());
        replyWithJustFaceManager.setOnCommentSuccessListener(new ReplyWithJustFaceManager.OnCommentSuccessListener() {
            @Override
            public void onSuccess() {
                // 恢复状态回复的还是楼主
                if (mDefaultReplyData != null) {
                    replyWithJustFaceManager.setReplyData(mDefaultReplyData);
                }
                refreshData();
            }
        });
    }

    /**
     * Applies the loaded detail: toolbar title, the favorite icon (pressed only when isMyFavorites
     * is 1) and the default reply target. It runs on every page-one load, so the default target
     * always matches the latest detail.
     */
    private void setupData() {
        setToolBarTitle(mMainQuesJson.getAskTitle());
        ibSearch.setImageResource(mMainQuesJson.getIsMyFavorites() == 1 ?
                R.drawable.nav_icon_shoucang_black_press_ :
                R.drawable.nav_icon_shoucang_black);
        // 回复楼主
        ReplyTempBean replyTempBean = new ReplyTempBean();
        replyTempBean.setUserName("(新楼层)");
        // Logged-out users get user id 0 and type 0.
        replyTempBean.setAppUserId(getLoginUser() == null ? 0 : getLoginUser().getUserId());
        replyTempBean.setAppUserType(getLoginUser() == null ? 0 : getLoginUser().getAppraiseType());
        replyTempBean.setParentsId(0);
        // The reply target's question id and recipient come from the question itself, so a new
        // reply starts a new floor.
        replyTempBean.setStId(mMainQuesJson.getSmAskQuestionId());
        replyTempBean.setToappuser(mMainQuesJson.getAppuserId());
        replyWithJustFaceManager.setReplyData(replyTempBean);
        mDefaultReplyData = replyTempBean;
    }

    @Override
    protected void loadData(int pageIndex) {
        long userid = getLoginUser() == null ? 0 : getLoginUser().getUserId();
        if (pageIndex == getDefaultPageOne()) {
            HttpManager.getGetModeImpl()
                    .getStarsignTarotDetailAndReply(userid, qid, new ResultUICallback<SmAskQuestionJson>(this) {
                        @Override
                        public void onNext(SmAskQuestionJson location) {
                            super.onNext(location);
                            // Same share-field carry-over as in the first load, so the share row
                            // and shareToSocial keep the bundle values after a refresh.
                            if (mMainQuesJson != null) {
                                location.setSharecontent(mMainQuesJson.getSharecontent());
                                location.setShareimg(mMainQuesJson.getShareimg());
                                location.setSharetitle(mMainQuesJson.getSharetitle());
                                location.setShareurl(mMainQuesJson.getShareurl());
                            }
                            mMainQuesJson = location;
                            setupData();
                            initRecyclerViewOrListView(adapterListener);
                            replyAdapter.addDataList(location.getSmAskReplyJsons());
                            // If the reply is not found yet, this can call loadData for the next
                            // page again. The chain ends once the reply is found or a page is empty.
                            positioningToReplyContent();
                        }
                    }.unShowDefaultMessage());
        } else {
            HttpManager.getGetModeImpl()
                    .getStarsignTarotReplys(userid, qid, pageIndex, new ResultUICallback<List<SmAskReplyJson>>(this) {
                        @Override
                        public void onNext(List<SmAskReplyJson> location) {
                            super.onNext(location);
                            replyAdapter.addDataList(location);
                            // An empty or null page sets replyItemPosition to -1, which makes the
                            // call below return at once and ends the page-by-page search.
                            if (location == null || location.isEmpty()) {
                                replyItemPosition = -1;
                            }
                            positioningToReplyContent();
                        }
                    }.unShowDefaultMessage());
        }
    }

    /**
     * Current detail, read by every adapter and by shareToSocial; it is replaced on each page-one
     * load.
     */
    private SmAskQuestionJson mMainQuesJson;
    /**
     * 0 means no usable id was found.
     */
    private int qid;

    /**
     * Builds the adapters in display order: detail, quiz, optional share, sticky comment count,
     * replies. headerCount is the sum of the rows of every adapter before the replies, so reply
     * index i sits at list position i + headerCount. Example: one detail row, one quiz row and one
     * count row give 3, and reply 0 is at position 3.
     */
    private OnCreateListAdapterListener adapterListener = new SimpleOnCreateListAdapterListener() {
        @Override
        public void onBindVLayoutAdapter(RecyclerViewVLayoutAdapter recyclerViewVLayoutAdapter, List<BaseVLayoutAdapter> adapters) {
            // 详情内容
            RingDetailAdapter adapter = new RingDetailAdapter();
            adapter.addData(mMainQuesJson);
            adapters.add(adapter);
            // 测试题
            ExamAdapter testExamAdapter = new ExamAdapter();
            // The quiz adapter is added even without an exam; a non-empty arena list passed below
            // switches it to answer rows.
            Exam exam = mMainQuesJson.getExam();
            if (exam != null) {
                testExamAdapter.addData(exam);
            }
            if (mMainQuesJson.getArenalist() != null) {
                testExamAdapter.setRightAnswers(mMainQuesJson.getArenalist());
            }
            adapters.add(testExamAdapter);
            // 显示分享内容
            if (!TextUtils.isEmpty(mMainQuesJson.getSharecontent())) {
                ShareItemAdapter shareItemAdapter = new ShareItemAdapter(RingDetailActivity.this, 1);
                shareItemAdapter.setShareButtonAction("分享查看答案", null);
                shareItemAdapter.addData(mMainQuesJson);
                adapters.add(shareItemAdapter);
            }
            // 评论数量信息
            CommentCountItemAdapter countAdapter = new CommentCountItemAdapter();
            countAdapter.addData(mMainQuesJson);
            adapters.add(countAdapter);
            // 回复部分
            replyAdapter = new ReplyAdapter(RingDetailActivity.this, getLoginUser());
            replyAdapter.setReplyFaceManager(replyWithJustFaceManager);
            adapters.add(replyAdapter);
            // 获得头部的数量
            int index = adapters.indexOf(replyAdapter);
            // Reset before summing, because this listener runs again on every page-one load.
            headerCount = 0;
            for (int i = 0; i < index; i++) {
                headerCount += adapters.get(i).getItemCount();
            }
        }
    };

    private ReplyAdapter replyAdapter;

    /**
     * 测试题Adapter
     */
    private class ExamAdapter extends BaseVLayoutAdapter<Exam> {

        private int viewType = 0;
        /**
         * 有正确答案时显示答案布局，否则显示答题布局
         */
        @Override
        public int getItemViewType(int position) {
            if(rightAnswers != null && !rightAnswers.isEmpty()){
                viewType = 1;
            } else {
                viewType = 0;
            }
            return viewType;
        }

        @Override
        public int getItemCount() {
            if(rightAnswers != null && !rightAnswers.isEmpty()){
                return rightAnswers.size();
            } else {
                return super.getItemCount();
            }
        }

        @Override
        protected void onBindItemViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            SparseArrayViewHolder _holder = (SparseArrayViewHolder) holder;
            // Type 0 binds the quiz for this data position; type 1 treats the position as an index
            // into rightAnswers.
            if (getItemViewType(position) == 0) {
                answerTheQues(position, _holder);
            } else {
                // 一般到这里表示需要显示正确答案
                SmRingReturnJson smRingReturnJson = rightAnswers.get(position);
                // Row numbers are 1-based: position 0 is labelled as question 1.
                _holder.setText(R.id.ring_ques_item_num, "擂题" + (position + 1) + ":");
                _holder.setText(R.id.ring_ques_item_ques, smRingReturnJson.getTitle());
                _holder.setText(R.id.ring_ques_item_ques_user_answer, smRingReturnJson.getResult());
                TextView rightAnswer = (TextView) _holder.getView(R.id.ring_ques_item_ques_right_answer);
                ImageView rw = (ImageView) _holder.getView(R.id.ring_ques_item_ques_right_or_wrong);
                // 1才显示正确答案
                if (smRingReturnJson.getShare() == 1) {
                    _holder.getView(R.id.ring_ques_item_ques_right_answer_layout).setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(smRingReturnJson.getRightresult())) {
                        rw.setVisibility(View.GONE);
                        rightAnswer.setText("擂台结束后公布答案");
                    } else {
                        rw.setVisibility(View.VISIBLE);
                        rightAnswer.setText(smRingReturnJson.getRightresult());
                        rw.setImageResource(smRingReturnJson.getStatus() == 1 ?
                                R.drawable.icon_choice_ring_right :
                                R.drawable.icon_choice_ring_wrong);
                    }
                } else {
                    // 不显示正确答案部分的数据
                    rw.setVisibility(View.GONE);
                    _holder.getView(R.id.ring_ques_item_ques_right_answer_layout).setVisibility(View.GONE);
                }
            }
        }

        /**
         * Shows one topic of the exam at a time in a single row. examTopicPosition picks the topic
         * and its options are rebuilt as radio buttons on each bind. Picking an option records an
         * answer and moves to the next topic through a delayed rebind; picking on the last topic
         * submits all answers.
         */
        private void answerTheQues(final int dataPosition, SparseArrayViewHolder _holder) {
            final List<ExamTopic> list = getData().get(dataPosition).getExamTopics();
            // With no topics the row keeps only its layout and nothing can be answered.
            if (list == null || list.isEmpty()) {
                return;
            }
            // examTopicPosition never exceeds list.size() - 1, because it only advances while a
            // later topic exists and is reset to 0 after a submit.
            final ExamTopic examTopic = list.get(examTopicPosition);
            RadioGroup radioGroup = (RadioGroup) _holder.getView(R.id.ring_ques_item_selectors);
            _holder.setText(R.id.ring_ques_item_num, "擂题" + (examTopicPosition + 1) + ":");
            _holder.setText(R.id.ring_ques_item_ques, examTopic.getContent());
            if (examTopic.getExamTopicOptions() == null) {
                return;
            }
            // Clears the options of the topic shown before, since the same RadioGroup is reused on
            // each rebind.
            radioGroup.removeAllViews();
            // Captures the topic index at bind time so the listener can tell whether the shown
            // topic has already been counted as answered.
            final int topicPosition = examTopicPosition;
            for (ExamTopicOption option : examTopic.getExamTopicOptions()) {
                View radioView = LayoutInflater.from(RingDetailActivity.this)
                        .inflate(R.layout.activity_ring_ques_item_selector, radioGroup, false);
                RadioButton radioButton = (RadioButton) radioView.findViewById(R.id.ring_ques_item_ques_selector);
                radioButton.setText(option.getContent());
                // The option is kept on the button so the listener can build the answer from it.
                radioButton.setTag(option);
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // Another option on the topic shown, before the next one shows,
                            // replaces the answer its first option gave.
                            if (examTopicPosition > topicPosition) {
                                answerJsons.remove(answerJsons.size() - 1);
                                examTopicPosition = topicPosition;
                            }
                            // 从第一题开始答时清空之前的答案
                            if (examTopicPosition == 0) {
                                // Discards the answers of any earlier attempt; the list stays null
                                // until the first pick on topic 0.
                                answerJsons = new ArrayList<>();
                            }
                            // Not the last topic yet. With 3 topics, indexes 0 and 1 take this
                            // branch and index 2 submits.
                            if (list.size() - 1 > examTopicPosition) {
                                ExamTopicOption option = (ExamTopicOption) buttonView.getTag();
                                // The answer order is the 1-based topic number, for example 2 for
                                // index 1.
                                AnswerJson answerJson = new AnswerJson(option.getExamtopicid(), (examTopicPosition + 1),
                                        option.getNumber(),
                                        option.getExamtopicoptionid());
                                answerJsons.add(answerJson);
                                examTopicPosition++;
                                // 加点延迟再切换到下一题
                                buttonView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Rebinds this row as an adapter position, so
                                        // answerTheQues then shows the topic at the new index.
                                        notifyItemChanged(dataPosition);
                                    }
                                }, 500);
                            } else {
                                // Last topic: its answer is added and the complete list is sent.
                                ExamTopicOption option = (ExamTopicOption) buttonView.getTag();
                                AnswerJson answerJson = new AnswerJson(option.getExamtopicid(), (examTopicPosition + 1),
                                        option.getNumber(), option.getExamtopicoptionid());
                                answerJsons.add(answerJson);
                                sendAnswersToServer(dataPosition);
                            }
                        }
                    }
                });
                radioGroup.addView(radioButton);
            }
        }

        /**
         * Answers in topic order, built by the option listeners and sent by sendAnswersToServer.
         */
        private List<AnswerJson> answerJsons;
        /**
         * 0-based index of the topic the quiz row shows.
         */
        private int examTopicPosition = 0;
        /**
         * Returned or preloaded answers; any entry turns the adapter into answer rows.
         */
        private List<SmRingReturnJson> rightAnswers;

        public void setRightAnswers(List<SmRingReturnJson> rightAnswers) {
            this.rightAnswers = rightAnswers;
        }

        /**
         * Posts the user id (0 when logged out), the question id and answerJsons. The response
         * content is parsed as a JSON list of SmRingReturnJson, and a null result goes through
         * onError like a failed request.
         */
        private void sendAnswersToServer(final int dataPosition) {
            HttpManager.getPostModelImpl()
                    .sendRingAnswer(getLoginUser() == null ? 0 : getLoginUser().getUserId(),
                            mMainQuesJson.getSmAskQuestionId(), answerJsons, new ResultUICallback<ReturnJson>(RingDetailActivity.this, true) {
                                @Override
                                public void onNext(ReturnJson returnJson) {
                                    super.onNext(returnJson);
                                    List<SmRingReturnJson> _rightAnswers = GsonSingleton.getInstance().fromJson(returnJson.getContent(), new TypeToken<List<SmRingReturnJson>>() {
                                    }.getType());
                                    if (_rightAnswers == null) {
                                        onError(new ReturnJsonCodeException("提交错误"));
                                    } else {
                                        viewType = 1;
                                        // A non-empty rightAnswers makes getItemViewType and
                                        // getItemCount switch to answer rows on the next rebind;
                                        // the rows after them move by the change in count.
                                        int countBefore = getItemCount();
                                        rightAnswers = _rightAnswers;
                                        headerCount += getItemCount() - countBefore;
                                        // The dialog cannot be closed by tapping outside; its
                                        // share button opens the social share dialog.
                                        new SmDefaultDialog.Builder(RingDetailActivity.this)
                                                .setTitle("分享查看答案")
                                                .setMessage("您的答案已经提交，分享擂台即可在擂台赛结束后查看正确答案。")
                                                .setNegativeButton("以后再说", null)
                                                .setPositiveButton("分享", new SmDefaultDialog.OnClickListener() {
                                                    @Override
                                                    public void onClick(Dialog dialog, int which) {
                                                        dialog.dismiss();
                                                        shareToSocial();
                                                    }
                                                }).cancelOutside(false)
                                                .show();
                                        Toast.makeText(RingDetailActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    String messageForFail;
                                    // An IOException gets a network message, any other error a
                                    // general one.
                                    if(e instanceof IOException) {
                                        messageForFail = "您的回答提交失败，请检查您的网络。";
                                    } else {
                                        messageForFail = "您的回答提交失败，小知好像出了点小差错。";
                                    }
                                    new SmDefaultDialog.Builder(RingDetailActivity.this)
                                            .setMessage(messageForFail)
                                            .cancelOutside(false)
                                            .setNegativeButton("下回再测", null)
                                            .setPositiveButton("重新提交", new SmDefaultDialog.OnClickListener() {
                                                @Override
                                                public void onClick(Dialog dialog, int which) {
                                                    dialog.dismiss();
                                                    // Retrying sends the same answerJsons again for the
                                                    // same row.
                                                    sendAnswersToServer(dataPosition);
                                                }
                                            }).show();
                                }

                                @Override
                                public void onComplete() {
                                    super.onComplete();
                                    // Resets to the first topic, so the next selection starts a
                                    // new answer list. The answers can change the row count.
                                    examTopicPosition = 0;
                                    notifyDataSetChanged();
                                }
                            });
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            // Rows are stacked one per line.
            return new LinearLayoutHelper();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // Uses the type passed in: 0 inflates the quiz layout, any other value the answer
            // layout.
            if (viewType == 0) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.activity_ring_ques_item, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.activity_ring_ques_answer_item, parent, false);
            }
            return new SparseArrayViewHolder(view);
        }
    }

    /**
     * 评论数目
     * CommentCountItemAdapter
     */
    private class CommentCountItemAdapter extends BaseVLayoutAdapter<SmAskQuestionJson> {
        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            SparseArrayViewHolder _holder = (SparseArrayViewHolder) holder;
            // The count row holds the question itself, so this shows its total reply count.
            int replyCount = getData().get(position).getReplyCount();
            _holder.setText(R.id.ring_ques_item_comment_count, "评论·" + replyCount);
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            StickyLayoutHelper stickyLayoutHelper = new StickyLayoutHelper();
            // The count row sticks to the top once the list scrolls past it.
            stickyLayoutHelper.setStickyStart(true);
            return stickyLayoutHelper;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_ring_item_comment_count, parent, false);
            return new SparseArrayViewHolder(view);
        }
    }

    /**
     * 显示详情Adapter
     *  RingDetailAdapter
     */
    private class RingDetailAdapter extends BaseVLayoutAdapter<SmAskQuestionJson> {

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The single row shows the title, author, time, round avatar and the content in a
            // WebView.
            SparseArrayViewHolder _holder = (SparseArrayViewHolder) holder;
            SmAskQuestionJson _json = getData().get(position);
            _holder.setText(R.id.tv_title, _json.getAskTitle())
                    .setText(R.id.tv_user_name, _json.getUserName())
                    .setText(R.id.tv_notice_time, _json.getAskTime());
             // 加载用户头像
            ImageLoader.getInstance().loadCircleHead(RingDetailActivity.this,
                    HttpStringUtil.getImageRealUrl(_json.getUserHeadUrl()),
                    (ImageView) _holder.getView(R.id.riv_user_head), 0, 0);
            final WebView webView = (WebView) _holder.getView(R.id.wv_content);
            initWebView(webView);
            // Reuses the height measured on an earlier bind, so a rebind starts at that height
            // instead of the layout's own.
            if (webViewHeight > 0) {
                ViewGroup.LayoutParams p = webView.getLayoutParams();
                p.height = webViewHeight;
            }
            // Measures the WebView 500 ms after binding and keeps the height for the next bind,
            // whether or not loading has finished.
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webViewHeight = webView.getMeasuredHeight();
                }
            }, 500);
            String content = _json.getQueDes();
            if (!TextUtils.isEmpty(content)) {
                // 内容按html加载
                String htmlText;
                // When images are not shown and the text has line breaks, it is treated as plain
                // text: trimmed, each newline turned into <br/>, then passed through
                // SMTextUtils.ToDBC. Otherwise the content is loaded as HTML as it is.
                if (_json.getIsShowImg() == 0 && content.contains("\n")) {
                    htmlText = content.trim().replace("\n", "<br/>");
                    htmlText = SMTextUtils.ToDBC(htmlText);
                } else {
                    htmlText = content;
                }
                // Loaded with no base URL as UTF-8 HTML.
                webView.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);
            } else {
                SparseArrayViewHolder holder1 = (SparseArrayViewHolder) holder;
                // With no content the loading indicator is hidden, since no page load will replace
                // it.
                View load = holder1.getView(R.id.web_loading_tv);
                load.setVisibility(View.GONE);
            }
        }

        private void initWebView(WebView webView) {
            // Requests focus and applies the shared WebView settings before any content is loaded.
            webView.requestFocus();
            CommentUISetUtil.setupWebView(RingDetailActivity.this, webView, null);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            SparseArrayViewHolder _holder = (SparseArrayViewHolder) holder;
            WebView webView = (WebView) _holder.getView(R.id.wv_content);
            // Stops any load still running when the row leaves the screen.
            webView.stopLoading();
            super.onViewRecycled(holder);
        }

        @Override
        public int getItemCount() {
            // Always one row, the question detail.
            return 1; // 只有一条数据
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new SingleLayoutHelper();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_ring_header_exam, parent, false);
            return new SparseArrayViewHolder(view);
        }
    }

    /**
     * 0 until the first measurement, and while it is 0 the layout height is left alone.
     */
    private int webViewHeight;
    /**
     * Shared by the reply adapter, the scroll listener and the comment callback, so all of them
     * act on one popup.
     */
    private ReplyWithJustFaceManager replyWithJustFaceManager;
    /**
     * 分享到社交平台
     */
    private void shareToSocial() {
        SmShare smShare = new SmShare();
        smShare.setShareMode(1);
        smShare.setContent(mMainQuesJson.getSharecontent());
        smShare.setImgurl(mMainQuesJson.getShareimg());
        smShare.setUrl(mMainQuesJson.getShareurl());
        smShare.setQid(mMainQuesJson.getSmAskQuestionId());
        new SocialShareDialog(this).setSmShare(smShare).show();
    }

    // 定位到那个需要回复的内容
    private int replyItemPosition = 0;
    /**
     * Number of list rows above the first reply, computed in adapterListener and adjusted after a
     * quiz submit.
     */
    private int headerCount = 0;

    /**
     * Returns true when there is nothing to search for or the reply was found, and false after
     * requesting the next page. Nothing is done when the search is over, the id is empty or not
     * all digits, or no user is logged in. A match on a top-level reply or on any of its
     * sub-replies scrolls to that top-level row. Example: with headerCount 3, a match at index 4
     * scrolls to position 7.
     */
    private boolean positioningToReplyContent() {
        if (replyItemPosition == -1 || TextUtils.isEmpty(replyIdNeedToPosition)
                || !TextUtils.isDigitsOnly(replyIdNeedToPosition)) {
            return true;
        }
        if (getLoginUser() == null) {
            return true;
        }
        List<SmAskReplyJson> replyList = replyAdapter.getData();
        while (replyItemPosition < replyList.size()) {
            SmAskReplyJson smAskReplyJson = replyList.get(replyItemPosition);
            long replyId = smAskReplyJson.getSmAskReplyId();
            // 先比较回复贴 然后再比较楼层内的贴
            if (TextUtils.equals(replyIdNeedToPosition, "" + replyId)) {
                recyclerView.scrollToPosition(replyItemPosition + headerCount);
                // Clearing both stops any further positioning on later loads.
                replyIdNeedToPosition = "";
                replyItemPosition = -1;
                return true;
            } else { // 楼层
                List<SmAskReplyJson> subReplys = smAskReplyJson.getSubAskReplyJsons();
                if (subReplys != null) {
                    for (SmAskReplyJson subJson : subReplys) {
                        if (TextUtils.equals(replyIdNeedToPosition, "" + subJson.getSmAskReplyId())) {
                            recyclerView.scrollToPosition(replyItemPosition + headerCount);
                            replyIdNeedToPosition = "";
                            replyItemPosition = -1;
                            return true;
                        }
                    }
                }
            }
            replyItemPosition++;
        }
        // 当前数据中未找到，加载下一页继续查找
        setNowPage(getNowPage() + 1);
        loadData(getNowPage());
        return false;
    }
}
