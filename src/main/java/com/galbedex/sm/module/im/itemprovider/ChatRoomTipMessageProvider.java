/*
 * Renders centred chat-room notices for flower gifts, red-packet rewards and plain notices.
 * bindView resolves the #sender# and #receiver# placeholders in the message text: it first turns
 * the current user's own side into 您, then fills what is left with cached user names or fallback
 * words. It then picks the text styling and left icon by the content type. The two icons are
 * loaded lazily and cached in fields, so every row this provider binds shares the same drawable
 * objects. Summaries map the same type codes to short labels.
 */
package com.galbedex.sm.module.im.itemprovider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbedex.sm.module.im.itemprovider.message.SmChatRoomTipMessage;

import io.rong.imkit.R;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/**
 * 直播室提示：送花，赞赏
 *
 */
@ProviderTag(centerInHorizontal = true,
		messageContent = SmChatRoomTipMessage.class,
		showPortrait = false,
		showProgress = false,
		showSummaryWithName = false)
public class ChatRoomTipMessageProvider extends IContainerItemProvider.MessageProvider {

	@Override
	public void bindView(View v, int position, MessageContent content, UIMessage message) {
		bindChatRoomTipView(v, position, (SmChatRoomTipMessage) content, message);
	}

	@Override
	public Spannable getContentSummary(MessageContent content) {
		return getChatRoomTipSummary((SmChatRoomTipMessage) content);
	}

	@Override
	public void onItemClick(View view, int position, MessageContent content, UIMessage message) {
		onChatRoomTipClick(view, position, (SmChatRoomTipMessage) content, message);
	}
	
	@Override
	public void onItemLongClick(View view, int position, MessageContent content, UIMessage message) {
		onChatRoomTipLongClick(view, position, (SmChatRoomTipMessage) content, message);
	}

	public void bindChatRoomTipView(View v, int position, SmChatRoomTipMessage content, UIMessage message) {
		ChatRoomTipViewHolder holder = (ChatRoomTipViewHolder) v.getTag();
		String msg=content.getMsg();
		// With no message text the row is left as it was, and no text or icon is set.
		if(TextUtils.isEmpty(msg)){
			return;
		}

		//如果发送者就是自己，则显示“您”
		if(TextUtils.equals(message.getMessage().getSenderUserId(),RongIM.getInstance().getCurrentUserId())){
			// Only one side can become 您, and when the current user sent it, #receiver# is still
			// filled by name below. Example: "#sender#送花给#receiver#" sent by the current user to a
			// presenter named A becomes "您送花给A".
			msg=msg.replace("#sender#","您");
		}else if(TextUtils.equals(""+content.getPresenterId(),RongIM.getInstance().getCurrentUserId())){
			msg=msg.replace("#receiver#","您");
		}
		//获取发送者信息
		UserInfo userInfo =RongUserInfoManager.getInstance().getUserInfo(message.getMessage().getSenderUserId());
		// A null cache entry or an empty name falls back to 有人. replace swaps every occurrence and
		// does nothing if 您 already took the placeholder.
		if(userInfo!=null&&!TextUtils.isEmpty(userInfo.getName())){
			msg=msg.replace("#sender#",userInfo.getName());
		}else{
			msg=msg.replace("#sender#","有人");
		}
		//获取接收者信息
		UserInfo presenterInfo= RongUserInfoManager.getInstance().getUserInfo(content.getPresenterId()+"");
		if(presenterInfo!=null&&!TextUtils.isEmpty(presenterInfo.getName())){
			msg=msg.replace("#receiver#",presenterInfo.getName());
		}else{
			msg=msg.replace("#receiver#","主持人");
		}
		if(content.getType()==0){//0 送花
			holder.messageView.setText(msg);
			// setCompoundDrawables draws using the drawable's bounds, so they are set once, to the
			// intrinsic size, when the icon is first loaded.
			if (flowerIcon==null){
				flowerIcon=ContextCompat.getDrawable(v.getContext(),R.drawable.chatroom_icon_flower);
				flowerIcon.setBounds(0, 0, flowerIcon.getIntrinsicWidth(), flowerIcon.getIntrinsicHeight());
			}
			holder.messageView.setCompoundDrawables(flowerIcon,null,null,null);

		}else if(content.getType()==1){//1 红包赞赏

			// Cleared first because the extra-text branch builds the text by appending.
			holder.messageView.setText("");
			if(TextUtils.isEmpty(content.getExtra())){
				holder.messageView.setText(msg);
			}else{
				// The extra text is coloured red over its whole length and appended after the
				// plain message, so the red part always ends the text.
				SpannableString redText= new SpannableString(content.getExtra());
				redText.setSpan( new ForegroundColorSpan(Color.RED), 0, redText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				holder.messageView.append(new SpannableString(msg));
				holder.messageView.append(redText);
			}
			if (redPacketIcon==null){
				redPacketIcon=ContextCompat.getDrawable(v.getContext(),R.drawable.chatroom_red_packet);
				redPacketIcon.setBounds(0, 0, redPacketIcon.getIntrinsicWidth(), redPacketIcon.getIntrinsicHeight());
			}
			holder.messageView.setCompoundDrawables(redPacketIcon,null,null,null);
		}else if(content.getType()==2){//2正常聊天分享等
			holder.messageView.setText(msg);
			// Icons are removed so a reused row does not keep a flower or red packet. Types other
			// than 0, 1 and 2 set nothing.
			holder.messageView.setCompoundDrawables(null,null,null,null);
		}
	}
	private Drawable redPacketIcon;
	private Drawable flowerIcon;

	public Spannable getChatRoomTipSummary(SmChatRoomTipMessage content) {
		if(content.getType()==0) {//0 送花
			return new SpannableString("[送花]");
		}
		else if(content.getType()==1) {//1 红包赞赏
			return new SpannableString("[赞赏]");
		}
		else{
			return new SpannableString("[消息]");
		}
	}

	@Override
	public View newView(Context context, ViewGroup group) {
		View view = LayoutInflater.from(group.getContext()).inflate(R.layout.chat_room_item_message_tip, group, false);
		ChatRoomTipViewHolder holder = new ChatRoomTipViewHolder();
		holder.messageView = (TextView) view.findViewById(R.id.item_message_tip);
		view.setTag(holder);
		return view;
	}

	public void onChatRoomTipClick(View view, int position, SmChatRoomTipMessage content, UIMessage message) {
		
	}
	
	public void onChatRoomTipLongClick(View view, int position, SmChatRoomTipMessage content, UIMessage message) {
		
	}

	class ChatRoomTipViewHolder {
		/**
		 * 消息内容
		 */
		TextView messageView;
	}
}
