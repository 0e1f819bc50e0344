/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): the client core's view of the connected
 * user, shared with RongIMClient.
 */
package io.rong.imlib;

public class NativeClient {

    private static final NativeClient INSTANCE = new NativeClient();

    private NativeClient() {
    }

    public static NativeClient getInstance() {
        return INSTANCE;
    }

    /**
     * The connected user's id, or null while no user is connected.
     */
    public String getCurrentUserId() {
        return RongIMClient.getInstance().getCurrentUserId();
    }
}
