/*
 * Plain billing stand-in for the unserved Fentenix pay SDK (com.fentenix): the page a web payment opens.
 * There is no pay page: it reports the payment cancelled, unpaid, and closes.
 */
package com.fentenix.sdk.main;

import android.app.Activity;
import android.os.Bundle;

public class WebActivity extends Activity {
    /** SdkMainPayHub.onWebPayCallback's code for a cancelled payment. */
    private static final int PAY_CANCELLED = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkMainPayHub.getInstance().onWebPayCallback(PAY_CANCELLED);
        finish();
    }
}
