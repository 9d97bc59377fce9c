/*
 * Relays WeChat SDK callbacks: every launch or re-delivered intent goes to the shared IWXAPI,
 * which calls onReq or onResp here. Auth responses are rebroadcast inside this app, then the
 * activity closes.
 */
package com.selvabex.app.dinner.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.selvabex.app.dinner.App;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getIWXAPI().handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the intent being handled.
		setIntent(intent);
		App.getIWXAPI().handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.getType()) {
			// send-auth response
			case 1:
				SendAuth.Resp authResp = (SendAuth.Resp) resp;
				// Any error yields an empty code, which receivers should read as failure.
				String code = resp.errCode == (BaseResp.ErrCode.ERR_OK) ? authResp.code : "";
				Intent intentAuth = new Intent("com.selvabex.app.dinner.WX_AUTH_RESP");
				// Limits delivery to receivers in this app's package.
				intentAuth.setPackage(getPackageName());
				intentAuth.putExtra("k_AUTH_CODE", code);
				sendBroadcast(intentAuth);
				break;
			default:
				break;
		}
		// Runs for every response type.
		finish();
	}
}
