/*
 * Shows a paged list of replies to the logged-in user's questions and lets the user open, answer
 * or mark each one read. The list machinery comes from SimpleListFragment. loadDataFromCacheAndNet
 * and loadData ask MyQuesMessagePresenter for a page, and the presenter hands results back through
 * onQuesMessagesResult. A starting-page result resets the shared adapter, and any other page is
 * appended to it. Each row shows the reply, the question it answers (blurred when the question is
 * hidden) and up to two sub-replies. Clicking a row marks it read on the server and sends an
 * unread-count broadcast before navigating.
 */
package com.galbedex.sm.module.me.view.message;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.debug.log.DebugLog;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.config.BaseConfig;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.OkHttpUICallBack;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.util.ExpressionUtil;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.SimpleListFragment;
import com.galbedex.base.views.impl.IBaseAdapterImpl;
import com.galbedex.base.views.impl.OnCreateListAdapterListener;
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmContextWrap;
import com.galbedex.sm.db.entity.SmMessageReplyJson;
import com.galbedex.sm.db.entity.SmMessageSubReplyJson;
import com.galbedex.sm.module.me.MeClient;
import com.galbedex.sm.module.me.R;
import com.galbedex.sm.module.me.presenter.MyQuesMessagePresenter;
import com.galbedex.sm.module.me.view.impl.IMyMessageFragmentView;
import com.galbedex.sm.module.me.view.impl.IMyQuesMessageView;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import okhttp3.Call;

/**
 * 消息 --- （我的提问消息）
 */
@Presenter(value = MyQuesMessagePresenter.class)
public class QuesMessageFragment extends SimpleListFragment<MyQuesMessagePresenter> implements IMyMessageFragmentView,IMyQuesMessageView {

    /**
     * Created on the first starting-page result and reused after that. Later pages only append to
     * it, so a starting page must have been delivered before any other page arrives.
     */
    DataAdapter mAdapter;

    /**
     * Called only for a starting-page result. It reuses the existing adapter with its data
     * cleared, so a refresh replaces the rows instead of adding to them.
     */
    private OnCreateListAdapterListener adapterListener=new SimpleOnCreateListAdapterListener(){
        @Override
        public IBaseAdapterImpl onCreateRecyclerViewAdapter() {
            if (mAdapter == null)
                mAdapter = new DataAdapter(QuesMessageFragment.this);
            else
                mAdapter.clearData();
            return mAdapter;
        }
    };

    /**
     * The app bar of MyGlobalMessageActivity is passed in before the superclass initialisation
     * runs. When the fragment sits in any other activity, no app bar is set here.
     */
    @Override
    protected void initViewsAndEvents(View rootView) {
        if (getActivity() instanceof MyGlobalMessageActivity) {
            setAppBarLayout(((MyGlobalMessageActivity) getActivity()).getAppbarLayout());
        }
        super.initViewsAndEvents(rootView);
        // The loading view manager may be absent, in which case no empty-state text or click
        // action is set up. When present, tapping the empty state opens the ask-question screen.
        if (getLoadingViewManager() != null) {
            getLoadingViewManager().setOnEmptyClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityRouter.startActivity(getContext(), ActivityRouterConfig.ACTIVITY_QUES_ASK_TYPE, 0);
                }
            });
            getLoadingViewManager().setEmptyMessage("赶快来发帖求测吧", "发帖求测");
        }
    }

    /**
     * The cached load always asks for the starting page. Later pages go through loadData.
     */
    @Override
    protected void loadDataFromCacheAndNet() {
        getPresenter().loadCachedQuesMessages(getLoginUser().getUserId(), getStartingPageNum());
    }

    @Override
    protected void loadData(int nowPage) {
        // The remaining-resources check runs only when the starting page is requested, so a
        // refresh triggers it and loading further pages does not.
        if (nowPage == getStartingPageNum()) {
            //如果是第一页，检查用户所剩资源
            UserDataManager.getInstance().checkUserRemainedData(null, null);
        }
        getPresenter().loadQuesMessages(getLoginUser().getUserId(), nowPage);
    }


    /**
     * For a starting page the adapter is first reset through adapterListener, then the page's
     * items are added. For example, if the starting page is 1, results for page 1 replace the list
     * and results for page 2 extend it.
     */
    @Override
    public void onQuesMessagesResult(int pageNum, List<SmMessageReplyJson> datas) {
        if (pageNum == getStartingPageNum())
            initRecyclerViewOrListView(adapterListener);
        mAdapter.addDataList(datas);
    }

    /**
     * After the server confirms read-all, paging goes back to the starting page and reloads, so
     * every row is rebound with its updated status. The unread broadcast then lets other screens
     * refresh their counts.
     */
    @Override
    public void onReadAllMessage() {
        MeClient.getHttpModel().readAllMessage(getLoginUser().getUserId(), 1, new ResultUICallback<ReturnJson>() {
            @Override
            public void onNext(ReturnJson returnJson) {
                super.onNext(returnJson);
                setNowPage(getStartingPageNum());
                loadData(getNowPage());
                BaseConfig.sendUnreadMessageBroadcast(getContext());
            }
        }.unShowDefaultMessage());
    }


    /**
     * Binds SmMessageReplyJson items into fragment_ques_message rows. ViewHolders are recycled, so
     * every optional view is reset on each bind before it is shown again.
     */
    class DataAdapter extends BaseRVAdapter<SmMessageReplyJson> {
        /**
         * Keyed by ViewHolder. onViewRecycled looks up the holder's entry and cancels it with
         * interruption when the view is recycled.
         */
        private Map<RecyclerView.ViewHolder, Future> blueFutureMap = new ArrayMap<>();
        /**
         * Keeps the blur Runnable posted for each holder, so the next bind of that holder can
         * remove a task that is still pending for the item it showed before.
         */
        private Map<RecyclerView.ViewHolder, Runnable> blurRunnableMap = new ArrayMap<>();
        Fragment mFragment;

        public DataAdapter(Fragment fragment) {
            mFragment = fragment;
        }

        @Override
        protected SparseArrayViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_ques_message, parent, false);
            return new SparseArrayViewHolder(view);
        }

        @Override
        protected void onBindItemViewHolder(final SparseArrayViewHolder holder, int position, int viewType) {
            // Null entries are skipped, so such a row gets no binding at all.
            final SmMessageReplyJson data = getData().get(position);
            if (data != null) {
                ImageLoader.getInstance().loadCircle(mFragment,
                        HttpStringUtil.getImageRealUrl(data.getUserhead()), (ImageView) holder.getView(R.id.ques_message_item_head), R.drawable.icon_head_circle_default);
                holder.setText(R.id.ques_message_item_name, data.getName())
                        .setText(R.id.ques_message_item_time, data.getTime())
                        .setText(R.id.ques_message_item_type, data.getQuestitle())
                        .setText(R.id.ques_message_item_ask_time, data.getQuestime());

                final TextView tv = ((TextView) holder.getView(R.id.ques_message_item_content));
                holder.getView(R.id.ques_message_item_reply).setVisibility(View.VISIBLE);
                tv.setVisibility(View.VISIBLE);
                // Choosing the main reply text: a voice URL wins and shows a placeholder label.
                // Empty content hides the text. Otherwise the content is rendered with emoticons,
                // and an image-link label is appended when a photo exists. For example, content
                // "ok" with a photo shows "ok[查看图片]".
                if (!TextUtils.isEmpty(data.getVoiceurl())) {//语音回复
                    tv.setText("[语音回复]");
                } else if (TextUtils.isEmpty(data.getContent())) {
                    holder.getView(R.id.ques_message_item_reply).setVisibility(View.INVISIBLE);
                    tv.setVisibility(View.GONE);
                } else {
                    String replyContent = data.getContent();
                    if (!TextUtils.isEmpty(data.getPhotourl())) {
                        replyContent = replyContent + "[查看图片]";
                    }
                    ExpressionUtil.analyticEmoticonToTextView(SmContextWrap.obtain(mFragment), tv, replyContent);
                }
                // Status 0 shows the unread dot, and any other value hides it. maskHasRead sets
                // the status to 1.
                if (data.getStatus() == 0)
                    holder.getView(R.id.ques_message_item_unread_iv).setVisibility(View.VISIBLE);
                else
                    holder.getView(R.id.ques_message_item_unread_iv).setVisibility(View.INVISIBLE);

                // Shared by the whole row and the "more replies" view. It marks the item read
                // first, then navigates by priority. A pagegoto containing "http" opens a web view
                // titled with the question text. Any other non-empty pagegoto is used as a router
                // route. Otherwise an all-digit qid opens question detail, for example qid "42"
                // gives smAskQuestionId 42 plus the reply id. With no target, the click only marks
                // the item read.
                View.OnClickListener oneClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        maskHasRead(holder, data);
                        if (!TextUtils.isEmpty(data.getPagegoto())) {
                            if (data.getPagegoto().contains("http")) {
                                Map<String, Object> map = new ArrayMap<>();
                                map.put("title", data.getQuescontent());
                                map.put("url", data.getPagegoto());
                                ActivityRouter.startWebViewActivity(mFragment.getContext(), map, 0);
                            } else {
                                ActivityRouter.startActivity(mFragment.getContext(), data.getPagegoto(), 0);
                            }
                        } else if (!TextUtils.isEmpty(data.getQid()) && TextUtils.isDigitsOnly(data.getQid())) {//跳转到帖子详情
                            Intent intent = ActivityRouter.getIntent(mFragment.getContext(), ActivityRouterConfig.ACTIVITY_QUES_DETAIL);
                            Bundle bundle = new Bundle();
                            bundle.putInt("smAskQuestionId", Integer.parseInt(data.getQid()));
                            intent.putExtra("replyid", data.getSmAskReplyId());
                            intent.putExtra("sm_bundle", bundle);
                            startActivity(intent);
                        }
                    }
                };
                TextView replyTv1 = (TextView) holder.getView(R.id.ques_message_item_more_reply_one);
                TextView replyTv2 = (TextView) holder.getView(R.id.ques_message_item_more_reply_two);
                TextView replyMore = (TextView) holder.getView(R.id.ques_message_item_more_reply);
                // Resets every optional view to hidden, so a recycled holder keeps nothing from
                // its previous item. This overrides the reply visibility chosen above. The reply
                // button becomes visible again only when the question block is shown below.
                holder.getView(R.id.ques_message_item_reply).setVisibility(View.INVISIBLE);
                holder.getView(R.id.ques_message_item_ask_content).setVisibility(View.GONE);
                holder.getView(R.id.ques_message_item_ask_img).setVisibility(View.GONE);
                holder.getView(R.id.item_blur_view).setVisibility(View.GONE);
                // Removing the map entry and the posted callback together stops an earlier item's
                // blur task from drawing over this item.
                holder.getView(R.id.ques_message_item_ask_content).removeCallbacks(blurRunnableMap.remove(holder));
                replyTv1.setVisibility(View.GONE);
                replyTv2.setVisibility(View.GONE);
                replyMore.setVisibility(View.GONE);
                // The question block is shown only when the question text differs from the reply
                // content. TextUtils.equals treats two nulls as equal, so it stays hidden when
                // both are null.
                if (!TextUtils.equals(data.getContent(), data.getQuescontent())) {
                    holder.getView(R.id.ques_message_item_ask_content).setVisibility(View.VISIBLE);
                    final TextView askContentTv = (TextView) holder.getView(R.id.ques_message_item_ask_content);
                    ExpressionUtil.analyticEmoticonToTextView(SmContextWrap.obtain(mFragment), askContentTv, data.getQuescontent());
                    // queshide is parsed as an integer with a default of 0, so a missing or
                    // non-numeric value means no blur. When it is 1, the blur view is shown at
                    // once, and a task posted 10 ms later renders the question text into it and
                    // hides the plain text view.
                    if (StringUtil.integerValueOf(data.getQueshide(), 0) == 1) {//需模糊处理
                        Runnable blurTask = new Runnable() {
                            @Override
                            public void run() {
                                ImageLoader.getInstance().loadTextView(mFragment, data.getQuescontent(), askContentTv,
                                        (ImageView) holder.getView(R.id.item_blur_view), true);
                                askContentTv.setVisibility(View.GONE);
                            }
                        };
                        blurRunnableMap.put(holder, blurTask);
                        askContentTv.postDelayed(blurTask, 10);
                        ((ImageView) holder.getView(R.id.item_blur_view)).setVisibility(View.VISIBLE);
                    } else {
                        askContentTv.setVisibility(View.VISIBLE);
                        ((ImageView) holder.getView(R.id.item_blur_view)).setVisibility(View.GONE);
                    }
                    holder.getView(R.id.ques_message_item_reply).setVisibility(View.VISIBLE);
                    holder.getView(R.id.ques_message_item_reply).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            maskHasRead(holder, data);
                            Intent intent = ActivityRouter.getIntent(mFragment.getContext(), ActivityRouterConfig.ACTIVITY_REPLY);
                            intent.putExtra("intentType", 1);
                            // A parentsId of "0" marks a top-level reply. In that case the reply's
                            // own id becomes the parent for the new answer. For example, parentsId
                            // "0" with reply id "77" sends parentsId "77", while parentsId "5"
                            // sends "5".
                            if (!TextUtils.equals(data.getParentsId(), "0")) {
                                intent.putExtra("parentsId", data.getParentsId());
                            } else {
                                intent.putExtra("parentsId", data.getSmAskReplyId());
                            }
                            intent.putExtra("appUserId", getLoginUser().getUserId());
                            intent.putExtra("userName", data.getName());
                            intent.putExtra("stId", data.getQid());
                            intent.putExtra("toappuser", data.getUid());
                            mFragment.startActivity(intent);
                        }
                    });
                    ImageView iv = (ImageView) holder.getView(R.id.ques_message_item_ask_img);
                    // The question photo uses the same queshide rule. A value of 1 loads a blurred
                    // image, and anything else loads it normally with a placeholder.
                    if (!TextUtils.isEmpty(data.getQuesphoto())) {
                        iv.setVisibility(View.VISIBLE);
                        if (StringUtil.integerValueOf(data.getQueshide(), 0) == 1) {//需模糊处理
                            ImageLoader.getInstance().loadBlur(QuesMessageFragment.this, HttpStringUtil.getImageRealUrl(data.getQuesphoto()), iv);
                        } else {
                            ImageLoader.getInstance().load(QuesMessageFragment.this, HttpStringUtil.getImageRealUrl(data.getQuesphoto()), iv,
                                    R.drawable.icon_default_vertical);
                        }
                    } else {
                        iv.setVisibility(View.GONE);
                    }
                    // Only the first two sub-replies are rendered. The "more" view appears only
                    // when there are three or more, and it uses the same click handler as the row.
                    // For example, with 3 sub-replies both text views plus "more" are shown; with
                    // 1, only the first text view is.
                    List<SmMessageSubReplyJson> list = data.getList();
                    if (list != null && !list.isEmpty()) {
                        if (list.size() >= 1) {
                            replyTv1.setVisibility(View.VISIBLE);
                            SmMessageSubReplyJson replyOne = list.get(0);
                            // Builds the prefix of name, connector and target name, then shows the
                            // raw content straight away. When the emoticon parsing callback
                            // returns, the text is rebuilt as prefix plus the parsed content
                            // coloured text_66.
                            final SpannableStringBuilder builder = getReplyNameTip(replyOne.getName(), replyOne.getTname());
                            replyTv1.setText("");
                            replyTv1.append(builder);
                            if (!TextUtils.isEmpty(replyOne.getContent())) {
                                replyTv1.append(replyOne.getContent());
                                ExpressionUtil.analyticEmoticonToTextView(SmContextWrap.obtain(mFragment), replyOne.getContent(), new ExpressionUtil.EmoticonToTextViewCallback() {
                                    @Override
                                    public void onResult(SpannableString spannableString) {
                                        spannableString.setSpan(new ForegroundColorSpan(
                                                        ContextCompat.getColor(getContext(), R.color.text_66)),
                                                0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                        replyTv1.setText("");
                                        replyTv1.append(builder);
                                        replyTv1.append(spannableString);
                                    }
                                });

                            }
                            if(!TextUtils.isEmpty(replyOne.getPhotourl())) {
                                replyTv1.append("[查看图片]");
                            }
                        }
                        if (list.size()>=2) {
                            replyTv2.setVisibility(View.VISIBLE);
                            SmMessageSubReplyJson replyTwo = list.get(1);
                            // Same build as the first sub-reply, applied to the second entry. Its
                            // context is taken from the fragment itself.
                            final SpannableStringBuilder builder2 = getReplyNameTip(replyTwo.getName(), replyTwo.getTname());
                            replyTv2.setText("");
                            replyTv2.append(builder2);
                            if (!TextUtils.isEmpty(replyTwo.getContent())) {
                                replyTv2.append(replyTwo.getContent());
                                ExpressionUtil.analyticEmoticonToTextView(SmContextWrap.obtain(QuesMessageFragment.this),replyTwo.getContent(), new ExpressionUtil.EmoticonToTextViewCallback() {
                                    @Override
                                    public void onResult(SpannableString spannableString) {
                                        spannableString.setSpan(new ForegroundColorSpan(
                                                        ContextCompat.getColor(getContext(), R.color.text_66)),
                                                0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                        replyTv2.setText("");
                                        replyTv2.append(builder2);
                                        replyTv2.append(spannableString);
                                    }
                                });

                            }
                            if(!TextUtils.isEmpty(replyTwo.getPhotourl())) {
                                replyTv2.append("[查看图片]");
                            }
                        }
                        if (list.size() > 2) {
                            replyMore.setVisibility(View.VISIBLE);
                            replyMore.setOnClickListener(oneClick);
                        }
                    }
                }

                holder.itemView.setOnClickListener(oneClick);
            }
        }


        /**
         * 标记已读
         */
        private void maskHasRead(final SparseArrayViewHolder itemHolder, final SmMessageReplyJson item) {
            // Only acts when the status is not already 1. The local status and unread dot are
            // updated before the request is sent, so a repeated click sends no second request. The
            // response is logged, and the unread broadcast is sent only in that response callback.
            if (item.getStatus() != 1) {
                item.setStatus(1);
                itemHolder.getView(R.id.ques_message_item_unread_iv).setVisibility(View.INVISIBLE);
                HttpManager.getPostObject().maskHasReadMessage(getLoginUser().getUserId(), item.getMid(), new OkHttpUICallBack<ReturnJson>() {
                    @Override
                    public void _onResponse(Call call, ReturnJson response) throws IOException {
                        DebugLog.log("myMessage", response.getContent());
                        BaseConfig.sendUnreadMessageBroadcast(getContext());
                    }
                }.unShowDefaultMessage());
            }
        }

        /**
         * 获取回复时要显示的相关昵称
         */
        @NonNull
        private SpannableStringBuilder getReplyNameTip(String name, String tname) {
            // Produces "name回复tname:", with the two names in text_33 and the connector and colon
            // in text_66. An empty name drops both the name and the connector, and an empty tname
            // leaves just the colon. For example, ("A","B") gives "A回复B:", ("A","") gives "A回复:",
            // ("","B") gives "B:", and ("","") gives ":".
            SpannableStringBuilder builder = new SpannableStringBuilder();
            Spannable span = null;
            Spannable nameSpan = null;
            if (TextUtils.isEmpty(name)) {
                builder.append("");
            } else {
                nameSpan = new SpannableString(name);
            }
            if (nameSpan != null) {
                nameSpan.setSpan(new ForegroundColorSpan(
                                ContextCompat.getColor(getContext(), R.color.text_33)),
                        0, nameSpan.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.append(nameSpan);
                Spannable replySpan = new SpannableString("回复");
                replySpan.setSpan(new ForegroundColorSpan(
                                ContextCompat.getColor(getContext(), R.color.text_66)),
                        0, replySpan.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.append(replySpan);
            }
            if (TextUtils.isEmpty(tname)) {
                Spannable colonSpan = new SpannableString(":");
                colonSpan.setSpan(new ForegroundColorSpan(
                                ContextCompat.getColor(getContext(), R.color.text_66)),
                        0, colonSpan.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.append(colonSpan);
            } else {
                span = new SpannableString(tname);
            }
            if (span != null) {
                span.setSpan(new ForegroundColorSpan(
                                ContextCompat.getColor(getContext(), R.color.text_33)),
                        0, span.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.append(span);
                Spannable colonSpan = new SpannableString(":");
                colonSpan.setSpan(new ForegroundColorSpan(
                                ContextCompat.getColor(getContext(), R.color.text_66)),
                        0, colonSpan.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.append(colonSpan);
            }
            return builder;
        }

        @Override
        public void onViewRecycled(SparseArrayViewHolder holder) {
            // 如果View被回收了，那么我们也取消掉任务
            if (holder != null) {
                // Uses the holder as the key into blueFutureMap. A null holder skips the lookup
                // but is still passed to the superclass.
                Future future = blueFutureMap.get(holder);
                if (future != null) {
                    future.cancel(true);
                }
            }
            super.onViewRecycled(holder);
        }


        /**
         * 自定义的可点击文本，一般用来显示用户名
         */
        private class UserClickableSpan extends ClickableSpan {
            /**
             * Numeric user id. It is sent to the user-info screen as the string parameter idstr.
             */
            private int uid;

            public UserClickableSpan(int uid) {
                this.uid = uid;
            }

            @Override
            public void onClick(View widget) {
                Map params = new ArrayMap<>();
                params.put("idstr", uid + "");
                ActivityRouter.startActivity(mFragment.getContext(), ActivityRouterConfig.ACTIVITY_USER_INFO, params, false, 0);
            }

            /**
             * Draws the span in a fixed colour with no underline, so it looks different from
             * default link styling.
             */
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#335d9c"));
                ds.setUnderlineText(false);
            }
        }

    }

}
