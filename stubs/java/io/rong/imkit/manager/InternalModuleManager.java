/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): the kit's internal modules (voice, location,
 * and so on) are all built in here, so loading them only records that it happened.
 */
package io.rong.imkit.manager;

public class InternalModuleManager {

    private static final InternalModuleManager INSTANCE = new InternalModuleManager();

    private boolean loaded;

    private InternalModuleManager() {
    }

    public static InternalModuleManager getInstance() {
        return INSTANCE;
    }

    public void onLoaded() {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
