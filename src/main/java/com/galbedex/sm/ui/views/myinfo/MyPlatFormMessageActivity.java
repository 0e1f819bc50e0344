/*
 * Shows a paged message list for the logged-in user in one of three categories, chosen at start
 * from intent extras. initViewsAndEvents resolves the category, sets up the toolbar and checks
 * login before handing off to the base list setup. loadDataFromCacheAndNet reads cached page one
 * into cacheCallback, which triggers refreshData once the read completes. loadData(page) fetches
 * from the network into one shared netCallback, which resets the list on the first page and
 * appends on later ones. DataAdapter is created once through adapterListener and renders each
 * SmMessage by its kind, with per-row delete, read marking, gold claiming and navigation on tap.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.google.gson.reflect.TypeToken;
import com.galbedex.base.config.ActivityParamsConfig;
import com.galbedex.base.config.BaseConfig;
import com.galbedex.base.model.cacheproviders.SmDataProvider;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.OkHttpListUICallBack;
import com.galbedex.base.model.net.callback.OkHttpUICallBack;
import com.galbedex.base.model.net.callback.ResultListUICallback;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.util.ExpressionUtil;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.SimpleBaseListActivity;
import com.galbedex.base.views.base.SmActivity;
import com.galbedex.base.views.impl.OnCreateListAdapterListener;
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener;
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.base.views.widget.rv.RecyclerViewVLayoutAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.comment.util.ScreenUtils;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.comment.view.SmToast;
import com.galbedex.module.qince.Qince;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmContextWrap;
import com.galbedex.sm.db.entity.SmMessage;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.quesnews.news.InformationActivity;
import com.galbedex.sm.module.quesnews.news.VideoDetailActivity;
import com.galbedex.sm.module.quesnews.ques.QuestionDetailActivity;
import com.galbedex.sm.module.quesnews.test.RingDetailActivity;
import com.galbedex.sm.module.social.views.SocialDetailActivity;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MyPlatFormMessageActivity extends SimpleBaseListActivity {
    /**
     * Resolved category, set once in initViewsAndEvents; it then picks the title, whether the
     * right-hand toolbar action exists, and which endpoint every cache and network load uses.
     */
    private int type;
    /**
     * Filled by Router.injectParams from the string "TYPE" extra; read only when the integer extra
     * under TYPE_NAME is missing.
     */
    @InjectParam(key = "TYPE")
    String typeStr;
    /**
     * Created lazily by adapterListener and reused across every reload, so clearing and appending
     * always act on the same instance.
     */
    private DataAdapter mAdapter;
    /**
     * Built on the first loadData call and reused for every later page, which is why it reads
     * loadingPage instead of capturing the page argument.
     */
    private ResultListUICallback<List<SmMessage>> netCallback;
    // page of the most recent network request, read by the shared netCallback
    private int loadingPage;


    private ResultListUICallback<List<SmMessage>> cacheCallback = new ResultListUICallback<List<SmMessage>>() {
        @Override
        public void onNext(List<SmMessage> data) {
            super.onNext(data);
            // Cached page one is shown only when onLoadCacheSuccess() approves it; the list is
            // cleared first so cached rows replace whatever is displayed rather than extend it.
            if (onLoadCacheSuccess()) {
                initRecyclerViewOrListView(adapterListener);
                mAdapter.clearData();
                mAdapter.addDataList(data);
            }
        }

        @Override
        public void onComplete() {
            super.onComplete();
            // Once the cache read completes, refreshData() is called so a network load follows the
            // cached display.
            refreshData();
        }
    };

    private OnCreateListAdapterListener adapterListener = new SimpleOnCreateListAdapterListener() {
        @Override
        public void onBindVLayoutAdapter(RecyclerViewVLayoutAdapter adapter, List<BaseVLayoutAdapter> data) {
            // The guard keeps a single adapter across repeated initRecyclerViewOrListView calls;
            // the login user is attached only here, at creation.
            if (mAdapter == null) {
                mAdapter = new DataAdapter(MyPlatFormMessageActivity.this);
                mAdapter.setUserSystem(getLoginUser());
            }
            // The same adapter instance is added to the layout's adapter list on every bind.
            data.add(mAdapter);
        }
    };

    @Override
    protected void initViewsAndEvents() {
        // Must run before typeStr is read below; it fills typeStr through the generated injector.
        Router.injectParams(this);
        setToolBarBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Resolution order is the integer extra under TYPE_NAME, then typeStr parsed with -1 as
        // the fallback, then TYPE_SYSTEM. For example, with no integer extra and a typeStr that
        // integerValueOf turns into -1, both checks see -1 and type becomes TYPE_SYSTEM.
        type = getIntent().getIntExtra(ActivityParamsConfig.MessageView.TYPE_NAME, -1);
        if (type == -1) type = StringUtil.integerValueOf(typeStr, -1);
        if (type == -1) {
            type = ActivityParamsConfig.MessageView.TYPE_SYSTEM;
        }
        if (type == ActivityParamsConfig.MessageView.TYPE_MY_MESSAGE) {
            setToolBarTitle("我的消息");
        } else if (type == ActivityParamsConfig.MessageView.TYPE_HOROSCOPE) {
            setToolBarTitle("系统消息");
        } else {
            setToolBarTitle("系统消息");
        }
        // Horoscope lists get no right-hand toolbar action; the other categories get one that asks
        // the server to mark every message of that category read.
        if (type != ActivityParamsConfig.MessageView.TYPE_HOROSCOPE) {
            setToolBarRight("全部已读", 11, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is sent while the adapter is missing or holds no rows.
                    if (mAdapter != null && !mAdapter.getData().isEmpty()) {
                        if (type == ActivityParamsConfig.MessageView.TYPE_MY_MESSAGE) {
                            HttpManager.getPostObject().maskMyMessagesHeadRead(getLoginUser().getUserId(), new OkHttpListUICallBack<SmMessage>(this, new TypeToken<List<SmMessage>>() {
                            }.getType()) {
                                @Override
                                public void _onResponse(Call call, List<SmMessage> smMessages) throws IOException {
                                    // The server's response is the refreshed list, so it replaces
                                    // the adapter contents rather than appending, and then the
                                    // unread-message broadcast is fired.
                                    mAdapter.clearData();
                                    mAdapter.addDataList(smMessages);
                                    BaseConfig.sendUnreadMessageBroadcast(MyPlatFormMessageActivity.this);
                                }
                            });
                        } else {
                            // Every type reaching this branch uses the system endpoint, because
                            // horoscope lists never get this listener.
                            HttpManager.getPostObject().maskSystemMessagesHeadRead(getLoginUser().getUserId(), new OkHttpListUICallBack<SmMessage>(this, new TypeToken<List<SmMessage>>() {
                            }.getType()) {
                                @Override
                                public void _onResponse(Call call, List<SmMessage> smMessages) throws IOException {
                                    mAdapter.clearData();
                                    mAdapter.addDataList(smMessages);
                                    BaseConfig.sendUnreadMessageBroadcast(MyPlatFormMessageActivity.this);
                                }
                            });
                        }
                    }
                }
            });
        }
        // The login check runs after toolbar setup; with no logged-in user the screen opens login,
        // finishes and returns before super.initViewsAndEvents(), so the base list setup is
        // skipped.
        if (getLoginUser() == null) {
            ActivityRouter.goToLoginActivity(this);
            finish();
            return;
        }
        super.initViewsAndEvents();
    }

    @Override
    protected void loadDataFromCacheAndNet() {
        // Only page getDefaultPageOne() is read from the cache provider, routed by type to the
        // same three categories as loadData; results arrive in cacheCallback.
        if (type == ActivityParamsConfig.MessageView.TYPE_MY_MESSAGE) {
            SmDataProvider.getInstance().getMyMessage(getLoginUser().getUserId(), getDefaultPageOne(), null, cacheCallback);
        } else if (type == ActivityParamsConfig.MessageView.TYPE_HOROSCOPE) {
            SmDataProvider.getInstance().getMyHoroscopeMessage(getLoginUser().getUserId(), getDefaultPageOne(), null, cacheCallback);
        } else {
            SmDataProvider.getInstance().getSystemMessage(getLoginUser().getUserId(), getDefaultPageOne(), null, cacheCallback);
        }
    }

    @Override
    protected void loadData(final int page) {
        // Recorded before the request so the shared netCallback can tell a first-page response,
        // which resets the list, from a later page, which appends.
        loadingPage = page;
        if(netCallback == null) {
            netCallback = new ResultListUICallback<List<SmMessage>>(this) {
                @Override
                public void onNext(List<SmMessage> data) {
                    super.onNext(data);
                    // Example: loadData(getDefaultPageOne()) rebuilds the list and clears old rows
                    // before adding; a call for the next page skips both steps and adds its rows
                    // after the existing ones.
                    if(loadingPage == getDefaultPageOne()){
                        initRecyclerViewOrListView(adapterListener);
                        mAdapter.clearData();
                    }
                    mAdapter.addDataList(data);
                }
            }.unShowDefaultMessage();
        }
        // Each category has its own GET endpoint; all three share netCallback and the page number
        // passed in.
        if (type == ActivityParamsConfig.MessageView.TYPE_MY_MESSAGE) {
            HttpManager.getGetModeImpl().getMyMessage(getLoginUser().getUserId(), page, netCallback);
        } else if (type == ActivityParamsConfig.MessageView.TYPE_HOROSCOPE) {
            HttpManager.getGetModeImpl().getMyHoroscopeMessage(getLoginUser().getUserId(), page, netCallback);
        } else {
            HttpManager.getGetModeImpl().getSystemMessage(getLoginUser().getUserId(), page, netCallback);
        }
    }

    /**
     * Renders SmMessage rows in one column; each row's view type, layout, icon, bound fields and
     * tap target are all derived from the message's kind.
     */
    class DataAdapter extends BaseVLayoutAdapter<SmMessage> {
        /**
         * View-type ids returned by getItemViewType; 0 is returned only for an empty list, and
         * getItemLayoutIds gives dedicated layouts only to MONEY, SYSTEM and GIVE_GOLD.
         */
        private static final int ITEM_VIEW_TYPE_OF_CONTENT_ASK_ANSWER = 2;
        private static final int ITEM_VIEW_TYPE_OF_CONTENT_MONEY = 3;
        private static final int ITEM_VIEW_TYPE_OF_CONTENT_SYSTEM = 4;
        private static final int ITEM_VIEW_TYPE_OF_CONTENT_INFORMATION = 5;
        private static final int ITEM_VIEW_TYPE_OF_CONTENT_ACCEPT = 6;

        private static final int ITEM_VIEW_TYPE_OF_CONTENT_QINCE_START = 11;
        private static final int ITEM_VIEW_TYPE_OF_CONTENT_QINCE_OVER = 12;

        private static final int ITEM_VIEW_TYPE_OF_CONTENT_INFO_VIDEO = 13;
        private static final int ITEM_VIEW_TYPE_OF_CONTENT_RING = 14;
        private static final int ITEM_VIEW_TYPE_OF_CONTENT_HOT_SOCIAL = 15;//热门社区

        private static final int ITEM_VIEW_TYPE_OF_CONTENT_GIVE_GOLD = 16;//领取金币

        private static final int ITEM_VIEW_TYPE_OF_HOROSCOPE = 17;//星座愿望Id

        /**
         * Context for callbacks, emoticon parsing, toasts and launching target screens.
         */
        private SmActivity mActivity;

        public DataAdapter(SmActivity activity) {
            mActivity = activity;
        }

        /**
         * Supplies the user id for delete, read and gold requests; set through setUserSystem right
         * after construction.
         */
        private UserSystem userSystem;

        @Override
        public int getItemViewType(int position) {
            // An empty list returns 0 before any get(position) call. Otherwise kinds 1, 2 and 9 to
            // 17 each have an explicit case, and every other kind, such as 6 or 7, falls through
            // to ASK_ANSWER; for example kind 13 gives 13 and kind 7 gives 2.
            if (getData().isEmpty()) {
                return 0;
            }
            SmMessage message = getData().get(position);
            if (message.getKind() == 9) {
                return ITEM_VIEW_TYPE_OF_CONTENT_MONEY;
            }
            if (message.getKind() == 1) {
                return ITEM_VIEW_TYPE_OF_CONTENT_INFORMATION;
            }
            if (message.getKind() == 2) {
                return ITEM_VIEW_TYPE_OF_CONTENT_ACCEPT;
            }
            if (message.getKind() == 10) {
                return ITEM_VIEW_TYPE_OF_CONTENT_SYSTEM;
            }
            if (message.getKind() == 11) {
                return ITEM_VIEW_TYPE_OF_CONTENT_QINCE_START;
            }
            if (message.getKind() == 12) {
                return ITEM_VIEW_TYPE_OF_CONTENT_QINCE_OVER;
            }
            if (message.getKind() == 13) {
                return ITEM_VIEW_TYPE_OF_CONTENT_INFO_VIDEO;
            }
            if (message.getKind() == 14) {
                return ITEM_VIEW_TYPE_OF_CONTENT_RING;
            }
            if (message.getKind() == 15) {
                return ITEM_VIEW_TYPE_OF_CONTENT_HOT_SOCIAL;
            }
            if (message.getKind() == 16) {
                return ITEM_VIEW_TYPE_OF_CONTENT_GIVE_GOLD;
            }
            if (message.getKind() == 17) {
                return ITEM_VIEW_TYPE_OF_HOROSCOPE;
            }
            return ITEM_VIEW_TYPE_OF_CONTENT_ASK_ANSWER;
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder == null) return;
            final int itemViewType = getItemViewType(position);
            final SparseArrayViewHolder viewHolder = (SparseArrayViewHolder) holder;
            final SmMessage message = getData().get(position);
            // Content becomes a fixed placeholder whenever replyvoice is non-empty and is
            // otherwise the message text; it is then passed through StringUtil.ToDBC and parsed
            // for emoticons into message_content_tv.
            String content = "";
            if (!TextUtils.isEmpty(message.getReplyvoice())) {
                content = "[语音回复]";
            } else {
                content = message.getContent();
            }
            content = StringUtil.ToDBC(content);
            TextView textView = (TextView) viewHolder.getView(R.id.message_content_tv);
            ExpressionUtil.analyticEmoticonToTextView(SmContextWrap.obtain(mActivity), textView, content);
            ImageView imageView = (ImageView) viewHolder.getView(R.id.message_iv);
            // These seven view types share the title, time and tips binding and differ only in
            // icon; INFO_VIDEO and HOROSCOPE take the fallback icon_message_sestem, while kind 14
            // maps to RING and gets icon_message_rink.
            if (ITEM_VIEW_TYPE_OF_CONTENT_ASK_ANSWER == itemViewType || ITEM_VIEW_TYPE_OF_CONTENT_INFORMATION == itemViewType || ITEM_VIEW_TYPE_OF_CONTENT_ACCEPT == itemViewType
                    || itemViewType == ITEM_VIEW_TYPE_OF_CONTENT_INFO_VIDEO
                    || itemViewType == ITEM_VIEW_TYPE_OF_CONTENT_RING
                    || itemViewType == ITEM_VIEW_TYPE_OF_CONTENT_HOT_SOCIAL
                    || itemViewType == ITEM_VIEW_TYPE_OF_HOROSCOPE) {
                if (ITEM_VIEW_TYPE_OF_CONTENT_ASK_ANSWER == itemViewType) {
                    imageView.setImageResource(R.drawable.icon_message_ask);
                } else {
                    if (ITEM_VIEW_TYPE_OF_CONTENT_INFORMATION == itemViewType || ITEM_VIEW_TYPE_OF_CONTENT_ACCEPT == itemViewType) {
                        imageView.setImageResource(R.drawable.icon_message_information);
                    } else if (itemViewType == ITEM_VIEW_TYPE_OF_CONTENT_RING) {
                        imageView.setImageResource(R.drawable.icon_message_rink);

                    } else if (itemViewType == ITEM_VIEW_TYPE_OF_CONTENT_HOT_SOCIAL) {
                        imageView.setImageResource(R.drawable.icon_message_social);
                    } else {
                        imageView.setImageResource(R.drawable.icon_message_sestem);
                    }
                }
                viewHolder.setText(R.id.message_type_tv, message.getTitle()).setText(R.id.message_time_tv, message.getCreatetime()).setText(R.id.message_tip_tv, message.getTips());
            } else if (ITEM_VIEW_TYPE_OF_CONTENT_MONEY == itemViewType) {
                // Money rows get icon_message_money and bind only the title; time and tips are
                // left as the layout has them.
                if (!TextUtils.isEmpty(content) && content.contains("赏")) {
                    imageView.setImageResource(R.drawable.icon_message_money);
                } else {
                    imageView.setImageResource(R.drawable.icon_message_money);
                }
                viewHolder.setText(R.id.message_type_tv, message.getTitle());
            } else if (ITEM_VIEW_TYPE_OF_CONTENT_SYSTEM == itemViewType) {
                // System rows set no icon, only title and time.
                viewHolder.setText(R.id.message_type_tv, message.getTitle()).setText(R.id.message_time_tv, message.getCreatetime());
            } else if (ITEM_VIEW_TYPE_OF_CONTENT_QINCE_START == itemViewType || ITEM_VIEW_TYPE_OF_CONTENT_QINCE_OVER == itemViewType) {
                // Both order kinds, 11 and 12, share the order icon and the full title, time and
                // tips binding.
                imageView.setImageResource(R.drawable.icon_message_order);
                viewHolder.setText(R.id.message_type_tv, message.getTitle()).setText(R.id.message_time_tv, message.getCreatetime()).setText(R.id.message_tip_tv, message.getTips());
            } else if (ITEM_VIEW_TYPE_OF_CONTENT_GIVE_GOLD == itemViewType) {
                imageView.setImageResource(R.drawable.icon_message_money);
                // Gold rows rebind message_content_tv with the raw content, replacing the
                // emoticon-parsed text set above.
                viewHolder.setText(R.id.message_type_tv, message.getTitle()).setText(R.id.message_content_tv, message.getContent());
                final TextView tv = (TextView) viewHolder.getView(R.id.message_ok_tv);
                // A status other than 1 shows the claim button; status 1 shows the claimed style,
                // with no click listener attached in that branch.
                if (message.getStatus() != 1) {
                    tv.setTextColor(ScreenUtils.getColorFromRes(MyPlatFormMessageActivity.this, R.color.color_ffa403));
                    tv.setBackgroundResource(R.drawable.button_round_stroke_yellow);
                    tv.setText("领取金币");
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // On success the status is set to 1 locally and notifyItemChanged
                            // rebinds the row, which switches the button to its claimed style
                            // without refetching the list.
                            HttpManager.getGetModeImpl().giveGold(userSystem.getUserId(), message.getId(), new ResultUICallback<ReturnJson>(mActivity) {
                                @Override
                                public void onNext(ReturnJson data) {
                                    super.onNext(data);
                                    SmToast.showToast(mActivity, data.getContent(), R.drawable.icon_contact_succes);
                                    message.setStatus(1);
                                    notifyItemChanged(position);
                                }
                            });
                        }
                    });
                } else {
                    tv.setText("已领取");
                    tv.setTextColor(ScreenUtils.getColorFromRes(MyPlatFormMessageActivity.this,R.color.text_99));
                    tv.setBackgroundResource(R.drawable.button_round_stroke_gray);
                }
            }
            // Delete sends the message id and, on success, removes that exact object from the data
            // list.
            viewHolder.getView(R.id.message_cancel_tv).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final int mid = message.getId();
                    HttpManager.getPostObject().deleteMessage(userSystem.getUserId(), mid, new OkHttpUICallBack<ReturnJson>(mActivity) {
                        @Override
                        public void _onResponse(Call call, ReturnJson returnJson) throws IOException {
                            // position was captured at bind time, so after removal the rows from
                            // position-1 onward are rebound and their listeners capture updated
                            // positions. Example: deleting position 3 notifies a change from 2
                            // onward; deleting position 0 refreshes the whole list.
                            notifyItemRemoved(position);
                            getData().remove(message);
                            if (position > 0) {
                                notifyItemRangeChanged(position - 1, getItemCount());
                            } else {
                                notifyDataSetChanged();
                            }
                            Logger.d("delete_message", returnJson.getContent());
                        }

                        @Override
                        public void _onFailure(Call call, Throwable e) {
                            super._onFailure(call, e);
                        }
                    });
                }
            });
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Read marking happens before navigation for every kind, including kinds that
                    // have no target.
                    maskHasRead(viewHolder, message);
                    Intent intent = null;
                    // Kinds 10, 11, 12 and 17 start their targets through helper calls and leave
                    // intent null; kinds with no branch here, such as 16, only mark the row read.
                    if (message.getKind() == 9) {
                        // A mid of -1 opens this user's record list instead of a question detail.
                        if (message.getMid() == -1) {
                            intent = new Intent(mActivity, MyPublicRecordActivity.class);
                            intent.putExtra("type", 1);
                            intent.putExtra("titleName", "收入记录");
                            intent.putExtra("userId", userSystem.getUserId());
                        } else {
                            intent = new Intent(mActivity, QuestionDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("smAskQuestionId", message.getMid());
                            intent.putExtra("sm_bundle", bundle);
                        }
                    } else if (message.getKind() == 1) {
                        intent = new Intent(mActivity, InformationActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("smAskQuestionId", message.getMid());
                        intent.putExtra("sm_bundle", bundle);
                    } else if (message.getKind() == 2) {
                        intent = new Intent(mActivity, QuestionDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("smAskQuestionId", message.getMid());
                        intent.putExtra("sm_bundle", bundle);
                    } else if (message.getKind() == 7 || message.getKind() == 6) {
                        // Kinds 6 and 7 pass replyid, taken from replyvoice or from content when
                        // replyvoice is empty, unless the title contains the literal checked
                        // below.
                        intent = new Intent(mActivity, QuestionDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("smAskQuestionId", message.getMid());
                        if (!message.getTitle().contains("发布")) {
                            String replyId = message.getReplyvoice();
                            replyId = TextUtils.isEmpty(replyId) ? message.getContent() : replyId;
                            intent.putExtra("replyid", replyId);
                        }
                        intent.putExtra("sm_bundle", bundle);
                    } else if (message.getKind() == 10) {
                        // Opens a web view with the message's title and contenturl.
                        ActivityRouter.startWebViewActivity(mActivity, message.getTitle(), message.getContenturl(), null, -1);
                    } else if (message.getKind() == 11) {
                        Qince.openMyOrderDetailActivity(mActivity,message.getMid());
                    } else if (message.getKind() == 12) {
                        Qince.openMyOrderDetailActivity(mActivity,message.getMid());
                    } else if (message.getKind() == 13) {//咨询视频
                        intent = new Intent(mActivity, VideoDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("smAskQuestionId", message.getMid());
                        intent.putExtra("sm_bundle", bundle);
                    } else if (message.getKind() == 14) {//答铃声
                        intent = new Intent(mActivity, RingDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("smAskQuestionId", message.getMid());
                        intent.putExtra("sm_bundle", bundle);
                    } else if (message.getKind() == 15) {//热门社区
                        intent = new Intent(mActivity, SocialDetailActivity.class);
                        Bundle bundle = new Bundle();
                        // The community detail reads its id under "did" rather than
                        // "smAskQuestionId".
                        bundle.putInt("did", message.getMid());
                        intent.putExtra("sm_bundle", bundle);
                    }
                    //愿望星座
                    else if (message.getKind() == 17) {
                        // Web view parameters go in a map, with content as title, weburl as url
                        // and from set to 3.
                        Map<String, Object> map = new ArrayMap<>();
                        map.put("title", message.getContent());
                        map.put("url", message.getWeburl());
                        map.put("from", 3);
                        ActivityRouter.startWebViewActivity(mActivity, map, 0);
                    }

                    // Only branches that built an Intent reach startActivity; the helper-launched
                    // kinds have already navigated.
                    if (intent != null) {
                        mActivity.startActivity(intent);
                    }
                }
            });
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            // LinearLayoutHelper stacks the rows in a single column.
            return new LinearLayoutHelper();
        }

        /**
         * Marks read optimistically: status and the unread marker change before the request, and
         * only when status is not already 1, so repeated taps send one request. The response is
         * only logged, with the default message suppressed.
         */
        private void maskHasRead(final SparseArrayViewHolder holder, final SmMessage message) {
            if (message.getStatus() != 1) {
                message.setStatus(1);
                holder.getView(R.id.message_tixing_iv).setVisibility(View.GONE);
                int mid = message.getId();
                HttpManager.getPostObject().maskHasReadMessage(userSystem.getUserId(), mid, new OkHttpUICallBack<ReturnJson>() {
                    @Override
                    public void _onResponse(Call call, ReturnJson data) throws IOException {
                        Logger.d("myMessage", data.getContent());
                    }
                }.unShowDefaultMessage());
            }
        }

        /**
         * Called once from adapterListener with getLoginUser() when the adapter is created.
         */
        public void setUserSystem(@Nullable UserSystem userSystem) {
            this.userSystem = userSystem;
        }

        @Override
        protected int getItemLayoutIds(int viewType) {
            // Only MONEY, SYSTEM and GIVE_GOLD have their own layouts; every other type, including
            // QINCE, INFO_VIDEO, RING, HOT_SOCIAL and HOROSCOPE, uses item_message_ask_answer. For
            // example, kind 11 gives view type 11, which falls to the default.
            if (ITEM_VIEW_TYPE_OF_CONTENT_ASK_ANSWER == viewType || ITEM_VIEW_TYPE_OF_CONTENT_INFORMATION == viewType || ITEM_VIEW_TYPE_OF_CONTENT_ACCEPT == viewType) {
                return R.layout.item_message_ask_answer;
            } else if (ITEM_VIEW_TYPE_OF_CONTENT_MONEY == viewType) {
                return R.layout.item_message_money;
            } else if (ITEM_VIEW_TYPE_OF_CONTENT_SYSTEM == viewType) {
                return R.layout.item_message_system;
            } else if (ITEM_VIEW_TYPE_OF_CONTENT_GIVE_GOLD == viewType) {
                return R.layout.item_message_gold;
            }
            return R.layout.item_message_ask_answer;
        }
    }
}
