/*
 * Each row is inflated once in newView, and its widgets are kept in a ViewHolder set as the view's
 * tag. bindView fills those widgets from the UIConversation. When the conversation has no usable
 * title or icon, bindView falls back to the kit's user cache through cachedUser, and getTitle and
 * getPortraitUri share that same lookup.
 */
package com.galbedex.sm.module.im.itemprovider;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbedex.sm.R;
import com.galbedex.sm.module.im.RongImManager;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.UserInfo;

/**
 * The rows of the app's conversation list: portrait, name, last message, time and unread count.
 * A target whose user is not cached yet is fetched once (RongImManager.fetchUserInfo), so the row
 * shows the name and portrait when the list is drawn again.
 */
public class ConversationTemplateProvider implements IContainerItemProvider.ConversationProvider<UIConversation> {

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.sm_item_conversation_template, group, false);
        ViewHolder holder = new ViewHolder();
        holder.portrait = (AsyncImageView) view.findViewById(R.id.sm_conversation_portrait);
        holder.title = (TextView) view.findViewById(R.id.sm_conversation_title);
        holder.time = (TextView) view.findViewById(R.id.sm_conversation_time);
        holder.content = (TextView) view.findViewById(R.id.sm_conversation_content);
        holder.unread = (TextView) view.findViewById(R.id.sm_conversation_unread);
        // bindView reads the widgets back from this tag instead of searching the layout again.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View v, int position, UIConversation data) {
        ViewHolder holder = (ViewHolder) v.getTag();
        String title = data.getUIConversationTitle();
        // The title is replaced only when it is empty or equals the target id, and only by a
        // non-empty cached name. For example, title "10023" for target "10023" with a cached name
        // "A" shows "A".
        if (TextUtils.isEmpty(title) || TextUtils.equals(title, data.getConversationTargetId())) {
            String cached = getTitle(data.getConversationTargetId());
            if (!TextUtils.isEmpty(cached)) {
                title = cached;
            }
        }
        holder.title.setText(title);
        // The conversation's own icon wins. Otherwise the cached portrait is used, which may be
        // null.
        Uri portrait = data.getIconUrl() != null ? data.getIconUrl() : getPortraitUri(data.getConversationTargetId());
        holder.portrait.setResource(portrait);
        holder.content.setText(data.getConversationContent());
        // A time of 0 or less shows empty text, and any later time is shown relative to now.
        holder.time.setText(data.getUIConversationTime() > 0
                ? DateUtils.getRelativeTimeSpanString(data.getUIConversationTime()) : "");
        int unread = data.getUnReadMessageCount();
        holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        // For example, 150 unread shows "99+", 7 shows "7", and 0 hides the badge.
        holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
    }

    @Override
    public String getTitle(String targetId) {
        UserInfo user = cachedUser(targetId);
        return user == null ? null : user.getName();
    }

    @Override
    public Uri getPortraitUri(String targetId) {
        UserInfo user = cachedUser(targetId);
        return user == null ? null : user.getPortraitUri();
    }

    private UserInfo cachedUser(String targetId) {
        if (TextUtils.isEmpty(targetId)) {
            return null;
        }
        UserInfo user = RongUserInfoManager.getInstance().getUserInfo(targetId);
        // Only an all-digit id triggers a fetch, and this call still returns null, so the name
        // appears on a later bind.
        if (user == null && TextUtils.isDigitsOnly(targetId)) {
            RongImManager.getInstance().fetchUserInfo(targetId);
        }
        return user;
    }

    private static class ViewHolder {
        AsyncImageView portrait;
        TextView title;
        TextView time;
        TextView content;
        TextView unread;
    }
}
