/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): the kit's message list adapter, in plain
 * Android views. Each row has the time (when it differs from the row above), the sender's portrait
 * on its side, the sender's name, the send state (spinner, failure mark, read mark) and the
 * content. The content is drawn by the app's provider registered for its type
 * (RongIM.registerMessageTemplate), laid out as its @ProviderTag says; contents with no provider
 * are drawn by the kit as text, picture or voice.
 */
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.manager.AudioPlayManager;
import io.rong.imkit.manager.IAudioPlayListener;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.VoiceMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessageListAdapter extends BaseAdapter {

    private static final long TIME_GAP = 3 * 60 * 1000L;

    private final Context context;
    private final List<UIMessage> messages = new ArrayList<>();
    private OnItemHandlerListener onItemHandlerListener;

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    public interface OnItemHandlerListener {
        /** The failure mark of a message was clicked; true when handled. */
        boolean onWarningViewClick(int position, Message data, View v);

        void onReadReceiptStateClick(Message message);
    }

    /**
     * The views of one row, kept as the row's tag.
     */
    public static class ViewHolder {
        public TextView time;
        public LinearLayout layout;
        public AsyncImageView leftIconView;
        public AsyncImageView rightIconView;
        public TextView nameView;
        public FrameLayout contentView;
        public ProgressBar progressBar;
        public ImageView warning;
        public TextView readReceipt;
        Object contentOwner;
    }

    public void setOnItemHandlerListener(OnItemHandlerListener listener) {
        onItemHandlerListener = listener;
    }

    public void add(UIMessage message) {
        messages.add(message);
    }

    public void add(UIMessage message, int position) {
        messages.add(position, message);
    }

    public void remove(int position) {
        messages.remove(position);
    }

    public void clear() {
        messages.clear();
    }

    /**
     * The row of the message with messageId, or -1.
     */
    public int findPosition(long messageId) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).getMessageId() == messageId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public UIMessage getItem(int position) {
        return position >= 0 && position < messages.size() ? messages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        UIMessage item = getItem(position);
        return item == null ? -1 : item.getMessageId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null || !(view.getTag() instanceof ViewHolder)) {
            view = newView(context, position, parent);
        }
        UIMessage data = getItem(position);
        if (data != null) {
            bindView(view, position, data);
        }
        return view;
    }

    protected View newView(Context context, int position, ViewGroup group) {
        ViewHolder holder = new ViewHolder();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(8), dp(6), dp(8), dp(6));

        holder.time = new TextView(context);
        holder.time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        holder.time.setTextColor(Color.GRAY);
        holder.time.setGravity(Gravity.CENTER);
        root.addView(holder.time, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        holder.layout = new LinearLayout(context);
        holder.layout.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(holder.layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        holder.leftIconView = new AsyncImageView(context);
        holder.layout.addView(holder.leftIconView, new LinearLayout.LayoutParams(dp(40), dp(40)));

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(dp(6), 0, dp(6), 0);
        holder.layout.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        holder.nameView = new TextView(context);
        holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        column.addView(holder.nameView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout contentRow = new LinearLayout(context);
        contentRow.setOrientation(LinearLayout.HORIZONTAL);
        contentRow.setGravity(Gravity.CENTER_VERTICAL);
        column.addView(contentRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        holder.warning = new ImageView(context);
        holder.warning.setImageResource(android.R.drawable.stat_notify_error);
        contentRow.addView(holder.warning, new LinearLayout.LayoutParams(dp(20), dp(20)));
        holder.progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        contentRow.addView(holder.progressBar, new LinearLayout.LayoutParams(dp(20), dp(20)));
        holder.readReceipt = new TextView(context);
        holder.readReceipt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        holder.readReceipt.setTextColor(Color.GRAY);
        holder.readReceipt.setText("已读");
        contentRow.addView(holder.readReceipt, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        holder.contentView = new FrameLayout(context);
        contentRow.addView(holder.contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        holder.rightIconView = new AsyncImageView(context);
        holder.layout.addView(holder.rightIconView, new LinearLayout.LayoutParams(dp(40), dp(40)));

        root.setTag(holder);
        return root;
    }

    /**
     * Lays out and fills a row for data.
     */
    @SuppressWarnings("unchecked")
    protected void bindView(View v, final int position, final UIMessage data) {
        final ViewHolder holder = (ViewHolder) v.getTag();
        final Message message = data.getMessage();
        final MessageContent content = message.getContent();
        RongContext rongContext = RongContext.getInstance();
        final IContainerItemProvider.MessageProvider provider = rongContext == null || content == null
                ? null : rongContext.getMessageTemplate(content.getClass());
        ProviderTag tag = provider == null ? null : provider.getClass().getAnnotation(ProviderTag.class);
        boolean centered = tag != null ? tag.centerInHorizontal()
                : content instanceof InformationNotificationMessage || content instanceof RecallNotificationMessage;
        boolean portrait = !centered && (tag == null || tag.showPortrait());
        boolean showProgress = tag == null || tag.showProgress();
        boolean sent = message.getMessageDirection() != Message.MessageDirection.RECEIVE;

        bindTime(holder, position, message);

        UserInfo user = data.getUserInfo();
        if (user == null) {
            user = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
        }
        final UserInfo sender = user;
        holder.leftIconView.setVisibility(portrait && !sent ? View.VISIBLE : View.GONE);
        holder.rightIconView.setVisibility(portrait && sent ? View.VISIBLE : View.GONE);
        AsyncImageView icon = sent ? holder.rightIconView : holder.leftIconView;
        if (portrait) {
            icon.setResource(sender == null ? null : sender.getPortraitUri());
        }
        View.OnClickListener portraitClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RongIM.ConversationBehaviorListener listener = behaviorListener();
                if (listener != null) {
                    UserInfo info = sender != null ? sender : new UserInfo(message.getSenderUserId(), null, null);
                    listener.onUserPortraitClick(view.getContext(), message.getConversationType(), info);
                }
            }
        };
        holder.leftIconView.setOnClickListener(portraitClick);
        holder.rightIconView.setOnClickListener(portraitClick);

        boolean showName = portrait && !sent && message.getConversationType() != Conversation.ConversationType.PRIVATE;
        holder.nameView.setVisibility(showName ? View.VISIBLE : View.GONE);
        holder.nameView.setText(sender != null && !TextUtils.isEmpty(sender.getName()) ? sender.getName() : message.getSenderUserId());

        holder.layout.setGravity(centered ? Gravity.CENTER_HORIZONTAL : sent ? Gravity.END : Gravity.START);
        ((LinearLayout) holder.contentView.getParent()).setGravity(Gravity.CENTER_VERTICAL
                | (centered ? Gravity.CENTER_HORIZONTAL : sent ? Gravity.END : Gravity.START));

        Message.SentStatus status = message.getSentStatus();
        holder.progressBar.setVisibility(sent && showProgress && status == Message.SentStatus.SENDING ? View.VISIBLE : View.GONE);
        holder.warning.setVisibility(sent && status == Message.SentStatus.FAILED ? View.VISIBLE : View.GONE);
        holder.warning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemHandlerListener != null) {
                    onItemHandlerListener.onWarningViewClick(position, message, view);
                }
            }
        });
        boolean read = sent && !centered && status == Message.SentStatus.READ
                && rongContext != null && rongContext.isReadReceiptConversationType(message.getConversationType());
        holder.readReceipt.setVisibility(read ? View.VISIBLE : View.GONE);
        holder.readReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemHandlerListener != null) {
                    onItemHandlerListener.onReadReceiptStateClick(message);
                }
            }
        });

        final View contentView;
        if (provider != null) {
            if (holder.contentOwner != provider || holder.contentView.getChildCount() == 0) {
                holder.contentView.removeAllViews();
                holder.contentView.addView(provider.newView(v.getContext(), holder.contentView));
                holder.contentOwner = provider;
            }
            contentView = holder.contentView.getChildAt(0);
            provider.bindView(contentView, position, content, data);
        } else {
            if (holder.contentOwner != this || holder.contentView.getChildCount() == 0) {
                holder.contentView.removeAllViews();
                holder.contentView.addView(newDefaultContent(v.getContext()));
                holder.contentOwner = this;
            }
            contentView = holder.contentView.getChildAt(0);
            bindDefaultContent(contentView, data, centered, sent);
        }
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RongIM.ConversationBehaviorListener listener = behaviorListener();
                if (listener != null && listener.onMessageClick(view.getContext(), view, message)) {
                    return;
                }
                if (provider != null) {
                    provider.onItemClick(view, position, message.getContent(), data);
                } else {
                    onDefaultContentClick(view, data);
                }
            }
        });
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                RongIM.ConversationBehaviorListener listener = behaviorListener();
                if (listener != null && listener.onMessageLongClick(view.getContext(), view, message)) {
                    return true;
                }
                if (provider != null) {
                    provider.onItemLongClick(view, position, message.getContent(), data);
                    return true;
                }
                return false;
            }
        });
    }

    private void bindTime(ViewHolder holder, int position, Message message) {
        UIMessage previous = getItem(position - 1);
        boolean show = message.getSentTime() > 0
                && (previous == null || Math.abs(message.getSentTime() - previous.getSentTime()) > TIME_GAP);
        holder.time.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            holder.time.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(message.getSentTime())));
        }
    }

    private static RongIM.ConversationBehaviorListener behaviorListener() {
        RongContext context = RongContext.getInstance();
        return context == null ? null : context.getConversationBehaviorListener();
    }

    // ---------------------------------------------------------------- the kit's own contents

    private View newDefaultContent(Context context) {
        FrameLayout frame = new FrameLayout(context);
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.setPadding(dp(10), dp(8), dp(10), dp(8));
        frame.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        AsyncImageView image = new AsyncImageView(context);
        image.setAdjustViewBounds(true);
        image.setMaxWidth(dp(160));
        image.setMaxHeight(dp(160));
        frame.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return frame;
    }

    private void bindDefaultContent(View view, UIMessage data, boolean centered, boolean sent) {
        FrameLayout frame = (FrameLayout) view;
        TextView text = (TextView) frame.getChildAt(0);
        AsyncImageView image = (AsyncImageView) frame.getChildAt(1);
        MessageContent content = data.getContent();
        if (content instanceof ImageMessage) {
            ImageMessage img = (ImageMessage) content;
            Uri uri = img.getThumUri() != null ? img.getThumUri() : img.getLocalUri() != null ? img.getLocalUri() : img.getRemoteUri();
            text.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            image.setResource(uri);
            return;
        }
        image.setVisibility(View.GONE);
        text.setVisibility(View.VISIBLE);
        if (centered) {
            text.setBackgroundColor(0x22000000);
            text.setTextColor(Color.DKGRAY);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            text.setBackgroundColor(sent ? 0xffa0e75a : Color.WHITE);
            text.setTextColor(Color.BLACK);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        if (content instanceof VoiceMessage) {
            VoiceMessage voice = (VoiceMessage) content;
            boolean unheard = !sent && data.getReceivedStatus() != null && !data.getReceivedStatus().isListened();
            text.setText((data.isListening() ? "■ " : "▶ ") + voice.getDuration() + "\"" + (unheard ? " ●" : ""));
            if (data.continuePlayAudio) {
                data.continuePlayAudio = false;
                playVoice(view, data);
            }
        } else {
            RongContext context = RongContext.getInstance();
            text.setText(context == null ? "" : context.getContentSummary(content));
        }
    }

    private void onDefaultContentClick(View view, UIMessage data) {
        if (data.getContent() instanceof VoiceMessage) {
            if (data.isListening()) {
                AudioPlayManager.getInstance().stopPlay();
            } else {
                playVoice(view, data);
            }
        }
    }

    /**
     * Plays a voice message, marks it heard, and on its end asks the screen for the next unheard
     * one (Event.PlayAudioEvent).
     */
    private void playVoice(View view, final UIMessage data) {
        VoiceMessage voice = (VoiceMessage) data.getContent();
        AudioPlayManager.getInstance().startPlay(view.getContext(), voice.getUri(), new IAudioPlayListener() {
            @Override
            public void onStart(Uri uri) {
                data.setListening(true);
                if (data.getMessageDirection() == Message.MessageDirection.RECEIVE && data.getReceivedStatus() != null
                        && !data.getReceivedStatus().isListened()) {
                    data.getReceivedStatus().setListened();
                    RongIMClient.getInstance().setMessageReceivedStatus(data.getMessageId(), data.getReceivedStatus(), null);
                }
                notifyDataSetChanged();
            }

            @Override
            public void onStop(Uri uri) {
                data.setListening(false);
                notifyDataSetChanged();
            }

            @Override
            public void onComplete(Uri uri) {
                data.setListening(false);
                notifyDataSetChanged();
                Event.PlayAudioEvent event = Event.PlayAudioEvent.obtain();
                event.messageId = data.getMessageId();
                event.continuously = data.getMessageDirection() == Message.MessageDirection.RECEIVE;
                EventBus.getDefault().post(event);
            }
        });
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }
}
