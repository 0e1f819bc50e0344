/*
 * Plain billing stand-in for the unserved Fentenix pay SDK (com.fentenix): one pay channel (WeChat, Alipay,
 * a card...) that takes an order and answers through the PayCallback.
 */
package com.fentenix.interfaces;

import android.app.Activity;

import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.callback.PayCallback;

public interface PayChannelInterface {
    void startPay(Activity activity, OrderBean orderBean, PayCallback callback);
}
