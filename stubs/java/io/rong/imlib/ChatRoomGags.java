/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): the service's chat-room gags. The real
 * service keeps the members that the app's server silences in a chat room (through the service's
 * server API) and refuses their messages there. Here the app's server stand-in answers for it once
 * it has registered; with none registered nobody is silenced.
 */
package io.rong.imlib;

public final class ChatRoomGags {

    /** Answers whether the user is silenced in the chat room. */
    public interface Service {
        boolean isSilenced(String chatRoomId, String userId);
    }

    private static volatile Service service;

    private ChatRoomGags() {
    }

    public static void register(Service gags) {
        service = gags;
    }

    static boolean isSilenced(String chatRoomId, String userId) {
        Service gags = service;
        return gags != null && gags.isSilenced(chatRoomId, userId);
    }
}
