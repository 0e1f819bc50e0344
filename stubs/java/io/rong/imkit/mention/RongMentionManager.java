/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): @-mentions in group text. Mentions are
 * picked from a group's members; no group members exist on this stand-in, so no mention is ever
 * made, a send carries none and deleting never has a mention to remove.
 */
package io.rong.imkit.mention;

import android.widget.EditText;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;

import java.util.ArrayList;
import java.util.List;

public class RongMentionManager {

    private static final RongMentionManager INSTANCE = new RongMentionManager();

    private final List<String> mentionedUserIds = new ArrayList<>();

    private RongMentionManager() {
    }

    public static RongMentionManager getInstance() {
        return INSTANCE;
    }

    /**
     * The mentions of the text being sent, or null when it has none; the list is emptied.
     */
    public MentionedInfo onSendButtonClick() {
        if (mentionedUserIds.isEmpty()) {
            return null;
        }
        MentionedInfo info = new MentionedInfo(MentionedInfo.MentionedType.PART, mentionedUserIds, null);
        mentionedUserIds.clear();
        return info;
    }

    /**
     * A delete key press at cursor; no mention block exists to remove as a whole.
     */
    public void onDeleteClick(Conversation.ConversationType type, String targetId, EditText editText, int cursor) {
    }

    /**
     * The input changed; an emptied input drops any pending mentions.
     */
    public void onTextEdit(Conversation.ConversationType type, String targetId, int start, int count, String text) {
        if (text == null || text.isEmpty()) {
            mentionedUserIds.clear();
        }
    }
}
