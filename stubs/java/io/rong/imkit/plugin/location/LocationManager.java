/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): real-time location sharing of a
 * conversation. Sharing needs the other members' devices; none exist here, so sharing never
 * starts and this only keeps the listeners a screen sets and clears.
 */
package io.rong.imkit.plugin.location;

import java.util.List;

public class LocationManager {

    private static final LocationManager INSTANCE = new LocationManager();

    private ParticipantChangedListener participantChangedListener;
    private IUserInfoProvider userInfoProvider;

    private LocationManager() {
    }

    public static LocationManager getInstance() {
        return INSTANCE;
    }

    /** Leaves the conversation the screen had bound; nothing is bound while sharing never starts. */
    public void unBindConversation() {
    }

    /** Stops this user's sharing; it never started. */
    public void quitLocationSharing() {
    }

    public void setParticipantChangedListener(ParticipantChangedListener listener) {
        participantChangedListener = listener;
    }

    public void setUserInfoProvider(IUserInfoProvider provider) {
        userInfoProvider = provider;
    }

    public interface ParticipantChangedListener {
        void onParticipantChanged(List<String> userIds);
    }
}
