/*
 * Hands out one shared QinceManagerImpl: the first call creates it and stores it in a static map
 * under a fixed key, and later calls return that same instance.
 */
package com.galbedex.module.qince.masterapi;

import android.support.v4.util.ArrayMap;

import java.util.Map;

public class QinceManagerProvider {

    private static final Map cache = new ArrayMap();

    public static QinceManager getQinceManager() {
        String key = "QinceManager";
        QinceManager manager = (QinceManager) cache.get(key);
        if(manager == null) {
            manager = new QinceManagerImpl();
            cache.put(key, manager);
        }
        return manager;
    }
}
