package com.selvabex.app.dinner.pay.alipay;

import android.app.Activity;

import com.selvabex.app.dinner.pay.Pay;

/**
 * The Alipay channel of Pay. The app has no Alipay SDK and its server no Alipay action, so this
 * channel answers unpaid at once, which lets the caller close its indicator.
 */
public class Alipay extends Pay {

    public Alipay(PayCallback callback) {
        super(callback);
    }

    @Override
    public void pay(Activity activiy, int vipId, int anOrderClassId, int anOrderId, int quantity,
                    String subject, String body, float price) {
        doComplete(false, "暂不支持支付宝支付");
    }
}
