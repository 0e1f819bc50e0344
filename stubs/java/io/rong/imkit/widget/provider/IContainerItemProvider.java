/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): what the kit's lists ask of the app's item
 * providers. A MessageProvider draws one content type in the message list (the type named by its
 * @ProviderTag); a ConversationProvider draws the rows of the conversation list.
 */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider<T> {

    View newView(Context context, ViewGroup group);

    void bindView(View v, int position, T data);

    abstract class MessageProvider<K extends MessageContent> implements IContainerItemProvider<UIMessage> {

        @Override
        @SuppressWarnings("unchecked")
        public void bindView(View v, int position, UIMessage data) {
            bindView(v, position, (K) data.getContent(), data);
        }

        public abstract void bindView(View v, int position, K content, UIMessage message);

        /** The text the conversation list shows for this content. */
        public abstract Spannable getContentSummary(K data);

        public abstract void onItemClick(View view, int position, K content, UIMessage message);

        public void onItemLongClick(View view, int position, K content, UIMessage message) {
        }
    }

    interface ConversationProvider<T extends UIConversation> extends IContainerItemProvider<T> {

        /** The name shown for targetId, or null to let the kit look it up. */
        String getTitle(String targetId);

        /** The portrait shown for targetId, or null to let the kit look it up. */
        Uri getPortraitUri(String targetId);
    }
}
