/*
 * Tipping plugin. On tap it opens a RewardDialog for the conversation's target, whose id must
 * contain only digits. When the dialog reports a successful reward, it sends a custom reward
 * message carrying the tipped points to that target as a private conversation. The dialog is kept
 * in a field so activity results can be forwarded to it.
 */
package com.galbedex.sm.module.im.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.galbedex.base.views.widget.dialog.RewardDialog;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.sm.module.im.activity.RongIMConversationActivity;
import com.galbedex.sm.module.im.callback.ChatRoomMessageCallback;
import com.galbedex.sm.module.im.itemprovider.message.SmRewardMessage;

import io.rong.imkit.R;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * 打赏
 */

public class RewardPlugin implements IPluginModule{

    /**
     * Replaced on every click that passes the id check, and read by onActivityResult.
     */
    RewardDialog dialog;

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, io.rong.imkit.R.drawable.rc_icon_dashang_normal);
    }

    @Override
    public void onClick(Fragment fragment, final RongExtension extension) {
        FragmentActivity activity = fragment.getActivity();
        // The title stays empty unless the host activity is RongIMConversationActivity.
        String pageTitle="";
        if(activity instanceof RongIMConversationActivity){
            pageTitle = ((RongIMConversationActivity) activity).getToolBarTitle();
        }

        String targetId = extension.getTargetId();
        // A target id with any non-digit character opens no dialog.
        if(!TextUtils.isDigitsOnly(targetId))return;
        dialog = new RewardDialog(fragment,R.style.dialog);
        //是否显示成功的框框
        dialog.setShowSuccessDialog(false);
        // The digit-only id is converted to an int with 0 as the fallback, together with the page
        // title and the success listener.
        dialog.setBtnListener(
                StringUtil.integerValueOf(targetId,0),
                pageTitle,
                new RewardDialog.OnRewardListener() {
                    @Override
                    public void onSuccess(String reason, int point) {
                        // The tip and the result text are built identically. For example, 50
                        // points gives "大师辛苦了,犒劳一下#50金币#知命金币打赏#金币打赏已到帐，请至账户查看".
                        String tip = "大师辛苦了,犒劳一下#"+point+
                                "金币#知命金币打赏#金币打赏已到帐，请至账户查看";
                        String result = "大师辛苦了,犒劳一下#"+point+
                                "金币#知命金币打赏#金币打赏已到帐，请至账户查看";
                        SmRewardMessage smRewardMessage =new SmRewardMessage(tip, result);
                        // Addressed as PRIVATE to the current target, whatever the extension's
                        // conversation type is.
                        Message rongMessage = Message.obtain(extension.getTargetId(),
                                Conversation.ConversationType.PRIVATE,
                                smRewardMessage);
                        // The object name is set to "reward", and the message is sent with "打赏消息"
                        // as push content and empty push data.
                        rongMessage.setObjectName("reward");
                        RongIM.getInstance().sendMessage(rongMessage, "打赏消息", "", new ChatRoomMessageCallback());
                    }
                    // A failed reward sends nothing and shows nothing.
                    @Override
                    public void onFailed(Throwable e) {

                    }
                });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Before the first click the dialog is null, so results are dropped.
            if(dialog != null){
                dialog.onActivityResult(requestCode,resultCode,data);
            }
    }

    @Override
    public String obtainTitle(Context context) {
        return "打赏";
    }

}
