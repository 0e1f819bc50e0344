/*
 * Checks under Robolectric what the WeChat pay result screens do with an answer handed straight to
 * onResp, for both product packages. Each test builds a WXPayEntryActivity through setup(), passes
 * it a response and then reads the broadcasts the application's shadow recorded, filtered by
 * payBroadcasts. A cancelled PayResp must produce one pay broadcast carrying its errCode and leave
 * the screen finishing. A response of another type must leave it finishing with no pay broadcast.
 */
package com.galbedex.bzsm.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The WeChat pay result screens (both product packages): a pay answer from WeChat, here unpaid
 * (cancelled), is broadcast to the app as "com.galbedex.wxpay" with its errCode, and the screen
 * closes; other answers close it without a broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    /**
     * Its shadow records the broadcasts the activities send, which payBroadcasts reads after each
     * onResp.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Keeps only intents whose action is the pay action. Calling equals on the literal means an
     * intent with a null action is dropped instead of throwing.
     */
    private List<Intent> payBroadcasts() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        sent.removeIf(i -> !"com.galbedex.wxpay".equals(i.getAction()));
        return sent;
    }

    /**
     * Only errCode is set, to ERR_USER_CANCEL, which is the unpaid case; every other field keeps
     * its default.
     */
    private static PayResp cancelledPay() {
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        return resp;
    }

    @Test
    public void unpaidResultIsBroadcastAndTheScreenCloses() {
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        activity.onResp(cancelledPay());
        List<Intent> sent = payBroadcasts();
        assertEquals(1, sent.size());
        // The errCode extra must carry ERR_USER_CANCEL back unchanged.
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, sent.get(0).getIntExtra("errCode", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherProductScreenDoesTheSame() {
        // This is the activity class from the other product package; it is cast below because only
        // that class declares onResp.
        Activity activity = Robolectric.buildActivity(com.galbedex.mrysds.wxapi.WXPayEntryActivity.class).setup().get();
        ((com.galbedex.mrysds.wxapi.WXPayEntryActivity) activity).onResp(cancelledPay());
        assertEquals(1, payBroadcasts().size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void answersOtherThanPayOnlyClose() {
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        // SendAuth.Resp is a BaseResp but not a PayResp, so it exercises the path that only closes
        // the screen.
        activity.onResp(new SendAuth.Resp());
        assertTrue(payBroadcasts().isEmpty());
        assertTrue(activity.isFinishing());
        // finish() was requested, but Robolectric has not yet destroyed the activity.
        assertFalse(activity.isDestroyed());
    }
}
