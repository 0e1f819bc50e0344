/*
 * Plain billing stand-in for the unserved Fentenix pay SDK (com.fentenix): loads a pay channel. No pay
 * channel ships with the stand-in, so none loads and the caller takes its "load failed" path.
 */
package com.fentenix.sdk.main;

import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.log.Logger;

public class HubFactory {
    private static final HubFactory INSTANCE = new HubFactory();

    private HubFactory() {
    }

    public static HubFactory getInstance() {
        return INSTANCE;
    }

    public PayChannelInterface creatPayChannel(String channelName, String channelEntry) {
        Logger.error("HubFactory", "no pay channel " + channelName + " (" + channelEntry + ") on this device");
        return null;
    }
}
