/*
 * Runs a WeChat login. auth() stores the caller's callback, registers a one-shot receiver for the
 * auth-response broadcast, and sends an auth request through the app's shared API object. The
 * receiver takes the returned code and asks the server to exchange it for an access token. It then
 * reports either the token or an error message through the same callback. Because one shared
 * instance holds the callback, each auth() call replaces the previous callback.
 */
package com.selvabex.app.dinner.busi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.koushikdutta.async.future.FutureCallback;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.selvabex.app.dinner.App;
import com.selvabex.app.dinner.api.Net;
import com.selvabex.app.dinner.api.Ret;
import com.selvabex.app.dinner.model.ServiceDtoWxAccessTokenResult;

public class Wx {
  public static final String K_AUTH_CODE = "k_AUTH_CODE";
  public static final String ACTION_WX_AUTH_RESP = "com.selvabex.app.dinner.WX_AUTH_RESP";
  /**
   * Created on the first getInstance() call and kept afterwards, so every caller shares the same
   * callback field.
   */
  private static Wx mWx = null;
  private WxCallback mCallback = null;

  public static Wx getInstance() {
    if (mWx == null) {
      mWx = new Wx();
    }
    return mWx;
  }

  /**
   * If WeChat is not installed, the callback receives a failure right away, inside this call, and
   * no receiver is registered.
   */
  public void auth(final Context context, WxCallback callback) {
    if (!App.getIWXAPI().isWXAppInstalled()) {
      this.mCallback = callback;
      onAuth(false, "您没有安装微信", null);
    } else {
      this.mCallback = callback;
      // A new receiver is registered on the given context for each call. It removes itself when
      // its first broadcast arrives.
      context.registerReceiver(new WxReceiver(), new IntentFilter(ACTION_WX_AUTH_RESP));
      final SendAuth.Req request = new SendAuth.Req();
      request.scope = "snsapi_userinfo";
      request.state = "login";
      App.getIWXAPI().sendReq(request);
    }
  }

  /**
   * With no callback set, the result is dropped without any sign.
   */
  private void onAuth(boolean success, String error, ServiceDtoWxAccessTokenResult token) {
    if (mCallback != null) {
      mCallback.onAuth(success, error, token);
    }
  }

  /**
   * A subclass overrides onAuth to get results. The default body does nothing.
   */
  public static abstract class WxCallback {
    protected void onAuth(boolean success, String error, ServiceDtoWxAccessTokenResult token) {
    }
  }

  private class WxReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Unregisters before inspecting the intent, so this receiver handles exactly one broadcast
      // whatever that broadcast contains.
      context.unregisterReceiver(this);
      if (ACTION_WX_AUTH_RESP.equals(intent.getAction())) {
        final String authCode = intent.getStringExtra(K_AUTH_CODE);
        // A missing or empty auth code is reported as a failed login, and no server call is made.
        if (TextUtils.isEmpty(authCode)) {
          onAuth(false, "登录失败", null);
        } else {
          Net.service_WxAccessToken(context, "YOUR_WX_APP_ID", authCode,
              new FutureCallback<Ret<ServiceDtoWxAccessTokenResult>>() {
                @Override
                public void onCompleted(Exception e, Ret<ServiceDtoWxAccessTokenResult> ret) {
                  // Reports failure when the result is null, its body is null or the server marks
                  // it unsuccessful. The exception itself is never passed on.
                  if (ret == null || ret.d == null || !ret.isSuccess()) {
                    onAuth(false, "无法获取AccessToken", null);
                  } else {
                    onAuth(true, null, ret.d);
                  }
                }
              });
        }
      }
    }
  }
}
