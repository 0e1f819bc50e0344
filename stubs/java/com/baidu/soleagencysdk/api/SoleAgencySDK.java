/*
 * Plain stand-in for the unserved Baidu sole-agency (exclusive launch) channel SDK
 * (com.baidu.soleagencysdk). There is no Baidu app store to ask: the check answers at once that
 * this install is not the store's exclusive build, so the caller goes on with its own start.
 */
package com.baidu.soleagencysdk.api;

import android.app.Activity;

public class SoleAgencySDK {
    private SoleAgencySDK() {
    }

    public static void startToCheckShouzhu(Activity activity, CheckCompletion completion) {
        if (completion != null) {
            completion.checkDidComplete();
        }
    }
}
