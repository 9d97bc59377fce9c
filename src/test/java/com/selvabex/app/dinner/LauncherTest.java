/*
 * Tests what the launcher intent opens: a fresh install gets the WeChat login screen in
 * GenericActivity, while a member logged in with a mobile number is passed on to MainActivity,
 * whose list fills from the test server.
 */
package com.selvabex.app.dinner;

import android.content.Intent;
import android.widget.ListView;

import com.selvabex.app.dinner.fragment.LoginWXFragment;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class LauncherTest extends AppTest {

    static Intent launcherIntent() {
        // This is the intent the home screen sends, ACTION_MAIN with CATEGORY_LAUNCHER.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void firstStartShowsTheWeChatLogin() {
        GenericActivity activity = launch(GenericActivity.class, launcherIntent());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.place_holder) instanceof LoginWXFragment);
        assertTrue(texts(activity.getWindow().getDecorView()).contains("微信登录"));
    }

    @Test
    public void memberWithMobileStartsOnTheDinnersFromTheServer() throws Exception {
        loginAs("13800000001", "123456");
        GenericActivity launcher = launch(GenericActivity.class, launcherIntent());
        // The launcher screen closes itself once it has started the main screen.
        assertTrue(launcher.isFinishing());
        final MainActivity main = launchNext(MainActivity.class);
        final ListView list = (ListView) main.findViewById(R.id.content_view);
        waitUntil("the dinners", () -> list.getAdapter().getCount() > 3);
        assertTrue(rowTexts(list).contains("川菜私宴"));
    }
}
