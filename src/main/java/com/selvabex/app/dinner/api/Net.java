/*
 * Sends the app's server requests through Ion and turns each JSON reply into a Ret subtype. Each
 * endpoint method packs its arguments into a KV and calls api. api builds the URL from ApiUrlBase,
 * sends every entry as a text body parameter plus any file parts, and parses the reply with the
 * given Gson type token. On completion, api shows a toast for a missing reply, a not-logged-in
 * code or any other error code. It can read or write a file cache keyed on an MD5 of action and
 * parameters, saves any Set-Cookie value for ApiUrlHost, and then hands the exception and result
 * to the caller's callback.
 */
package com.selvabex.app.dinner.api;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.model.CommentMine;
import com.selvabex.app.dinner.model.DinnerDto;
import com.selvabex.app.dinner.model.DinnerDtoByMenu;
import com.selvabex.app.dinner.model.DinnerDtoByTimeline;
import com.selvabex.app.dinner.model.DinnerDtoByWine;
import com.selvabex.app.dinner.model.DinnerDtoId;
import com.selvabex.app.dinner.model.DinnerDtoTicket;
import com.selvabex.app.dinner.model.DinnerDtoWxUnifiedOrderByAppResult;
import com.selvabex.app.dinner.model.DinnerListData;
import com.selvabex.app.dinner.model.DinnerListDataByAdd;
import com.selvabex.app.dinner.model.DinnerListDataByIndex;
import com.selvabex.app.dinner.model.DinnerListExt;
import com.selvabex.app.dinner.model.DinnerListFavorite;
import com.selvabex.app.dinner.model.DinnerTip;
import com.selvabex.app.dinner.model.MemberDto;
import com.selvabex.app.dinner.model.MemberDtoEdit;
import com.selvabex.app.dinner.model.MemberDtoLogin;
import com.selvabex.app.dinner.model.MemberDtoLoginByWeixin;
import com.selvabex.app.dinner.model.MemberLogin;
import com.selvabex.app.dinner.model.MemberShow;
import com.selvabex.app.dinner.model.ServiceDtoUploadImage;
import com.selvabex.app.dinner.model.ServiceDtoWxAccessTokenResult;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Net {

    /**
     * Cookies from replies are stored under this host, and getCookie reads them from the same
     * host. It is the setting "dinner.api.host" (a system property), by default the app's server.
     */
    private static final String ApiUrlHost = System.getProperty("dinner.api.host", "https://www.dinner-app.example");
    /**
     * Every endpoint URL is built from this base; e.g. action "Member/Info" becomes ApiUrlHost
     * followed by "/m/Member/Info".
     */
    private static final String ApiUrlBase = ApiUrlHost + "/m/";
    /**
     * Compared with Ret.e in api: zero is success, E_NOT_LOGIN gets its own toast, and any other
     * value shows the server's message. A reply without an e field parses to 0, so it also counts
     * as success.
     */
    public static final int E_SUCCESS = 0;// 成功返回
    public static final int E_NOT_LOGIN = -100;

    public static final String getApiUrl(String action) {
        return ApiUrlBase + action;
    }

    /**
     * Sends the four token fields of a Weixin login as body parameters and parses the reply with
     * MemberDtoLogin's type token.
     */
    public static Future member_LoginByWeixin(Context context, MemberDtoLoginByWeixin loginDto,
                                              FutureCallback<Ret<MemberDtoLogin>> callback) {
        KV params = KV.create(4)
                .set("access_token", loginDto.access_token)
                .set("expires_in", loginDto.expires_in)
                .set("refresh_token", loginDto.refresh_token)
                .set("openid", loginDto.openid);
        return api(context, "POST", "Member/LoginByWeixin", params, MemberDtoLogin.RET_TypeToken, callback);
    }

    public static Future member_Info(Context context, int member_id, FutureCallback<Ret<MemberDto>> callback) {
        KV params = KV.create(1).set("member_id", member_id);
        return api(context, "POST", "Member/Info", params, MemberDto.RET_TypeToken, callback);
    }


    /* -----------------登录注册模块---------------------------------*/

    /**
     * 发送验证码接口
     *
     * @param mobile      手机号码
     * @param captcha     人机
     * @param callback
     * @return
     */
    public static Future service_SendVerifyCode(Context context, String mobile, String captcha, FutureCallback<Ret> callback) {
        KV param = KV.create(2).set("mobile", mobile).set("captcha", captcha);
        return api(context, "POST", "Service/SendVerifyCode", param, Ret.RET_TypeToken, callback);
    }

    /**
     * 注册与验证手机接口
     *
     * @param mobile      注册手机号码
     * @param verify_code 验证码
     * @param callback
     * @return
     */

    public static Future member_EditMobile(Context context, String mobile, String verify_code, FutureCallback<Ret> callback) {
        KV param = KV.create(2)
                .set("mobile", mobile)
                .set("verify_code", verify_code);
        return api(context, "POST", "Member/EditMobile", param, Ret.RET_TypeToken, callback);
    }

    /**
     * 登录接口
     *
     * @param mobile      手机号码
     * @param password    密码
     * @param verify_code 验证码
     * @param callback    回调
     */
    public static Future member_Login(Context context, String mobile, String password, String verify_code,
                                      FutureCallback<Ret<MemberLogin>> callback) {
        KV param = KV.create(3)
                .set("mobile", mobile)
                .set("password", password)
                .set("verify_code", verify_code);
        return api(context, "POST", "Member/Login", param, MemberLogin.RET_TypeToken, callback);
    }

    /**
     * 注销接口
     *
     * @param callback 回调
     */
    public static Future member_Logout(Context context, FutureCallback<Ret> callback) {
        // No parameters, so no body parameters are set and a cache key would be just the
        // lowercased action.
        return api(context, "GET", "Member/Logout", null, Ret.RET_TypeToken, callback);
    }



    public static Future member_ResetPassword(Context context, String mobile, String password, String verify_code,
                                              FutureCallback<Ret> callback) {
        KV param = KV.create(3)
                .set("mobile", mobile)
                .set("password", password)
                .set("verify_code", verify_code);
        return api(context, "POST", "Member/ResetPassword", param, Ret.RET_TypeToken, callback);
    }


    public static Future member_Edit(Context context, MemberDtoEdit dtoedit, FutureCallback<Ret> callback) {
        // Sent as GET like several other writes here; api calls setBodyParameter for each value
        // whatever the method, and a null field arrives as the text "null".
        KV param = KV.create(4)
                .set("corp_name", dtoedit.corp_name)
                .set("face", dtoedit.face)
                .set("job_title", dtoedit.job_title)
                .set("real_name", dtoedit.real_name);
        return api(context, "GET", "Member/Edit", param, Ret.RET_TypeToken, callback);
    }

    /* -----------------登录注册模块---------------------------------*/



    /* -----------------酒局列表首页模块---------------------------------*/

    /**
     * 	酒局首页筛选条件
     * @param callback
     * @return
     */
    public static Future dinner_ListExt(Context context,FutureCallback<Ret<DinnerListExt>> callback) {
        return api(context, "GET", "Dinner/ListExt", null, DinnerListExt.RET_TypeToken, callback);
    }

    /**
     * 酒局列表首页列表数据
     * @param dinnerList
     * @param callback
     * @return
     */
    public static Future dinner_List(Context context,DinnerListDataByIndex dinnerList,FutureCallback<RetPage<DinnerListData>> callback) {
        KV param = KV.create(4)
                .set("area_id", dinnerList.area_id)
                .set("cat126001",dinnerList.cat126001)
                .set("page_index",dinnerList.page_index)
                .set("page_size",dinnerList.page_size);
        return api(context, "GET", "Dinner/List", param, DinnerListData.RET_TypeToken, callback);
    }


    /**
     * 上传图片接口
     * @param listPath
     * @param callback
     * @return
     */
    public static Future service_UploadImage(Context context,KV listPath, FutureCallback<Ret<List<ServiceDtoUploadImage>>> callback) {

        // No body parameters; each listPath entry becomes a multipart file part named by its key,
        // in the order the KV was filled.
        return apiImageUrl(context, "POST", "Service/UploadImage", null, ServiceDtoUploadImage.RET_TypeToken,listPath, callback);
    }


    /**
     * 圈酒局接口
     * @param dinnerListAdd
     * @param callback
     * @return
     */
    public static Future dinner_Add(Context context, DinnerListDataByAdd dinnerListAdd, FutureCallback<RetInt> callback) {
        KV param = KV.create(7)
                .set("title",dinnerListAdd.title)
                .set("begin_date",dinnerListAdd.begin_date)
                .set("place_title",dinnerListAdd.place_title)
                .set("place_addr",dinnerListAdd.place_addr)
                .set("price",dinnerListAdd.price)
                .set("upper_limit",dinnerListAdd.upper_limit)
                .set("picture",dinnerListAdd.picture);
        // The reply is a RetInt, whose d field holds an Integer.
        return api(context, "GET", "Dinner/Add", param, RetInt.RET_TypeToken, callback);
    }

    /* -----------------酒局列表首页模块---------------------------------*/

    /* -----------------酒局详情模块---------------------------------*/
    /**
     *  酒局详情接口
     * @param dinnerId
     * @param callback
     * @return
     */
    public static Future dinner_Info(Context context, int dinnerId, FutureCallback<Ret<DinnerDtoId>> callback) {
        KV param = KV.create(1).set("dinner_id",dinnerId);
        return api(context, "GET", "Dinner/Info", param, DinnerDtoId.RET_TypeToken, callback);
    }

    /* -----------------酒局详情模块---------------------------------*/

    /* -----------------我的模块---------------------------------*/

    public static Future dinner_MyTicket(Context context, FutureCallback<RetList<DinnerDtoTicket>> callback) {
        return api(context, "GET", "Dinner/MyTicket",null, DinnerDtoTicket.RET_TypeToken, callback);
    }

    public static Future dinner_AddTimeline(Context context, DinnerDtoByTimeline dinnerDtoByTimeline, FutureCallback<Ret> callback) {
        KV param = KV.create(3)
                .set("dinner_id",dinnerDtoByTimeline.dinner_id)
                .set("message",dinnerDtoByTimeline.message)
                .set("pictures",dinnerDtoByTimeline.pictures);
        return api(context, "GET", "Dinner/AddTimeline", param, Ret.RET_TypeToken, callback);
    }

    public static Future dinner_AddWine(Context context, DinnerDtoByWine dinnerDtoByWine, FutureCallback<Ret> callback) {
        // The DTO's picture field is sent under the key "pictures".
        KV param = KV.create(3)
                .set("dinner_id",dinnerDtoByWine.dinner_id)
                .set("pictures",dinnerDtoByWine.picture)
                .set("title",dinnerDtoByWine.title);
        return api(context, "POST", "Dinner/AddWine", param, Ret.RET_TypeToken, callback);
    }
    public static Future dinner_EditMenu(Context context, DinnerDtoByMenu dinnerDtoByMenu, FutureCallback<Ret> callback) {
        KV param = KV.create(2)
                .set("dinner_id",dinnerDtoByMenu.dinner_id)
                .set("menu",dinnerDtoByMenu.menu);
        return api(context, "POST", "Dinner/EditMenu", param, Ret.RET_TypeToken, callback);
    }


    public static Future dinner_MyDinner(Context context, FutureCallback<RetList<DinnerDto>> callback) {
        return api(context, "GET", "Dinner/MyDinner", null, DinnerDto.RET_TypeToken, callback);
    }

    /**
     * One page (1-based) of my dinners.
     */
    public static Future dinner_MyDinner(Context context, int page_index, FutureCallback<RetList<DinnerDto>> callback) {
        // Same action as the overload above, which sends no page_index at all.
        KV param = KV.create(1).set("page_index", page_index);
        return api(context, "GET", "Dinner/MyDinner", param, DinnerDto.RET_TypeToken, callback);
    }


	public static Future favorite_Add(Context context, int dinnerId,FutureCallback<Ret> callback) {
        KV params = KV.create(1).set("dinner_id", dinnerId);
        return api(context, "POST", "Favorite/Add", params, Ret.RET_TypeToken, callback);
	}


	public static Future favorite_Delete(Context context, int dinnerId, FutureCallback<Ret> callback) {
        KV params = KV.create(1).set("dinner_id", dinnerId);
        return api(context, "POST", "Favorite/Delete", params, Ret.RET_TypeToken, callback);
	}


	public static Future favorite_List(Context context, FutureCallback<RetList<DinnerListFavorite>> callback) {
	    return api(context, "GET", "Favorite/List",null, DinnerListFavorite.RET_TypeToken, callback);
	}

	public static Future member_Show(Context context, int member_id, FutureCallback<Ret<MemberShow>> callback) {
        KV param = KV.create(1).set("member_id", member_id);
        return api(context, "GET", "Member/Show", param, MemberShow.RET_TypeToken, callback);
	}

	public static Future comment_Mine(Context context, FutureCallback<RetList<CommentMine>> callback) {
	    return api(context, "GET", "Comment/Mine",null, CommentMine.RET_TypeToken, callback);
	}

	public static Future comment_Add(Context context, int dinner_id, String message, int reply_id,
			FutureCallback<Ret> callback) {
        // The reply_id argument is sent under the key "ref_id".
        KV param = KV.create(3).set("dinner_id", dinner_id).set("message", message).set("ref_id", reply_id);
        return api(context, "GET", "Comment/Add", param, Ret.RET_TypeToken, callback);
	}

	public static Future dinner_Tip(Context context, int dinnerId, FutureCallback<RetList<DinnerTip>> callback) {
        KV params = KV.create(1).set("dinner_id", dinnerId);
        return api(context, "POST", "Dinner/Tip", params, DinnerTip.RET_TypeToken, callback);
	}


    public static Future dinner_WxUnifiedOrderByApp(Context context, int dinner_id, int tip_id, int quantity,
                                                    FutureCallback<Ret<DinnerDtoWxUnifiedOrderByAppResult>> callback) {
        KV params = KV.create(3)
                .set("dinner_id", dinner_id)
                .set("tip_id", tip_id)
                .set("quantity", quantity);
        return api(context, "POST", "Dinner/WxUnifiedOrderByApp", params, DinnerDtoWxUnifiedOrderByAppResult.RET_TypeToken, callback);
    }

    public static Future service_WxAccessToken(Context context, String appId, String code,
                                               FutureCallback<Ret<ServiceDtoWxAccessTokenResult>> callback) {
        KV params = KV.create(2).set("appId", appId).set("code", code);
        return api(context, "POST", "Service/WxAccessToken", params, ServiceDtoWxAccessTokenResult.RET_TypeToken,
                callback);
    }


    /* -----------------我的模块---------------------------------*/

    public static final <TData extends Ret> Future api(Context context, String method, String action, KV params,
                                                       final TypeToken<TData> typeToken, final FutureCallback<TData> callback) {
        // Both public shortcuts pass writeCache as false, so through them replies are neither
        // stored in nor read from the cache.
        return api(context, method, action, params, typeToken, callback, null, false);
    }

    public static final <TData extends Ret> Future apiImageUrl(Context context,String method, String action, KV params,
                                                               final TypeToken<TData> typeToken, KV pathKv, final FutureCallback<TData> callback) {
        return api(context, method, action, params, typeToken, callback, pathKv, false);
    }

    /**
     * Shared request path for every endpoint; the path KV maps part names to file paths, and
     * writeCache switches the file cache on for both success and failure.
     */
    public static final <TData extends Ret> Future api(final Context context,String method, final String action, final KV params,
                                                       final TypeToken<TData> typeToken, final FutureCallback<TData> callback, KV path, final boolean writeCache) {
        String url = getApiUrl(action);
        Builders.Any.B ionItem = Ion.with(context).load(method, url);
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Each value is sent as text: String.valueOf writes numbers in decimal and turns
                // null into "null".
                ionItem.setBodyParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        if (path != null && path.size() > 0) {
            for (Map.Entry<String, Object> entry : path.entrySet()) {
                // Each value is taken as a file path and sent as a file part under its key.
                ionItem.setMultipartFile(entry.getKey(), new File(String.valueOf(entry.getValue())));
            }
        }
        return ionItem
                .as(typeToken)
                .withResponse()
                .setCallback(new FutureCallback<Response<TData>>() {

					@Override
                    public void onCompleted(final Exception e, final Response<TData> result) {
                        // Errors are only printed here; the exception is still passed to the
                        // callback at the end.
                        if (e != null) {
                            e.printStackTrace();// 打印错误信息
                        }
                        TData ret = null;
                        if (result != null) {
                            ret = result.getResult();
                        }
                        // ret is null when no reply was received or the body could not be parsed
                        // into the type token's class.
                        if (ret == null) {// 如果获取信息为空
                            Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();// 提示网络错误
                            // A max age of Integer.MAX_VALUE accepts any cached copy, however old.
                            if (writeCache) {// 尝试读取缓存信息
                                ret = readCache(context, action, params, typeToken, Integer.MAX_VALUE);
                            }
                        } else if (ret.e == E_NOT_LOGIN) {
                            Toast.makeText(context, R.string.not_login, Toast.LENGTH_SHORT).show();
                        } else if (ret.e != E_SUCCESS) {// 如果各类错误信息
                            if (TextUtils.isEmpty(ret.m)) {
                                Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();// 提示网络错误
                            } else {
                                Toast.makeText(context, ret.m, Toast.LENGTH_SHORT).show();// 提示服务端返回的错误信息
                            }
                        } else if (writeCache) {
                            writeCache(context, action, params, ret);
                        }
                        // The cookie step runs for every reply that carries headers, including
                        // error replies.
                        if (result != null && result.getHeaders() != null
                                && result.getHeaders().getHeaders() != null) {
                            String cookie = result.getHeaders().getHeaders().get("Set-Cookie");
                            if (!TextUtils.isEmpty(cookie)) {
                                // Stored under ApiUrlHost, the same host getCookie reads, whatever
                                // action was called.
                                CookieManager.getInstance().setCookie(ApiUrlHost, cookie);
                            }
                        }
                        // Reached on every path, so callers must handle a null ret, and e may be
                        // null even then; the toasts above do not stop this call.
                        callback.onCompleted(e, ret); // 回调结果
                    }
                });
    }

    /**
     * Returns "" only when an exception is thrown; otherwise it returns whatever CookieManager
     * holds for ApiUrlHost.
     */
    public static String getCookie(Context context) {
        String ret = "";
        try {
            CookieSyncManager.createInstance(context);
            ret = CookieManager.getInstance().getCookie(ApiUrlHost);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 读取缓存 当未能正确读取时，返回空
     *
     * @param action               接口Action
     * @param params               接口参数
     * @param typeToken            数据类型
     * @param maxCacheTimeAsSecond 最大缓存时间（秒），若缓存时间大于最大时间，则为过期。如果只想查找最新缓存，可以填Integer.MAX_VALUE。
     */
    private static <TData extends Ret> TData readCache(final Context context, String action, KV params,
                                                       final TypeToken<TData> typeToken, int maxCacheTimeAsSecond) {
        TData ret = null;
        // A max age of zero or less turns reading off.
        if (maxCacheTimeAsSecond < 1) {
            return ret;
        }
        // Looks up the same key that writeCache uses, so only the same action with the same
        // parameter values finds a stored reply.
        File file = cacheFile(context, action, params);
        if (file != null && file.exists()) {
            Reader reader;
            try {
                reader = new FileReader(file);
                ret = new Gson().fromJson(reader, typeToken.getType());
                reader.close();
                if (ret != null) {

                    // __t is in milliseconds, stamped by writeCache, while the max age is in
                    // seconds and is widened to long before multiplying, so Integer.MAX_VALUE *
                    // 1000L cannot overflow; e.g. a max age of 60 drops a copy written more than
                    // 60000 ms ago.
                    if (System.currentTimeMillis() - ret.__t > maxCacheTimeAsSecond * 1000L) {
                        ret = null;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    private static void writeCache(final Context context, String action, KV params, Ret data) {
        if (data != null) {
            File file = cacheFile(context, action, params);
            if (file != null) {
                try {
                    // Passing false opens the file for overwrite, so each write replaces the
                    // earlier copy for that key.
                    FileWriter writer = new FileWriter(file, false);
                    // The timestamp is set on the same object that is later passed to the
                    // callback, so that object carries __t too.
                    data.__t = System.currentTimeMillis();
                    new Gson().toJson(data, writer);
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static File cacheFile(final Context context, String action, KV params) {
        // Key text is the lowercased action followed by key=value pairs with no separators between
        // them.
        StringBuilder sb = new StringBuilder(action.toLowerCase());
        if (params != null) {
            // With two or more parameters, keys are sorted and lowercased but values are kept as
            // they are, e.g. {page_index=2, area_id=3} gives "dinner/listarea_id=3page_index=2".
            // With one parameter, the whole pair is lowercased.
            if (params.size() > 1) {
                List<String> listKv = new ArrayList<String>(params.keySet());
                Collections.sort(listKv);
                for (String key : listKv) {
                    sb.append(String.format("%s=%s", key.toLowerCase(), params.get(key)));
                }
            } else {
                for (java.util.Map.Entry<String, Object> entry : params.entrySet()) {
                    sb.append(String.format("%s=%s", entry.getKey(), entry.getValue()).toLowerCase());
                }
            }

        }
        // The MD5 of the key text in UTF-8 becomes a 32-character lowercase hex file name, each
        // byte masked to 0-255 and printed as two digits.
        File file = null;
        try {
            // 二.计算MD5摘要
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            // 三.进行String型变换
            String filename = String.format(
                    "%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x", digest[0] & 0xFF,
                    digest[1] & 0xFF, digest[2] & 0xFF, digest[3] & 0xFF, digest[4] & 0xFF, digest[5] & 0xFF,
                    digest[6] & 0xFF, digest[7] & 0xFF, digest[8] & 0xFF, digest[9] & 0xFF, digest[10] & 0xFF,
                    digest[11] & 0xFF, digest[12] & 0xFF, digest[13] & 0xFF, digest[14] & 0xFF, digest[15] & 0xFF);

            // The external cache directory is preferred; getExternalCacheDir returns null when
            // external storage is unavailable, and the internal cache is used then.
            File dir = context.getExternalCacheDir();
            if (dir == null) {
                dir = context.getCacheDir();
            }
            file = new File(dir, filename);

        } catch (Exception e) {
            // Any failure leaves file null, which readCache and writeCache both treat as having no
            // cache file.
            e.printStackTrace();
        }
        return file;
    }
}
