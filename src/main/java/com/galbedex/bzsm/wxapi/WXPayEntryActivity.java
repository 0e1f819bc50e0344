/*
 * Receives WeChat SDK callbacks for payments. The starting intent, and any later intent, is handed
 * to the SDK, which then calls onResp. For a pay response, the result is rebroadcast as an errCode
 * extra on the "com.galbedex.wxpay" action, and the screen then closes.
 */
package com.galbedex.bzsm.wxapi;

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

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	api = WXAPIFactory.createWXAPI(this, BaseConfig.WX_APP_ID);
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent keeps getIntent in step with the intent the SDK is about to
		// handle.
		this.setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.e("wx", "onPayFinish, errCode = " + resp.errCode);
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			Intent broadcastIntent = new Intent("com.galbedex.wxpay");
			broadcastIntent.putExtra("errCode",resp.errCode);
			sendBroadcast(broadcastIntent);
		}
		// Finishes after every response, not only after pay results.
		finish();
		
	}

}
