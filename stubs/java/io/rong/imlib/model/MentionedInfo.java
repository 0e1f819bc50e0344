/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): who a text message mentions.
 */
package io.rong.imlib.model;

import java.util.ArrayList;
import java.util.List;

public class MentionedInfo {

    public enum MentionedType {
        NONE, ALL, PART
    }

    private final MentionedType type;
    private final List<String> userIdList;
    private final String mentionedContent;

    public MentionedInfo(MentionedType type, List<String> userIdList, String mentionedContent) {
        this.type = type;
        this.userIdList = userIdList == null ? new ArrayList<String>() : new ArrayList<>(userIdList);
        this.mentionedContent = mentionedContent;
    }

    public MentionedType getType() {
        return type;
    }

    public List<String> getMentionedUserIdList() {
        return userIdList;
    }

    public String getMentionedContent() {
        return mentionedContent;
    }
}
