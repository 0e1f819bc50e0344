/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): the kit's conversation screen, in plain
 * Android views: the stored messages of one conversation (rong://pkg/conversation/<type>?targetId=..)
 * in a list drawn through the registered message providers, and the input extension below it.
 * Older messages load when the list is pulled to its start; sent and received messages appear as
 * the kit posts them; opening the conversation marks it read; the unsent text is kept as draft.
 */
package io.rong.imkit.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import io.rong.eventbus.EventBus;
import io.rong.imkit.IExtensionClickListener;
import io.rong.imkit.R;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.manager.AudioPlayManager;
import io.rong.imkit.manager.AudioRecordManager;
import io.rong.imkit.manager.SendImageManager;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imkit.widget.AutoRefreshListView;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

import java.util.List;
import java.util.Locale;

public class ConversationFragment extends UriFragment implements IExtensionClickListener {

    private static final int PAGE = 20;
    private static final int REQUEST_RECORD = 101;

    private AutoRefreshListView listView;
    private MessageListAdapter adapter;
    private RongExtension extension;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private boolean hasMore = true;
    private String draft;
    private float lastTouchY;
    private boolean upDirection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new AutoRefreshListView(context);
        listView.setId(R.id.rc_list);
        listView.setDivider(null);
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setMode(AutoRefreshListView.Mode.START);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        adapter = onResolveAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new AutoRefreshListView.OnRefreshListener() {
            @Override
            public void onRefreshFromStart() {
                if (hasMore) {
                    loadHistory(false);
                }
            }

            @Override
            public void onRefreshFromEnd() {
            }
        });
        adapter.setOnItemHandlerListener(new MessageListAdapter.OnItemHandlerListener() {
            @Override
            public boolean onWarningViewClick(int position, Message data, View v) {
                resend(position, data);
                return true;
            }

            @Override
            public void onReadReceiptStateClick(Message message) {
            }
        });
        extension = new RongExtension(context);
        extension.setId(R.id.rc_extension);
        extension.setExtensionClickListener(this);
        extension.setFragment(this);
        root.addView(extension, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /**
     * The adapter the list uses; a subclass may return its own.
     */
    public MessageListAdapter onResolveAdapter(Context context) {
        return new MessageListAdapter(context);
    }

    public MessageListAdapter getMessageAdapter() {
        return adapter;
    }

    public RongExtension getRongExtension() {
        return extension;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    @Override
    protected void initFragment(Uri uri) {
        String type = uri.getLastPathSegment();
        String id = uri.getQueryParameter("targetId");
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(id)) {
            return;
        }
        conversationType = Conversation.ConversationType.valueOf(type.toUpperCase(Locale.US));
        targetId = id;
        extension.setConversation(conversationType, targetId);
        RongIMClient.getInstance().getTextMessageDraft(conversationType, targetId, new RongIMClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                draft = s;
                if (extension != null && !TextUtils.isEmpty(s)) {
                    extension.getInputEditText().setText(s);
                    extension.getInputEditText().setSelection(s.length());
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        reload();
    }

    /**
     * Shows the conversation again from what is stored, from the latest page.
     */
    public void reload() {
        if (adapter == null || conversationType == null) {
            return;
        }
        adapter.clear();
        adapter.notifyDataSetChanged();
        hasMore = true;
        loadHistory(true);
        RongIM.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
    }

    private void loadHistory(final boolean scrollToEnd) {
        listView.onRefreshStart(AutoRefreshListView.Mode.START);
        int oldest = adapter.getCount() > 0 ? adapter.getItem(0).getMessageId() : -1;
        RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, oldest, PAGE,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        if (adapter == null) {
                            return;
                        }
                        hasMore = messages.size() == PAGE;
                        for (Message message : messages) {
                            if (adapter.findPosition(message.getMessageId()) < 0) {
                                adapter.add(UIMessage.obtain(message), 0);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        listView.onRefreshComplete(messages.size(), PAGE, !hasMore);
                        if (scrollToEnd) {
                            listView.setSelection(listView.getCount() - 1);
                        } else {
                            listView.setSelection(messages.size());
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        if (listView != null) {
                            listView.onRefreshComplete();
                        }
                    }
                });
    }

    private void resend(int position, Message failed) {
        if (failed.getMessageId() > 0) {
            RongIMClient.getInstance().deleteMessages(new int[]{failed.getMessageId()}, null);
        }
        if (position >= 0 && position < adapter.getCount()) {
            adapter.remove(position);
            adapter.notifyDataSetChanged();
        }
        failed.setMessageId(0);
        if (failed.getContent() instanceof ImageMessage) {
            RongIM.getInstance().sendImageMessage(failed, null, null, (RongIMClient.SendImageMessageCallback) null);
        } else {
            RongIM.getInstance().sendMessage(failed, null, null, (IRongCallback.ISendMessageCallback) null);
        }
    }

    private boolean isThisConversation(Message message) {
        return message != null && conversationType == message.getConversationType()
                && TextUtils.equals(targetId, message.getTargetId());
    }

    private void show(Message message) {
        int index = adapter.findPosition(message.getMessageId());
        if (message.getMessageId() > 0 && index >= 0) {
            adapter.getItem(index).setMessage(message);
        } else {
            adapter.add(UIMessage.obtain(message));
        }
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(Message message) {
        if (adapter != null && isThisConversation(message)) {
            show(message);
        }
    }

    public void onEventMainThread(Event.OnMessageSendErrorEvent event) {
        onEventMainThread(event.getMessage());
    }

    public void onEventMainThread(Event.OnReceiveMessageEvent event) {
        Message message = event.getMessage();
        if (adapter == null || !isThisConversation(message)) {
            return;
        }
        if (message.getMessageDirection() == Message.MessageDirection.RECEIVE && message.getMessageId() > 0) {
            message.getReceivedStatus().setRead();
            RongIMClient.getInstance().setMessageReceivedStatus(message.getMessageId(), message.getReceivedStatus(), null);
        }
        show(message);
    }

    public void onEventMainThread(Event.MessagesClearEvent event) {
        if (adapter != null && event.getType() == conversationType && TextUtils.equals(event.getTargetId(), targetId)) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(Event.MessageDeleteEvent event) {
        if (adapter == null) {
            return;
        }
        for (Integer id : event.getMessageIds()) {
            int position = adapter.findPosition(id);
            if (position >= 0) {
                adapter.remove(position);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(UserInfo userInfo) {
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            UIMessage item = adapter.getItem(i);
            if (TextUtils.equals(userInfo.getUserId(), item.getSenderUserId()) && !item.isNickName()) {
                item.setUserInfo(userInfo);
            }
        }
        adapter.notifyDataSetChanged();
    }

    // ---------------------------------------------------------------- the input extension

    @Override
    public void onSendToggleClick(View v, String text) {
        if (conversationType == null || TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            return;
        }
        Message message = Message.obtain(targetId, conversationType, TextMessage.obtain(text));
        RongIM.getInstance().sendMessage(message, null, null, (IRongCallback.ISendMessageCallback) null);
    }

    @Override
    public void onImageResult(List<Uri> selectedImages, boolean origin) {
        SendImageManager.getInstance().sendImages(conversationType, targetId, selectedImages, origin);
    }

    @Override
    public void onLocationResult(double lat, double lng, String poi, Uri thumb) {
        Message message = Message.obtain(targetId, conversationType, LocationMessage.obtain(lat, lng, poi, thumb));
        RongIM.getInstance().sendLocationMessage(message, null, null, null);
    }

    @Override
    public void onSwitchToggleClick(View v, ViewGroup extensionBoard) {
        RongIMClient.getInstance().switchToHumanMode(targetId);
    }

    @Override
    public void onVoiceInputToggleTouch(View v, MotionEvent event) {
        String[] permissions = {Manifest.permission.RECORD_AUDIO};
        if (!PermissionCheckUtil.checkPermissions(getActivity(), permissions)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                PermissionCheckUtil.requestPermissions(this, permissions, REQUEST_RECORD);
            }
            return;
        }
        float offsetLimit = 70 * v.getResources().getDisplayMetrics().density;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            AudioPlayManager.getInstance().stopPlay();
            AudioRecordManager.getInstance().startRecord(v.getRootView(), conversationType, targetId);
            lastTouchY = event.getY();
            upDirection = false;
            ((Button) v).setText(R.string.rc_audio_input_hover);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (lastTouchY - event.getY() > offsetLimit && !upDirection) {
                AudioRecordManager.getInstance().willCancelRecord();
                upDirection = true;
            } else if (event.getY() - lastTouchY > -offsetLimit && upDirection) {
                AudioRecordManager.getInstance().continueRecord();
                upDirection = false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            AudioRecordManager.getInstance().stopRecord();
            ((Button) v).setText(R.string.rc_audio_input);
        }
    }

    @Override
    public void onEmoticonToggleClick(View v, ViewGroup extensionBoard) {
    }

    @Override
    public void onPluginToggleClick(View v, ViewGroup extensionBoard) {
    }

    @Override
    public void onMenuClick(int root, int sub) {
    }

    @Override
    public void onEditTextClick(EditText editText) {
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onExtensionCollapsed() {
    }

    @Override
    public void onExtensionExpanded(int height) {
        listView.setSelection(listView.getCount() - 1);
    }

    @Override
    public void onPluginClicked(IPluginModule pluginModule, int position) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (conversationType == Conversation.ConversationType.PRIVATE && count != 0) {
            RongIMClient.getInstance().sendTypingStatus(conversationType, targetId, "RC:TxtMsg");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (extension != null) {
            extension.onActivityPluginResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onBackPressed() {
        if (extension != null && extension.isExtensionExpanded()) {
            extension.collapseExtension();
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        AudioPlayManager.getInstance().stopPlay();
        AudioRecordManager.getInstance().stopRecord();
        saveDraft();
        super.onPause();
    }

    private void saveDraft() {
        if (extension == null || conversationType == null) {
            return;
        }
        String text = extension.getInputEditText().getText().toString();
        if (!TextUtils.equals(text, draft == null ? "" : draft)) {
            draft = text;
            RongIMClient.getInstance().saveTextMessageDraft(conversationType, targetId, text, null);
            EventBus.getDefault().post(new Event.DraftEvent(conversationType, targetId, text));
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        if (extension != null) {
            extension.onDestroy();
        }
        extension = null;
        adapter = null;
        super.onDestroyView();
    }
}
