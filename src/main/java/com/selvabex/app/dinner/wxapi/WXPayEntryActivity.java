/*
 * WeChat's SDK is handed each intent that starts this activity and calls back onResp, which
 * rebroadcasts a pay result to this app's own package as a success flag and a message. The
 * activity finishes after every response, whatever its type.
 */
package com.selvabex.app.dinner.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selvabex.app.dinner.App;
import com.selvabex.app.dinner.pay.wxpay.Wxpay;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * WeChat delivers pay results here; they are passed on to Wxpay's receiver.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getIWXAPI().handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() in step with the latest delivery.
		setIntent(intent);
		App.getIWXAPI().handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.getType()) {
			// pay response
			case 5:
				boolean success = resp.errCode == BaseResp.ErrCode.ERR_OK;
				Intent intentPay = new Intent(Wxpay.ACTION_WX_PAY_RESP);
				intentPay.setPackage(getPackageName());
				intentPay.putExtra(Wxpay.K_SUCCESS, success);
				// Error codes other than success and user cancel all fall to the general failure
				// message.
				intentPay.putExtra(Wxpay.K_MESSAGE, success ? "支付成功"
						: resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "支付已取消" : "支付失败");
				sendBroadcast(intentPay);
				break;
			default:
				break;
		}
		finish();
	}
}
