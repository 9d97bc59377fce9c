package com.selvabex.app.dinner;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.selvabex.app.dinner.api.Net;
import com.selvabex.app.dinner.api.Ret;
import com.selvabex.app.dinner.model.MemberLogin;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import dinner.server.StandInServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the server stand-in, started once and pointed at by the
 * "dinner.api.host" setting; each test starts from the seed again.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final StandInServer SERVER;

    static {
        try {
            SERVER = new StandInServer(0, StandInServer.defaultSeed());
            SERVER.start();
            System.setProperty("dinner.api.host", SERVER.baseUrl());
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Before
    public void startOver() throws Exception {
        SERVER.reset();
        Ion.getDefault(RuntimeEnvironment.getApplication()).getCookieMiddleware().clear();
        CookieManager.getInstance().removeAllCookies(null);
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

    /** Launches what the app last started, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T launchNext(Class<T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        if (intent.getComponent() == null) {
            intent.setClass(RuntimeEnvironment.getApplication(), cls);
        }
        assertTrue("started " + intent, intent.getComponent().getClassName().equals(cls.getName()));
        return launch(cls, intent);
    }

    /** The texts shown in a view tree, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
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
