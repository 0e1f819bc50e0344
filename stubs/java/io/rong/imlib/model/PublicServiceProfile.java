/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): a public service account's profile.
 */
package io.rong.imlib.model;

public class PublicServiceProfile {

    private final String targetId;
    private final String name;

    public PublicServiceProfile(String targetId, String name) {
        this.targetId = targetId;
        this.name = name;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getName() {
        return name;
    }
}
