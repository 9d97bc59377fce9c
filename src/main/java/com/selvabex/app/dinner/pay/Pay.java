/*
 * Gives callers one way to pay an order through either channel. create picks the subclass and pay
 * starts the payment. The subclass reports the outcome through doComplete, which passes it to the
 * callback given at construction.
 */
package com.selvabex.app.dinner.pay;

import android.app.Activity;

import com.selvabex.app.dinner.pay.alipay.Alipay;
import com.selvabex.app.dinner.pay.wxpay.Wxpay;

abstract public class Pay
{
    public  enum PayChannel
    {
        Alipay,
        Wxpay,
    }

    public interface PayCallback
    {
        void onComplete(boolean success, String message);
    }

    private final PayCallback mCallback;

    protected Pay(PayCallback callback)
    {
        mCallback = callback;
    }

    protected void doComplete(boolean success, String message)
    {
        if (mCallback != null)
            mCallback.onComplete(success, message);
    }

    public static Pay create(PayChannel channel, PayCallback callback)
    {
        // Any channel other than the two listed, including null, gives null, so callers must check
        // the result before calling pay.
        return channel == PayChannel.Alipay ? new Alipay(callback)
                : channel == PayChannel.Wxpay ? new Wxpay(callback)
                : null;
    }

    abstract public void pay(Activity activiy, int vipId, int anOrderClassId, int anOrderId, int quantity,
                             String subject, String body, float price);
}
