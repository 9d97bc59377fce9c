/*
 * Application entry point that sets up process-wide services and holds shared state that other
 * classes reach through static getters. onCreate reads the version code, configures the image
 * loader, and starts the chat SDK with a user info provider in the main and push processes. It
 * then publishes the instance and installs the crash handler. The logged-in member and the access
 * token are kept as JSON in the "dinner" preferences file, and the chat and social APIs are
 * created lazily on first use. The static getters depend on Instance, which is set only near the
 * end of onCreate.
 */
package com.selvabex.app.dinner;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.selvabex.app.dinner.api.Net;
import com.selvabex.app.dinner.api.Ret;
import com.selvabex.app.dinner.model.MemberDto;
import com.selvabex.app.dinner.model.ServiceDtoWxAccessTokenResult;
import com.selvabex.app.dinner.util.UnCeHandler;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class App extends Application {
    private static App Instance;
    private static IWXAPI iWXAPI = null;
    private static Tencent tencent = null;
    // 微信APP ID
    public static final String WxAppId = "YOUR_WX_APP_ID";
    // 版本号
    private static int mVerCode;



    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // On NameNotFoundException mVerCode keeps its default of 0.
            mVerCode = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Images are decoded for the memory cache at no more than 480x800. Three loader threads
        // run at priority NORM_PRIORITY - 2 (5 - 2 = 3), and LIFO order serves the newest request
        // first, such as rows just scrolled into view.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(480, 800)
                .memoryCacheSize(2 * 1024 * 1024)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCache(new WeakMemoryCache())
                .build();
        ImageLoader.getInstance().init(configuration);

        // The SDK is initialised only when the current process name equals the package name,
        // meaning the main process, or is "io.rong.push"; every other process started from this
        // application skips it.
        if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext())) ||
                "io.rong.push".equals(getCurProcessName(getApplicationContext()))) {

            /*
             * IMKit SDK调用第二步
             *
             * 初始化 SDK，在 Application 中执行。
             * 注意：会被多个进程重入。
             */
            RongIM.init(this);
            RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                @Override
                public UserInfo getUserInfo(String s) {
                    // Called by the chat SDK with an id string. It returns null for non-numeric
                    // ids, since "abc" throws and the exception is caught, and for ids below 1
                    // such as "0".
                    UserInfo userInfo = null;
                    try {
                        int id = Integer.valueOf(s);
                        if (id < 1) {
                            return userInfo;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return userInfo;
                    }

                    // One-element array so the anonymous callback can write the result back; the
                    // latch makes this method wait for that write.
                    final MemberDto[] m = {null};
                    final CountDownLatch count = new CountDownLatch(1);
                    Net.member_Info(App.getInstance(), Integer.valueOf(s), new FutureCallback<Ret<MemberDto>>() {
                        @Override
                        public void onCompleted(Exception e, Ret<MemberDto> result) {
                            // A null result, a failed result, or a success without data all leave
                            // the member null.
                            m[0] = (null == result ? null : (result.isSuccess() ? result.d : null));
                            count.countDown();
                        }
                    });
                    try {
                        // Waits at most 15 seconds; after a timeout or interruption m[0] may still
                        // be null, and null is then returned.
                        count.await(15L, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    MemberDto member = m[0];
                    if (null != member) {
                        Uri uri = null;
                        // An empty face leaves the portrait uri null.
                        if (!TextUtils.isEmpty(member.face)) {
                            uri = Uri.parse(member.face);
                        }
                        userInfo = new UserInfo(String.valueOf(member.member_id), member.real_name, uri);
                    }
                    return userInfo;
                }
            }, true);
        }

        // Static getters that use Instance, such as getSharedPreferences and getIWXAPI, must not
        // be called before this point.
        Instance = this;
        initUnCeHandler();
    }

    public void initUnCeHandler() {
        UnCeHandler instance = UnCeHandler.getInstance();
        instance.init(this);
        instance.sendPreviousReportsToServer();
    }

    //activity集合管理（完全退出时使用）
    ArrayList<Activity> list = new ArrayList<>();

    /**
     * Removes the first matching entry; if the activity was never added, nothing happens.
     */
    public void removeActivity(Activity obj) {
        list.remove(obj);
    }

    public void addActivity(Activity obj) {
        list.add(obj);
    }

    /**
     * Finishes every registered activity, skipping null entries, then kills this process, so code
     * after this call does not run.
     */
    public void finishActivity() {
        for (Activity activity : list) {
            if (null != activity) {
                activity.finish();
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static int getVerCode() {
        return mVerCode;
    }

    public ServiceDtoWxAccessTokenResult getWxAccessToken() {
        SharedPreferences prefs = getSharedPreferences();
        String s = prefs.getString("_k_wx_token", null);
        // A missing key and the empty string written by setWxAccessToken(null) both give null.
        if (!TextUtils.isEmpty(s)) {
            return (new Gson()).fromJson(s, ServiceDtoWxAccessTokenResult.class);
        } else {
            return null;
        }
    }

    public void setWxAccessToken(ServiceDtoWxAccessTokenResult token) {
        // Passing null clears the token by storing an empty string; commit writes synchronously
        // before returning.
        String data = (null == token ? "" : (new Gson()).toJson(token));
        SharedPreferences prefs = getSharedPreferences();
        prefs.edit().putString("_k_wx_token", data).commit();
    }

    public MemberDto getMe() {
        SharedPreferences prefs = getSharedPreferences();
        String jMember = prefs.getString("_k_me", null);
        // A missing key and the empty string written by setMe(null) both give null.
        if (!TextUtils.isEmpty(jMember)) {
            return (new Gson()).fromJson(jMember, MemberDto.class);
        } else {
            return null;
        }
    }

    public void setMe(MemberDto member) {
        // Passing null logs the member out locally by storing an empty string, which getMe reads
        // back as null.
        String data = (null == member ? "" : (new Gson()).toJson(member));
        SharedPreferences prefs = getSharedPreferences();
        prefs.edit().putString("_k_me", data).commit();
    }

    /**
     * Logged in when a member is stored or, failing that, when the saved cookie contains the ".m="
     * marker; a cookie alone counts even without a stored member.
     */
    public static boolean isLogin() {
        boolean result = false;
        MemberDto me = App.getInstance().getMe();
        if (null != me) {
            result = true;
        } else {
            String cookie = Net.getCookie(App.getInstance());
            if (!TextUtils.isEmpty(cookie) && cookie.contains(".m=")) {
                result = true;
            }
        }
        return result;
    }

    public static App getInstance() {
        return Instance;
    }

    public static IWXAPI getIWXAPI() {
        if (null == iWXAPI) {
            // Created and registered with WxAppId on the first call, then reused.
            iWXAPI = WXAPIFactory.createWXAPI(Instance, WxAppId, true);
            iWXAPI.registerApp(WxAppId);
        }
        return iWXAPI;
    }

    public static Tencent getTencent() {
        if (null == tencent) {
            // Created on the first call, then cached.
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", Instance);
        }
        return tencent;
    }

    public static SharedPreferences getSharedPreferences() {
        // Every preference key used in this class lives in this private "dinner" file.
        return Instance.getSharedPreferences("dinner", Context.MODE_PRIVATE);
    }

    /**
     * Finds this process's name by matching its pid against the running app processes, and returns
     * null when none matches.
     */
    public static String getCurProcessName(Context context) {

        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {

                return appProcess.processName;
            }
        }
        return null;
    }
}
