/*
 * Shows one answer to a question (the main reply) above its sub replies, with every row taken from
 * the launching Intent rather than fetched. The list is built from two vlayout adapters:
 * MainReplyAdapter draws the single main reply and SubReplyAdapter draws its sub replies, and both
 * read the activity's fields such as the asker id, the accepted flag and the floor number. One
 * ReplyPopupWindow is shared by the whole screen, and its ReplyTempBean holds the current reply
 * target. Row taps swap that target, dragging the list restores the default target, and a
 * successful post returns a refresh result and closes the screen. Upvoting, and the asker-only
 * actions of accepting, rewarding and rating an expert, go through HttpManager and read short
 * string replies.
 */
package com.galbedex.sm.module.quesnews.ques;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.alibaba.android.vlayout.LayoutHelper;
import com.galbedex.base.config.BaseConfig;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.util.ExpressionUtil;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.TakePhotoUtil;
import com.galbedex.base.util.ToastUtils;
import com.galbedex.base.util.record.AudioRecordDataManager;
import com.galbedex.base.util.record.IAudioPlayListener;
import com.galbedex.base.util.record.SmAudioPlayManager;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseListActivity;
import com.galbedex.base.views.impl.OnCreateListAdapterListener;
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener;
import com.galbedex.base.views.utils.CommentUISetUtil;
import com.galbedex.base.views.widget.OutSideClickRecyclerView;
import com.galbedex.base.views.widget.dialog.RewardDialog;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.reply.ReplyPopupWindow;
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.base.views.widget.rv.RecyclerViewVLayoutAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.comment.util.ScreenUtils;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.comment.view.SmToast;
import com.galbedex.module.qince.Qince;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.db.entity.MasterEvaluation;
import com.galbedex.sm.db.entity.ReplyTempBean;
import com.galbedex.sm.db.entity.SmAskReplyJson;
import com.galbedex.sm.db.entity.SmContextWrap;
import com.galbedex.sm.db.entity.SmPhotoJson;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;
import com.galbedex.sm.module.quesnews.ques.widget.AskCommentDialog;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The list machinery comes from BaseListActivity: it calls getRecyclerView, loadData and the
 * adapter listener, while this class only supplies the rows it already holds.
 */
public class QuesSubReplyActivity extends BaseListActivity {
    private RecyclerView               listRv;
    /**
     * The main reply from the Intent; its sub reply list fills the second adapter, and its ids
     * seed the default reply target.
     */
    private SmAskReplyJson             mData;
    /**
     * Defaults to true, and the Intent extra keeps that default when absent. While true, accept()
     * refuses and the accept button stays hidden for the asker.
     */
    private boolean                    isAccepted = true;//是否已经被采纳了
    /**
     * Optional text for the list footer; when empty, the footer keeps whatever the base adapter
     * put there.
     */
    private String                     mFooterTip;
    private ReplyPopupWindow           replyPopupWindow;
    /**
     * The default reply target: the main reply and its author. It is put back into the popup
     * whenever the list starts being dragged.
     */
    private ReplyTempBean              mReplyTemp;
    private RewardDialog               rewardDialog;
    /**
     * User id of the question's asker, compared against row authors to show the asker tip and
     * against the logged-in user to unlock accept and reward.
     */
    private long                       askserUid;
    private String                     askName;
    private int                        parentPosition;//父回复的楼层
    /**
     * Called by initRecyclerViewOrListView. It adds the main reply adapter first and the sub reply
     * adapter second, so the main reply sits at the top of the list.
     */
    private OnCreateListAdapterListener adapterListener = new SimpleOnCreateListAdapterListener() {
        @Override
        public void onBindVLayoutAdapter(RecyclerViewVLayoutAdapter adapter, List<BaseVLayoutAdapter> layoutAdapters) {
            MainReplyAdapter mainReplyAdapter = new MainReplyAdapter(QuesSubReplyActivity.this);
            // The adapter gets exactly one item, and MainReplyAdapter.getItemCount also reports 1.
            mainReplyAdapter.addData(mData);
            layoutAdapters.add(mainReplyAdapter);

            SubReplyAdapter subReplyAdapter = new SubReplyAdapter(QuesSubReplyActivity.this);
            // The sub reply list is handed over as is, so the row count equals the size shown in
            // the toolbar title.
            subReplyAdapter.addDataList(mData.getSubAskReplyJsons());
            layoutAdapters.add(subReplyAdapter);

            // Only footer code 105 is restyled here; any other code leaves the footer as the base
            // adapter set it.
            adapter.setShowFooterListener(new RecyclerViewVLayoutAdapter.OnFooterShowListener() {
                @Override
                public void show(int i, RecyclerViewVLayoutAdapter.FooterHolder holder) {
                    if (i == 105) {
                        // With no tip passed in, the method returns before touching the footer
                        // text.
                        if (TextUtils.isEmpty(mFooterTip)) {
                            return;
                        }
                        SpannableString spannableString = new SpannableString(mFooterTip);

                        // Grey colour and an 11dp size (the true flag means density-independent
                        // units) span the whole tip from 0 to its length, so no part keeps the
                        // default style.
                        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(QuesSubReplyActivity.this, R.color.text_99)), 0, spannableString.length(), Spanned
                                .SPAN_INCLUSIVE_INCLUSIVE);
                        spannableString.setSpan(new AbsoluteSizeSpan(11, true), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        holder.loadMoreText.setText(spannableString);
                    }
                }
            });
        }
    };

    @Override
    protected RecyclerView getRecyclerView() {
        return listRv;
    }

    @Override
    protected void loadData(int page) {
        // There is nothing to fetch: each page request is answered with a "no data" failure and
        // then marked complete, so the list shows only the rows it was built with.
        onGetDataListFailed(new ReturnJsonCodeException("没有数据"));
        onLoadDataCompleted(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ques_sub_reply;
    }

    @Override
    protected void beforeSetContentView() {
        // Must run before the content view is set, so that getTakePhotoHandler() is ready when
        // initReplyPopupWindow builds the popup with its TakePhoto.
        setNeedTakePhoto(true);
    }

    @Override
    protected void initViewsAndEvents() {
        // Every extra is read before findView(), because initReplyPopupWindow reads mData's ids
        // and author to build the default reply target.
        mData = (SmAskReplyJson) getIntent().getSerializableExtra("data");
        mFooterTip = getIntent().getStringExtra("footer_tip");
        // A missing asker id becomes 0, and a missing position becomes 0, so the floor label then
        // reads "1楼".
        askserUid = getIntent().getLongExtra("ask_uid", 0);
        isAccepted = getIntent().getBooleanExtra("accepted", true);
        askName = getIntent().getStringExtra("ask_name");
        parentPosition = getIntent().getIntExtra("position", 0);

        // The title counts the sub replies. For example, a list of 3 gives "回复(3)". The data extra
        // must hold a non-null sub reply list, since its size is read here.
        setToolBarTitle("回复(" + mData.getSubAskReplyJsons().size() + ")");

        findView();

        // No network load happens, so the loading view is closed straight away instead of waiting
        // for a response.
        getLoadingViewManager().dismiss();

        initRecyclerViewOrListView(adapterListener);
        // The rows came with the intent: they are the list's first page, answered, so the list
        // may ask its next page (which ends it).
        onLoadDataCompleted(true);
    }

    private void findView() {
        listRv = (RecyclerView) findViewById(R.id.ques_sub_reply_rv);
        // Dragging the list closes the reply popup. Before closing, the popup's target is reset to
        // mReplyTemp, so a reply aimed at a picked user does not carry over to the next opening.
        listRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (null != replyPopupWindow) {
                        if (null != mReplyTemp) {
                            replyPopupWindow.setReplyData(mReplyTemp);
                        }
                        replyPopupWindow.dismiss();
                    }
                }
            }
        });
        initReplyPopupWindow();
    }

    private void initReplyPopupWindow() {
        // The popup is anchored to the content view and gets the activity's TakePhoto, so photos
        // picked for a reply come back through onGetPhoto and onModifyPhoto.
        replyPopupWindow = new ReplyPopupWindow(this, getContentView(), getTakePhotoHandler().getTakePhoto());
        mReplyTemp = new ReplyTempBean();
        // With nobody logged in, the sender fields stay unset; row taps check login again before
        // they open the popup.
        if (null != getLoginUser()) {
            mReplyTemp.setAppUserId(getLoginUser().getUserId());
            mReplyTemp.setAppUserType(getLoginUser().getAppraiseType());
        }
        // The parent is the main reply shown on this screen, so replies typed without picking a
        // user go under it, to its author.
        mReplyTemp.setParentsId(mData.getSmAskReplyId());
        mReplyTemp.setToappuser(mData.getAppuserId());
        mReplyTemp.setStId(mData.getSmAskQuestionId());
        // The default target has an empty user name, unlike targets built from a row tap, which
        // carry "@" plus the author's name.
        mReplyTemp.setUserName("");
        replyPopupWindow.setReplyData(mReplyTemp);
        // After a reply posts, the screen does not redraw itself. It returns result code 11001
        // with refresh set to true and finishes, leaving the caller to reload.
        replyPopupWindow.setOnCommentSuccessListener(new ReplyPopupWindow.OnCommentSuccessListener() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent();
                intent.putExtra("refresh", true);
                setResult(11001, intent);
                finish();
            }
        });
    }

    /**
     * 打赏
     */
    private void reward(final SmAskReplyJson smAskReplyJson) {
        // The check and the dialog are posted to the list's message queue, so they run after the
        // click that triggered them has finished.
        listRv.post(new Runnable() {
            @Override
            public void run() {
                // A user cannot reward their own reply: matching ids give a toast, and no dialog
                // opens.
                if (getLoginUser().getUserId() == smAskReplyJson.getAppuserId()) {
                    ToastUtils.show(QuesSubReplyActivity.this, "不能自己答谢自己");
                } else {
                    // A new RewardDialog is kept in the field each time, so onActivityResult
                    // forwards results to the dialog opened most recently.
                    rewardDialog = new RewardDialog(QuesSubReplyActivity.this, R.style.dialog);
                    rewardDialog.setBtnListener(smAskReplyJson.getAppuserId(), smAskReplyJson.getUserName(), null);
                    rewardDialog.show();
                }
            }
        });
    }

    /**
     * 采纳
     */
    private void accept(final SmAskReplyJson smAskReplyJson) {
        // The order of checks is: own answer first, then already accepted, and only then the
        // confirm dialog.
        if (getLoginUser().getUserId() == smAskReplyJson.getAppuserId()) {
            SmToast.showToast(QuesSubReplyActivity.this, "无法采纳自己");
        } else {
            if (isAccepted) {
                SmToast.showToast(QuesSubReplyActivity.this, "问题已被采纳");
            } else {
                // The warning names the answer's author, and the reward goes to that one person.
                String msgTxt = "确认采纳，赏金将全额赏给" + smAskReplyJson.getUserName() + "（只能采纳一位）。确认后将无法修改，请慎重选择。确定要采纳TA的回答吗?";
                SpannableString msp = new SpannableString(msgTxt);
                String userName = smAskReplyJson.getUserName();
                if (!TextUtils.isEmpty(userName)) {
                    // indexOf finds the first place the name appears. For example, if the name is
                    // "Li" at index 12, the red span covers 12 up to 14. An empty name or one that
                    // is not found leaves the message uncoloured.
                    int indexOf = msgTxt.indexOf(userName);
                    if (indexOf >= 0) {
                        msp.setSpan(new ForegroundColorSpan(ScreenUtils.getColorFromRes(this, R.color.btn_red)), indexOf, indexOf + userName.length(), Spanned
                                .SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
                // The positive button label "采纳" is drawn fully red by its own span.
                SpannableString mspPositive = new SpannableString("采纳");
                mspPositive.setSpan(new ForegroundColorSpan(Color.RED), 0, mspPositive.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                new SmDefaultDialog.Builder(this).setTitle("采纳提示").setMessage(msp).setPositiveButton(mspPositive, new
                        SmDefaultDialog.OnClickListener() {
                            @Override
                            public void onClick(Dialog dialog, int which) {
                                dialog.dismiss();
                                // The question id is sent as a string together with the reply id
                                // and the logged-in user. The callback's dialog text is replaced
                                // with "采纳中..." while the request runs.
                                HttpManager.getGetModeImpl()
                                        .acceptReply(String.valueOf(mData.getSmAskQuestionId()), smAskReplyJson.getSmAskReplyId(), getLoginUser(), new ResultUICallback
                                                <String>(QuesSubReplyActivity.this, true) {
                                            @Override
                                            public void onNext(String s) {
                                                super.onNext(s);
                                                // Only the exact reply "1" counts as accepted; that
                                                // broadcasts the success and opens the rating
                                                // dialog. Any other reply, empty included, is passed
                                                // to onError with "采纳失败".
                                                if (!TextUtils.isEmpty(s) && "1".equals(s)) {
                                                    BaseConfig.sendAcceptSucBroadcast(QuesSubReplyActivity.this);
                                                    showAdoptDialog(smAskReplyJson);
                                                } else {
                                                    onError(new Throwable("采纳失败"));
                                                }
                                            }
                                        }.setDialogMessage("采纳中..."));
                            }
                        }).show();
            }
        }
    }

    /**
     * 采纳后  专家评分
     */
    private void showAdoptDialog(SmAskReplyJson askReplyJson) {
        // Only authors with user kind 1 get a rating dialog; for any other kind, acceptance ends
        // here.
        if (askReplyJson.getUserKind() == 1) {
            final MasterEvaluation ma = new MasterEvaluation();
            ma.setSmAskQuestionId(askReplyJson.getSmAskQuestionId());
            ma.setMaster_UserId(askReplyJson.getAppuserId());
            ma.setReply_id(askReplyJson.getSmAskReplyId());
            // The rater is the logged-in user, the expert is the reply's author, and the question
            // and reply ids tie the rating to this answer.
            ma.setReply_userId(getLoginUser().getUserId());

            AskCommentDialog adoptDialog = new AskCommentDialog(this);
            adoptDialog.setHeader(askReplyJson.getUserHeadUrl(), getLoginUser().getUserHeadUrl())
                    .setName(askReplyJson.getUserName(), getLoginUser().getUserName())
                    .setOnCancelClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancelling still sends a rating: level 5 with empty content, and
                            // isSend set to false, so no toast reports how that request went.
                            ma.setMa_level(5);
                            ma.setMa_content("");
                            ma.setIsDefault(-1);//系统默认评论
                            addMasterAppraise(QuesSubReplyActivity.this, ma, false);
                        }
                    }).setOnSubmitClickListener(new AskCommentDialog.OnSubmitClickListener() {
                @Override
                public void onSubmit(int level, String content) {
                    // Submitting sends the chosen level and text with isDefault 1, and isSend set
                    // to true so the result is shown to the user.
                    ma.setMa_level(level);
                    ma.setMa_content(content);
                    ma.setIsDefault(1);
                    addMasterAppraise(QuesSubReplyActivity.this, ma, true);
                }
            }).show();
        }
    }

    /**
     * 专家评分
     */
    private void addMasterAppraise(final Activity mActivity, MasterEvaluation ma, final boolean isSend) {
        // The arguments are passed in this order: level, content, question id, expert id, reply
        // id, rater id, isDefault.
        HttpManager.getPostModelImpl()
                .addMasterAppraise(ma.getMa_level(), ma.getMa_content(), ma.getSmAskQuestionId(), ma.getMaster_UserId(), ma.getReply_id(), ma.getReply_userId(), ma.getIsDefault(),
                        new ResultUICallback<String>(mActivity, true) {
                            @Override
                            public void onNext(String jsons) {
                                super.onNext(jsons);

                                // When isSend is false, the server reply is read by the base
                                // callback only, and this method shows nothing.
                                if (isSend) {
                                    // "1" means success; anything else, including empty, shows the
                                    // failure toast.
                                    if (!TextUtils.isEmpty(jsons) && "1".equals(jsons)) {
                                        Toast.makeText(mActivity, "评价成功！", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(mActivity, "评价失败！", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
    }

    /**
     * 主评论的点赞
     * 动态的评论点赞接口
     *
     * @param appiontPosition 当前评论的位置（主要用来更新UI）
     */
    private void upVote(final SmAskReplyJson smAskReplyJson, final BaseVLayoutAdapter vLayoutAdapter, final int appiontPosition) {
        // A logged-out user goes to login, and no request is made.
        if (getLoginUser() == null) {
            ActivityRouter.goToLoginActivity(this);
            return;
        }
        if (getLoginUser().getUserId() == smAskReplyJson.getAppuserId()) {
            ToastUtils.show(this, "不能称赞自己!");
        } else {
            // The reply id is sent as a string. Response codes are read below, and the update of
            // the item is local, with no reload.
            HttpManager.getGetModeImpl().czReply(String.valueOf(smAskReplyJson.getSmAskReplyId()), getLoginUser(), new ResultUICallback<String>(this, true) {
                @Override
                public void onNext(String s) {
                    super.onNext(s);
                    if (!TextUtils.isEmpty(s)) {
                        // "n0" means the reply is the user's own, and "-2" or "0" means it was
                        // already praised. An empty reply goes to onError with "称赞失败", and any
                        // other non-empty text counts as success.
                        if ("n0".equals(s)) {
                            SmToast.showToast(QuesSubReplyActivity.this, "不可以称赞自己的");
                        } else if ("-2".equals(s) || "0".equals(s)) {
                            SmToast.showToast(QuesSubReplyActivity.this, "已经称赞过");
                        } else {
                            // On success, the item is marked as praised and its count rises by
                            // one, for example 7 becomes 8. notifyItemChanged then rebinds the
                            // row, so its checkbox shows checked and disabled.
                            try {
                                smAskReplyJson.setIsCz(1);
                                int incr = smAskReplyJson.getCzCount() + 1;
                                smAskReplyJson.setCzCount(incr);
                                vLayoutAdapter.notifyItemChanged(appiontPosition);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        onError(new Throwable("称赞失败"));
                    }
                }
            }.unShowDefaultMessage());
        }
    }

    @Override
    public void onGetPhoto(List<String> photos) {
        // Photos picked for a reply are passed to the popup that opened the picker; before the
        // popup exists they are dropped.
        if (replyPopupWindow != null) {
            replyPopupWindow.onGetPhoto(photos);
        }
    }

    @Override
    public void onModifyPhoto(ArrayList<String> photos) {
        // Edited photo lists replace the popup's images.
        if (replyPopupWindow != null) {
            replyPopupWindow.setImages(photos);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from screens the reward dialog opened are forwarded to the last RewardDialog
        // created by reward().
        if (rewardDialog != null) {
            rewardDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Draws each sub reply row. Text and voice rows share one layout, and each row can open the
     * reply popup aimed at its own author.
     */
    class SubReplyAdapter extends BaseVLayoutAdapter<SmAskReplyJson> {

        private Activity activity;

        public SubReplyAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            // LinearLayoutHelper stacks the sub replies one per line below the main reply.
            return new LinearLayoutHelper();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_ques_sub_reply, parent, false);
            return new TextViewHolder(view);
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Views are cached in TextViewHolder, so each bind finds them through fields rather
            // than by id.
            final TextViewHolder holder1 = (TextViewHolder) holder;
            final TextView textView = holder1.getContentTv();
            final SmAskReplyJson subAskReplyJson = getData().get(position);
            String userName = subAskReplyJson.getUserName();
            holder1.nameTv1.setText(userName);
            holder1.nameTv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityRouter.startUserInfoActivity(activity, subAskReplyJson.getAppuserId());
                }
            });
            // The asker tip next to the author's name shows only when the author is the asker.
            if (subAskReplyJson.getAppuserId() == askserUid) {
                holder1.nameTipTv1.setVisibility(View.VISIBLE);
            } else {
                holder1.nameTipTv1.setVisibility(View.GONE);
            }
            String touserName = subAskReplyJson.getTouserName();
            // A null asker name is treated as empty, so the comparison below does not match on
            // null.
            String askNameText = askName == null ? "" : askName;
            if (TextUtils.equals(userName, touserName)) {//这里是回复主回复，不显示回复用户名
                holder1.nameTv2.setVisibility(View.GONE);
                holder1.nameTipTv2.setVisibility(View.GONE);
                holder1.itemView.findViewById(R.id.tv_reply_tip).setVisibility(View.GONE);
            } else {
                if (TextUtils.equals(askNameText, touserName)) {//如果是给提问者的回复，显示楼主
                    holder1.nameTv2.setVisibility(View.VISIBLE);
                    holder1.nameTipTv2.setVisibility(View.VISIBLE);
                    holder1.itemView.findViewById(R.id.tv_reply_tip).setVisibility(View.VISIBLE);
                } else {//回复其他用户，不显示楼主标识
                    holder1.nameTv2.setVisibility(View.VISIBLE);
                    holder1.nameTipTv2.setVisibility(View.GONE);
                    holder1.itemView.findViewById(R.id.tv_reply_tip).setVisibility(View.VISIBLE);
                }
            }
            // The target name is set even when it is hidden, so the view keeps the current row's
            // value after recycling.
            holder1.nameTv2.setText(touserName);
            holder1.nameTv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityRouter.startUserInfoActivity(activity, subAskReplyJson.getToappuser());
                }
            });
            // A voice URL takes priority: the text is cleared and the voice layout is used. With
            // no voice and no text, the placeholder "无回复内容" is shown instead. So replyDes is empty
            // only for voice rows.
            String replyDes = subAskReplyJson.getReplyDes();
            if (!TextUtils.isEmpty(subAskReplyJson.getVoiceUrl())) {
                replyDes = "";
            } else {
                if (TextUtils.isEmpty(replyDes)) {
                    replyDes = "无回复内容";
                }
            }
            if (!TextUtils.isEmpty(replyDes)) {
                holder1.itemView.findViewById(R.id.item_comment_voice_layout).setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                bindTextContentReply(subAskReplyJson, holder1, replyDes);
            } else {
                holder1.itemView.findViewById(R.id.item_comment_voice_layout).setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                bindVoiceContentReply(subAskReplyJson, holder1);
            }
            holder1.timeView.setText(subAskReplyJson.getReplyTime());
            // The whole row and its reply button share this listener.
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (getLoginUser() == null) {
                        ActivityRouter.goToLoginActivity(activity);
                        return;
                    }
                    if (null != replyPopupWindow) {
                        ReplyTempBean replyData = replyPopupWindow.getReplyData();
                        // If the popup already targets a parent id equal to this row's reply id,
                        // and the same author, it simply reopens. Otherwise a new target is built,
                        // which stays under the main reply but is addressed to this row's author
                        // with an "@name" prefix.
                        if (subAskReplyJson.getSmAskReplyId() == replyData.getParentsId().intValue() && subAskReplyJson.getAppuserId().equals(replyData.getToappuser())) {
                            replyPopupWindow.show();
                        } else {
                            ReplyTempBean tempBean = new ReplyTempBean();
                            tempBean.setAppUserId(getLoginUser().getUserId());
                            tempBean.setAppUserType(getLoginUser().getAppraiseType());
                            // The parent stays the main reply for sub-reply targets too, so
                            // replies are kept one level deep under it.
                            tempBean.setParentsId(mData.getSmAskReplyId());
                            tempBean.setStId(subAskReplyJson.getSmAskQuestionId());
                            tempBean.setUserName("@" + subAskReplyJson.getUserName());
                            tempBean.setToappuser(subAskReplyJson.getAppuserId());
                            replyPopupWindow.setReplyData(tempBean);
                            replyPopupWindow.show();
                        }
                    }
                }
            };
            holder1.itemView.setOnClickListener(listener);
            holder1.itemView.findViewById(R.id.item_sub_reply_btn).setOnClickListener(listener);
            // Long-press offers a single "copy comment" item. It copies the current text of the
            // content view, including the appended "[查看图片]" label when present.
            holder1.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog dialog = new AlertDialog.Builder(activity).setItems(new String[]{"复制评论"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog1, int which) {
                            AppUtil.copyToBoard(activity, textView.getText().toString(), "已复制到剪切板");
                            dialog1.dismiss();
                        }
                    }).create();
                    dialog.show();
                    return true;
                }
            });
        }

        private void bindVoiceContentReply(final SmAskReplyJson subAskReplyJson, final TextViewHolder holder1) {
            String voiceUrl = subAskReplyJson.getVoiceUrl();//语音路径
            // The record is requested as soon as the row is bound, before any tap. The URL is
            // resolved through getImageRealUrl for both this call and the tap.
            AudioRecordDataManager.getInstance().loadRecord((RxAppCompatActivity) activity, HttpStringUtil.getImageRealUrl(voiceUrl));

            // The bubble is widened with tabs in 10-unit steps of voice length. For example, 25
            // gives bucket 2 and nine tabs, and 57 gives the default of eighteen. Below 10, no
            // text is set.
            switch ((subAskReplyJson.getVoiceLength()) / 10) {
                case 0:
                    break;
                case 1:
                    holder1.voiceBgTv.setText("\t\t\t\t\t\t");
                    break;
                case 2:
                    holder1.voiceBgTv.setText("\t\t\t\t\t\t\t\t\t");
                    break;
                case 3:
                    holder1.voiceBgTv.setText("\t\t\t\t\t\t\t\t\t\t\t\t");
                    break;
                case 4:
                    holder1.voiceBgTv.setText("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                    break;
                default:
                    holder1.voiceBgTv.setText("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                    break;
            }
            // A recycled row may still hold a running frame animation from earlier playback, so it
            // is stopped on every bind.
            Drawable drawable = holder1.voiceProgress.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }
            // Shows the raw length followed by a double quote, for example 25 becomes 25".
            holder1.durationTv.setText(String.format(Locale.CHINESE, "%1d\"", subAskReplyJson.getVoiceLength()));
            holder1.voiceBgTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The audio is fetched on tap; play starts only once a Uri arrives in
                    // onSuccess.
                    AudioRecordDataManager.getInstance()
                            .getAudioRecord((RxAppCompatActivity) activity, HttpStringUtil
                                    .getImageRealUrl(subAskReplyJson.getVoiceUrl()), new AudioRecordDataManager.OnAudioRecordCallback() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    SmAudioPlayManager.getInstance().startPlay(activity, uri, new IAudioPlayListener() {
                                        // Holds the drawable started in onStart, so stop, complete
                                        // and pause can halt the same animation; it stays null if
                                        // the image is not an AnimationDrawable.
                                        private AnimationDrawable animationDrawable;

                                        @Override
                                        public void onStart(Uri uri) {
                                            Drawable drawable = holder1.voiceProgress.getDrawable();
                                            if (drawable instanceof AnimationDrawable) {
                                                animationDrawable = (AnimationDrawable) drawable;
                                                animationDrawable.start();
                                            }
                                        }

                                        @Override
                                        public void onStop(Uri uri) {
                                            if (animationDrawable != null) {
                                                animationDrawable.stop();
                                            }
                                        }

                                        @Override
                                        public void onComplete(Uri uri) {
                                            if (animationDrawable != null) {
                                                animationDrawable.stop();
                                            }
                                        }

                                        @Override
                                        public void onPause(Uri uri) {
                                            if (animationDrawable != null) {
                                                animationDrawable.stop();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onFailed(Throwable e) {
                                    // Errors that are ReturnJsonCodeException show their own
                                    // message; every other error shows the generic network text.
                                    String errorMessage = "网络连接异常，请稍后重试";
                                    if (e instanceof ReturnJsonCodeException) {
                                        errorMessage = e.getMessage();
                                    }
                                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            });
        }

        /**
         * Hides the image view, shows the text, and then adds emoticons and an optional picture
         * link once the emoticon parser answers.
         */
        private void bindTextContentReply(final SmAskReplyJson subAskReplyJson, TextViewHolder holder1, String replyDes) {
            final TextView textView = holder1.getContentTv();
            ImageView imageView = holder1.getImageView();
            imageView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            String dbcContent = StringUtil.ToDBC(replyDes);
            // The text without emoticons is set first, so the row shows its content before the
            // callback replaces it.
            textView.setText(dbcContent);
            ExpressionUtil.analyticEmoticonToTextView((SmContextWrap.obtain(activity)), dbcContent, new ExpressionUtil.EmoticonToTextViewCallback() {
                @Override
                public void onResult(SpannableString spannableString) {
                    textView.setText(spannableString, TextView.BufferType.SPANNABLE);
                    final String imgUrl = subAskReplyJson.getImgUrl();
                    // A literal "null" string is treated the same as an empty URL, so no link is
                    // added.
                    if (!TextUtils.isEmpty(imgUrl) && !"null".equals(imgUrl)) {
                        // Image URLs are joined by '#'. For example, "a.jpg#b.jpg" gives two
                        // images, and the viewer opens at index 0.
                        final String[] imageUrls = imgUrl.split("#");
                        SpannableString ss = new SpannableString("[查看图片]");
                        // The link is drawn in colour #3b426c with no underline, and a tap opens
                        // the image viewer.
                        ClickableSpan clickableSpan = new ClickableSpan() {

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(Color.parseColor("#3b426c"));
                                ds.setUnderlineText(false);
                            }

                            @Override
                            public void onClick(View widget) {
                                TakePhotoUtil.openImagesShower(activity, imageUrls, 0);
                            }
                        };
                        ss.setSpan(clickableSpan, 0, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        textView.append(ss);
                        // Without LinkMovementMethod, taps on the ClickableSpan would not reach
                        // its onClick.
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }
            });
        }

        /**
         * Caches the row's views once, when the holder is created. The voice views and the text
         * views are both looked up in every row.
         */
        class TextViewHolder extends RecyclerView.ViewHolder {
            TextView  timeView;
            TextView  nameTv1;
            TextView  nameTv2;
            TextView  nameTipTv1;
            TextView  nameTipTv2;
            TextView  voiceBgTv;
            ImageView voiceProgress;
            TextView  durationTv;
            private TextView  contentTv;
            private ImageView imageView;

            TextViewHolder(View itemView) {
                super(itemView);
                contentTv = (TextView) itemView.findViewById(R.id.tv_content);
                imageView = (ImageView) itemView.findViewById(R.id.iv_content);
                timeView = (TextView) itemView.findViewById(R.id.tv_time);
                nameTv1 = (TextView) itemView.findViewById(R.id.item_sub_reply_name);
                nameTv2 = (TextView) itemView.findViewById(R.id.item_sub_reply_name2);
                nameTipTv1 = (TextView) itemView.findViewById(R.id.tv_user_tip1);
                nameTipTv2 = (TextView) itemView.findViewById(R.id.tv_user_tip2);
                durationTv = (TextView) itemView.findViewById(R.id.item_iv_content_voice_duration);
                voiceProgress = (ImageView) itemView.findViewById(R.id.item_iv_content_voice_admin);
                voiceBgTv = (TextView) itemView.findViewById(R.id.item_iv_content_voice);
            }

            public TextView getContentTv() {
                return contentTv;
            }

            public void setContentTv(TextView contentTv) {
                this.contentTv = contentTv;
            }

            public ImageView getImageView() {
                return imageView;
            }

            public void setImageView(ImageView imageView) {
                this.imageView = imageView;
            }
        }
    }

    /**
     * 主回复适配器
     */
    class MainReplyAdapter extends BaseVLayoutAdapter<SmAskReplyJson> {

        /**
         * Holds the activity used for inflating, image loading, routing and dialogs.
         */
        private Activity activity;

        public MainReplyAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new LinearLayoutHelper();
        }

        @Override
        public int getItemCount() {
            // Fixed at one row: only the first item added, mData, is ever drawn.
            return 1;
        }

        /**
         * The base adapter inflates this layout, and the holder it creates is cast to
         * SparseArrayViewHolder in onBindItemViewHolder.
         */
        @Override
        protected int getItemLayoutIds(int viewType) {
            return R.layout.item_ques_detail_comment;
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int dataPosition) {
            SparseArrayViewHolder holder1 = (SparseArrayViewHolder) holder;
            final SmAskReplyJson smAskReplyJson = getData().get(dataPosition);
            if (null != smAskReplyJson) {
                String userHeadUrl = smAskReplyJson.getUserHeadUrl();
                // The avatar is loaded as a circle from the resolved URL, with the default head
                // icon as its placeholder.
                ImageLoader.getInstance().loadCircle(activity, HttpStringUtil.getImageRealUrl(userHeadUrl), (ImageView) holder1.getView(R.id.sriv_avatar), R.drawable
                        .icon_head_circle_default);
                // The accepted badge shows only when isAccept is 1.
                if (1 == smAskReplyJson.getIsAccept()) {
                    holder1.getView(R.id.iv_being_adopted).setVisibility(View.VISIBLE);
                } else {
                    holder1.getView(R.id.iv_being_adopted).setVisibility(View.GONE);
                }
                String userName = smAskReplyJson.getUserName();
                // An empty author name is shown as "未命名".
                if (TextUtils.isEmpty(userName)) {
                    userName = "未命名";
                }
                ((TextView) holder1.getView(R.id.tv_name)).setText(userName);

                // User kind 1 shows the same badge value that showAdoptDialog uses to decide
                // whether a rating is offered.
                if (1 == smAskReplyJson.getUserKind()) {
                    holder1.getView(R.id.iv_is_appraise).setVisibility(View.VISIBLE);
                } else {
                    holder1.getView(R.id.iv_is_appraise).setVisibility(View.GONE);
                }
                //如果是提问者
                if (smAskReplyJson.getAppuserId() == askserUid) {
                    holder1.getView(R.id.tv_user_tip).setVisibility(View.VISIBLE);
                } else {
                    holder1.getView(R.id.tv_user_tip).setVisibility(View.GONE);
                }
                ((TextView) holder1.getView(R.id.tv_floor)).setText((parentPosition + 1) + "楼");
                ((TextView) holder1.getView(R.id.tv_time)).setText(smAskReplyJson.getReplyTime());
                // The praise box shows the count. Once praised (isCz is 1), it is checked and
                // disabled, and that state is drawn again after upVote calls notifyItemChanged.
                final CheckBox czBox = holder1.getView(R.id.item_comment_zan);
                czBox.setText("" + smAskReplyJson.getCzCount());
                if (smAskReplyJson.getIsCz() == 1) {
                    czBox.setChecked(true);
                    czBox.setEnabled(false);
                } else {
                    czBox.setChecked(false);
                    czBox.setEnabled(true);
                }
                czBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getLoginUser() == null) {
                            ActivityRouter.goToLoginActivity(activity);
                            return;
                        }
                        if (1 == smAskReplyJson.getIsCz()) {
                            ToastUtils.show(activity, "已经称赞过");
                        }
                        upVote(smAskReplyJson, MainReplyAdapter.this, dataPosition);
                        // The box is disabled as soon as it is tapped, so repeat taps cannot send
                        // again while the request runs. A successful rebind keeps it disabled.
                        czBox.setEnabled(false);
                    }
                });
                TextView rankChatBtn = holder1.getView(R.id.item_rank_chat);
                // The chat button appears only when istest is 1, and it hands the author's id and
                // name to Qince.
                if (smAskReplyJson.getIstest() == 1) {
                    rankChatBtn.setVisibility(View.VISIBLE);
                    rankChatBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Qince.checkCanChatOrOrder(activity, smAskReplyJson.getAppuserId(), smAskReplyJson.getUserName());
                        }
                    });
                } else {
                    rankChatBtn.setVisibility(View.GONE);
                }
                CheckBox replyBox = holder1.getView(R.id.item_comment_reply);
                // Shows the number of sub replies, or 0 when the list is null. The box is made
                // non-clickable, so it only displays the count.
                replyBox.setText("" + (smAskReplyJson.getSubAskReplyJsons() == null ? 0 : smAskReplyJson.getSubAskReplyJsons().size()));
                replyBox.setClickable(false);

                // Same choice as in the sub rows: voice wins, and empty text becomes the "无回复内容"
                // placeholder.
                String replyDes = smAskReplyJson.getReplyDes();
                if (!TextUtils.isEmpty(smAskReplyJson.getVoiceUrl())) {
                    replyDes = "";
                } else {
                    if (TextUtils.isEmpty(replyDes)) {
                        replyDes = "无回复内容";
                    }
                }
                if (!TextUtils.isEmpty(replyDes)) {
                    //处理文字布局
                    holder1.getView(R.id.item_comment_voice_layout).setVisibility(View.GONE);
                    holder1.getView(R.id.item_comment_text_layout).setVisibility(View.VISIBLE);
                    bindTextContentReply(smAskReplyJson, holder1, replyDes);
                } else {
                    holder1.getView(R.id.item_comment_voice_layout).setVisibility(View.VISIBLE);
                    holder1.getView(R.id.item_comment_text_layout).setVisibility(View.GONE);
                    bindVoiceContentReply(smAskReplyJson, holder1);
                }

                //为点击按钮绑定监听
                setBtnClickListener(holder1, dataPosition);

                //判断当前用户是否为提问者
                if (getLoginUser() != null && getLoginUser().getUserId() == askserUid) {
                    //当前用户是提问者
                    if (isAccepted) {
                        // For the asker, the accept button is enabled and shown only while
                        // isAccepted is false. isAccepted comes from the Intent and is not changed
                        // by accept().
                        holder1.getView(R.id.rb_accept).setEnabled(false);
                        holder1.getView(R.id.rb_accept).setVisibility(View.GONE);
                    } else {
                        holder1.getView(R.id.rb_accept).setEnabled(true);
                        holder1.getView(R.id.rb_accept).setVisibility(View.VISIBLE);
                    }
                    // The asker's action bar is shown here; for other users only the buttons
                    // inside it are hidden.
                    holder1.getView(R.id.ll_my_ques).setVisibility(View.VISIBLE);
                    //显示打赏
                    if (smAskReplyJson.getDstag() != null && smAskReplyJson.getDstag() == 1) {
                        // dstag is a boxed value and is checked for null first. When it is 1, the
                        // large reward layout replaces the small reward button.
                        holder1.getView(R.id.rb_reward).setVisibility(View.GONE);
                        holder1.getView(R.id.lv_large_reward_layout).setVisibility(View.VISIBLE);
                    } else {
                        holder1.getView(R.id.rb_reward).setVisibility(View.VISIBLE);
                        holder1.getView(R.id.lv_large_reward_layout).setVisibility(View.GONE);
                    }
                } else {//当前用户不是提问者
                    // For anyone who is not the asker, including logged-out users, the accept and
                    // reward controls are hidden.
                    holder1.getView(R.id.rb_accept).setVisibility(View.GONE);
                    holder1.getView(R.id.rb_reward).setVisibility(View.GONE);
                    holder1.getView(R.id.lv_large_reward_layout).setVisibility(View.GONE);
                }
                // The item layout's own sub-reply area is hidden, because the sub replies are
                // drawn by SubReplyAdapter below this row.
                holder1.getView(R.id.lv_sub_reply_layout).setVisibility(View.GONE);
            }
        }

        /**
         * 为显示的内容的root view 绑定点击事件
         */
        private void setBtnClickListener(final SparseArrayViewHolder holder, int itemPosition) {
            // One listener serves all of this row's buttons and branches on the clicked view id.
            // It keeps the bound position, which is 0 here.
            ContentViewClickListener listener = new ContentViewClickListener(itemPosition);
            holder.getView(R.id.rb_accept).setOnClickListener(listener);
            holder.getView(R.id.sriv_avatar).setOnClickListener(listener);
            holder.getView(R.id.rb_reward).setOnClickListener(listener);
            holder.getView(R.id.lv_large_reward_btn).setOnClickListener(listener);
            holder.getView(R.id.rb_ask).setOnClickListener(listener);
            holder.getView(R.id.tv_more_sub_reply).setOnClickListener(listener);
            // Long-press copies the current text of tv_content, the same text view that
            // bindTextContentReply fills.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog dialog = new AlertDialog.Builder(activity).setItems(new String[]{"复制评论"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog1, int which) {
                            TextView textView = holder.getView(R.id.tv_content);
                            AppUtil.copyToBoard(activity, textView.getText().toString(), "已复制到剪切板");
                            dialog1.dismiss();
                        }
                    }).create();
                    dialog.show();
                    return true;
                }
            });
        }

        /**
         * 处理语音回复的UI、事件交互
         */
        private void bindVoiceContentReply(final SmAskReplyJson smAskReplyJson, SparseArrayViewHolder holder) {
            final String voiceUrl = smAskReplyJson.getVoiceUrl();//语音路径
            // As in the sub rows, the record is requested at bind time, and the tap resolves the
            // same URL again.
            AudioRecordDataManager.getInstance().loadRecord((RxAppCompatActivity) activity, HttpStringUtil.getImageRealUrl(voiceUrl));

            TextView voiceBgTv = holder.getView(R.id.iv_content_voice);
            // Same width steps as the sub rows. For example, a length of 38 gives bucket 3 and
            // twelve tabs.
            switch ((smAskReplyJson.getVoiceLength()) / 10) {
                case 0:
                    break;
                case 1:
                    voiceBgTv.setText("\t\t\t\t\t\t");
                    break;
                case 2:
                    voiceBgTv.setText("\t\t\t\t\t\t\t\t\t");
                    break;
                case 3:
                    voiceBgTv.setText("\t\t\t\t\t\t\t\t\t\t\t\t");
                    break;
                case 4:
                    voiceBgTv.setText("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                    break;
                default:
                    voiceBgTv.setText("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                    break;
            }
            final ImageView voiceProgress = holder.getView(R.id.iv_content_voice_admin);
            // Stops any animation left over from a recycled view before this row's playback can
            // start a new one.
            Drawable drawable = voiceProgress.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }
            TextView timeTv = holder.getView(R.id.iv_content_voice_duration);
            // Shows the length with a trailing double quote, for example 9 becomes 9".
            timeTv.setText(String.format(Locale.CHINESE, "%1d\"", smAskReplyJson.getVoiceLength()));
            voiceBgTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AudioRecordDataManager.getInstance()
                            .getAudioRecord((RxAppCompatActivity) activity, HttpStringUtil
                                    .getImageRealUrl(voiceUrl), new AudioRecordDataManager.OnAudioRecordCallback() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    SmAudioPlayManager.getInstance().startPlay(activity, uri, new IAudioPlayListener() {
                                        private AnimationDrawable animationDrawable;

                                        @Override
                                        public void onStart(Uri uri) {
                                            Drawable drawable = voiceProgress.getDrawable();
                                            if (drawable instanceof AnimationDrawable) {
                                                animationDrawable = (AnimationDrawable) drawable;
                                                animationDrawable.start();
                                            }
                                        }

                                        @Override
                                        public void onStop(Uri uri) {
                                            if (animationDrawable != null) {
                                                animationDrawable.stop();
                                            }
                                        }

                                        @Override
                                        public void onComplete(Uri uri) {
                                            if (animationDrawable != null) {
                                                animationDrawable.stop();
                                            }
                                        }

                                        @Override
                                        public void onPause(Uri uri) {
                                            if (animationDrawable != null) {
                                                animationDrawable.stop();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onFailed(Throwable e) {
                                    String errorMessage = "网络连接异常，请稍后重试";
                                    if (e instanceof ReturnJsonCodeException) {
                                        errorMessage = e.getMessage();
                                    }
                                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            });
        }

        /**
         * 处理图文回复
         */
        private void bindTextContentReply(final SmAskReplyJson smAskReplyJson, SparseArrayViewHolder holder, String replyDes) {
            // The text goes through StringUtil.ToDBC, and this ExpressionUtil overload writes the
            // emoticon result straight into tv_content.
            String dbcContent = StringUtil.ToDBC(replyDes);
            ExpressionUtil.analyticEmoticonToTextView((SmContextWrap.obtain(activity)), (TextView) holder.getView(R.id.tv_content), dbcContent);
            //处理图片
            String imgUrl = smAskReplyJson.getImgUrl();
            OutSideClickRecyclerView gv = holder.getView(R.id.item_ques_detail_comment_gv);
            // Photos are built from the '#'-joined URL only when the item has none yet. They are
            // then stored on the item, so later binds reuse them; for example, "x#y" gives two
            // SmPhotoJson entries.
            if (smAskReplyJson.getPhotos() == null && !TextUtils.isEmpty(imgUrl) && !"null".equals(imgUrl)) {
                String[] split = imgUrl.split("#");
                List<SmPhotoJson> smPhotoJsons = new ArrayList<>();
                for (String sp : split) {
                    SmPhotoJson smPhotoJson = new SmPhotoJson();
                    smPhotoJson.setImage(sp);
                    smPhotoJsons.add(smPhotoJson);
                }
                smAskReplyJson.setPhotos(smPhotoJsons);
            }
            // The photo grid shows only when the item has a photo list; CommentUISetUtil fills it.
            if (smAskReplyJson.getPhotos() == null) {
                gv.setVisibility(View.GONE);
            } else {
                CommentUISetUtil.initPhotoItemAdapter((SmContextWrap.obtain(activity)), gv, smAskReplyJson.getPhotos(), null);
                gv.setVisibility(View.VISIBLE);
            }
            ImageView privacy = holder.getView(R.id.iv_content_privacy);
            holder.getView(R.id.tv_content).setVisibility(View.VISIBLE);
            // The privacy icon is made INVISIBLE rather than GONE, so it keeps its space in the
            // layout.
            privacy.setVisibility(View.INVISIBLE);
        }

        /**
         * Sends each click to avatar, accept, reward or ask handling, and reads the item from
         * getData() at the position captured at bind time.
         */
        public class ContentViewClickListener implements View.OnClickListener {

            private int position;

            public ContentViewClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                int i = v.getId();
                if (i == R.id.sriv_avatar) {
                    final SmAskReplyJson smAskReplyJson = getData().get(position);
                    ActivityRouter.startUserInfoActivity(activity, smAskReplyJson.getAppuserId());

                } else if (i == R.id.rb_accept) {
                    final SmAskReplyJson smAskReplyJson = getData().get(position);
                    accept(smAskReplyJson);

                } else if (i == R.id.rb_reward || i == R.id.lv_large_reward_btn) {
                    SmAskReplyJson smAskReplyJson = getData().get(position);
                    reward(smAskReplyJson);

                } else if (i == R.id.rb_ask) {
                    // Asking a follow-up requires login; a logged-out user goes to login and the
                    // popup is not opened.
                    if (getLoginUser() == null) {
                        ActivityRouter.goToLoginActivity(activity);
                        return;
                    }
                    SmAskReplyJson smAskReplyJson = getData().get(position);
                    if (null != replyPopupWindow) {
                        ReplyTempBean replyData = replyPopupWindow.getReplyData();
                        // The default target already has this reply as parent and its author as
                        // recipient. So the first tap reopens the popup as it is, and only a
                        // different earlier target gets replaced.
                        if (smAskReplyJson.getSmAskReplyId() == replyData.getParentsId().intValue() && smAskReplyJson.getAppuserId().equals(replyData.getToappuser())) {
                            replyPopupWindow.show();
                        } else {
                            ReplyTempBean tempBean = new ReplyTempBean();
                            tempBean.setAppUserId(getLoginUser().getUserId());
                            tempBean.setAppUserType(getLoginUser().getAppraiseType());
                            // Unlike sub-row targets, this one names the main reply as parent and
                            // its author as recipient, with an "@name" prefix.
                            tempBean.setParentsId(smAskReplyJson.getSmAskReplyId());
                            tempBean.setStId(smAskReplyJson.getSmAskQuestionId());
                            tempBean.setUserName("@" + smAskReplyJson.getUserName());
                            tempBean.setToappuser(smAskReplyJson.getAppuserId());
                            replyPopupWindow.setReplyData(tempBean);
                            replyPopupWindow.show();
                        }
                    }

                }
            }
        }

    }
}
