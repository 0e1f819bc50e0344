/*
 * Chat room message list adapter that lets the base class bind each row, then rewrites the
 * sender's name label as a colored name plus a role tag, and sets up the avatar tap. A tap either
 * opens the sender's live page or, when the host taps someone else, shows a UserHeaderPopup.
 * setHostId must be called before rows bind so the host tag and the popup check compare against
 * the right id; until then hostId stays 0.
 */
package com.galbedex.sm.module.im.itemprovider;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.galbedex.base.R;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.sm.db.entity.SmChatRoomRelieveJson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.im.RongImManager;
import com.galbedex.sm.module.im.widget.UserHeaderPopup;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.model.UserInfo;

import java.util.List;

public class ChatRoomMessageListAdapter extends MessageListAdapter {
    /**
     * One popup is shared by every row and created with the activity; setBannedPostListener
     * forwards its listener, and each avatar click points it at that row's chat room and sender.
     */
    private UserHeaderPopup headerPopup;
    private long hostId;
    private List<SmChatRoomRelieveJson> relieveList;

    public ChatRoomMessageListAdapter(Activity context) {
        super(context);
        headerPopup = new UserHeaderPopup(context);
    }

    public void setHostId(long hostId){
        this.hostId=hostId;
    }

    public void setBannedPostListener(UserHeaderPopup.OnBannedPostListener listener){
        this.headerPopup.setListener(listener);
    }

    @Override
    protected void bindView(final View v, int position, final UIMessage data) {
        super.bindView(v, position, data);
        // super.bindView must run first, because this cast relies on the base class having stored
        // a ViewHolder as the view's tag.
        MessageListAdapter.ViewHolder holder = (ViewHolder)v.getTag();
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(data.getMessage().getSenderUserId());
        String name;
        // On a cache miss the raw sender id is shown for this bind and RongImManager is asked to
        // fetch the profile.
        if(userInfo==null){
            name = data.getMessage().getSenderUserId();
            RongImManager.getInstance().fetchUserInfo(data.getSenderUserId());
        }else {
            name = userInfo.getName();
        }
        if(TextUtils.isEmpty(name)){
            name = "有人";
        }
        // Cleared first because append adds to whatever text the recycled view or the base binding
        // left; without this the name would pile up.
        holder.nameView.setText("");
        SpannableString nameSpan = new SpannableString(name);
        nameSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(v.getContext(), R.color.text_44)),0,nameSpan.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        holder.nameView.append(nameSpan);
        SpannableString nameGredSpan;
        // Compared as strings: hostId 42 becomes "42", so only a sender id of exactly "42" gets
        // the text_red host tag, and every other sender gets the text_99 guest tag.
        if(TextUtils.equals(data.getMessage().getSenderUserId(),hostId+"")){
            nameGredSpan = new SpannableString("  主持人");
            nameGredSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(v.getContext(), R.color.text_red)),0,nameGredSpan.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }else {
            nameGredSpan = new SpannableString("  嘉宾");
            nameGredSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(v.getContext(), R.color.text_99)),0,nameGredSpan.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        holder.nameView.append(nameGredSpan);
        holder.leftIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickView) {
                //点击头像：主持人点击他人头像时弹出菜单，否则打开用户主页

                UserSystem userSystem = UserDataManager.getInstance().getUserSystem();
                // Opens the sender's live page when nobody is logged in, when the viewer is not
                // the host, or when the host tapped their own avatar; only the host tapping
                // another sender reaches the popup.
                if(userSystem==null||userSystem.getUserId() != hostId||TextUtils.equals(data.getMessage().getSenderUserId(), userSystem.getUserId()+"")){
                    String liveUrl = ActivityRouterConfig.ACTIVITY_LIVE_BROAD+"?user_id="+data.getMessage().getSenderUserId();
                    ActivityRouter.startActivity(clickView.getContext(),liveUrl,0);
                }else {
                    headerPopup.setChatroomId(data.getMessage().getTargetId());
                    // A sender id that integerValueOf cannot read is given 0 as the fallback
                    // value.
                    headerPopup.setUserId(StringUtil.integerValueOf(data.getMessage().getSenderUserId(),0));
                    headerPopup.showAsDropDown(clickView,0,0);
                }

            }
        });
    }

    public void setRelieveList(List<SmChatRoomRelieveJson> relieveList) {
        this.relieveList = relieveList;
    }
}
