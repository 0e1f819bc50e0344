/*
 * Renders video messages as a bubble with a thumbnail, a duration label and a send-progress label,
 * and opens a preview screen on tap. bindView picks the bubble side from the message direction and
 * formats the millisecond duration as HH:MM:SS or MM:SS. onItemClick checks a stored user setting
 * and the network type to decide whether to warn about mobile data before opening the preview. It
 * records that the warning has been shown.
 */
package com.galbedex.sm.module.im.itemprovider;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.sm.module.im.activity.SmVideoPreviewActivity;
import com.galbedex.sm.module.im.itemprovider.message.SmVideoMessage;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

@ProviderTag(messageContent = SmVideoMessage.class)
public class VideoMessageProvider extends IContainerItemProvider.MessageProvider<SmVideoMessage> {
    private static final String TAG = "SmVideoMessageItemProvider";

    private static class VideoViewHolder {
        TextView messageView;
        AsyncImageView imageView;
        TextView durationView;
    }
    
    // 格式化数字，如2转换成02
    public  static String formatNumber(String s, int length) {
		// Parses s with StringUtil.integerValueOf, using 0 as the default, and zero-pads the
		// result to length. Example: ("7", 3) builds "%03d" and gives "007"; values wider than
		// length are printed in full.
		return String.format("%0" + length + "d", StringUtil.integerValueOf(s, 0));
		}
    
    public static String formatTwoDigits(String s) {  
        return formatNumber(s, 2);  
    }

    public void bindView(View v, int position, SmVideoMessage content, UIMessage message) {
        VideoViewHolder holder = (VideoViewHolder) v.getTag();
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            v.setBackgroundResource(R.drawable.rc_ic_bubble_no_right);
        } else {
            v.setBackgroundResource(R.drawable.rc_ic_bubble_no_left);
        }
        holder.imageView.setResource(content.getThumbUri());

        // Example: 3725000 ms gives hour 1 ("01:", 125000 left), minute 2 ("02:", 5000 left) and
        // second 5, so "01:02:05". Under an hour the hour part is left out, and zero minutes still
        // print "00:", so 5000 ms shows "00:05".
        String duration = "";
        long time=content.getVideoDuration();
        int hour=(int) (time/1000/60/60);
        if (hour!=0)
        {
        	duration +=formatNumber(hour+"", 2)+ ":";
        	time-=hour*1000*60*60;
        }
        
        int minute=(int) (time/1000/60);
        if (minute!=0)
        {
        	duration +=formatNumber(minute+"", 2)+ ":";
        	time-=minute*1000*60;
        }
        else
        {
        	duration+="00:";
        }
        int second=(int) (time/1000);
        duration +=formatNumber(second+"", 2);
        
        holder.durationView.setText(duration);
        int progress = message.getProgress();
        // The percentage shows only while the message is still sending and below 100. Every other
        // state hides it, including rows reused from a sending message.
        if (message.getSentStatus().equals(Message.SentStatus.SENDING) && progress < 100) {
            holder.messageView.setText(progress + "%");
            holder.messageView.setVisibility(View.VISIBLE);
        } else {
            holder.messageView.setVisibility(View.GONE);

        }
    }

    public Spannable getContentSummary(SmVideoMessage data) {
        return new SpannableString(RongContext.getInstance().getResources().getString(R.string.rc_message_content_video));
    }

    public void onItemClick(final View view, int position, final SmVideoMessage content, final UIMessage message) {
        if(content != null) {
			// Opens at once if the warning was shown before or the device is on Wi-Fi. Otherwise
			// it shows a dialog that an outside tap cannot close, whose 查看 button dismisses it and
			// opens the preview.
			if(UserDataManager.getInstance().getUserSetting().hasNotiyIMDownloadVideoWithWifi()){
				openVideoPreview(view, message);
			}else if (AppUtil.getNetworkInfoType(view.getContext()) == ConnectivityManager.TYPE_WIFI){
				openVideoPreview(view, message);
			} else {
				new SmDefaultDialog.Builder(view.getContext())
						.setMessage("视频消息将会消耗您大量流量，建议您在WIFI环境下查看。")
						.cancelOutside(false)
						.setPositiveButton("取消", null)
						.setPositiveButton("查看", new SmDefaultDialog.OnClickListener() {
							@Override public void onClick(Dialog dialog, int which) {
								dialog.dismiss();
								openVideoPreview(view, message);
							}
						}).show();

				// The flag is stored as soon as the dialog is shown, whatever the user picks, so
				// later taps skip the warning.
				UserDataManager.getInstance().getUserSetting().setHasNotifyIMDownloadVideoWithWifi(true);
			}
        }
    }

	private void openVideoPreview(View view,UIMessage message){
		Intent it = new Intent(view.getContext(), SmVideoPreviewActivity.class);
		// The whole Message goes to the preview activity as the "message_data" extra.
		it.putExtra("message_data", message.getMessage());
		view.getContext().startActivity(it);
	}

    public View newView(Context context, ViewGroup group) {
        // Inflated with a null parent, so layout params declared on the root of the layout are not
        // applied.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_video_message, null);
        VideoViewHolder holder = new VideoViewHolder();
        holder.messageView = (TextView) view.findViewById(R.id.rc_msg);
        holder.imageView = (AsyncImageView) view.findViewById(R.id.rc_img);
        holder.durationView = (TextView) view.findViewById(R.id.rc_msg_duration);
        view.setTag(holder);
        return view;
    }
}
