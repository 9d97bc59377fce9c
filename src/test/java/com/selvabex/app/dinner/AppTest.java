package com.selvabex.app.dinner;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.provider.MediaStore;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import java.io.File;
import java.io.FileOutputStream;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowEnvironment;
import android.os.Environment;
import android.widget.AdapterView;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.selvabex.app.dinner.api.Net;
import com.selvabex.app.dinner.fragment.MainFragment;
import com.selvabex.app.dinner.wxapi.WXPayEntryActivity;
import com.selvabex.app.dinner.api.Ret;
import com.selvabex.app.dinner.api.RetInt;
import com.selvabex.app.dinner.model.DinnerListDataByAdd;
import com.selvabex.app.dinner.model.MemberLogin;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import dinner.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the server stand-in, started once and pointed at by the
 * "dinner.api.host" and "dinner.wx.api.host" settings; each test starts from the seed again.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final StandInServer SERVER;

    static {
        try {
            SERVER = new StandInServer(0, StandInServer.defaultSeed());
            SERVER.start();
            System.setProperty("dinner.api.host", SERVER.baseUrl());
            System.setProperty("dinner.wx.api.host", SERVER.baseUrl());
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Before
    public void startOver() throws Exception {
        SERVER.reset();
        Ion.getDefault(RuntimeEnvironment.getApplication()).getCookieMiddleware().clear();
        CookieManager.getInstance().removeAllCookies(null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestMediaStore.files.clear();
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        // Each test is a new start of the app: what the app keeps in static fields goes too.
        Object[][] statics = {{UiHelper.class, "dlgIndicator", null}, {App.class, "iWXAPI", null}, {App.class, "tencent", null},
                {MainFragment.class, "area_Id", 0L}, {MainFragment.class, "CITY_NAME", "全国"},
                {MainFragment.class, "cat126001", 0L}, {MainFragment.class, "PAGE_INDEX", 1}};
        for (Object[] field : statics) {
            Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
            f.setAccessible(true);
            f.set(null, field[2]);
        }
    }

    static App app() {
        return App.getInstance();
    }

    /** Runs the main looper until the condition holds; the app's replies arrive on it. */
    static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Logs in as LoginFragment does: Member/Login, then the member is kept. */
    static void loginAs(String mobile, String password) throws Exception {
        final List<Ret<MemberLogin>> reply = new ArrayList<>();
        Net.member_Login(app(), mobile, password, "", new FutureCallback<Ret<MemberLogin>>() {
            @Override
            public void onCompleted(Exception e, Ret<MemberLogin> result) {
                reply.add(result);
            }
        });
        waitUntil("login", () -> !reply.isEmpty());
        assertTrue(reply.get(0).isSuccess());
        app().setMe(reply.get(0).d.member);
    }

    static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        return controller.get();
    }

    /** Publishes a dinner as the logged-in member, through the app's Dinner/Add; returns its id. */
    static int publish(String title, String placeAddr) throws Exception {
        DinnerListDataByAdd dinner = new DinnerListDataByAdd();
        dinner.title = title;
        dinner.begin_date = System.currentTimeMillis() / 1000 + 86400;
        dinner.place_title = title + "餐厅";
        dinner.place_addr = placeAddr;
        dinner.price = 100f;
        dinner.upper_limit = 6;
        dinner.picture = SERVER.baseUrl() + "/m/Image/FFCC80.png";
        final List<RetInt> reply = new ArrayList<>();
        Net.dinner_Add(app(), dinner, new FutureCallback<RetInt>() {
            @Override
            public void onCompleted(Exception e, RetInt result) {
                reply.add(result);
            }
        });
        waitUntil("Dinner/Add", () -> !reply.isEmpty());
        return reply.get(0).d;
    }

    /** A request to the server as another program would make it (WeChat, or a browser). */
    static String http(String method, String path, String cookie, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(SERVER.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        String body = in.hasNext() ? in.next() : "";
        in.close();
        return body;
    }

    /**
     * The user pays in WeChat for the payment the app just asked for: WeChat tells the server,
     * and the WeChat stand-in's answer to the app is switched to paid (it answers unpaid itself).
     */
    static void payInWeChat() throws Exception {
        waitUntil("WeChat", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        http("POST", "/m/Pay/WxNotify", null, "result_code=SUCCESS&prepay_id=" + answer.getStringExtra("wx_pay_prepayId"));
        answer.putExtra("wx_resp_errCode", 0);
        launch(WXPayEntryActivity.class, answer);
    }

    /** Lets a second of real time pass for replies in flight, running the app meanwhile. */
    static void settle() throws Exception {
        for (int i = 0; i < 50; i++) {
            later(20);
            Thread.sleep(20);
        }
    }

    /** Runs the app's clock on by this much, as time passes. */
    static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Waits as waitUntil does, but in steps with a bound on the tasks per step: a pull-to-refresh
     * header that closes by posting itself again at once only ends as time goes by.
     */
    static void waitStepwise(String what, Callable<Boolean> condition) throws Exception {
        ShadowPausedLooper looper = (ShadowPausedLooper) (Object) shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            for (int n = 0; n < 500 && !looper.isIdle(); n++) {
                looper.runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    /** Launches what the app last started, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T launchNext(Class<T> cls) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        if (intent.getComponent() == null) {
            intent.setClass(RuntimeEnvironment.getApplication(), cls);
        }
        assertTrue("started " + intent, intent.getComponent().getClassName().equals(cls.getName()));
        return launch(cls, intent);
    }

    /** Opens a screen as UiHelper.startGenericActivity does, with its query and extras. */
    static GenericActivity open(Class<?> fragment, String query, Bundle extras) {
        return opened(fragment, query, extras).get();
    }

    /** The same, for a test that then turns or closes the screen as the system does. */
    static ActivityController<GenericActivity> opened(Class<?> fragment, String query, Bundle extras) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dinnerapp://generic/" + fragment.getName()
                + (query == null ? "" : "?" + query)));
        if (extras != null) {
            intent.putExtras(extras);
        }
        return Robolectric.buildActivity(GenericActivity.class, intent).setup();
    }

    static Fragment shown(GenericActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.place_holder);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    static boolean toasted(String text) {
        return ShadowToast.showedToast(text);
    }

    /** Draws the screen once, as the display would; Ion loads a picture when it is first drawn. */
    static void draw(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
    }

    /** A picture in the device's gallery: a content URI that ContentResolver opens, and its file. */
    static Uri galleryPicture(int color) throws Exception {
        File file = File.createTempFile("picture", ".png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return TestMediaStore.add(file);
    }

    /** Grants what the screen last asked for, as the user does in the system's dialog. */
    static void grantRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
    }

    /** Chooses the album in ImageSelectConfig's popup and picks the picture there. */
    static void pickFromAlbum(Activity activity, int pictureView, Uri picture) {
        pickFromAlbum(activity, activity.findViewById(pictureView), picture);
    }

    static void pickFromAlbum(Activity activity, View pictureView, Uri picture) {
        assertTrue(pictureView.performClick());
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(popup.findViewById(R.id.tv_album).performClick());
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /** The texts shown in a view tree, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /** The first view of a type in a view tree, or null. */
    static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Row i of a RecyclerView, bound as it binds it. */
    static View row(android.support.v7.widget.RecyclerView list, int i) {
        android.support.v7.widget.RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
        list.getAdapter().bindViewHolder(holder, i);
        return holder.itemView;
    }

    /** The texts of the rows a RecyclerView shows, bound as it binds them. */
    static List<String> rows(android.support.v7.widget.RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(String.join("|", texts(row(list, i))));
        }
        return out;
    }

    /** The texts of every row of a list, laid out or not. */
    static List<String> rowTexts(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
