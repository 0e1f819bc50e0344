/*
 * Renders a chat-room topic message as a centred row with no portrait or progress, showing its
 * content as a title with its tip below. newView inflates the row and stores a holder in the view
 * tag, and bindView then casts the content and fills the holder's two text views. The
 * conversation-list summary is a fixed label, and clicks do nothing.
 */
package com.galbedex.sm.module.im.itemprovider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbedex.sm.module.im.itemprovider.message.SmChatRoomInfoMessage;

import io.rong.imkit.R;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;

/**
 * 直播设置主题
 * @Description:  直播设置主题
 *
 */
@ProviderTag(centerInHorizontal = true,
		messageContent = SmChatRoomInfoMessage.class,
		showPortrait = false,
		showProgress = false,
		showSummaryWithName = false)
public class ChatRoomInfoMessageProvider extends IContainerItemProvider.MessageProvider {

	@Override
	public void bindView(View v, int position, MessageContent content, UIMessage message) {
		bindChatRoomInfoView(v, position, (SmChatRoomInfoMessage) content, message);
	}

	@Override
	public Spannable getContentSummary(MessageContent content) {
		return getChatRoomInfoSummary((SmChatRoomInfoMessage) content);
	}

	@Override
	public void onItemClick(View view, int position, MessageContent content, UIMessage message) {
		onChatRoomInfoClick(view, position, (SmChatRoomInfoMessage) content, message);
	}

	public void bindChatRoomInfoView(View v, int position, SmChatRoomInfoMessage content, UIMessage message) {
		// The tag is the holder set in newView, so this works only on views this provider created.
		ChatRoomInfoViewHolder holder = (ChatRoomInfoViewHolder) v.getTag();
		holder.titleView.setText(content.getContent());
		holder.tipView.setText(content.getTip());
	}

	public Spannable getChatRoomInfoSummary(SmChatRoomInfoMessage content) {
		// The summary is the same label for every message; the content is not read.
		return new SpannableString("[直播主题]");
	}

	@Override
	public View newView(Context context, ViewGroup group) {
		// Passing the parent with attachToRoot false lets the row take its layout params from the
		// list without being added to it.
		View view = LayoutInflater.from(context).inflate(R.layout.sm_item_chat_room_info, group, false);
		ChatRoomInfoViewHolder holder = new ChatRoomInfoViewHolder();
		holder.titleView = (TextView) view.findViewById(R.id.big_chat_room_title);
		holder.tipView = (TextView) view.findViewById(R.id.big_chat_room_tip);
		view.setTag(holder);
		return view;
	}

	/**
	 * Empty hook; onItemClick routes here with the content already cast.
	 */
	public void onChatRoomInfoClick(View view, int position, SmChatRoomInfoMessage content, UIMessage message) {

	}

	protected class ChatRoomInfoViewHolder {
		/**
		 * 直播主题
		 */
		TextView titleView;
		
		/**
		 * 提示
		 */
		TextView tipView;
	}
}
