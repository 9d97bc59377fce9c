/*
 * Pays an order through WeChat. It checks that the WeChat app is installed and new enough, asks
 * the server to create a prepay order, then hands the signed request to WeChat and waits for a
 * broadcast with the result. pay must run first, because it stores the context that onCompleted
 * uses to register and unregister the receiver. Each request WeChat accepts registers a new
 * receiver, which removes itself on the first broadcast it gets.
 */
package com.selvabex.app.dinner.pay.wxpay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.koushikdutta.async.future.FutureCallback;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.selvabex.app.dinner.App;
import com.selvabex.app.dinner.api.Net;
import com.selvabex.app.dinner.api.Ret;
import com.selvabex.app.dinner.model.DinnerDtoWxUnifiedOrderByAppResult;
import com.selvabex.app.dinner.pay.Pay;

public class Wxpay extends Pay implements FutureCallback<Ret<DinnerDtoWxUnifiedOrderByAppResult>>
{
    /**
     * Action of the result broadcast; the receiver reads the outcome from the K_SUCCESS and
     * K_MESSAGE extras.
     */
    public static final String ACTION_WX_PAY_RESP = "com.selvabex.app.dinner.WX_PAY_RESP";
    public static final String K_SUCCESS = "k_SUCCESS";
    public static final String K_MESSAGE = "k_MESSAGE";

    private Context mContext;

    public Wxpay(PayCallback callback)
    {
        super(callback);
    }

    @Override
    public void pay(Activity activiy, int vipId, int anOrderClassId, int anOrderId, int quantity,
                    String subject, String body, float price)
    {
        if (!App.getIWXAPI().isWXAppInstalled())
        {
            doComplete(false, "您没有安装微信客户端");
        }
        // minimum WeChat API level that supports payment
        else if (App.getIWXAPI().getWXAppSupportAPI() < 570425345)
        {
            doComplete(false, "您的微信版本过低，不支持微支付。");
        }
        else
        {
            // Kept for onCompleted, which runs after the network call returns and needs a context
            // to register the receiver.
            mContext = activiy;
            Net.dinner_WxUnifiedOrderByApp(activiy, anOrderClassId, anOrderId, quantity, this);
        }
    }

    @Override
    public void onCompleted(Exception e, Ret<DinnerDtoWxUnifiedOrderByAppResult> ret)
    {
        // A null reply or a reply without payload counts as a network failure, whatever exception
        // e holds.
        if (ret == null || ret.d == null)
        {
            doComplete(false, "网络异常，请检查网络设置。");
        }
        else
        {
            if (!ret.isSuccess())
            {
                // The server's own message is passed on as the failure text.
                doComplete(false, ret.m);
            }
            else
            {
                WxpayReceiver receiver = new WxpayReceiver();
                // Registered before the request goes out, so the receiver is already listening
                // when the result broadcast arrives.
                mContext.registerReceiver(receiver, new IntentFilter(ACTION_WX_PAY_RESP));

                PayReq req = new PayReq();
                req.appId = ret.d.appId;
                req.partnerId = ret.d.partnerId;
                req.prepayId = ret.d.prepayId;
                req.nonceStr = ret.d.nonceStr;
                req.timeStamp = ret.d.timeStamp;
                req.packageValue = ret.d.packageValue;
                req.sign = ret.d.sign;
                req.extData = "wxPay";
                // A request WeChat did not take gets no answer.
                if (!App.getIWXAPI().sendReq(req))
                {
                    mContext.unregisterReceiver(receiver);
                    doComplete(false, "无法打开微信支付。");
                }
            }
        }
    }

    private class WxpayReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Unregisters on the first delivery, so each receiver reports at most one result.
            context.unregisterReceiver(this);
            if (ACTION_WX_PAY_RESP.equals(intent.getAction()))
            {
                // A broadcast without the success extra counts as a failure.
                boolean success = intent.getBooleanExtra(K_SUCCESS, false);
                String message = intent.getStringExtra(K_MESSAGE);
                doComplete(success, message);
            }
        }
    }
}
