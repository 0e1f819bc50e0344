/*
 * Renders centred notices of three kinds: chat-invite notices, big-picture flower gifts and
 * big-picture rewards. bindView first makes the text visible, then for each type chooses between
 * the sender-facing and the receiver-facing text by message direction. For rewards it also colours
 * the first occurrence of the extra text red. Summaries use the same type codes, with a generic
 * label for anything else.
 */
package com.galbedex.sm.module.im.itemprovider;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbedex.sm.module.im.itemprovider.message.SmTipsMessage;

import io.rong.imkit.R;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * 提示消息类型
 * 0 双方约聊消息
 * 1 大图送花
 * 2 大图赞赏
 * @Description:  提示消息类型
 *
 */
@ProviderTag(centerInHorizontal = true,
		messageContent = SmTipsMessage.class,
		showPortrait = false,
		showProgress = false,
		showSummaryWithName = false)
public class TipsMessageProvider extends IContainerItemProvider.MessageProvider {

	@Override
	public void bindView(View v, int position, MessageContent content, UIMessage message) {
		bindTipsView(v, position, (SmTipsMessage) content, message);
	}

	@Override
	public Spannable getContentSummary(MessageContent content) {
		return getTipsSummary((SmTipsMessage) content);
	}

	@Override
	public void onItemClick(View view, int position, MessageContent content, UIMessage message) {
		onTipsClick(view, position, (SmTipsMessage) content, message);
	}
	
	@Override
	public void onItemLongClick(View view, int position, MessageContent content, UIMessage message) {
		onTipsLongClick(view, position, (SmTipsMessage) content, message);
	}

	public void bindTipsView(View v, int position, SmTipsMessage content, UIMessage message) {
		TipsViewHolder holder = (TipsViewHolder) v.getTag();
		// Visibility is reset on each bind because a chat-invite row with empty text hides the
		// view, and the view may be reused for another message.
		holder.messageView.setVisibility(View.VISIBLE);
		if(content.getType()==0){//00 约聊消息
			// Sent messages show contentToMe and received ones show contentToOther. If the chosen
			// text is empty, the view is hidden rather than left showing.
			if(message.getMessageDirection() == Message.MessageDirection.SEND){
				if(!TextUtils.isEmpty(content.getContentToMe())){
					holder.messageView.setText(content.getContentToMe());
				}else{
					holder.messageView.setVisibility(View.GONE);
				}
			}else{
				if(!TextUtils.isEmpty(content.getContentToOther())){
					holder.messageView.setText(content.getContentToOther());
				}else{
					holder.messageView.setVisibility(View.GONE);
				}
			}
		}else if(content.getType()==1){//1 大图送花
			// Both directions show contentToMe.
			if(message.getMessageDirection() == Message.MessageDirection.SEND){
				holder.messageView.setText(content.getContentToMe());
			}else{
				holder.messageView.setText(content.getContentToMe());
			}
		}else if(content.getType()==2){//2 大图赞赏
			if(message.getMessageDirection() == Message.MessageDirection.SEND){
				// Empty text sets nothing here, and types other than 0 to 2 get only the
				// visibility reset.
				if(!TextUtils.isEmpty(content.getContentToMe())){
					SpannableString spannableString=new SpannableString(content.getContentToMe());
					if(!TextUtils.isEmpty(content.getExtra())){
						//颜色设置
						int index=content.getContentToMe().indexOf(content.getExtra());
						// Only the first match is coloured, and a missing match (index -1) skips
						// the span. Example: "您赞赏了10元" with extra "10元" gives index 4 and a red
						// span over 4 to 7.
						if(index>=0) spannableString.setSpan( new ForegroundColorSpan(Color.RED), index, index+content.getExtra().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						holder.messageView.setText(spannableString);
					}else{
						holder.messageView.setText(spannableString);
					}
				}

			}else{
				// The received side repeats the same steps on contentToOther.
				if(!TextUtils.isEmpty(content.getContentToOther())){
					SpannableString spannableString=new SpannableString(content.getContentToOther());
					if(!TextUtils.isEmpty(content.getExtra())){
						//颜色设置
						int index=content.getContentToOther().indexOf(content.getExtra());
						if(index>=0) spannableString.setSpan( new ForegroundColorSpan(Color.RED), index, index+content.getExtra().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						holder.messageView.setText(spannableString);
					}else{
						holder.messageView.setText(spannableString);
					}
				}
			}
		}
	}

	/**
	 * Labels mirror the type codes used in bindTipsView.
	 */
	public Spannable getTipsSummary(SmTipsMessage content) {
		if(content.getType()==0) {//00 约聊消息
			return new SpannableString("约聊消息");
		}else if(content.getType()==1) {//1 大图送花
			return new SpannableString("[送花]");
		}else if(content.getType()==2) {//2 大图赞赏
			return new SpannableString("[赞赏]");
		}else{
			return new SpannableString("[消息]");
		}

	}

	@Override
	public View newView(Context context, ViewGroup group) {
		// Uses the parent's context and attachToRoot false so the row gets list layout params
		// without being attached.
		View view = LayoutInflater.from(group.getContext()).inflate(R.layout.item_message_tip, group, false);
		TipsViewHolder holder = new TipsViewHolder();
		holder.messageView = (TextView) view.findViewById(R.id.item_message_tip);
		view.setTag(holder);
		return view;
	}

	public void onTipsClick(View view, int position, SmTipsMessage content, UIMessage message) {
		
	}
	
	public void onTipsLongClick(View view, int position, SmTipsMessage content, UIMessage message) {
		
	}

	class TipsViewHolder {
		/**
		 * 消息内容
		 */
		TextView messageView;
	}
}
