/*
 * Tests cover the messages tab and private chats, the update offer and its download, and crash
 * reporting, all against the test server. Chats are opened the way a user does, from a member's
 * info page, and the tab then lists them. The update tests wait for the app's delayed version
 * check and read back the shown dialog. The crash test replaces the handler that follows the app's
 * own, then checks that a report is written, uploaded at the next start and deleted.
 */
package com.selvabex.app.dinner;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.loveplusplus.update.DownloadService;
import com.selvabex.app.dinner.fragment.CommentFragment;
import com.selvabex.app.dinner.fragment.PersonInfoFragment;
import com.selvabex.app.dinner.util.UnCeHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import io.rong.imkit.RongIM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTest extends AppTest {

    static MainActivity.MyConversationListFragment messagesTab(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The pager is moved to page 1 first, then the fragment is searched for by type; if none
        // is found, an AssertionError is thrown.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainActivity.MyConversationListFragment) {
                return (MainActivity.MyConversationListFragment) f;
            }
        }
        throw new AssertionError("no messages tab");
    }

    /** Opens a chat from a member's info page, as its chat button does. */
    static RongConversationActivity chatWith(int memberId) throws Exception {
        GenericActivity info = open(PersonInfoFragment.class, "userid=" + memberId, null);
        final TextView name = (TextView) info.findViewById(R.id.real_name);
        // Waits for the member's name to be filled in before pressing chat.
        waitUntil("the member", () -> name.getText().length() > 0);
        click(info, R.id.chat);
        Intent chat = shadowOf(info).getNextStartedActivity();
        // The Intent the info page started is launched as a conversation screen.
        return launch(RongConversationActivity.class, chat);
    }

    @Test
    public void theMessagesTabListsTheChatsStartedHere() throws Exception {
        MainActivity loggedOut = launch(MainActivity.class, new Intent());
        messagesTab(loggedOut);
        // While logged out, both the tab and the comment menu item ask for login in a dialog and
        // start nothing.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(loggedOut).clickMenuItem(R.id.action_comment);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(loggedOut).getNextStartedActivity());

        loginAs("13800000002", "123456");
        MainActivity main = launch(MainActivity.class, new Intent());
        RongConversationActivity chat = chatWith(1);
        find(chat.getWindow().getDecorView(), EditText.class).setText("周六见");
        find(chat.getWindow().getDecorView(), Button.class).performClick();
        // A second chat is opened without sending a message, and it still appears in the list.
        chatWith(3);

        final MainActivity.MyConversationListFragment tab = messagesTab(main);
        assertEquals("2", RongIM.getInstance().getCurrentUserId());
        final ListView list = (ListView) tab.getView();
        // The adapter's items are the partners' names. 王大厨 is member 1 (see aPrivateChat), so the
        // chat opened later, with member 3, is listed first.
        waitUntil("the conversations", () -> list.getAdapter().getCount() == 2);
        assertEquals("张吃货", list.getAdapter().getItem(0));
        assertEquals("王大厨", list.getAdapter().getItem(1));
        // Clicking position 1 reopens the chat with member 1, whose id comes back as the targetId
        // query parameter.
        list.performItemClick(null, 1, 1);
        Intent reopened = shadowOf(main).getNextStartedActivity();
        assertEquals("1", reopened.getData().getQueryParameter("targetId"));

        shadowOf(main).clickMenuItem(R.id.action_comment);
        assertTrue(shadowOf(main).getNextStartedActivity().getData().getPath().endsWith(CommentFragment.class.getName()));
    }

    @Test
    public void aPrivateChat() throws Exception {
        loginAs("13800000002", "123456");
        launch(MainActivity.class, new Intent());
        RongConversationActivity chat = chatWith(1);
        TextView title = (TextView) chat.getSupportActionBar().getCustomView().findViewById(R.id.title);
        assertEquals("王大厨", title.getText().toString());
        find(chat.getWindow().getDecorView(), EditText.class).setText("你好");
        find(chat.getWindow().getDecorView(), Button.class).performClick();
        ListView messages = find(chat.getWindow().getDecorView(), ListView.class);
        // A sent message reads back with the 我： prefix, and the partner's id is recorded as a
        // conversation target.
        assertEquals("我：你好", messages.getAdapter().getItem(0));
        assertEquals("1", RongIM.getInstance().getConversationTargets().get(0));
        // The action bar's home item closes the chat.
        shadowOf(chat).clickMenuItem(android.R.id.home);
        assertTrue(chat.isFinishing());
    }

    /** The update dialog, once shown. */
    static android.support.v7.app.AlertDialog offer() {
        // Only a support-library AlertDialog counts, and null is returned if none has been shown.
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.support.v7.app.AlertDialog) {
                return (android.support.v7.app.AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloaded() throws Exception {
        byte[] apk = "the new package".getBytes("UTF-8");
        SERVER.world.publishVersion(2, "1.1", "修复了一些问题", apk);
        MainActivity main = launch(MainActivity.class, new Intent());
        // The version check runs late: there is no offer at 9 s, but one appears by 10.1 s.
        later(9000);
        assertNull(offer());
        later(1100);
        waitUntil("the offer", () -> offer() != null);
        assertTrue(texts(offer().getWindow().getDecorView()).contains("修复了一些问题"));
        offer().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        later(10);
        Intent download = shadowOf(main).getNextStartedService();
        // The download URL is built from the published version name, 1.1.
        assertEquals(SERVER.baseUrl() + "/m/Service/Package/dinner-1.1.apk", download.getStringExtra("com.loveplusplus.update.URL"));

        DownloadService service = Robolectric.buildIntentService(DownloadService.class, download).create().get();
        // onHandleIntent is protected, so reflection calls it directly on the test thread, and
        // invoke returns only after the download has run.
        java.lang.reflect.Method handle = DownloadService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, download);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installed file's bytes must equal the published package.
        assertTrue(java.util.Arrays.equals(apk, java.nio.file.Files.readAllBytes(new File(install.getData().getPath()).toPath())));
    }

    @Test
    public void theSameVersionIsNotOffered() throws Exception {
        launch(MainActivity.class, new Intent());
        // With no newer version published, nothing is offered even past the 10.1 s mark.
        later(10500);
        settle();
        assertNull(offer());
    }

    @Test
    public void aCrashIsReportedAtTheNextStart() throws Exception {
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] passedOn = {null};
        // What was there before the app (the system's handler) gets the crash after the report.
        java.lang.reflect.Field previous = UnCeHandler.class.getDeclaredField("previous");
        previous.setAccessible(true);
        previous.set(UnCeHandler.getInstance(), (Thread.UncaughtExceptionHandler) (t, e) -> passedOn[0] = e);
        RuntimeException crash = new RuntimeException("boom");
        installed.uncaughtException(Thread.currentThread(), crash);
        // The very same Throwable object must reach the previous handler, and exactly one report
        // file must exist under files/crash.
        assertTrue(passedOn[0] == crash);
        File[] reports = new File(app().getFilesDir(), "crash").listFiles();
        assertEquals(1, reports.length);

        // Calling initUnCeHandler again plays the next start: the saved report is sent to the
        // server, and then its file is removed.
        app().initUnCeHandler();   // the next start
        waitUntil("the report", () -> SERVER.world.crashReports().size() == 1);
        assertTrue(SERVER.world.crashReports().get(0).contains("boom"));
        waitUntil("the file to go", () -> new File(app().getFilesDir(), "crash").listFiles().length == 0);
    }
}
