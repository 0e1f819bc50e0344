/*
 * Receives WeChat SDK callbacks for this activity and turns payment responses into an app-wide
 * broadcast. An IWXAPI built from the configured app ID parses the intent delivered on create and
 * on each new intent. It then calls back onResp, which broadcasts pay results and closes the
 * activity.
 */
package com.galbedex.mrysds.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galbedex.base.config.BaseConfig;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wxApi = WXAPIFactory.createWXAPI(this, BaseConfig.WX_APP_ID);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps later getIntent calls consistent with the one just handled.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e("wx", "onPayFinish, errCode = " + resp.errCode);
        // Only pay responses are broadcast; listeners for "com.galbedex.wxpay" read the "errCode"
        // extra.
        if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
            //微信支付结果广播
            Intent intent = new Intent("com.galbedex.wxpay");
            intent.putExtra("errCode",resp.errCode);
            sendBroadcast(intent);
        }
        // Finishes after any response, pay or not, so the activity closes once a callback arrives.
        finish();
    }


}
