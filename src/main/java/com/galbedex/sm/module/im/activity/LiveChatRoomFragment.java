package com.galbedex.sm.module.im.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.presenter.PresenterManager;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.SmFileCache;
import com.galbedex.base.util.record.SmAudioPlayManager;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.comment.view.SmToast;
import com.galbedex.common.GsonSingleton;
import com.galbedex.net.base.OkHttpUtil;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.net.tool.ExceptionUtl;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmChatRoomRelieveJson;
import com.galbedex.sm.db.entity.SmLiveReward;
import com.galbedex.sm.db.entity.Smliveroomjson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;
import com.galbedex.sm.module.im.RongImManager;
import com.galbedex.sm.module.im.bean.SmChatMsg;
import com.galbedex.sm.module.im.chatroom.ChatRepository;
import com.galbedex.sm.module.im.chatroom.ChatRoomImageSender;
import com.galbedex.sm.module.im.itemprovider.ChatRoomMessageListAdapter;
import com.galbedex.sm.module.im.itemprovider.message.SmChatRoomInfoMessage;
import com.galbedex.sm.module.im.itemprovider.message.SmChatRoomSilentMessage;
import com.galbedex.sm.module.im.itemprovider.message.SmChatRoomTipMessage;
import com.galbedex.sm.module.im.plugin.RewardPlugin;
import com.galbedex.sm.module.im.presenter.ChatRoomPresenter;
import com.galbedex.sm.module.im.view.LiveChatRoomView;
import com.galbedex.sm.module.im.widget.ChatRoomPasswordDialog;
import com.galbedex.sm.module.im.widget.ChatRoomPayDialog;
import com.galbedex.sm.module.im.widget.ChatRoomRelieveDialog;
import com.galbedex.sm.module.im.widget.ChatRoomRewardDialog;
import com.galbedex.sm.module.im.widget.UserHeaderPopup;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.umeng.analytics.MobclickAgent;

import io.rong.common.RLog;
import io.rong.eventbus.EventBus;
import io.rong.imkit.IExtensionClickListener;
import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.IHistoryDataResultCallback;
import io.rong.imkit.fragment.UriFragment;
import io.rong.imkit.manager.AudioPlayManager;
import io.rong.imkit.manager.AudioRecordManager;
import io.rong.imkit.manager.IAudioPlayListener;
import io.rong.imkit.manager.InternalModuleManager;
import io.rong.imkit.manager.SendImageManager;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.model.ConversationInfo;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.location.IUserInfoProvider;
import io.rong.imkit.plugin.location.LocationManager;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imkit.widget.AutoRefreshListView;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.PublicServiceProfile;
import io.rong.imlib.model.ReadReceiptInfo;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.ReadReceiptMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.push.RongPushClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

/**
 * Fragment behind the live chat room screen; the implemented interfaces wire in the flower, reward
 * and follow buttons, list scrolling, presenter callbacks, the input bar and user lookup for
 * location sharing.
 */
public class LiveChatRoomFragment extends UriFragment implements View.OnClickListener,
        AbsListView.OnScrollListener,
        LiveChatRoomView,
        IExtensionClickListener,
        IUserInfoProvider {

    private static final String TAG = "LiveChatRoomFragment";

    /**
     * Upper bound on join notices visible in joinRv at once; a notice that arrives while the
     * adapter already holds this many waits in joinChatRoomPreJoinMessages.
     */
    private static final int JOIN_MESSAGE_COUNT=4;

    // 定时刷新时间间隔，单位分钟
    private static final int FRONT_TIME = 2;

    /**
     * Kept so registerMessageReciever can detach an earlier listener before attaching a new one,
     * and so onDestroyView can detach it.
     */
    private  RongIMClient.OnReceiveMessageListener onReceiveMessageListener;


    /**
     * Created by onResolveAdapter in onCreateView; history loads, EventBus handlers and
     * sendMessageToList all write into this one adapter.
     */
    private ChatRoomMessageListAdapter mListAdapter; //消息展示适配器。


    /*未读新消息数*/
    private int mNewMessageCount;

    private boolean mReadRec; //是否发送已读回执。

    /**
     * Built in initFragment from the URI, registered with RongContext in initFragmentTwo and
     * unregistered in onPause once the activity is finishing.
     */
    private ConversationInfo mCurrentConversationInfo;

    /*获取历史消息时判断是否存在*/
    private boolean mHasMoreMessages = true;

    /**
     * Message list; it is non-null from onCreateView on, and the room fetch callback checks it to
     * skip work after the view is gone.
     */
    private AutoRefreshListView mList;

    /**
     * Input bar with text, voice and plugins; destroyExtension sets it to null, so later code
     * checks it before use.
     */
    private RongExtension mRongExtension;

    private float mOffsetLimit; //录音时上滑取消的距离

    /**
     * Stays null unless RongContext reports the new-message state as enabled, which is why scroll
     * and receive handlers test it first.
     */
    private ImageButton mNewMessageBtn;

    private TextView mNewMessageTextView;

    /*是否同步阅读状态*/
    private boolean mSyncReadStatus;

    /**
     * True while a voice recording is pending cancel because the finger slid up past mOffsetLimit,
     * so willCancelRecord and continueRecord each fire once per boundary crossing.
     */
    private boolean mUpDirection;

    /**
     * Id of the latest unread mention; when positive after a history load the list scrolls to it
     * and the field resets to 0.
     */
    private int mLastMentionMsgId;

    /**
     * Repeating poll task scheduled on mTimer; it is cancelled before a new one is scheduled and
     * again in onDestroyView.
     */
    private TimerTask dataInChatRoomTimeTask;

    /**
     * Y position where the voice button was pressed, used as the baseline for the
     * slide-up-to-cancel distance.
     */
    private float mLastTouchY;

    /**
     * Current room record; onDataForChatRoomResult overwrites its totalnum, gz, status and
     * statusstr, and the receive listener adjusts totalnum as people join and leave.
     */
    private Smliveroomjson mLiveRoomJson;

    /**
     * Last non-null room data map, kept so a later null result from the poll can reuse the
     * previous values instead of failing.
     */
    private Map<String, String> chatRoomInfoMap;

    /**
     * Logged-in user read in onCreateView; a null user sends the app to the login screen.
     */
    private UserSystem mUser;
    private TextView followBtn;

    private TextView tipTv;
    Button flowerBtn;
    Button rewardBtn;

    private ChatRoomPresenter mPresenter;
    /**
     * Follow state set by the follow and unfollow success callbacks; refreshFollowButton also
     * treats gz 1 or 3 as followed when this is false.
     */
    private boolean isFollow;

    /**
     * User id of the room's host, taken from mLiveRoomJson.getUid(); comparing it with
     * mUser.getUserId() switches every button between host and viewer behaviour.
     */
    private long mPresenterId;

    private ImageView avatorIv;
    private TextView titleView;
    private LinearLayout giftLayout;
    /**
     * Cover over the room content that is hidden once entry succeeds, in onJoinChatRoomSuccess or
     * after a correct password.
     */
    private ImageView whiteLayout;

    private ChatRoomRewardDialog rewardDialog;
    private ChatRoomRelieveDialog relieveDialog;
    /**
     * Cached list of individually muted users for the host, shared by the relieve dialog and the
     * message adapter.
     */
    private List<SmChatRoomRelieveJson> relieveJsons;

    /**
     * Whole-room mute flag; it starts true, so a viewer cannot send until onDataForChatRoomResult
     * or a type 2 tip message clears it.
     */
    private boolean isBannedPost=true;
    private SVGAImageView svgaImageView;
    /**
     * Animation queue whose head is the animation playing now; parse results append to it on the
     * UI thread and the SVGA finish callback pops the head, both under a lock on the list.
     */
    private final List<SVGADrawable> svgaSVGADrawables = new ArrayList<>();

    private RecyclerView joinRv;
    private JoinInMemberAdapter joinInMemberAdapter;
    /**
     * Overflow queue for join notices that did not fit in joinRv; startJoinTimer moves them one at
     * a time into the adapter's pending list.
     */
    private final List<SmChatRoomSilentMessage> joinChatRoomPreJoinMessages=new ArrayList<>();

    private String mDraft;
    /**
     * Passed as true to the first loadChatRoomData call only, then cleared by the poll task.
     */
    private boolean isFirstTime=true;
    /**
     * Timer that lives as long as the fragment; onDestroy cancels it, after which it cannot take
     * new tasks.
     */
    private Timer mTimer=new Timer();
    /**
     * Null when no join-notice timer runs; startJoinTimer creates it on the first notice and the
     * tick cancels it once the adapter is empty.
     */
    private Timer mJoinTimer;
    /**
     * Join notices already marked for their exit animation, so a message older than five seconds
     * is not marked twice on later ticks; the adapter's remove callback takes entries out.
     */
    private final List<SmChatRoomSilentMessage> removeList = new ArrayList<>();
    /**
     * Scratch list refilled on every join-timer tick with the notices whose five seconds have run
     * out.
     */
    List<SmChatRoomSilentMessage> newRemoveMenbers=new ArrayList<>();
    private Conversation.ConversationType mConversationType;
    private String mTargetId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RLog.i(TAG, "onCreate");
        // Tells the IM kit's module manager that this screen loaded; this comes before the context
        // check so modules are ready for the extension bar.
        InternalModuleManager.getInstance().onLoaded();

        try {
            // RongContext is created here if the application has not already done so; initFragment
            // later relies on getInstance() being non-null.
            if (RongContext.getInstance() == null) {
                RongContext.init(getContext());
            }
        } catch (Resources.NotFoundException e) {
            RLog.e(TAG, "rc_enable_mentioned_message not found in rc_config.xml");
        }

        try {
            // Both flags come from the IM kit's config resources; if a resource is missing the
            // flags keep their default false and the rest still runs.
            mReadRec = getResources().getBoolean(R.bool.rc_read_receipt);
            mSyncReadStatus = getResources().getBoolean(R.bool.rc_enable_sync_read_status);
        } catch (Resources.NotFoundException e) {
            RLog.e(TAG, "rc_read_receipt not found in rc_config.xml");
            e.printStackTrace();
        }

        // The presenter is shared through PresenterManager; bindView makes this fragment the
        // target of its LiveChatRoomView callbacks until onDestroyView unbinds it.
        mPresenter = (ChatRoomPresenter) PresenterManager.getInstance().getPresenter(ChatRoomPresenter.class);
        mPresenter.bindView(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sm_rc_fr_chat_room_conversation, container, false);

        mRongExtension = (RongExtension) view.findViewById(R.id.rc_extension);
        mRongExtension.setExtensionClickListener(this);
        mRongExtension.setFragment(this);
        // Slide-up distance that cancels a voice recording, 70dp turned into pixels; on a device
        // with density 3.0 it is 210 pixels.
        mOffsetLimit = 70 * getActivity().getResources().getDisplayMetrics().density;

        View v = findViewById(view, R.id.rc_layout_msg_list);
        mList = (AutoRefreshListView) findViewById(v, R.id.rc_list);
        mList.requestDisallowInterceptTouchEvent(true);

        // START mode lets a pull at the top load older history, and ALWAYS_SCROLL keeps the list
        // pinned to the newest message until onScrollStateChanged relaxes it.
        mList.setMode(AutoRefreshListView.Mode.START);
        mList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        mListAdapter = onResolveAdapter(getActivity());
        // Called when the host mutes a user from the avatar popup: the unmute button is shown and
        // the mute goes to the server with flag 1, the opposite of the 0 used when lifting a mute.
        mListAdapter.setBannedPostListener(new UserHeaderPopup.OnBannedPostListener() {
            @Override
            public void onBannedPost(long id) {
                flowerBtn.setVisibility(View.VISIBLE);
                mPresenter.sendPostBanMessage(mUser.getUserId(),mLiveRoomJson.getId(),id,1);
            }
        });
        mList.setAdapter(mListAdapter);
        mList.setOnRefreshListener(new AutoRefreshListView.OnRefreshListener() {
            @Override
            public void onRefreshFromStart() {
                // A pull to refresh loads an older page only while the last page was non-empty;
                // otherwise the spinner just stops.
                if (mHasMoreMessages) {
                    getHistoryMessage(mTargetId, 1);
                } else {
                    mList.onRefreshComplete();
                }
            }

            @Override
            public void onRefreshFromEnd() {
            }
        });

        // Handles pulls for older history by hand: a downward drag larger than the touch slop,
        // starting with the first row at the top edge, starts a history load.
        mList.setOnTouchListener(new View.OnTouchListener() {

            float lastY;
            ViewConfiguration viewConfiguration;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (viewConfiguration == null) {
                    viewConfiguration = ViewConfiguration.get(v.getContext());
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastY = event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // The drag must move down by at least the scaled touch slop; for example with
                    // a slop of 24 pixels, going from y=400 to y=430 qualifies.
                    if (event.getRawY() - lastY >= viewConfiguration.getScaledTouchSlop()) {
                        // No new load starts while one is running, while the list is empty, or
                        // after the server reported no more messages.
                        if (mHasMoreMessages && mList.getRefreshState() != AutoRefreshListView.State.REFRESHING && mList.getChildCount() > 0) {
                            if (mList.getFirstVisiblePosition() <= 0 && mList.getChildAt(0).getTop() <= mList.getPaddingTop()) {
                                getHistoryMessage(mTargetId, 1);
                                // Returning true consumes the move so the list does not also
                                // scroll while the older page is loading.
                                return true;
                            }
                        }
                    }

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Lifting the finger anywhere on the list closes an open emoji or plugin
                    // board.
                    if (mRongExtension != null && mRongExtension.isExtensionExpanded()) {
                        mRongExtension.collapseExtension();
                    }
                }

                return false;
            }
        });



        // The jump-to-newest button exists only when the kit's new-message state is enabled;
        // otherwise both views stay null.
        if (RongContext.getInstance().getNewMessageState()) {
            mNewMessageTextView = (TextView) findViewById(view, R.id.rc_new_message_number);
            mNewMessageBtn = (ImageButton) findViewById(view, R.id.rc_new_message_count);
            mNewMessageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Scrolls one past the last position so the list lands on the final row, then
                    // clears the unread counter and hides the badge.
                    mList.smoothScrollToPosition(mList.getCount() + 1);
                    mNewMessageBtn.setVisibility(View.GONE);
                    mNewMessageTextView.setVisibility(View.GONE);
                    mNewMessageCount = 0;
                }
            });

        }

        mList.addOnScrollListener(this);

        // Handles taps on a failed message's warning icon; with the default onResendItemClick
        // returning false, the failed copy is deleted and a new send is started.
        mListAdapter.setOnItemHandlerListener(new MessageListAdapter.OnItemHandlerListener() {
            @Override
            public boolean onWarningViewClick(final int position, final Message data, View v) {

                if (!onResendItemClick(data)) {
                    RongIMClient.getInstance().deleteMessages(new int[]{data.getMessageId()}, new RongIMClient.ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {

                            if (aBoolean) {
                                mListAdapter.remove(position);
                                // The message id is reset to 0 after the stored copy is deleted so
                                // the SDK stores the resend as a new message, picking the send
                                // call by content type.
                                data.setMessageId(0);
                                if (data.getContent() instanceof ImageMessage) {
                                    RongIM.getInstance().sendImageMessage(data, null, null, (RongIMClient.SendImageMessageCallback) null);
                                } else if (data.getContent() instanceof LocationMessage) {
                                    RongIM.getInstance().sendLocationMessage(data, null, null, null);
                                } else if (data.getContent() instanceof FileMessage) {
                                    RongIM.getInstance().sendMediaMessage(data, null, null, (IRongCallback.ISendMediaMessageCallback) null);
                                } else {
                                    RongIM.getInstance().sendMessage(data, null, null, (IRongCallback.ISendMessageCallback) null);
                                }
                            }
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode e) {


                        }
                    });

                }
                // Reports the tap as handled even when the delete fails.
                return true;
            }

            @Override
            public void onReadReceiptStateClick(Message message) {
                LiveChatRoomFragment.this.onReadReceiptStateClick(message);
            }
        });
        // Without a logged-in user the screen cannot work, so the login screen opens and the host
        // activity is closed if it is still running.
        mUser = UserDataManager.getInstance().getUserSystem();
        if(mUser == null){
            ActivityRouter.goToLoginActivity(getContext());
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().finish();
            }
        }
        initFrontView(view);
        return view;
    }

    /**
     * Looks up the header, gift bar, animation view and join-notice list, and sets up the join
     * list's adapter and animation behaviour.
     */
    private void initFrontView(View view) {
        whiteLayout = (ImageView) view.findViewById(R.id.chat_room_white_layout);
        giftLayout = (LinearLayout) view.findViewById(R.id.chat_room_gift_layout);

        joinRv = (RecyclerView) view.findViewById(R.id.chat_room_join_rv);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getContext());
        // Stacking from the end keeps the newest join notices at the bottom of the small list.
        layoutManager.setStackFromEnd(true);
        // Item animator durations are set to zero and change animations turned off, so
        // notifyItemChanged rebinds the row in place and the adapter's own slide animations are
        // the only visible motion.
        joinRv.getItemAnimator().setAddDuration(0);
        joinRv.getItemAnimator().setChangeDuration(0);
        joinRv.getItemAnimator().setMoveDuration(0);
        joinRv.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator)joinRv.getItemAnimator()).setSupportsChangeAnimations(false);
        joinRv.setLayoutManager(layoutManager);
        joinInMemberAdapter = new JoinInMemberAdapter();
        // Once the adapter has slid out and removed a notice, it is dropped from removeList here,
        // under the same lock the join timer uses.
        joinInMemberAdapter.setOnItemRemoveListener(new JoinInMemberAdapter.OnItemRemoveListener() {
            @Override
            public void onRemove(SmChatRoomSilentMessage message, int position) {
                synchronized (removeList) {
                    if(removeList.contains(message)) {
                        removeList.remove(message);
                    }
                }
            }
        });
        joinRv.setAdapter(joinInMemberAdapter);




        flowerBtn = (Button) view.findViewById(R.id.chat_room_flower);
        rewardBtn = (Button) view.findViewById(R.id.chat_room_reward);
        // Both gift buttons share onClick; their roles differ for host and viewer, as set in
        // getLiveRoomInfoAndInit.
        flowerBtn.setOnClickListener(this);
        rewardBtn.setOnClickListener(this);

        svgaImageView = (SVGAImageView) view.findViewById(R.id.chat_room_svga);

        // Plays queued gift animations one after another: when one finishes, its drawable is
        // removed from the head and the next one starts with a single loop, or the view hides if
        // the queue is empty.
        svgaImageView.setCallback(new SVGACallback() {
            @Override
            public void onRepeat() {
            }

            @Override
            public void onFinished() {
                synchronized (svgaSVGADrawables) {
                    if(!svgaSVGADrawables.isEmpty()) {
                        svgaSVGADrawables.remove(0);
                    }
                    if(!svgaSVGADrawables.isEmpty()) {
                        Logger.d("播放队列中的动画");
                        SVGADrawable sVGADrawable = svgaSVGADrawables.get(0);
                        svgaImageView.setImageDrawable(sVGADrawable);
                        svgaImageView.setLoops(1);
                        svgaImageView.startAnimation();
                    } else {
                        svgaImageView.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onPause() {
            }

            @Override
            public void onStep(int i, double v) {
            }
        });
        followBtn = (TextView) view.findViewById(R.id.big_chat_room_follow);
        titleView = (TextView) view.findViewById(R.id.big_chat_room_name);
        tipTv = (TextView) view.findViewById(R.id.big_chat_room_person_count);
        avatorIv = (ImageView) view.findViewById(R.id.big_chat_room_header);
        // The follow button doubles as the host's end-live button; onClick decides which from the
        // host id.
        followBtn.setOnClickListener(this);
    }


    /**
     * 刷新关注按钮状态
     */
    private void refreshFollowButton() {
        // For the host the button reflects room status: 0 shows a disabled upcoming label, 2 or -1
        // show getStatusstr1() disabled, and other values show an enabled end-live label; for a
        // viewer it is a follow toggle.
        if(mPresenterId==mUser.getUserId()) {
            if(mLiveRoomJson.getStatus()!=2&&mLiveRoomJson.getStatus()!=-1) {
                if(mLiveRoomJson.getStatus()==0) {
                    followBtn.setText("即将直播");
                    followBtn.setEnabled(false);
                } else {
                    followBtn.setText("结束直播");
                    followBtn.setEnabled(true);
                }
            } else {
                followBtn.setText(mLiveRoomJson.getStatusstr1());
                followBtn.setEnabled(false);
            }
        } else {
            // A viewer counts as following when isFollow is set or the server's gz value marks it.
            followBtn.setEnabled(true);

            // gz 为 1 或 3 时视为已关注
            if(!isFollow && (mLiveRoomJson == null || mLiveRoomJson.getGz() != 1 && mLiveRoomJson.getGz() != 3)) {
                followBtn.setText("关  注");
            } else {
                followBtn.setText("已关注");
            }
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // For the host this button opens the list of individually muted users; for a viewer it
        // sends a flower.
        if(id == R.id.chat_room_flower) {

            if(mUser.getUserId()==mPresenterId) {

                if(relieveDialog==null) {
                    relieveDialog=new ChatRoomRelieveDialog(getActivity());
                }
                // The listener is set again on every click so it captures the current room and
                // user; onEmpty hides the button once nobody is left muted and lifts the last mute
                // if an id is given.
                relieveDialog.setListener(new ChatRoomRelieveDialog.OnDataEmptyListener() {
                    @Override
                    public void onEmpty(long userId) {
                        flowerBtn.setVisibility(View.GONE);
                        if(userId!=0) {
                            mPresenter.sendPostBanMessage(mUser.getUserId(),mLiveRoomJson.getId(),userId,0);
                        }
                    }

                    @Override
                    public void onRemove(long id) {
                        // After lifting one user's mute the list is fetched again so the adapter's
                        // copy matches the server.
                        mPresenter.sendPostBanMessage(mUser.getUserId(),mLiveRoomJson.getId(),id,0);
                        mPresenter.fetchRelieveList(mTargetId, mUser.getUserId(), new ResultUICallback<List<SmChatRoomRelieveJson>>(getActivity(), true, true) {
                                    @Override
                                    public void onNext(List<SmChatRoomRelieveJson> smChatRoomRelieveJsons) {
                                        super.onNext(smChatRoomRelieveJsons);
                                        relieveJsons =smChatRoomRelieveJsons;
                                        mListAdapter.setRelieveList(relieveJsons);
                                    }
                                }.unShowDefaultMessage());

                    }
                });
                // The first open fetches the list and shows the dialog when it arrives; later
                // opens reuse relieveJsons, which getLiveRoomInfoAndInit and onRemove keep up to
                // date.
                if(relieveJsons==null) {
                    mPresenter.fetchRelieveList(mTargetId, mUser.getUserId(), new ResultUICallback<List<SmChatRoomRelieveJson>>(getActivity(), true, true) {
                        @Override
                        public void onNext(List<SmChatRoomRelieveJson> smChatRoomRelieveJsons) {
                            super.onNext(smChatRoomRelieveJsons);
                            relieveDialog.setList(smChatRoomRelieveJsons);
                            relieveDialog.show();
                        }
                    });
                } else {
                    relieveDialog.setList(relieveJsons);
                    relieveDialog.show();
                }

            }

            else {
                // The flower request uses the IM kit's current user id; success comes back through
                // onSendFlowersSuccess.
                mPresenter.sendFlowers(RongContext.getInstance().getCurrentUserInfo().getUserId(),mTargetId);
            }
        }
        else if(id == R.id.chat_room_reward) {

            // For the host this button toggles the whole-room mute: when isBannedPost is true it
            // asks for 0 to lift it, otherwise 1 to set it; the result returns through
            // onBannedPostResult.
            if(mUser.getUserId()==mPresenterId) {

                if(isBannedPost) {
                    mPresenter.banPost(mLiveRoomJson.getId(), mUser.getUserId(),0);

                } else {
                    mPresenter.banPost(mLiveRoomJson.getId(), mUser.getUserId(),1);

                }
            } else {
                // rewardDialog is created only in onGetRewardListResult, so if the list has not
                // arrived yet it is requested again and a retry toast is shown.
                if(rewardDialog==null) {
                    mPresenter.getRewardList(mUser.getUserId(),mTargetId);
                    SmToast.showToast(getContext(),"赞赏信息有误，请稍后重试");
                } else {
                    rewardDialog.show();
                }
            }
        }
        else if(id == R.id.big_chat_room_follow) {

            // A viewer toggles follow; the success callbacks update isFollow and the label.
            if(mUser.getUserId()!=mPresenterId) {
                if(isFollow) {
                    mPresenter.unfollow(mUser.getUserId(),mPresenterId);
                } else {
                    mPresenter.follow(mUser.getUserId(),mPresenterId);
                }
            } else {
                // The host can end the live only while its status is not 2 or -1, and must confirm
                // in a dialog first.
                if(mLiveRoomJson.getStatus()==2||mLiveRoomJson.getStatus()==-1) {
                    return;
                }
                new SmDefaultDialog.Builder(getContext()).setMessage("您确认要结束当前直播吗？")
                        .setNegativeButton("取消",null)
                        .setPositiveButton("结束", new SmDefaultDialog.OnClickListener() {
                            @Override
                            public void onClick(Dialog dialog, int which) {
                                dialog.dismiss();

                                mPresenter.endLive(mLiveRoomJson.getId(),mUser.getUserName(),mUser.getUserId());
                            }
                        }).show();
            }
        }
    }


    /**
     * Loads an SVGA gift animation through a parser whose downloader reads from the local cache
     * first; when parsing finishes the drawable is queued on the UI thread and starts right away
     * only if nothing else is playing.
     */
    private void sendSvgaAnim(final String url) {

        SVGAParser svgaParser = new SVGAParser(getContext());
        resetDownloader(svgaParser);

        try {
            svgaParser.parse(new URL(url), new SVGAParser.ParseCompletion() {


                @Override
                public void onError() {

                }

                @Override
                public void onComplete(@NotNull SVGAVideoEntity item) {
                    final SVGADrawable sVGADrawable = new SVGADrawable(item);
                    // Parsing finishes asynchronously, so a fragment that has left its activity in
                    // the meantime drops the animation.
                    if (getActivity() == null) {
                        return;
                    }
                    svgaImageView.setVisibility(View.VISIBLE);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Logger.d("添加动画到队列：" + url);
                            synchronized (svgaSVGADrawables) {
                                // With an empty queue this drawable becomes the head and plays
                                // now; otherwise it waits until the finish callback reaches it, so
                                // two gifts in a row play one after the other.
                                if (svgaSVGADrawables.isEmpty()) {
                                    svgaSVGADrawables.add(sVGADrawable);
                                    svgaImageView.setImageDrawable(sVGADrawable);
                                    svgaImageView.setLoops(1);
                                    svgaImageView.startAnimation();
                                    Logger.d("播放动画：" + url);
                                } else {
                                    svgaSVGADrawables.add(sVGADrawable);
                                }
                            }


                        }
                    });
                }
            });
        } catch (MalformedURLException e) {
            // A malformed URL only logs a stack trace, so that gift gets no animation.
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            if (mRongExtension != null) {
                mRongExtension.collapseExtension();
            }
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            int lastVisibleItem = mList.getLastVisiblePosition();
            // More than two rows below the last visible one switches to NORMAL so new messages do
            // not pull the reader down; for example 50 rows with row 45 last visible gives 5.
            if (mList.getCount() - lastVisibleItem > 2) {
                mList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
            } else {
                mList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            }
            // Reaching the final row counts as having seen the new messages, so the badge is
            // cleared.
            if (mNewMessageBtn != null && lastVisibleItem == mList.getCount() - 1) {
                mNewMessageCount = 0;
                mNewMessageBtn.setVisibility(View.GONE);
                mNewMessageTextView.setVisibility(View.GONE);
            }


        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }


    @Override
    public void onResume() {
        // Pending push notifications are cleared on every resume, and page timing starts for
        // analytics.
        RongPushClient.clearAllPushNotifications(getActivity());
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());
    }


    @Override
    public final void getUserInfo(String userId, UserInfoCallback callback) {
        callback.onGotUserInfo(RongUserInfoManager.getInstance().getUserInfo(userId));

    }


    /**
     * Factory for the list adapter; the argument is not used and the adapter is built on
     * getActivity().
     */
    public ChatRoomMessageListAdapter onResolveAdapter(Activity context) {
        return new ChatRoomMessageListAdapter(getActivity());
    }


    @Override
    protected void initFragment(Uri uri) {
        RLog.d(TAG, "initFragment : " + uri + ",this=" + this);
        // A missing IM context means the kit is not ready: a reconnect is started and a dialog
        // that cannot be dismissed by tapping outside closes the activity when acknowledged.
        if (RongContext.getInstance() == null) {
            RongImManager.getInstance().connect(getContext());
            new SmDefaultDialog.Builder(getContext()).cancelOutside(false)
                    .setMessage("对话组件异常,正在自我修复,请稍后再重试进入...").showPositiveButton(false)
                    .setNegativeButton("知道了", new SmDefaultDialog.OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog, int which) {
                            getActivity().finish();
                        }
                    }).show();
            return;
        }

        if (mUser == null) {
            ActivityRouter.goToLoginActivity(getContext());

            return;
        }

        if (uri != null) {
            // The last path segment names the conversation type, for example "chatroom" becomes
            // CHATROOM; a segment that is not a constant name makes valueOf throw
            // IllegalArgumentException.
            String type = uri.getLastPathSegment().toUpperCase();
            mConversationType = Conversation.ConversationType.valueOf(type);

            // Both spellings of the target id parameter are accepted; if neither is present an
            // exit dialog is shown and setup stops.
            mTargetId = uri.getQueryParameter("targetId");
            if (mTargetId == null) {
                mTargetId = uri.getQueryParameter("targetid");
            }

            if (mTargetId == null) {
                showExitDialog("房间号不存在。");
                return;
            }
            mRongExtension.setConversation(mConversationType, mTargetId);
            // Restores a saved text draft into the input box with the cursor at the end; mDraft
            // keeps it so destroyExtension can tell whether the draft changed.
            RongIMClient.getInstance().getTextMessageDraft(mConversationType, mTargetId, new RongIMClient.ResultCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    mDraft = s;
                    if (mRongExtension != null) {
                        EditText editText = mRongExtension.getInputEditText();
                        editText.setText(mDraft);
                        editText.setSelection(editText.length());
                    }

                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {

                }
            });

            mCurrentConversationInfo = ConversationInfo.obtain(mConversationType, mTargetId);
        }


        // The room record is looked up in this order: the Intent's "data" extra, then the URI's
        // "data" parameter, then a network fetch.
        if (getActivity() != null) {
            Intent i = getActivity().getIntent();
            if (i != null && i.hasExtra("data")) {
                String data = i.getStringExtra("data");
                mLiveRoomJson = GsonSingleton.getInstance().fromJson(data, Smliveroomjson.class);
            }
        }

        if(mLiveRoomJson==null && uri!=null) {
            String data = uri.getQueryParameter("data");
            mLiveRoomJson = GsonSingleton.getInstance().fromJson(data, Smliveroomjson.class);
        }


        if(mLiveRoomJson==null) {

            // The fetch shows a loading dialog; a null body becomes an error that ends in the exit
            // dialog, and the mList check skips setup if the view was already destroyed.
            ChatRepository.getInstance().getLiveRoom(mTargetId, new ResultUICallback<Smliveroomjson>(this) {
                @Override
                public void onNext(Smliveroomjson smliveroomjson) {
                    super.onNext(smliveroomjson);
                    if(mList != null){
                        if(smliveroomjson==null){
                            onError(new ReturnJsonCodeException("直播间数据错误"));
                            return;
                        }
                        mLiveRoomJson = smliveroomjson;
                        initFragmentTwo();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    showExitDialog(ExceptionUtl.catchTheError(e));
                }
            }.setLoadingDialogMessage("正在加载直播间..."));
        } else {
            initFragmentTwo();
        }

        // EventBus registration is skipped when already registered, since initFragment can run
        // again on the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Second setup stage, which needs mLiveRoomJson: it fills the header, starts the IM receive
     * listener for chat rooms and schedules the room-data poll.
     */
    private void initFragmentTwo(){
        if(mTargetId==null) {
            // Without a target id from the URI, the room id becomes the target id, so the two
            // match.
            mTargetId=""+mLiveRoomJson.getId();
        }

        mPresenterId=mLiveRoomJson.getUid();
        mListAdapter.setHostId(mPresenterId);

        titleView.setText(mLiveRoomJson.getUsername());
        ImageLoader.getInstance().loadCircle(this, HttpStringUtil.getImageRealUrl(mLiveRoomJson.getUserhead()),avatorIv,R.drawable.icon_head_circle_default);
        avatorIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar opens the host's broadcast page, and does nothing while no host id is
                // known.
                if (mPresenterId == 0) {
                    return;
                }
                String url = ActivityRouterConfig.ACTIVITY_LIVE_BROAD + "?user_id=" + mPresenterId;
                ActivityRouter.startActivity(v.getContext(), url, 0);
            }
        });
        setupTitleTip();
        RongContext.getInstance().registerConversationInfo(mCurrentConversationInfo);

        // Only CHATROOM conversations are supported here; any other type logs an error and closes
        // the activity.
        if (mConversationType.equals(Conversation.ConversationType.CHATROOM)) {

            registerMessageReciever();

            // The target id must be 1 to 10 digits because it is later passed to Integer.parseInt
            // when recording a payment; for example "12345678901" is 11 characters and is
            // rejected.
            if(TextUtils.isEmpty(mTargetId) || !TextUtils.isDigitsOnly(mTargetId) || mTargetId.length()>10){
                SmToast.showToast(getContext(),"直播间获取失败");
                if (getActivity() != null) {
                    getActivity().finish();
                }
                return;
            }

            // An earlier poll task is cancelled first so a repeat setup does not leave two polls
            // running.
            if(dataInChatRoomTimeTask!=null) {
                dataInChatRoomTimeTask.cancel();
            }
            dataInChatRoomTimeTask=new TimerTask() {
                @Override
                public void run() {
                    // Runs on mTimer's background thread; the presenter's answer arrives in
                    // onDataForChatRoomResult, which drives the rest of the room setup.
                    mPresenter.loadChatRoomData(mLiveRoomJson.getId(), mUser.getUserId(),isFirstTime);
                    isFirstTime=false;
                }
            };
            // Runs at once and then every 1000*60*FRONT_TIME milliseconds, which is 120000 ms with
            // the current value.
            mTimer.schedule(dataInChatRoomTimeTask,0,1000*60*FRONT_TIME);


        } else {
            RLog.e(TAG, "ConversationType is no supported for this Fragment.mConversationType : " + mConversationType);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Shows a room-load failure, with the error text on a second line when there is one; the leave
     * button has no listener of its own, so closing the screen is not done here.
     */
    private void showExitDialog(String error){
        String message = "直播间获取失败。";
        if (!TextUtils.isEmpty(error)) {
            message += "\n" + error;
        }
        new SmDefaultDialog.Builder(getContext()).setMessage(message)
                .showPositiveButton(false).cancelOutside(false)
                .setNegativeButton("离开", null).show();
    }

    /**
     * Attaches a listener for this room's custom IM messages; silent messages are handled on the
     * UI thread, while tip messages update the mute flag or start a gift animation.
     */
    private void registerMessageReciever() {
        if(onReceiveMessageListener!=null) {
            RongImManager.getInstance().removeReceiveListener(onReceiveMessageListener);
        }
        onReceiveMessageListener=new RongIMClient.OnReceiveMessageListener() {

            @Override
            public boolean onReceived(final Message message, int i) {
                // Silent messages carry room events by type: 0 join, 1 leave, 2 the live has
                // ended, and 3 a personal mute change.
                if (message.getContent() instanceof SmChatRoomSilentMessage) {

                    final SmChatRoomSilentMessage content = (SmChatRoomSilentMessage) message.getContent();
                    if (getActivity() == null) {
                        return false;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // A join from anyone but the host gets an arrival time for the
                            // five-second expiry, is shown if fewer than JOIN_MESSAGE_COUNT
                            // notices are visible or queued otherwise, and raises the viewer count
                            // by one.
                            if(content.getType()==0) {
                                if(TextUtils.equals(message.getSenderUserId(),""+mPresenterId)) {
                                    return;
                                }
                                content.arriveTime=System.currentTimeMillis();
                                if(joinInMemberAdapter.getItemCount()<JOIN_MESSAGE_COUNT) {
                                    joinInMemberAdapter.addData(content);
                                    // Posted so the scroll happens after the new row has been laid
                                    // out.
                                    joinRv.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            joinRv.smoothScrollToPosition(joinInMemberAdapter.getItemCount());
                                        }
                                    });
                                } else {
                                    synchronized (joinChatRoomPreJoinMessages) {
                                        joinChatRoomPreJoinMessages.add(content);
                                    }
                                }
                                // The join timer starts with the first notice and stops itself
                                // when the list empties, so this check restarts it for the next
                                // one.
                                if(mJoinTimer==null) {
                                    startJoinTimer();
                                }
                                int totalnum = mLiveRoomJson.getTotalnum();
                                mLiveRoomJson.setTotalnum(totalnum+1);
                                setupTitleTip();

                            } else if(content.getType()==1) {

                                // A leave from anyone but the host lowers the viewer count by one
                                // and refreshes the header.
                                if(TextUtils.equals(message.getSenderUserId(),""+mPresenterId)) {
                                    return;
                                }
                                int totalnum = mLiveRoomJson.getTotalnum();
                                mLiveRoomJson.setTotalnum(totalnum-1);
                                setupTitleTip();

                            } else if(content.getType()==2) {
                                // The end-of-live dialog cannot be dismissed by tapping outside
                                // and closes the activity when acknowledged.
                                new SmDefaultDialog.Builder(getContext()).setMessage("直播已结束").cancelOutside(false)
                                        .setNegativeButton("退出", new SmDefaultDialog.OnClickListener() {
                                            @Override
                                            public void onClick(Dialog dialog, int which) {
                                                dialog.dismiss();
                                                if (getActivity() != null) {
                                                    getActivity().finish();
                                                }
                                            }
                                        }).showPositiveButton(false).show();

                            } else if(content.getType()==3) {
                                // For a personal mute change the username field holds the affected
                                // user id; an unparsable value becomes 0, and extra "1" means
                                // muted while other values mean unmuted.
                                if(!TextUtils.isEmpty(content.getUsername())) {
                                    Integer integer = StringUtil.integerValueOf(content.getUsername(), 0);
                                    if(integer==mUser.getUserId()) {
                                        if(TextUtils.equals(content.getExtra(),"1")) {
                                            sendMessageToList(2, "您已被主持人禁言");
                                        } else {
                                            sendMessageToList(2,"主持人解除您的禁言");
                                        }
                                    }
                                }
                            }
                        }
                    } );
                } else if(message.getContent() instanceof SmChatRoomTipMessage) {

                    SmChatRoomTipMessage contentMessage= (SmChatRoomTipMessage) message.getContent();
                    // Tip type 2 carries the whole-room mute state in extra: "1" sets it, "0"
                    // clears it, and any other value leaves it as it was.
                    if(contentMessage.getType()==2) {

                        if (TextUtils.equals(contentMessage.getExtra(),"1")) {
                            isBannedPost=true;
                        } else if(TextUtils.equals(contentMessage.getExtra(),"0")) {
                            isBannedPost=false;
                        }
                    } else {
                        final String animUrl = contentMessage.getAnimUrl();
                        if(!TextUtils.isEmpty(animUrl)) {

                            // Other tip messages may name an animation; only URLs ending in
                            // ".svga", in any letter case, are played.
                            if(animUrl.toLowerCase().endsWith(".svga".toLowerCase())) {
                                sendSvgaAnim(animUrl);
                            }
                        }
                    }
                }

                return false;
            }
        };
        // Registered with RongImManager so it receives messages alongside the kit's own handling;
        // the old instance was removed above.
        RongImManager.getInstance().addReceiveListener(onReceiveMessageListener);
    }

    /**
     * One-second UI tick that expires join notices: each notice older than five seconds is marked
     * and rebound to start its exit slide, and queued notices are moved into the adapter's pending
     * list to replace it.
     */
    private void startJoinTimer() {
        mJoinTimer=new Timer();
        mJoinTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(getActivity()==null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<SmChatRoomSilentMessage> data = joinInMemberAdapter.getData();

                        newRemoveMenbers.clear();
                        for (int i = 0; i < data.size(); i++) {

                            SmChatRoomSilentMessage message = data.get(i);
                            // A notice expires at five seconds; one that arrived at t=0 is marked
                            // on the first tick at or after t=5000 ms.
                            if(System.currentTimeMillis()-message.arriveTime>=5000) {
                                newRemoveMenbers.add(message);
                                message.remove=true;
                            }
                        }

                        synchronized (removeList) {

                            for (SmChatRoomSilentMessage message : newRemoveMenbers) {

                                // removeList keeps a notice that is still sliding out from being
                                // marked again on the next tick.
                                if(!removeList.contains(message)) {
                                    removeList.add(message);

                                    // A queued notice is handed over only while fewer than
                                    // JOIN_MESSAGE_COUNT rows are present; the adapter adds it
                                    // after an exit slide completes.
                                    if(data.size()<JOIN_MESSAGE_COUNT && !joinChatRoomPreJoinMessages.isEmpty()) {
                                        synchronized (joinChatRoomPreJoinMessages) {
                                            final SmChatRoomSilentMessage message1 = joinChatRoomPreJoinMessages.get(0);
                                            joinInMemberAdapter.addPreAddMessage(message1);
                                            joinChatRoomPreJoinMessages.remove(message1);
                                        }
                                    }
                                    int index = data.indexOf(message);
                                    if (index >= 0) {
                                        Logger.d("移除动画：notifyItemChanged" + index);

                                        // Rebinding the row makes onBindItemViewHolder see
                                        // remove=true and start the exit animation.
                                        joinInMemberAdapter.notifyItemChanged(index);
                                    }
                                }
                            }


                        }

                        // With nothing left to expire, the timer stops and mJoinTimer returns to
                        // null so the next join starts a new one.
                        if(data.isEmpty()) {
                            if(mJoinTimer!=null) {
                                mJoinTimer.cancel();
                                mJoinTimer =null;
                            }
                        }

                    }
                });
            }
        },0,1000);
    }

    /**
     * Builds the header line from the viewer count and status text; a detached fragment has no
     * context for the colour lookup, so it returns early.
     */
    private void setupTitleTip() {
        if(getContext()==null) {
            return;
        }
        SpannableString person = new SpannableString(mLiveRoomJson.getTotalnum() + "人·");
        SpannableString statusstr = null;
        if(!TextUtils.isEmpty(mLiveRoomJson.getStatusstr())) {
            statusstr = new SpannableString(mLiveRoomJson.getStatusstr());
        }


        // The text is cleared first because the parts are appended.
        tipTv.setText("");
        // The count and coloured status appear only when status is 1; for example totalnum 12 with
        // status text X shows "12人·X" with X in R.color.text_0fc853, while other statuses show X
        // alone.
        if(mLiveRoomJson.getStatus()==1) {
            tipTv.append(person);

            if(statusstr!=null) {
                statusstr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),R.color.text_0fc853)),0,statusstr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        if(statusstr!=null) {
            tipTv.append(statusstr);
        }
    }

    /**
     * Gate for paid rooms: the price must be a non-empty digit string, otherwise an exit dialog is
     * shown; paying records the payment and continues as a successful join.
     */
    private void startPresenterWithPay() {

        if(TextUtils.isEmpty(mLiveRoomJson.getPrice())||!TextUtils.isDigitsOnly(mLiveRoomJson.getPrice())) {
            new SmDefaultDialog.Builder(getContext()).setMessage("直播间入场信息获取失败").cancelOutside(false).showPositiveButton(false)
                    .setNegativeButton("退出", new SmDefaultDialog.OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog, int which) {
                            dialog.dismiss();
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    }).show();
            return;
        }

        // The pay dialog needs a BaseActivity host; the user id falls back to 0 when no user is
        // stored.
        ChatRoomPayDialog dialog = new ChatRoomPayDialog((BaseActivity) getActivity());
        UserSystem up = UserDataManager.getInstance().getUserSystem();
        dialog.setData(up != null ? up.getUserId() : 0, mTargetId, Integer.parseInt(mLiveRoomJson.getPrice()));
        dialog.setListener(new ChatRoomPayDialog.OnButtonListener() {
            @Override
            public void onPay() {
                mPresenter.recordLivePaymentState(mUser.getUserId(), Integer.parseInt(mTargetId));
                onJoinChatRoomSuccess();
            }

            @Override
            public void onCancel() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        dialog.show();
    }

    /**
     * Gate for password rooms: the entry is compared with the room record's password on the
     * device, and a mismatch leaves the dialog open for another try.
     */
    private void startPresenterWithPassword() {
        if (getContext() == null) {
            return;
        }
        ChatRoomPasswordDialog dialog = new ChatRoomPasswordDialog(getContext());
        dialog.setListener(new ChatRoomPasswordDialog.OnButtonListener() {
            @Override
            public void onPassword(Dialog dialog, EditText editText, String pwd) {
                if (TextUtils.equals(pwd, mLiveRoomJson.getPassword())) {
                    dialog.dismiss();
                    AppUtil.closeInputWindow(editText);
                    // On a match the keyboard closes and the cover lifts before the entry is
                    // recorded and the join flow runs.
                    whiteLayout.setVisibility(View.GONE);
                    mPresenter.recordLivePaymentState(mUser.getUserId(), Integer.parseInt(mTargetId));
                    onJoinChatRoomSuccess();
                }
            }

            @Override
            public void onCancel() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        dialog.show();
    }


    /**
     * 向消息列表中发送一条消息。
     *
     * @param type 0 直播间信息 1 全体禁言提示 2 个人禁言提示 3 聊天室提示消息
     */
    private void sendMessageToList(int type) {
        // Delegates with an empty text so the type's default wording is used.
        sendMessageToList(type, "");
    }

    /**
     * Builds a message that is shown locally and not sent: type 0 is a room info card with the
     * title and start time, 1 and 2 are mute notices whose text defaults when username is empty,
     * and 3 is a tip.
     */
    private void sendMessageToList(int type, String username) {
        Message message = null;

        if (type == 0) {
            SmChatRoomInfoMessage roomInfo = SmChatRoomInfoMessage.obtain(mLiveRoomJson.getTitle(), "本次直播于 " + mLiveRoomJson.getTime() + " 开播");
            message = Message.obtain(mTargetId, Conversation.ConversationType.CHATROOM, roomInfo);
        } else if (type == 1) {
            InformationNotificationMessage data = InformationNotificationMessage.obtain(TextUtils.isEmpty(username)?"全体禁言":username);
            message = Message.obtain(mTargetId, Conversation.ConversationType.CHATROOM, data);
        } else if (type == 2) {
            InformationNotificationMessage data = InformationNotificationMessage.obtain(TextUtils.isEmpty(username)?"您已被主持人禁言":username);
            message = Message.obtain(mTargetId, Conversation.ConversationType.CHATROOM, data);
        } else if (type == 3) {

            SmChatRoomTipMessage data;
            // For type 3, text that does not both start with "{" and end with "}" becomes a plain
            // tip of type 2 tied to the host; otherwise the string goes to
            // SmChatRoomTipMessage.obtain(String).
            if(TextUtils.isEmpty(username) || (!username.startsWith("{") || !username.endsWith("}"))) {
                data = SmChatRoomTipMessage.obtain(username,mPresenterId,2);
                data.setType(2);
            } else {
                data = SmChatRoomTipMessage.obtain(username);
            }
            message = Message.obtain(mTargetId, Conversation.ConversationType.CHATROOM, data);
        }


        if (message != null) {
            // The local message is marked SENT with the current time and user as sender so the
            // adapter renders it like a delivered message.
            message.setSentStatus(Message.SentStatus.SENT);
            message.setSentTime(System.currentTimeMillis());
            message.setSenderUserId(mUser.getUserId() + "");
            mListAdapter.add(UIMessage.obtain(message));
            mListAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onPause() {
        if (getActivity() == null || getActivity().isFinishing()) {
            RongIM.getInstance().clearMessagesUnreadStatus(mConversationType, mTargetId, null);

            // Removes any pending handler messages for the two update codes so none fire after
            // leaving.
            stopTimer(UPDATE_MESSAGE_LIST);
            stopTimer(UPDATE_REAL_TIME_MSG);

            if (Conversation.ConversationType.CHATROOM.equals(mConversationType)) {
                SendImageManager.getInstance().cancelSendingImages(mConversationType, mTargetId);

                // The server is told the user left only while the room is not in status -1 or 2.
                if(mLiveRoomJson!=null && mLiveRoomJson.getStatus()!=-1 && mLiveRoomJson.getStatus()!=2) {
                    mPresenter.exitChatRoom(mUser.getUserId(),mLiveRoomJson.getId(),mUser.getUserName());
                }
            }
            // Unregistered here rather than in onDestroyView, so event handlers stop as soon as
            // the screen is closing.
            EventBus.getDefault().unregister(this);
            AudioRecordManager.getInstance().stopRecord();
            RongContext.getInstance().unregisterConversationInfo(mCurrentConversationInfo);

            LocationManager.getInstance().quitLocationSharing();
            LocationManager.getInstance().setParticipantChangedListener(null);
            LocationManager.getInstance().setUserInfoProvider(null);
            LocationManager.getInstance().unBindConversation();

            // Saves the draft and tears down the input bar; mRongExtension is null after this.
            destroyExtension();
        }

        AudioPlayManager.getInstance().stopPlay();
        SmAudioPlayManager.getInstance().stopPlay();

        super.onPause();

        MobclickAgent.onPageEnd(this.getClass().getName());
    }

    /* 保存草稿并销毁插件*/
    private void destroyExtension() {
        String draft = mRongExtension.getInputEditText().getText().toString();
        // The draft is saved only when it differs from the one restored at start: empty versus
        // non-empty either way, or two different texts; for example a restored "hi" now cleared to
        // "" is saved as empty, while both empty saves nothing.
        if ((TextUtils.isEmpty(draft) && !TextUtils.isEmpty(mDraft)) || (!TextUtils.isEmpty(draft) && TextUtils.isEmpty(mDraft)) || (!TextUtils.isEmpty(draft) && !TextUtils.isEmpty(mDraft) && !draft.equals(mDraft))) {
            RongIMClient.getInstance().saveTextMessageDraft(mConversationType, mTargetId, draft, null);
            Event.DraftEvent de = new Event.DraftEvent(mConversationType, mTargetId, draft);
            // The draft change is also posted on the kit's event bus.
            RongContext.getInstance().getEventBus().post(de);
        }
        mRongExtension.onDestroy();
        mRongExtension = null;
    }

    @Override
    public boolean onBackPressed() {
        boolean isCollapsed = mRongExtension != null && mRongExtension.isExtensionExpanded();
        if (isCollapsed) {
            mRongExtension.collapseExtension();
            return true;
        }

        if (mConversationType != null && mConversationType.equals(Conversation.ConversationType.CUSTOMER_SERVICE)) {
            return true;
        }

        return false;
    }

    @Override
    public void onSendToggleClick(View v, final String text) {

        if(checkBannedPostAndSendMessage()) {
            return;
        }

        if (TextUtils.isEmpty(mTargetId) || mConversationType == null) {
            Log.e("InputProvider", "the conversation hasn't been created yet!!!");
        } else if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            RLog.e("LiveChatRoomFragment", "text content must not be null");
        } else {
            TextMessage textMessage = TextMessage.obtain(text);
            // Any pending @-mentions collected by the mention manager are attached to the outgoing
            // text.
            MentionedInfo mentionedInfo = RongMentionManager.getInstance().onSendButtonClick();

            if (mentionedInfo != null) {
                textMessage.setMentionedInfo(mentionedInfo);
            }
            Message message = Message.obtain(mTargetId, mConversationType, textMessage);
            RongIM.getInstance().sendMessage(message, null, null, (IRongCallback.ISendMessageCallback) null);
        }

    }

    @Override
    public void onEditTextClick(EditText editText) {

    }

    @Override
    public void onEmoticonToggleClick(View v, ViewGroup extensionBoard) {

    }

    @Override
    public void onPluginToggleClick(View v, ViewGroup extensionBoard) {

    }

    @Override
    public void onMenuClick(int item, int showIndex) {

    }


    /**
     * Runs after each room-data result: it sets button labels for host or viewer, hides input or
     * gift controls by status, and then asks the presenter to join the room and load the reward
     * list.
     */
    private void getLiveRoomInfoAndInit(final Smliveroomjson liveRoom) {
        refreshFollowButton();


        if(mPresenterId==mUser.getUserId()) {
            // The host's flower button becomes the unmute-users button, hidden until the fetched
            // list turns out non-empty; the reward button shows the opposite of the current
            // whole-room mute.
            flowerBtn.setVisibility(View.GONE);
            flowerBtn.setText("解除个人");
            rewardBtn.setText(isBannedPost ? "全体解禁" : "全体禁言");
            mPresenter.fetchRelieveList(mTargetId, mUser.getUserId(), new ResultUICallback<List<SmChatRoomRelieveJson>>(){
                @Override
                public void onNext(List<SmChatRoomRelieveJson> smChatRoomRelieveJsons) {
                    super.onNext(smChatRoomRelieveJsons);
                    relieveJsons =smChatRoomRelieveJsons;
                    mListAdapter.setRelieveList(relieveJsons);
                    if(!relieveJsons.isEmpty()) {
                        if(flowerBtn!=null) {

                            flowerBtn.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }.unShowDefaultMessage());
        } else {
            flowerBtn.setText("送花");
            rewardBtn.setText("赞赏");
        }
        // Status 0 hides the input bar for viewers, while status 2 or -1 hides both the gift bar
        // and the input bar.
        if (liveRoom.getStatus() == 0) {
            if (mRongExtension != null) {
                if (mPresenterId != mUser.getUserId()) {
                    mRongExtension.setVisibility(View.GONE);
                }
            }
        } else if (liveRoom.getStatus() != 1 && (liveRoom.getStatus() == 2 || mLiveRoomJson.getStatus()==-1)) {
            giftLayout.setVisibility(View.GONE);

            mRongExtension.setVisibility(View.GONE);
        }



        // The join answer comes back through onJoinChatRoomSuccess or onJoinChatRoomFail, with the
        // room kind deciding which gate a failure opens.
        mPresenter.joinChatRoom(mTargetId, mUser.getUserId(),mLiveRoomJson.getKind());
        mPresenter.getRewardList(mUser.getUserId(),mTargetId);
    }


    /**
     * Returns true when a non-host user is under the whole-room mute, after adding a local notice;
     * the host is not blocked.
     */
    private boolean checkBannedPostAndSendMessage() {

        if(isBannedPost && mUser.getUserId()!=mPresenterId) {
            sendMessageToList(1);
            return true;
        }
        return false;
    }

    @Override
    public void onImageResult(List<Uri> list, boolean isOrigin) {

        if(checkBannedPostAndSendMessage()) {
            return;
        }
        ChatRoomImageSender.getInstance().sendImages(mConversationType, mTargetId, list, isOrigin);

        // Typing-status calls in this and the following input callbacks fire only for PRIVATE
        // conversations.
        if (mConversationType.equals(Conversation.ConversationType.PRIVATE)) {
            RongIMClient.getInstance().sendTypingStatus(mConversationType, mTargetId, "RC:ImgMsg");
        }
    }

    /**
     * Sends a picked location through the kit.
     */
    @Override
    public void onLocationResult(double lat, double lng, String poi, Uri thumb) {
        LocationMessage locationMessage = LocationMessage.obtain(lat, lng, poi, thumb);
        Message message = Message.obtain(mTargetId, mConversationType, locationMessage);
        RongIM.getInstance().sendLocationMessage(message, null, null, null);

        if (mConversationType.equals(Conversation.ConversationType.PRIVATE)) {
            RongIMClient.getInstance().sendTypingStatus(mConversationType, mTargetId, "RC:LBSMsg");
        }
    }


    @Override
    public void onExtensionExpanded(final int containerHeight) {
        mList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        mList.smoothScrollToPosition(mList.getCount());
    }

    @Override
    public void onSwitchToggleClick(View v, ViewGroup extensionBoard) {
        // The switch toggle asks the kit to move the target to human mode.
        RongIMClient.getInstance().switchToHumanMode(mTargetId);
    }

    @Override
    public void onExtensionCollapsed() {
    }

    @Override
    public void onVoiceInputToggleTouch(View v, MotionEvent event) {
        if (checkBannedPostAndSendMessage()) {
            return;
        }
        String permissions[] = {Manifest.permission.RECORD_AUDIO};
        if (!PermissionCheckUtil.checkPermissions(getActivity(), permissions)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                PermissionCheckUtil.requestPermissions(this, permissions, 100);
            }
        } else {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                AudioPlayManager.getInstance().stopPlay();
                AudioRecordManager.getInstance().startRecord(v.getRootView(), mConversationType, mTargetId);
                mLastTouchY = event.getY();
                mUpDirection = false;
                ((Button) v).setText(R.string.rc_audio_input_hover);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // With a limit of 210 pixels, pressing at y=900 and moving to y=650 gives 250, so
                // the recording is marked for cancel; moving back to y=800 gives -100, which is
                // above -210, so recording resumes.
                if (mLastTouchY - event.getY() > mOffsetLimit && !mUpDirection) {
                    AudioRecordManager.getInstance().willCancelRecord();
                    mUpDirection = true;
                    ((Button) v).setText(R.string.rc_audio_input);
                } else if (event.getY() - mLastTouchY > -mOffsetLimit && mUpDirection) {
                    AudioRecordManager.getInstance().continueRecord();
                    mUpDirection = false;
                    ((Button) v).setText(R.string.rc_audio_input_hover);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                AudioRecordManager.getInstance().stopRecord();
                ((Button) v).setText(R.string.rc_audio_input);
            }

            if (mConversationType.equals(Conversation.ConversationType.PRIVATE)) {
                RongIMClient.getInstance().sendTypingStatus(mConversationType, mTargetId, "RC:VcMsg");
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Request code 100 is the record-audio request made above; a denial shows a toast and
        // skips the superclass handling.
        if (requestCode == 100 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getActivity(), getResources().getString(R.string.rc_permission_grant_needed), Toast.LENGTH_SHORT).show();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Delete key presses let the mention manager remove a whole @-mention at the cursor.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            EditText editText = (EditText) v;
            int startSelection = editText.getSelectionStart();
            RongMentionManager.getInstance().onDeleteClick(mConversationType, mTargetId, editText, startSelection);
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        int editStart = start;
        int editCount = count;
        if (count == 0) {
            editStart = start + before;
            editCount = -before;
        }
        if (mConversationType.equals(Conversation.ConversationType.GROUP) || mConversationType.equals(Conversation.ConversationType.DISCUSSION)) {
            RongMentionManager.getInstance().onTextEdit(mConversationType, mTargetId, editStart, editCount, s.toString());
        } else if (mConversationType.equals(Conversation.ConversationType.PRIVATE)) {
            if (editCount != 0) {
                RongIMClient.getInstance().sendTypingStatus(mConversationType, mTargetId, "RC:TxtMsg");
            }
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    @Override
    public void onPluginClicked(IPluginModule pluginModule, int position) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        mRongExtension.onActivityPluginResult(requestCode, resultCode, data);

        List<IPluginModule> pluginModules = mRongExtension.getPluginModules();

        RewardPlugin targetPlugin = null;

        for (IPluginModule module : pluginModules) {
            if(module instanceof RewardPlugin) {
                targetPlugin = (RewardPlugin) module;
                break;
            }
        }

        if (targetPlugin != null) {
            targetPlugin.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Falls back to the raw user id when the cache has no entry.
     */
    private String getNameFromCache(final String userId) {
        UserInfo info = RongContext.getInstance().getUserInfoFromCache(userId);
        return info != null ? info.getName() : userId;
    }


    /**
     * For group and discussion conversations with read receipts enabled, answers a receipt request
     * for one message found by UId, unless it already responded; hasRespond turns true only once
     * the send succeeds.
     */
    public final void onEventMainThread(Event.ReadReceiptRequestEvent event) {

        RLog.d(TAG, "ReadReceiptRequestEvent");
        if (mConversationType.equals(Conversation.ConversationType.GROUP) || mConversationType.equals(Conversation.ConversationType.DISCUSSION)) {
            if (!RongContext.getInstance().isReadReceiptConversationType(event.getConversationType())) {
                return;
            }
            if (event.getConversationType().equals(mConversationType) && event.getTargetId().equals(mTargetId)) {
                for (int i = 0; i < mListAdapter.getCount(); i++) {
                    if (mListAdapter.getItem(i).getUId().equals(event.getMessageUId())) {
                        final UIMessage uiMessage = mListAdapter.getItem(i);
                        ReadReceiptInfo readReceiptInfo = uiMessage.getReadReceiptInfo();

                        if (readReceiptInfo == null) {
                            readReceiptInfo = new ReadReceiptInfo();
                            uiMessage.setReadReceiptInfo(readReceiptInfo);
                        }

                        if (readReceiptInfo.isReadReceiptMessage() && readReceiptInfo.hasRespond()) {
                            return;
                        }

                        readReceiptInfo.setIsReadReceiptMessage(true);
                        readReceiptInfo.setHasRespond(false);
                        ArrayList<Message> messages = new ArrayList<>();
                        messages.add(mListAdapter.getItem(i).getMessage());

                        RongIMClient.getInstance().sendReadReceiptResponse(event.getConversationType(), event.getTargetId(), messages, new RongIMClient.OperationCallback() {
                            @Override
                            public void onSuccess() {
                                uiMessage.getReadReceiptInfo().setHasRespond(true);
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                RLog.e(TAG, "sendReadReceiptResponse failed, errorCode = " + errorCode);
                            }
                        });

                        break;
                    }
                }
            }
        }
    }

    /**
     * Stores who has read a message and redraws its row if it is on screen.
     */
    public final void onEventMainThread(Event.ReadReceiptResponseEvent event) {
        RLog.d(TAG, "ReadReceiptResponseEvent");
        if (mConversationType.equals(Conversation.ConversationType.GROUP) || mConversationType.equals(Conversation.ConversationType.DISCUSSION)) {
            if (!RongContext.getInstance().isReadReceiptConversationType(event.getConversationType())) {
                return;
            }
            if (event.getConversationType().equals(mConversationType) && event.getTargetId().equals(mTargetId)) {
                for (int i = 0; i < mListAdapter.getCount(); i++) {
                    if (mListAdapter.getItem(i).getUId().equals(event.getMessageUId())) {
                        UIMessage uiMessage = mListAdapter.getItem(i);
                        ReadReceiptInfo readReceiptInfo = uiMessage.getReadReceiptInfo();

                        if (readReceiptInfo == null) {
                            readReceiptInfo = new ReadReceiptInfo();
                            readReceiptInfo.setIsReadReceiptMessage(true);
                            uiMessage.setReadReceiptInfo(readReceiptInfo);
                        }

                        readReceiptInfo.setRespondUserIdList(event.getResponseUserIdList());

                        // Rows are redrawn in place only when visible; off-screen rows pick up the
                        // change when they are next bound.
                        int first = mList.getFirstVisiblePosition();
                        int last = mList.getLastVisiblePosition();
                        int position = getPositionInListView(i);

                        if (position >= first && position <= last) {
                            mListAdapter.getView(i, getListViewChildAt(i), mList);
                        }
                        break;
                    }
                }
            }

        }
    }

    /**
     * Removes deleted messages that are present in the list, then refreshes it once.
     */
    public final void onEventMainThread(Event.MessageDeleteEvent event) {

        RLog.d(TAG, "MessageDeleteEvent");
        if (event.getMessageIds() != null) {
            for (Integer id : event.getMessageIds()) {
                int position = mListAdapter.findPosition(id);
                if (position >= 0)
                    mListAdapter.remove(position);
            }
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Unfollowing a public service closes the screen.
     */
    public final void onEventMainThread(Event.PublicServiceFollowableEvent event) {
        RLog.d(TAG, "PublicServiceFollowableEvent");
        if (event != null && !event.isFollow()) {
            getActivity().finish();
        }
    }

    /**
     * Clears the list when the clear event is for this conversation.
     */
    public final void onEventMainThread(Event.MessagesClearEvent event) {
        RLog.d(TAG, "MessagesClearEvent");
        if (event.getTargetId().equals(mTargetId) && event.getType().equals(mConversationType)) {
            mListAdapter.clear();
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A successful recall replaces the message content with the recall notice; a failed one shows
     * a toast.
     */
    public final void onEventMainThread(Event.MessageRecallEvent event) {

        RLog.d(TAG, "MessageRecallEvent");

        if (event.isRecallSuccess()) {
            RecallNotificationMessage recallNotificationMessage = event.getRecallNotificationMessage();

            int index = mListAdapter.findPosition(event.getMessageId());
            if (index != -1) {
                mListAdapter.getItem(index).setContent(recallNotificationMessage);
                int first = mList.getFirstVisiblePosition();
                int last = mList.getLastVisiblePosition();
                int position = getPositionInListView(index);

                if (position >= first && position <= last) {
                    mListAdapter.getView(index, getListViewChildAt(index), mList);
                }
            }

        } else {
            Toast.makeText(getActivity(), R.string.rc_recall_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A recall by the other side also stops voice playback or cancels a file download before
     * swapping in the recall notice.
     */
    public final void onEventMainThread(Event.RemoteMessageRecallEvent event) {

        RLog.d(TAG, "RemoteMessageRecallEvent");

        int index = mListAdapter.findPosition(event.getMessageId());

        int first = mList.getFirstVisiblePosition();
        int last = mList.getLastVisiblePosition();

        if (index >= 0) {
            UIMessage message = mListAdapter.getItem(index);

            if (message.getMessage().getContent() instanceof VoiceMessage) {
                AudioPlayManager.getInstance().stopPlay();
            }

            if (message.getMessage().getContent() instanceof FileMessage) {
                RongIM.getInstance().cancelDownloadMediaMessage(message.getMessage(), null);
            }

            message.setContent(event.getRecallNotificationMessage());
            int position = getPositionInListView(index);

            if (position >= first && position <= last) {
                mListAdapter.getView(index, getListViewChildAt(index), mList);
            }
        }
    }

    /**
     * Shows every message except tip messages as received, so messages from the current user also
     * appear on the receive side; tips keep their own direction.
     */
    public void setMessageToLeft(Message message) {

        if (message.getContent() instanceof SmChatRoomTipMessage) {
            return;
        }
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
    }

    /**
     * 收到消息更新事件时刷新消息列表。
     */
    public final void onEventMainThread(Message message) {

        setMessageToLeft(message);
        RLog.d(TAG, "Event message : " + message.getMessageId() + ", " + message.getObjectName() + ", " + message.getSentStatus());
        // Only stored messages with a positive id for this conversation are handled: a known id
        // redraws its row and an unknown one is appended.
        if (mTargetId.equals(message.getTargetId()) && mConversationType.equals(message.getConversationType()) && message.getMessageId() > 0) {
            int index = mListAdapter.findPosition(message.getMessageId());

            if (index >= 0) {
                UIMessage uiMessage = mListAdapter.getItem(index);
                uiMessage.setMessage(message);

                mListAdapter.getView(index, getListViewChildAt(index), mList);
            } else {
                mListAdapter.add(UIMessage.obtain(message));
                mListAdapter.notifyDataSetChanged();
            }

            // The list scrolls to the end when the message came from the current user.
            if (message.getSenderUserId() != null && message.getSenderUserId().equals(RongIM.getInstance().getCurrentUserId())) {

                if ((mList.getLastVisiblePosition() - 1) != mList.getCount()) {
                    mList.smoothScrollToPosition(mList.getCount());
                }
            }
        }

    }

    /**
     * Same flow as the Message handler, also carrying the upload or download progress into the
     * row.
     */
    public final void onEventMainThread(Event.FileMessageEvent event) {

        Message message = event.getMessage();
        setMessageToLeft(message);
        RLog.d(TAG, "FileMessageEvent message : " + message.getMessageId() + ", " + message.getObjectName() + ", " + message.getSentStatus());
        if (mTargetId.equals(message.getTargetId()) && mConversationType.equals(message.getConversationType()) && message.getMessageId() > 0) {
            int index = mListAdapter.findPosition(message.getMessageId());

            if (index >= 0) {
                UIMessage uiMessage = mListAdapter.getItem(index);
                uiMessage.setMessage(message);
                uiMessage.setProgress(event.getProgress());
                mListAdapter.getItem(index).setMessage(message);

                mListAdapter.getView(index, getListViewChildAt(index), mList);
            } else {
                UIMessage uiMessage = UIMessage.obtain(message);
                uiMessage.setProgress(event.getProgress());
                mListAdapter.add(uiMessage);
                mListAdapter.notifyDataSetChanged();
            }

            if (message.getSenderUserId() != null && message.getSenderUserId().equals(RongIM.getInstance().getCurrentUserId())) {

                if ((mList.getLastVisiblePosition() - 1) != mList.getCount()) {
                    mList.smoothScrollToPosition(mList.getCount());
                }
            }
        }
    }

    /**
     * Applies a group nickname to every row from that user and redraws the visible ones.
     */
    public final void onEventMainThread(GroupUserInfo groupUserInfo) {
        RLog.d(TAG, "GroupUserInfoEvent " + groupUserInfo.getGroupId() + " " + groupUserInfo.getUserId() + " " + groupUserInfo.getNickname());
        if (groupUserInfo.getNickname() != null && groupUserInfo.getGroupId() != null) {
            int count = mListAdapter.getCount();
            int first = mList.getFirstVisiblePosition();
            int last = mList.getLastVisiblePosition();

            for (int i = 0; i < count; i++) {
                UIMessage uiMessage = mListAdapter.getItem(i);
                if (uiMessage.getSenderUserId().equals(groupUserInfo.getUserId())) {
                    uiMessage.setNickName(true);
                    UserInfo userInfo = uiMessage.getUserInfo();
                    if (userInfo != null) {
                        userInfo.setName(groupUserInfo.getNickname());
                    } else {
                        userInfo = new UserInfo(groupUserInfo.getUserId(), groupUserInfo.getNickname(), null);
                    }
                    uiMessage.setUserInfo(userInfo);
                    int position = getPositionInListView(i);

                    if (position >= first && position <= last) {
                        mListAdapter.getView(i, getListViewChildAt(i), mList);
                    }
                }
            }
        }
    }

    /**
     * Maps an adapter index to the on-screen child view; with 1 header and first visible position
     * 10, index 12 gives child 3, and an off-screen index yields null from getChildAt.
     */
    private View getListViewChildAt(int adapterIndex) {
        int header = mList.getHeaderViewsCount();
        int first = mList.getFirstVisiblePosition();
        return mList.getChildAt(adapterIndex + header - first);
    }

    /**
     * The list view counts header rows before adapter rows, so one header turns index 4 into
     * position 5.
     */
    private int getPositionInListView(int adapterIndex) {
        return adapterIndex + mList.getHeaderViewsCount();
    }

    /**
     * Reverse mapping that clamps positions at or below 0 to 0; with 1 header, 5 becomes 4 and 0
     * stays 0.
     */
    private int getPositionInAdapter(int listViewIndex) {
        int header = mList.getHeaderViewsCount();
        return listViewIndex <= 0 ? 0 : listViewIndex - header;
    }

    /**
     * A failed send is redrawn through the Message handler so its row shows the failed state.
     */
    public final void onEventMainThread(Event.OnMessageSendErrorEvent event) {
        onEventMainThread(event.getMessage());
    }

    /**
     * Handles a received message: silent messages are left to the receive listener, tip messages
     * are forced to CHATROOM and RECEIVED, and then read state and the unread badge are updated
     * before the row is inserted.
     */
    public final void onEventMainThread(Event.OnReceiveMessageEvent event) {
        Message message = event.getMessage();
        setMessageToLeft(message);
        RLog.i(TAG, "OnReceiveMessageEvent, " + message.getMessageId() + ", " + message.getObjectName() + ", " + message.getReceivedStatus().toString());

        if (message.getContent() instanceof SmChatRoomSilentMessage) {
            return;
        }
        if (message.getContent() instanceof SmChatRoomTipMessage) {
            message.setConversationType(Conversation.ConversationType.CHATROOM);
            message.setSentStatus(Message.SentStatus.RECEIVED);
        }

        Conversation.ConversationType conversationType = message.getConversationType();
        String targetId = message.getTargetId();

        // shouldUpdateMessage returns true by default, so in practice only the conversation and
        // target match decides.
        if (mConversationType.equals(conversationType) && mTargetId.equals(targetId) && shouldUpdateMessage(message, event.getLeft())) {
            if (event.getLeft() == 0 && message.getConversationType().equals(Conversation.ConversationType.PRIVATE)
                    && RongContext.getInstance().isReadReceiptConversationType(Conversation.ConversationType.PRIVATE)
                    && message.getMessageDirection().equals(Message.MessageDirection.RECEIVE)) {
                if (mReadRec) {
                    RongIMClient.getInstance().sendReadReceiptMessage(message.getConversationType(), message.getTargetId(), message.getSentTime());
                } else if (mSyncReadStatus) {
                    RongIMClient.getInstance().syncConversationReadStatus(message.getConversationType(), message.getTargetId(), message.getSentTime(), null);
                }
            }

            // Stored messages are marked read both in memory and in the local store.
            if (message.getMessageId() > 0) {
                Message.ReceivedStatus status = message.getReceivedStatus();
                status.setRead();
                message.setReceivedStatus(status);
                RongIMClient.getInstance().setMessageReceivedStatus(message.getMessageId(), status, null);
            }

            // The badge counts only while the reader is more than two rows from the bottom and the
            // message is not from a CHATROOM or service conversation, so chat-room traffic here
            // does not raise it.
            if (mNewMessageBtn != null && mList.getCount() - mList.getLastVisiblePosition() > 2
                    && Message.MessageDirection.SEND != message.getMessageDirection()
                    && message.getConversationType() != Conversation.ConversationType.CHATROOM
                    && message.getConversationType() != Conversation.ConversationType.CUSTOMER_SERVICE
                    && message.getConversationType() != Conversation.ConversationType.APP_PUBLIC_SERVICE
                    && message.getConversationType() != Conversation.ConversationType.PUBLIC_SERVICE) {
                mNewMessageCount++;
                if (mNewMessageCount > 0) {
                    mNewMessageBtn.setVisibility(View.VISIBLE);
                    mNewMessageTextView.setVisibility(View.VISIBLE);
                }
                // The count is shown as text, capped at "99+" from 100 on.
                if (mNewMessageCount > 99) {
                    mNewMessageTextView.setText("99+");
                } else {
                    mNewMessageTextView.setText(mNewMessageCount + "");
                }
            }

            onEventMainThread(event.getMessage());
        }
    }

    /**
     * Playback events arrive on a background thread, so the work is posted to the fragment's
     * handler to touch views.
     */
    public final void onEventBackgroundThread(final Event.PlayAudioEvent event) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                handleAudioPlayEvent(event);
            }
        });
    }

    /**
     * For continuous playback, walks forward from the played message across up to the visible row
     * count to find the next received voice message not yet listened to, flags it and redraws it.
     */
    private void handleAudioPlayEvent(Event.PlayAudioEvent event) {
        RLog.i(TAG, "PlayAudioEvent");

        int first = mList.getFirstVisiblePosition();
        int last = mList.getLastVisiblePosition();
        int position = mListAdapter.findPosition(event.messageId);

        if (event.continuously && position >= 0) {
            // 连续播放时，找到下一条未听过的接收语音
            while (first <= last) {
                position++;
                first++;
                UIMessage uiMessage = mListAdapter.getItem(position);
                if (uiMessage != null && uiMessage.getContent() instanceof VoiceMessage
                        && uiMessage.getMessageDirection().equals(Message.MessageDirection.RECEIVE)
                        && !uiMessage.getReceivedStatus().isListened()) {
                    uiMessage.continuePlayAudio = true;
                    mListAdapter.getView(position, getListViewChildAt(position), mList);
                    break;
                }
            }
        }
    }

    public final void onEventMainThread(Event.OnReceiveMessageProgressEvent event) {

        // Scans the visible rows for the message whose progress changed and redraws it only while
        // the fragment is resumed.
        if (mList != null) {
            int first = mList.getFirstVisiblePosition();
            int last = mList.getLastVisiblePosition();
            while (first <= last) {
                int position = getPositionInAdapter(first);
                UIMessage uiMessage = mListAdapter.getItem(position);
                if (uiMessage.getMessageId() == event.getMessage().getMessageId()) {
                    uiMessage.setProgress(event.getProgress());
                    if (isResumed()) {
                        mListAdapter.getView(position, getListViewChildAt(position), mList);
                    }
                    break;
                }
                first++;
            }
        }
    }

    /**
     * Applies new user info to that user's rows unless a group nickname was set; customer-service
     * rows prefer the info embedded in the message.
     */
    public final void onEventMainThread(UserInfo userInfo) {
        RLog.i(TAG, "userInfo " + userInfo.getUserId());

        int first = mList.getFirstVisiblePosition();
        int last = mList.getLastVisiblePosition();

        for (int i = 0; i < mListAdapter.getCount(); i++) {
            UIMessage uiMessage = mListAdapter.getItem(i);
            if (userInfo.getUserId().equals(uiMessage.getSenderUserId()) && !uiMessage.isNickName()) {
                if (uiMessage.getConversationType().equals(Conversation.ConversationType.CUSTOMER_SERVICE)
                        && uiMessage.getMessage() != null
                        && uiMessage.getMessage().getContent() != null
                        && uiMessage.getMessage().getContent().getUserInfo() != null) {
                    uiMessage.setUserInfo(uiMessage.getMessage().getContent().getUserInfo());
                } else {
                    uiMessage.setUserInfo(userInfo);
                }
                int position = getPositionInListView(i);
                if (position >= first && position <= last) {
                    mListAdapter.getView(i, getListViewChildAt(i), mList);
                }
            }
        }
    }

    /**
     * Redraws visible rows that have no target or belong to the updated public service.
     */
    public final void onEventMainThread(PublicServiceProfile publicServiceProfile) {
        RLog.i(TAG, "publicServiceProfile");
        int first = mList.getFirstVisiblePosition();
        int last = mList.getLastVisiblePosition();

        while (first <= last) {
            int position = getPositionInAdapter(first);
            UIMessage message = mListAdapter.getItem(position);
            if (message != null && (TextUtils.isEmpty(message.getTargetId()) || publicServiceProfile.getTargetId().equals(message.getTargetId()))) {
                mListAdapter.getView(position, getListViewChildAt(position), mList);
            }
            first++;
        }
    }

    /**
     * A read receipt marks sent messages as READ when their send time is at or before the
     * receipt's last message time, scanning from newest to oldest.
     */
    public final void onEventMainThread(Event.ReadReceiptEvent event) {
        RLog.i(TAG, "ReadReceiptEvent");
        if (RongContext.getInstance().isReadReceiptConversationType(event.getMessage().getConversationType())) {
            if (mTargetId.equals(event.getMessage().getTargetId())
                    && mConversationType.equals(event.getMessage().getConversationType())
                    && event.getMessage().getMessageDirection().equals(Message.MessageDirection.RECEIVE)) {
                ReadReceiptMessage content = (ReadReceiptMessage) event.getMessage().getContent();
                long ntfTime = content.getLastMessageSendTime();
                for (int i = mListAdapter.getCount() - 1; i >= 0; i--) {
                    UIMessage uiMessage = mListAdapter.getItem(i);
                    if (uiMessage.getMessageDirection().equals(Message.MessageDirection.SEND)
                            && (uiMessage.getSentStatus() == Message.SentStatus.SENT)
                            && ntfTime >= uiMessage.getSentTime()) {
                        uiMessage.setSentStatus(Message.SentStatus.READ);
                        int first = mList.getFirstVisiblePosition();
                        int last = mList.getLastVisiblePosition();
                        int position = getPositionInListView(i);
                        if (position >= first && position <= last) {
                            mListAdapter.getView(i, getListViewChildAt(i), mList);
                        }
                    }
                }
            }
        }
    }

    public MessageListAdapter getMessageAdapter() {
        return mListAdapter;
    }

    /**
     * After the server accepts a flower, builds a type 0 tip with #sender# and #receiver#
     * placeholders and the animation URL, sends it to the room, and on success plays the animation
     * and adds the tip locally.
     */
    @Override
    public void onSendFlowersSuccess(final String animUrl) {
        final SmChatRoomTipMessage contentMessage = SmChatRoomTipMessage.obtain("#sender#送了一朵小花给#receiver#",mPresenterId, 0);
        contentMessage.setAnimUrl(animUrl);
        mPresenter.sendChatRoomMessage(mUser.getUserId(), mLiveRoomJson.getId(), mLiveRoomJson.getId(), 6, contentMessage.toString(),"app:chatroomtip", new ResultUICallback<ReturnJson>(this,true,false) {

            @Override
            public void onNext(ReturnJson returnJson) {
                super.onNext(returnJson);

                if (mListAdapter != null) {
                    sendSvgaAnim(animUrl);
                    sendMessageToList(3, contentMessage.toString());

                }
            }
        });
    }

    /**
     * After a reward, builds a type 1 tip whose extra reads amount plus "金币红包", for example
     * "10金币红包" for amount "10", then follows the same send, animate and list path as flowers.
     */
    @Override
    public void onSendRewardSuccess(final String amount, final String animUrl) {
        final SmChatRoomTipMessage contentMessage = SmChatRoomTipMessage.obtain("#sender#赞赏了#receiver#一个",mPresenterId, 1);
        contentMessage.setExtra(amount + "金币红包");
        contentMessage.setType(1);
        contentMessage.setAnimUrl(animUrl);
        mPresenter.sendChatRoomMessage(mUser.getUserId(), mLiveRoomJson.getId(), mLiveRoomJson.getId(), 6, contentMessage.toString(),"app:chatroomtip", new ResultUICallback<ReturnJson>(this,true,false) {

            @Override
            public void onNext(ReturnJson returnJson) {
                super.onNext(returnJson);

                if (mListAdapter != null) {
                    sendSvgaAnim(animUrl);
                    sendMessageToList(3, contentMessage.toString());

                }
            }
        });

    }

    /**
     * Both follow callbacks store the new state and relabel the button.
     */
    @Override
    public void onUnFollowPresenterSuccess() {
        isFollow=false;
        refreshFollowButton();
    }

    @Override
    public void onFollowPresenterSuccess() {
        isFollow=true;
        refreshFollowButton();
    }

    @Override
    public void onClosePresentSuccess() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * The room record's kind picks the gate: 1 opens payment and 2 opens the password prompt;
     * other kinds leave the cover in place.
     */
    @Override
    public void onJoinChatRoomFail(int kind) {

        if(mLiveRoomJson.getKind()==1) {
            startPresenterWithPay();
        } else if(mLiveRoomJson.getKind()==2) {
            startPresenterWithPassword();
        }
    }

    @Override
    public void onJoinChatRoomSuccess() {


        if (mLiveRoomJson.getStatus() == -1 || mLiveRoomJson.getStatus() == 2) {
            whiteLayout.setVisibility(View.GONE);
            getHistoryMessage(mTargetId, 3);
            sendMessageToList(0);

        } else if (mLiveRoomJson.getStatus() == 1) {

            // The IM join must succeed before the cover lifts; failure shows an exit dialog with
            // the error text if the fragment is still attached.
            RongIMClient.getInstance().joinChatRoom(mTargetId, -1, new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {

                    whiteLayout.setVisibility(View.GONE);
                    RLog.i(TAG, "joinExistChatRoom onSuccess : " + mTargetId);
                    getHistoryMessage(mTargetId, 3);

                    // After joining, the user's mute state is requested, the info card is added
                    // and the viewer count rises by one to include this user.
                    mPresenter.muteUser(mUser.getUserId(), mLiveRoomJson.getId(), mUser.getUserName());
                    sendMessageToList(0);
                    int totalnum = mLiveRoomJson.getTotalnum();
                    mLiveRoomJson.setTotalnum(totalnum+1);
                    setupTitleTip();
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    RLog.e(TAG, "joinExistChatRoom onError : " + errorCode);


                    if (getActivity() != null) {


                        new SmDefaultDialog.Builder(getContext()).setMessage(getString(R.string.rc_join_chatroom_failure)
                                + ":" + errorCode.getMessage()).cancelOutside(false).showPositiveButton(false)
                                .setNegativeButton("退出", new SmDefaultDialog.OnClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog, int which) {
                                        dialog.dismiss();
                                        if (getActivity() != null) {
                                            getActivity().finish();
                                        }
                                    }
                                }).show();
                    }
                }
            });

        }
        else if(mLiveRoomJson.getStatus()==0) {
            new SmDefaultDialog.Builder(getContext()).setMessage("该直播将于" + mLiveRoomJson.getTime() + "开始。").showPositiveButton(false)
                    .setNegativeButton("知道了",null).show();

            whiteLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new reward dialog from the list each time it arrives; onClick uses it once it
     * exists.
     */
    @Override
    public void onGetRewardListResult(List<SmLiveReward> list) {
        rewardDialog =new ChatRoomRewardDialog((BaseActivity) getActivity());
        rewardDialog.setData(mLiveRoomJson.getUserhead(),list);
        rewardDialog.setListener(new ChatRoomRewardDialog.OnButtonListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onPay(final int id) {

                // The chosen id is shown as the coin amount in the confirmation text and is passed
                // as the amount string to sendReward.
                new SmDefaultDialog.Builder(getContext()).setMessage("将从您的账户中扣除 "+id+"金币 赞赏主持人。是否确认赞赏？")
                        .setPositiveButton("赞赏", new SmDefaultDialog.OnClickListener() {
                            @Override
                            public void onClick(Dialog dialog, int which) {
                                dialog.dismiss();
                                mPresenter.sendReward(RongContext.getInstance().getCurrentUserInfo().getUserId(),mPresenterId+"",mTargetId,id+"");
                            }
                        }).setNegativeButton("取消",null).show();
            }
        });

    }

    @Override
    public void onDataForChatRoomResult(Map<String, String> map) {
        if (chatRoomInfoMap == null && map == null) {
            new SmDefaultDialog.Builder(getContext()).setMessage("直播间信息获取失败")
                    .setNegativeButton("退出", new SmDefaultDialog.OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog, int which) {
                            dialog.dismiss();
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    }).showPositiveButton(false).show();
            return;
        }
        if (map != null) {
            this.chatRoomInfoMap=map;
        }
        // Each field falls back to 0 when missing or unparsable; for example {num:"25", gz:"1",
        // gag:"0", status:"1"} gives 25 viewers, a followed label, no mute and status 1.
        String num = chatRoomInfoMap.get("num");
        Integer numInt = StringUtil.integerValueOf(num, 0);
        mLiveRoomJson.setTotalnum(numInt);
        setupTitleTip();

        String gz = chatRoomInfoMap.get("gz");
        Integer gzInt = StringUtil.integerValueOf(gz, 0);
        mLiveRoomJson.setGz(gzInt);
        refreshFollowButton();

        String gag = chatRoomInfoMap.get("gag");
        Integer gagInt = StringUtil.integerValueOf(gag, 0);
        // gag 1 sets the whole-room mute: the host sees the lift label and a tip, and a viewer
        // sees the mute notice.
        if(gagInt==1) {
            isBannedPost=true;
            if(mPresenterId==mUser.getUserId()) {
                rewardBtn.setText("全体解禁");
                sendMessageToList(3,"您已设置全体禁言");

            } else {
                sendMessageToList(1);
            }
        } else {
            if(mPresenterId==mUser.getUserId()) {
                rewardBtn.setText("全体禁言");
            }
            isBannedPost=false;
        }

        Integer status = StringUtil.integerValueOf(chatRoomInfoMap.get("status"), 0);
        mLiveRoomJson.setStatus(status);
        mLiveRoomJson.setStatusstr(chatRoomInfoMap.get("statusstr"));
        // Finishes with getLiveRoomInfoAndInit, so the join request and reward list load follow
        // each poll result.
        getLiveRoomInfoAndInit(mLiveRoomJson);

    }

    @Override
    public void onBannedPostResult(int banned) {
        SmChatRoomTipMessage data;
        if(banned==1) {
            isBannedPost=true;
            rewardBtn.setText("全体解禁");
            sendMessageToList(3,"您已设置全体禁言");
            data = SmChatRoomTipMessage.obtain("主持人设置全体禁言",mPresenterId,2);
            data.setExtra("1");
        } else {
            isBannedPost=false;
            rewardBtn.setText("全体禁言");
            sendMessageToList(3,"您已解除全体禁言");
            data = SmChatRoomTipMessage.obtain("主持人解除全体禁言",mPresenterId,2);
            data.setExtra("0");
        }
        data.setType(2);
        mPresenter.sendChatRoomMessage(mUser.getUserId(), mLiveRoomJson.getId(), mLiveRoomJson.getId(), 6,data.toString(), "app:chatroomtip", null);
    }

    @Override
    public void onUserPointNotEnough(int point) {
        SmToast.showToast(getContext(), "金币不足，请先充值吧~");
        // Opens the coin top-up screen with request code 1044, whose result reaches
        // onActivityResult.
        startActivityForResult(ActivityRouter.getIntent(getContext(), ActivityRouterConfig.ACTIVITY_GOLD_LIST), 1044);
    }

    @Override
    public void showNoNetWork() {
        Toast.makeText(getContext(), "网络错误", Toast.LENGTH_SHORT).show();
    }


    /**
     * Wraps the repository's history call: a null page sets mHasMoreMessages to false and reports
     * an error, and a real page has each message's type set to CHATROOM before the callback gets
     * it; a null callback drops the result.
     */
    public void getHistoryMessage(String targetId, long userId, String chatRoomId, int lastMessageId,
                                  final IHistoryDataResultCallback<List<Message>> callback) {
        ChatRepository.getInstance().loadChatHistory(targetId, userId, chatRoomId, lastMessageId, new IHistoryDataResultCallback<List<Message>>() {
            @Override
            public void onResult(List<Message> messages) {
                if (callback != null) {
                    if (messages == null) {
                        mHasMoreMessages = false;
                        callback.onError();
                    } else {
                        for (Message message : messages) {
                            message.setConversationType(Conversation.ConversationType.CHATROOM);
                        }
                        callback.onResult(messages);
                    }
                }
            }

            @Override
            public void onError() {
                RLog.e(TAG, "getHistoryMessages onError");
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }

    /**
     * 加载历史消息。
     *
     * @param mode 3 时加载后滚动到列表底部
     */
    private void getHistoryMessage(String targetId, final int mode) {
        // The list's refresh spinner starts before the load.
        mList.onRefreshStart(AutoRefreshListView.Mode.START);

        // The paging cursor is the id in the extra of the first row whose extra parses to
        // SmChatMsg with an id; it stays -1 for an empty list, which marks the first load.
        int lastMessageId = -1;
        if (mListAdapter.getCount() != 0) {
            SmChatMsg msg;
            msg = null;
            for (int i = 0; i < mListAdapter.getCount(); i++) {
                msg = GsonSingleton.getInstance().fromJson(mListAdapter.getItem(i).getExtra(),SmChatMsg.class);
                if(msg!=null) {
                    break;
                }
            }

            if (msg != null && msg.getId()!=null) {
                lastMessageId = msg.getId();
            }
        }

        final List<UIMessage> mVoiceMsgList;
        final int finalLastMessageId = lastMessageId;
        // Host voice messages are collected only on the first load so they can play automatically
        // afterwards.
        if(finalLastMessageId==-1) {
            mVoiceMsgList = new ArrayList<>();
        } else {
            mVoiceMsgList =null;
        }

        getHistoryMessage(targetId, mUser.getUserId(), targetId, lastMessageId,new IHistoryDataResultCallback<List<Message>>() {
            @Override
            public void onResult(final List<Message> data) {

                RLog.i(TAG, "getHistoryMessage " + (data != null ? data.size() : 0));
                // An empty or null page means there is nothing older, which stops later pulls from
                // loading.
                mHasMoreMessages = data != null && !data.isEmpty();

                mList.onRefreshComplete(30, 30, false);

                if (data != null && data.size() > 0) {

                    for (Message message : data) {
                        setMessageToLeft(message);


                        // Image thumbnails come from the extra field when present, otherwise from
                        // the remote URI with "_hd" removed, for example "a_hd.jpg" becomes
                        // "a.jpg".
                        if (message.getContent() instanceof ImageMessage) {
                            ImageMessage content = (ImageMessage) message.getContent();

                            if (!TextUtils.isEmpty(content.getExtra())) {
                                content.setThumUri(Uri.parse(content.getExtra()));
                            } else if (content.getRemoteUri() != null) {
                                content.setThumUri(Uri.parse(content.getRemoteUri().toString().replace("_hd", "")));
                            }
                        }

                        // Messages whose id is already in the list are skipped so repeated loads
                        // add no duplicates.
                        boolean isExist = false;
                        for (int i = 0; i < mListAdapter.getCount(); i++) {
                            isExist = mListAdapter.getItem(i).getMessageId() == message.getMessageId();
                            if (isExist) {
                                break;
                            }
                        }

                        // 跳过列表中已存在的消息
                        if (!isExist) {
                            UIMessage uiMessage = UIMessage.obtain(message);
                            // Each message is inserted at the top, so a page [m3, m2, m1] ends up
                            // shown as m1, m2, m3 from top to bottom.
                            mListAdapter.add(uiMessage, 0);
                            if(finalLastMessageId==-1) {
                                if(message.getContent() instanceof VoiceMessage) {
                                    if(TextUtils.equals(message.getSenderUserId(),""+mPresenterId)) {
                                        mVoiceMsgList.add(uiMessage);
                                    }

                                }
                            }
                        }
                    }

                    // Mode 3 keeps auto-scroll on; other modes turn it off so the reader's
                    // position holds.
                    if (mode == 3) {
                        mList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    } else {
                        mList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                    }

                    mListAdapter.notifyDataSetChanged();

                    // A pending mention wins; otherwise mode 2 jumps to the top, mode 3 to the
                    // bottom, and other modes select data.size()+1 so the previously first row
                    // stays in view, for example 21 after loading 20.
                    if (mLastMentionMsgId > 0) {
                        int position = mListAdapter.findPosition(mLastMentionMsgId);
                        mList.smoothScrollToPosition(position);
                        mLastMentionMsgId = 0;
                    } else {
                        if (2 == mode) {
                            mList.setSelection(0);
                        } else if (mode == 3) {
                            mList.setSelection(mList.getCount());
                        } else {
                            mList.setSelection(data.size() + 1);
                        }
                    }

                    sendReadReceiptResponseIfNeeded(data);

                    if (finalLastMessageId == -1) {
                        // Playback starts from the last collected voice message, which is the top
                        // one after the inserts, and walks down to index 0.
                        playPresenterVoice(mVoiceMsgList,mVoiceMsgList.size() - 1);
                    }
                } else {
                    mList.onRefreshComplete(30, 30, false);
                }
            }

            @Override
            public void onError() {

                mList.onRefreshComplete(30, 30, false);

            }
        });
    }

    /**
     * Plays the host's voice messages one by one from the given index toward index 0, waiting one
     * second after each finishes; the message URI path is read as a local file.
     */
    private void playPresenterVoice(final List<UIMessage> mVoiceMsgList, final int index) {

        if(!mVoiceMsgList.isEmpty()) {

            final UIMessage uiMessage = mVoiceMsgList.get(index);

            VoiceMessage voiceMessage = (VoiceMessage) uiMessage.getContent();
            Logger.d("音频路径:"+voiceMessage.getUri().getPath());
            Uri uri = Uri.fromFile(new File(voiceMessage.getUri().getPath()));
            if (getContext() == null){
                return;
            }
            AudioPlayManager.getInstance().startPlay(getContext().getApplicationContext(), uri, new IAudioPlayListener() {
                @Override
                public void onStart(Uri uri1) {
                    // Playing marks the message as listened so continuous playback does not pick
                    // it again.
                    uiMessage.setListening(true);
                    uiMessage.getReceivedStatus().setListened();
                }

                @Override
                public void onStop(Uri uri) {

                    uiMessage.setListening(false);
                }

                @Override
                public void onComplete(Uri uri) {
                    mList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(index>=1) {

                                playPresenterVoice(mVoiceMsgList,index-1);
                            }
                        }
                    },1000);

                }
            });

        }
    }

    /**
     * Sends a read receipt or syncs read state depending on conversation type and the config
     * flags; other types do nothing.
     */
    private void sendReadReceiptAndSyncUnreadStatus(Conversation.ConversationType type, String targetId, long time) {
        if (type == Conversation.ConversationType.PRIVATE) {
            if (mReadRec && RongContext.getInstance().isReadReceiptConversationType(Conversation.ConversationType.PRIVATE)) {
                RongIMClient.getInstance().sendReadReceiptMessage(type, targetId, time);
            } else if (mSyncReadStatus) {
                RongIMClient.getInstance().syncConversationReadStatus(type, targetId, time, null);
            }
        } else if (type.equals(Conversation.ConversationType.GROUP) || type.equals(Conversation.ConversationType.DISCUSSION)) {
            RongIMClient.getInstance().syncConversationReadStatus(type, targetId, time, null);
        }
    }


    /**
     * Finds the latest unread mention; if it is already in the list it scrolls there now,
     * otherwise mLastMentionMsgId stays set for the next history load.
     */
    private void getLastMentionedMessageId(Conversation.ConversationType type, String targetId) {
        RongIMClient.getInstance().getUnreadMentionedMessages(type, targetId, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                if (messages != null && messages.size() > 0) {
                    mLastMentionMsgId = messages.get(0).getMessageId();
                    int index = mListAdapter.findPosition(mLastMentionMsgId);
                    RLog.i(TAG, "getLastMentionedMessageId " + mLastMentionMsgId + " " + index);
                    if (mLastMentionMsgId > 0 && index >= 0) {
                        mList.smoothScrollToPosition(index);
                        mLastMentionMsgId = 0;
                    }
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {

            }
        });
    }

    /**
     * Answers pending read-receipt requests from a loaded page, for group and discussion
     * conversations with receipts enabled.
     */
    private void sendReadReceiptResponseIfNeeded(List<Message> data) {
        if (!mReadRec) {
            return;
        } else if ((mConversationType.equals(Conversation.ConversationType.GROUP) || mConversationType.equals(Conversation.ConversationType.DISCUSSION))) {
            if (!RongContext.getInstance().isReadReceiptConversationType(mConversationType)) {
                return;
            }
            List<Message> messages = new ArrayList<>();

            for (Message message : data) {
                ReadReceiptInfo readReceiptInfo = message.getReadReceiptInfo();
                if (readReceiptInfo != null && readReceiptInfo.isReadReceiptMessage() && !readReceiptInfo.hasRespond()) {
                    messages.add(message);
                }
            }

            if (messages.size() > 0) {
                RongIMClient.getInstance().sendReadReceiptResponse(mConversationType, mTargetId, messages, null);
            }
        }
    }


    /**
     * Handler message codes; onPause removes both so no update fires after leaving.
     */
    private static final int UPDATE_REAL_TIME_MSG = 0;

    private static final int UPDATE_MESSAGE_LIST = 1;


    /**
     * Removing first keeps at most one pending message per code, so a second call restarts the
     * delay.
     */
    private void startTimer(int msg, int delay) {
        getHandler().removeMessages(msg);
        getHandler().sendEmptyMessageDelayed(msg, delay);
    }

    private void stopTimer(int msg) {
        getHandler().removeMessages(msg);
    }

    @Override
    public void onDestroyView() {
        RongImManager.getInstance().removeReceiveListener(onReceiveMessageListener);
        SmAudioPlayManager.getInstance().stopPlay();
        if(dataInChatRoomTimeTask!=null) {
            dataInChatRoomTimeTask.cancel();
            dataInChatRoomTimeTask =null;
        }

        if(mJoinTimer!=null) {
            mJoinTimer.cancel();
            mJoinTimer=null;
        }

        super.onDestroyView();
        if(mPresenter!=null) {
            mPresenter.unBindView();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the fragment's timer; a cancelled java.util.Timer rejects new tasks, so this
        // comes last.
        mTimer.cancel();
        super.onDestroy();
    }

    /**
     * 动画优先从缓存读取，缓存没有时下载并写入缓存。
     */
    private void resetDownloader(SVGAParser svgaParser) {
        // Runs each request on a new thread: the cache is looked up by the URL's path and, on a
        // miss, the file is downloaded, cached and parsed; the bytes are read once and wrapped
        // twice so the cache write and the parser each read from the start.
        svgaParser.setFileDownloader(new SVGAParser.FileDownloader() {
            @Override
            public void resume(final URL url, final Function1<? super InputStream, Unit> complete,
                               final Function1<? super Exception, Unit> failure) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("缓存中加载动画：" + String.valueOf(url));
                        InputStream inputStream = SmFileCache.getInstance().getInputStream(url.getPath());
                        if (inputStream != null) {
                            complete.invoke(inputStream);
                        } else {
                            Logger.d("缓存加载动画失败，下载动画：" + String.valueOf(url));
                            OkHttpClient okHttpClient = OkHttpUtil.getOkHttpClient();
                            Request request = new Request.Builder().url(url).get().build();
                            try {
                                Response response = okHttpClient.newCall(request).execute();
                                if (response.body() != null) {
                                    Logger.d("缓存动画：" + String.valueOf(url));
                                    byte[] bytes = response.body().bytes();
                                    SmFileCache.getInstance().put(url.getPath(), new ByteArrayInputStream(bytes));
                                    complete.invoke(new ByteArrayInputStream(bytes));
                                }
                            } catch (IOException e) {
                                // A failed download is reported to the parser through the failure
                                // callback.
                                e.printStackTrace();
                                failure.invoke(e);
                            }
                        }
                    }
                }).start();
            }
        });
    }

    @Override
    public boolean onLoadCacheSuccess() {
        return true;
    }

    @Override
    public void onLoadDataCompleted(boolean isEmpty) {

    }

    @Override
    public void onLoadDataFailed(Throwable e) {

    }

    /**
     * Overridable hooks: the defaults do nothing, let the resend flow delete and resend, and
     * accept every received message.
     */
    public void onReadReceiptStateClick(Message message) {

    }

    public boolean onResendItemClick(Message message) {
        return false;
    }

    public boolean shouldUpdateMessage(Message message, int left) {
        return true;
    }


    /**
     * Adapter for the join-notice list: a row slides in when bound, slides out when its remove
     * flag is set, and after removal appends one pending notice and tells the listener.
     */
    public static class JoinInMemberAdapter extends BaseRVAdapter<SmChatRoomSilentMessage> {
        /**
         * Notices handed over by the fragment's join timer, waiting for a row to free up; it is
         * locked because the timer thread and animation callbacks both touch it.
         */
        private final List<SmChatRoomSilentMessage> preMessages=new ArrayList<>();
        private OnItemRemoveListener onItemRemoveListener;

        public JoinInMemberAdapter() {
            unShowFooterView();
        }

        @Override
        protected SparseArrayViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sm_item_chat_room_join,parent,false);

            return new SparseArrayViewHolder(view);
        }

        @Override
        protected void onBindItemViewHolder(SparseArrayViewHolder holder, final int position, int viewType) {
            final SmChatRoomSilentMessage message = getData().get(position);
            holder.setText(R.id.sm_item_chat_room_join_tv,message.getUsername()+"进入聊天室");
            if(!message.remove) {
                showEnterAnim(holder);
            } else {
                message.remove=false;
                if(getData().size()>position) {
                    showExitAnim(holder,message,position);

                }
            }



        }

        /**
         * Slides the row out to its full width over 300 ms; at the end the message is looked up
         * again, since positions may have shifted, removed, and replaced by the first pending
         * notice.
         */
        private void showExitAnim(final RecyclerView.ViewHolder holder, final SmChatRoomSilentMessage message, final int dataPosition) {
            ValueAnimator animator = ValueAnimator.ofFloat(holder.itemView.getTranslationX(), holder.itemView.getMeasuredWidth());
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    holder.itemView.setTranslationX(value);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    final int index = getData().indexOf(message);
                    if(index>=0) {
                        getData().remove(index);

                        notifyItemRemoved(index);

                        synchronized (preMessages) {
                            if(!preMessages.isEmpty()) {
                                final SmChatRoomSilentMessage message1 = preMessages.get(0);
                                addData(message1);

                                preMessages.remove(message1);
                            }
                        }

                        // The callback lets the fragment drop the message from removeList once it
                        // has left the list.
                        if(onItemRemoveListener!=null) {
                            onItemRemoveListener.onRemove(message,index);
                        }
                    }
                }
            });
            animator.start();
        }

        /**
         * Starts the row shifted right by its measured width and slides it to 0 over 200 ms.
         */
        private void showEnterAnim(final RecyclerView.ViewHolder holder) {
            ValueAnimator animator = ValueAnimator.ofInt(holder.itemView.getMeasuredWidth(), 0);
            holder.itemView.setTranslationX(holder.itemView.getMeasuredWidth());
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();

                    holder.itemView.setTranslationX(value);


                }
            });
            animator.start();
        }

        /**
         * Cancels a TimerTask left in the row's tag when the row is recycled.
         */
        @Override
        public void onViewRecycled(SparseArrayViewHolder holder) {
            Object tag = holder.itemView.getTag();
            if(tag instanceof TimerTask) {
                ((TimerTask) tag).cancel();
            }
            super.onViewRecycled(holder);
        }

        public void setOnItemRemoveListener(OnItemRemoveListener onItemRemoveListener) {
            this.onItemRemoveListener = onItemRemoveListener;
        }

        public interface OnItemRemoveListener {
            void onRemove(SmChatRoomSilentMessage removedMessage, int position);
        }

        /**
         * Called from the fragment's join timer; the notice is shown after the next exit animation
         * frees a row.
         */
        void addPreAddMessage(SmChatRoomSilentMessage message1) {
            synchronized (preMessages) {
                preMessages.add(message1);
            }
        }
    }

}
