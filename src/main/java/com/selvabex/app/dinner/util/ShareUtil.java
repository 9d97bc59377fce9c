/*
 * Shares a page for an item id to WeChat or QQ. Both methods build the same link from the API base
 * path plus the id and hand the message to the SDK instance that App holds. Neither method reports
 * the outcome to its caller. WeChat sharing uses the launcher icon as the thumbnail and ignores
 * imgUrl. QQ sharing passes imgUrl and only logs the listener's callbacks.
 */
package com.selvabex.app.dinner.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.selvabex.app.dinner.App;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.api.Net;

public class ShareUtil
{
    /***
     * 微信分享
     */
    public static void weiXinShare(Context context, Resources resources, int sign, int proId, String proTitle, String proDescription, String imgUrl)
    {

        // Without WeChat installed, a toast is the only feedback and nothing is sent.
        if (!App.getIWXAPI().isWXAppInstalled())
        {
            Toast.makeText(context, "没安装微信", Toast.LENGTH_LONG).show();
            return;
        }

        // Example: proId 12 gives the API URL for Dinner/Show/12.
        String url = Net.getApiUrl("Dinner/Show/")+proId;

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = proTitle;
        msg.description = proDescription;

        Bitmap thumb = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher);// 设置分享图片
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction tag that identifies this
        // request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Sign 0 sends to a single chat; any other value posts to the timeline.
        if (sign == 0)
        {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        else
        {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        App.getIWXAPI().sendReq(req);
    }

    public static void qqShare(Activity activity, Resources resources, int proId, String proTitle, String proDescription, String imgUrl)
    {
        Bundle bundle = new Bundle();

        // Type 1 shares a link card that opens targetUrl when tapped.
        bundle.putInt("req_type", 1);// 设置分享的类型
        bundle.putString("title", proTitle);// 设置分享的标题
        bundle.putString("summary", proDescription);// 设置分享的摘要

        bundle.putString("targetUrl", Net.getApiUrl("Dinner/Show/")+proId);// 分享后跳转到的网页的地址
        bundle.putString("imageUrl", imgUrl);// 分享一个图标的路径

        // Shown as the source label of the shared card.
        bundle.putString("appName", resources.getString(R.string.app_name));// 设置显示来源那边（app的名字）

        // The listener only logs what the QQ SDK reports, under the tag "tag".
        App.getTencent().shareToQQ(activity, bundle, new IUiListener()
        {
            @Override
            public void onComplete(Object o)
            {
                Log.i("tag", "onComplete = " + o);
            }

            @Override
            public void onError(UiError uiError)
            {
                Log.i("tag", "onError = code:" + uiError.errorCode + ", msg:" + uiError.errorMessage + ", detail:" + uiError.errorDetail);
            }

            @Override
            public void onCancel()
            {
                Log.i("tag", "onCancel");
            }
        });
    }
}
