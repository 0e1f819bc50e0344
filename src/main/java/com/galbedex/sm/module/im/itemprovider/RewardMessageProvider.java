/*
 * Renders a reward message as a bubble of up to four text lines: a fixed heading, the amount with
 * enlarged 金币 text, the reward type and a receipt tip. bindView clears all four views, splits the
 * recipient-facing text on '#', and fills the views by piece position. A bare number is first
 * expanded into a default four-piece set. The bubble background and tip visibility then follow the
 * message direction, and every successful bind sends a user-value-change broadcast.
 */
package com.galbedex.sm.module.im.itemprovider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbedex.base.config.BaseConfig;
import com.galbedex.comment.util.ScreenUtils;
import com.galbedex.sm.module.im.itemprovider.message.SmRewardMessage;

import io.rong.imkit.R;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * 打赏消息
 * @Description: 打赏消息
 *
 */
@ProviderTag(messageContent = SmRewardMessage.class)
public class RewardMessageProvider extends IContainerItemProvider.MessageProvider {

	@Override
	public void bindView(View v, int position, MessageContent content, UIMessage message) {
		bindRewardView(v, position, (SmRewardMessage) content, message);
	}

	@Override
	public Spannable getContentSummary(MessageContent content) {
		return getRewardSummary((SmRewardMessage) content);
	}

	@Override
	public void onItemClick(View view, int position, MessageContent content, UIMessage message) {
		onRewardItemClick(view, position, (SmRewardMessage) content, message);
	}

	@Override
	public void onItemLongClick(View view, int position, MessageContent content, UIMessage message) {
		onRewardItemLongClick(view, position, (SmRewardMessage) content, message);
	}

	public void bindRewardView(View v, int position, SmRewardMessage content, UIMessage message) {
		RewardViewHolder holder = (RewardViewHolder) v.getTag();
		// Recycled rows: clear every text a shorter or empty message would not overwrite.
		holder.topView.setText("");
		holder.contentView.setText("");
		holder.typeView.setText("");
		holder.tipView.setText("");
		String contentToMe=content.getContentToMe();
		// Null or empty text shows an 18dp 消息错误 in the content view and returns before the
		// background, tip visibility or broadcast are touched.
		if(TextUtils.isEmpty(contentToMe)){
			SpannableString spannableString = new SpannableString("消息错误");
			//设置字体大小，单位为像素
			spannableString.setSpan(new AbsoluteSizeSpan(ScreenUtils.dp2px(v.getContext(),18)),0, spannableString.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			holder.contentView.setText(spannableString);
			return;
		}
		// String.split drops trailing empty pieces, so "a#b##" gives two pieces and only the first
		// two views get text.
		String split[]=content.getContentToMe().split("#");
		// A single all-digit piece is an amount on its own. Example: "100" becomes the heading,
		// "100金币", "知命金币打赏" and the arrival tip, so all four views fill.
		if(split.length==1&&TextUtils.isDigitsOnly(split[0])){
			split=new String[]{"大师辛苦了,犒劳一下",split[0]+"金币","知命金币打赏","金币打赏已到帐，请至账户查看"};
		}
			for(int i=0;i<split.length;i++){
				if(i==0){//顶部
					// The heading is always this fixed text; the first piece's own value is not
					// shown.
					holder.topView.setText("大师辛苦了,犒劳一下");
				}else if(i==1){//金币
					SpannableString spannableString = new SpannableString(split[i]);
					//设置字体大小，单位为像素
					if(split[i].contains("金币")){
						// Only the first 金币 is enlarged. Example: "100金币" gives index 3 and a span
						// over 3 to 5, while a piece without 金币 is enlarged whole. dp2px is needed
						// because AbsoluteSizeSpan(int) takes pixels.
						int index=split[i].indexOf("金币");
						spannableString.setSpan(new AbsoluteSizeSpan(ScreenUtils.dp2px(v.getContext(),18)),index, index+"金币".length(),
								Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					}else{
						spannableString.setSpan(new AbsoluteSizeSpan(ScreenUtils.dp2px(v.getContext(),18)),0, spannableString.length(),
								Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					}
					holder.contentView.setText(spannableString);
				}else if(i==2){//打赏类型
					holder.typeView.setText(split[i]);
				}else if(i==3){//只有给接受人才显示
					// Pieces past the fourth are ignored.
					holder.tipView.setText(split[i]);
				}
		}

		//根据发还是收设置显示的在左侧还是右侧
		if (message.getMessageDirection() == Message.MessageDirection.SEND) {
			//用户自己
			holder.background.setBackgroundResource(R.drawable.bg_sm_reward);
			// Sent messages hide the tip, so only the receiver sees it.
			holder.tipView.setVisibility(View.GONE);
		} else {
			//对方
			holder.background.setBackgroundResource(R.drawable.bg_sm_reward_left);
			holder.tipView.setVisibility(View.VISIBLE);
		}

		// Runs on every bind, including a rebind when the list scrolls back to this row.
		BaseConfig.sendUserValueChangeBroadcast(v.getContext());
	}

	public Spannable getRewardSummary(SmRewardMessage content) {
		return new SpannableString("打赏消息");
	}

	@Override
	public View newView(Context context, ViewGroup group) {
		View view = LayoutInflater.from(group.getContext()).inflate(R.layout.item_reward, group, false);
		RewardViewHolder holder = new RewardViewHolder();
		holder.contentView = (TextView) view.findViewById(R.id.item_reward_tv);
		holder.background = (LinearLayout) view.findViewById(R.id.item_reward_bg);
		holder.tipView = (TextView) view.findViewById(R.id.item_reward_tip);
		holder.topView = (TextView) view.findViewById(R.id.item_tv_top);
		holder.typeView = (TextView) view.findViewById(R.id.item_tv_type);
		view.setTag(holder);
		return view;
	}

	public void onRewardItemClick(View view, int position, SmRewardMessage content, UIMessage message) {
		
	}
	
	public void onRewardItemLongClick(View view, int position, SmRewardMessage content, UIMessage message) {
		
	}

	class RewardViewHolder {
		/**
		 *顶部
		 */
		TextView topView;
		/**
		 * 内容
		 */
		TextView contentView;
		/**
		 * 背景
		 */
		LinearLayout background;
		/**
		 * 底部提示
		 */
		TextView tipView;
		/**
		 * 打赏类型
		 */
		TextView typeView;
	}
}
