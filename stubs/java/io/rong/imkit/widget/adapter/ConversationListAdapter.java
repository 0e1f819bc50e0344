/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): the kit's conversation list adapter, in
 * plain Android views. Rows are drawn by the app's conversation template when one is registered
 * (RongIM.registerConversationTemplate); otherwise the kit shows portrait, title, summary, time
 * and unread count.
 */
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import java.util.ArrayList;
import java.util.List;

public class ConversationListAdapter extends BaseAdapter {

    private final Context context;
    private final List<UIConversation> conversations = new ArrayList<>();

    public ConversationListAdapter(Context context) {
        this.context = context;
    }

    public void add(UIConversation conversation) {
        conversations.add(conversation);
    }

    public void clear() {
        conversations.clear();
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public UIConversation getItem(int position) {
        return position >= 0 && position < conversations.size() ? conversations.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        RongContext rongContext = RongContext.getInstance();
        IContainerItemProvider.ConversationProvider template = rongContext == null ? null : rongContext.getConversationTemplate();
        UIConversation data = getItem(position);
        if (template != null) {
            // The template's view sits in a frame whose tag remembers the template, so the
            // template keeps its own view's tag.
            FrameLayout frame = convertView instanceof FrameLayout
                    && convertView.getTag() == template ? (FrameLayout) convertView : null;
            if (frame == null) {
                frame = new FrameLayout(context);
                frame.addView(template.newView(context, frame));
                frame.setTag(template);
            }
            template.bindView(frame.getChildAt(0), position, data);
            return frame;
        }
        View view = convertView != null && convertView.getTag() instanceof DefaultHolder ? convertView : newDefaultView(parent);
        bindDefaultView((DefaultHolder) view.getTag(), data);
        return view;
    }

    private static class DefaultHolder {
        AsyncImageView portrait;
        TextView title;
        TextView time;
        TextView content;
        TextView unread;
    }

    private View newDefaultView(ViewGroup parent) {
        DefaultHolder holder = new DefaultHolder();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(12), dp(10), dp(12), dp(10));
        holder.portrait = new AsyncImageView(context);
        row.addView(holder.portrait, new LinearLayout.LayoutParams(dp(44), dp(44)));

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(dp(10), 0, dp(10), 0);
        row.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        LinearLayout top = new LinearLayout(context);
        top.setOrientation(LinearLayout.HORIZONTAL);
        column.addView(top);
        holder.title = new TextView(context);
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        holder.title.setTextColor(Color.BLACK);
        holder.title.setSingleLine(true);
        top.addView(holder.title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        holder.time = new TextView(context);
        holder.time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        holder.time.setTextColor(Color.GRAY);
        top.addView(holder.time);
        holder.content = new TextView(context);
        holder.content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        holder.content.setTextColor(Color.GRAY);
        holder.content.setSingleLine(true);
        column.addView(holder.content);

        holder.unread = new TextView(context);
        holder.unread.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        holder.unread.setTextColor(Color.WHITE);
        holder.unread.setGravity(Gravity.CENTER);
        holder.unread.setPadding(dp(5), 0, dp(5), 0);
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(Color.RED);
        badge.setCornerRadius(dp(9));
        holder.unread.setBackgroundDrawable(badge);
        holder.unread.setMinWidth(dp(18));
        row.addView(holder.unread, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(18)));
        row.setTag(holder);
        return row;
    }

    private void bindDefaultView(DefaultHolder holder, UIConversation data) {
        holder.portrait.setResource(data.getIconUrl());
        holder.title.setText(data.getUIConversationTitle());
        holder.content.setText(data.getConversationContent());
        holder.time.setText(data.getUIConversationTime() > 0
                ? DateUtils.getRelativeTimeSpanString(data.getUIConversationTime()) : "");
        int unread = data.getUnReadMessageCount();
        holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }
}
