package com.selvabex.app.dinner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, as its host does it: launches GenericActivity (the launcher) against the server
 * stand-in, prints the texts on the screen and writes a screenshot to target/start.png. With
 * -Dstart.member=mobile:password the member logs in first. Run by the README's start command
 * only (surefire leaves it out otherwise).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        String member = System.getProperty("start.member", "");
        if (!member.isEmpty()) {
            loginAs(member.substring(0, member.indexOf(':')), member.substring(member.indexOf(':') + 1));
        }
        Activity activity = launch(GenericActivity.class, LauncherTest.launcherIntent());
        if (activity.isFinishing()) {
            activity = launchNext(MainActivity.class);
        }
        settle();
        settle();
        View screen = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getSimpleName());
        for (String text : texts(screen)) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/start.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
