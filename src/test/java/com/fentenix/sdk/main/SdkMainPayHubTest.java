/*
 * Drives the SdkMainPayHub singleton through a handler that records every message. The main looper
 * is then idled, and the test checks that exactly one message, with what 90502, arrived and that
 * the order is not marked charged.
 */
package com.fentenix.sdk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fentenix.interfaces.bean.OrderBean;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay entry on the pay stand-in: an order and a query both end unpaid (90502), never paid.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkMainPayHubTest {

    /**
     * Copies are kept because the looper recycles each Message after handleMessage returns.
     */
    private final List<Message> messages = new ArrayList<>();

    private SdkMainPayHub hub() {
        SdkMainPayHub hub = SdkMainPayHub.getInstance();
        // Each call installs a new handler on the shared instance, so a test must get the hub
        // through this method for its messages to be recorded.
        hub.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        });
        return hub;
    }

    @After
    public void tearDown() {
        // The instance is shared across tests, so it is released after each one.
        SdkMainPayHub.getInstance().onDestroy();
    }

    @Test
    public void payEndsUnpaid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OrderBean order = new Gson().fromJson(
                "{\"payChannel\":{\"ID\":2,\"Name\":\"支付宝\"},\"payTypeKey\":\"zfb\",\"payType\":2,\"TT\":\"tt-1\"}",
                OrderBean.class);
        hub().startPay(activity, order, 0);
        // This runs everything queued on the main looper, which is where the result message is
        // handled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, messages.size());
        assertEquals(90502, messages.get(0).what);
        assertTrue(!order.isCharge());
    }

    @Test
    public void queryEndsUnpaid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        hub().queryOrder(activity, false, "tt-2", "ot-2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, messages.size());
        assertEquals(90502, messages.get(0).what);
    }
}
