/*
 * Robolectric tests for publishing: the release form opened from the main screen's floating
 * button, its input checks and its picture sources (album, camera, another app's content provider,
 * a file that is not an image), and the success page with its copy, share, wine list, menu and
 * timeline actions. releaseForm and fillForm bring a form to the point of submitting; successPage
 * and openFrom give the success page and the pages started from it. Results are checked through
 * the server's pages with http(), and the test logs in before any publishing.
 */
package com.selvabex.app.dinner;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.selvabex.app.dinner.fragment.ReleaseDynamicFragment;
import com.selvabex.app.dinner.fragment.ReleaseJuJuFragment;
import com.selvabex.app.dinner.fragment.ReleaseMenuFragment;
import com.selvabex.app.dinner.fragment.ReleaseSuccessFragment;
import com.selvabex.app.dinner.fragment.ReleaseWineFragment;
import com.selvabex.app.dinner.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.iwf.photopicker.PhotoPagerActivity;
import me.iwf.photopicker.PhotoPickerActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReleaseTest extends AppTest {

    static void okLatestDialog() {
        // Clicks the positive button (android.R.id.button1) of the most recent dialog.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
    }

    /**
     * Clicks the floating button on a fresh MainActivity and launches the started activity, which
     * must show ReleaseJuJuFragment.
     */
    static GenericActivity releaseForm() throws Exception {
        MainActivity main = launch(MainActivity.class, new Intent());
        click(main, R.id.floatingButton);
        GenericActivity form = launchNext(GenericActivity.class);
        assertTrue(shown(form) instanceof ReleaseJuJuFragment);
        return form;
    }

    /**
     * Fills every field: the date and time dialogs are accepted with their defaults, and the
     * pauses let their callbacks write the chosen values. The people limit is a parameter so a
     * test can pass "0".
     */
    static void fillForm(GenericActivity form, String title, String limit) {
        type(form, R.id.et_name, title);
        click(form, R.id.tv_date);
        ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        later(10);
        click(form, R.id.tv_date_s);
        ((android.app.TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        later(10);
        type(form, R.id.et_addr, "成都市高新区天府大道1号");
        type(form, R.id.et_meals, "128");
        type(form, R.id.et_num_people, limit);
    }

    @Test
    public void publishADinnerWithAnAlbumPicture() throws Exception {
        loginAs("13800000002", "123456");
        GenericActivity form = releaseForm();
        click(form, R.id.bt_complete);
        // Submitting an empty form only toasts.
        assertTrue(toasted("请填写完内容"));
        fillForm(form, "火锅之夜", "8");
        click(form, R.id.bt_complete);
        // With every field filled but no picture, a second toast appears and nothing is sent.
        assertTrue("no picture yet", shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size() == 2);
        pickFromAlbum(form, R.id.iv_photo, galleryPicture(Color.BLUE));
        assertTrue(((ImageView) form.findViewById(R.id.iv_photo)).getDrawable() != null);
        click(form, R.id.bt_complete);
        waitUntil("the dinner", () -> form.isFinishing());
        GenericActivity success = launchNext(GenericActivity.class);
        assertTrue(shown(success) instanceof ReleaseSuccessFragment);
        // The success page learns the new dinner from its dinner_id extra.
        int id = success.getIntent().getIntExtra("dinner_id", 0);

        // The dinner is checked in the public list, on member 2's page and in the member's own
        // dinners, which need the app's session cookie.
        assertTrue(http("GET", "/m/Dinner/List", null, "area_id=510100&cat126001=0&page_index=1&page_size=10").contains("\"dinner_id\":" + id));
        assertTrue(http("GET", "/m/Member/Show", null, "member_id=2").contains("火锅之夜"));
        assertTrue(http("GET", "/m/Dinner/MyDinner", CookieManagerCookie(), null).contains("火锅之夜"));
    }

    static String CookieManagerCookie() {
        // Returns the cookies the WebView CookieManager holds for the server, which is where the
        // app's login session is read from here.
        return android.webkit.CookieManager.getInstance().getCookie(SERVER.baseUrl());
    }

    @Test
    public void theWaitDialogClosesWhenTheServerRefuses() throws Exception {
        loginAs("13800000002", "123456");
        GenericActivity form = releaseForm();
        // A limit of 0 passes the form's own checks but is refused by the server.
        fillForm(form, "没有名额的局", "0");
        pickFromAlbum(form, R.id.iv_photo, galleryPicture(Color.BLUE));
        click(form, R.id.bt_complete);
        waitUntil("the refusal", () -> toasted("人数上限不正确"));
        later(100);
        // After the refusal the wait dialog must be closed and the form left open for a retry.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(form.isFinishing());
    }

    @Test
    public void aPictureFromTheCamera() throws Exception {
        loginAs("13800000002", "123456");
        GenericActivity form = releaseForm();
        // The photo slot opens a popup; its camera entry asks for permissions before the capture
        // intent is started.
        click(form, R.id.iv_photo);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(popup.findViewById(R.id.tv_camera).performClick());
        grantRequestedPermissions(form);
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        // Other started-for-result intents are skipped until the image-capture one.
        while (!android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction())) {
            camera = shadowOf(form).getNextStartedActivityForResult();
        }
        Uri output = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        File shot = "content".equals(output.getScheme()) ? TestMediaStore.fileOf(output) : new File(output.getPath());
        // A green gallery picture is copied to where the camera would have saved its shot, and
        // then RESULT_OK is sent.
        Files.copy(TestMediaStore.fileOf(galleryPicture(Color.GREEN)).toPath(), shot.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertTrue(((ImageView) form.findViewById(R.id.iv_photo)).getDrawable() != null);
    }

    @Test
    public void aPictureFromAnotherAppsProvider() throws Exception {
        loginAs("13800000002", "123456");
        GenericActivity form = releaseForm();
        final File file = TestMediaStore.fileOf(galleryPicture(Color.BLUE));
        Uri picture = Uri.parse("content://com.example.photos/picture/1");
        // The content URI belongs to no local file, so its stream is registered on the resolver;
        // the picture is only shown if the app reads through the ContentResolver.
        shadowOf(form.getContentResolver()).registerInputStreamSupplier(picture, () -> {
            try {
                return new java.io.FileInputStream(file);
            } catch (java.io.FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        pickFromAlbum(form, R.id.iv_photo, picture);
        assertTrue(((ImageView) form.findViewById(R.id.iv_photo)).getDrawable() != null);
    }

    @Test
    public void aFileThatIsNoPictureIsNotTaken() throws Exception {
        // Makes BitmapFactory return null for bytes that are not an image, so the app sees a
        // decode failure.
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);   // as a device decodes
        loginAs("13800000002", "123456");
        GenericActivity form = releaseForm();
        File text = File.createTempFile("note", ".png");
        Files.write(text.toPath(), "不是图片".getBytes("UTF-8"));
        pickFromAlbum(form, R.id.iv_photo, TestMediaStore.add(text));
        // The .png name does not matter: the undecodable file leaves the slot empty.
        assertNull(((ImageView) form.findViewById(R.id.iv_photo)).getDrawable());
    }

    /**
     * Opens the success page directly for an existing dinner, without going through the form.
     */
    static GenericActivity successPage(int dinnerId) {
        Bundle extras = new Bundle();
        extras.putInt("dinner_id", dinnerId);
        return open(ReleaseSuccessFragment.class, null, extras);
    }

    /** Opens a page from the success page and launches it, with the dinner it was given. */
    static GenericActivity openFrom(GenericActivity success, int entry) {
        click(success, entry);
        // The started intent is launched by hand, since Robolectric only records it.
        Intent page = shadowOf(success).getNextStartedActivity();
        return launch(GenericActivity.class, page);
    }

    @Test
    public void afterPublishingShareCopyAndAddWinesToIt() throws Exception {
        loginAs("13800000002", "123456");
        final int id = publish("品酒局", "北京市朝阳区");
        GenericActivity success = successPage(id);
        waitUntil("the dinner", () -> !ShadowDialog.getLatestDialog().isShowing());
        click(success, R.id.layout_copy_path);
        ClipboardManager clipboard = (ClipboardManager) success.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the dinner's public page URL on the clipboard.
        assertEquals(SERVER.baseUrl() + "/m/Dinner/Show/" + id, clipboard.getText().toString());
        assertEquals("分享到朋友圈", texts(success.findViewById(R.id.layout_share_friend)).get(0));
        click(success, R.id.layout_share_friend);
        assertEquals(WXEntryActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
        click(success, R.id.layout_share_qq);
        later(100);
        // The QQ share reports through the "tag" log, so success is read as "onComplete" in that
        // log.
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("tag").toString().contains("onComplete"));

        final GenericActivity wines = openFrom(success, R.id.layout_wine);
        assertTrue(shown(wines) instanceof ReleaseWineFragment);
        assertEquals("发布酒单", wines.getTitle().toString());
        later(100);
        ListView rows = (ListView) wines.findViewById(R.id.listView);
        String[] names = {"拉菲", "茅台"};
        for (int i = 0; i < 2; i++) {
            ((EditText) rows.getChildAt(i).findViewById(R.id.et_name)).setText(names[i]);
            // Each row gets a name and its own picture, red for the first and yellow for the
            // second.
            pickFromAlbum(wines, rows.getChildAt(i).findViewById(R.id.iv_add), galleryPicture(i == 0 ? Color.RED : Color.YELLOW));
            later(100);
            // The list is looked up again after each pick because picking a picture rebuilds the
            // rows.
            rows = (ListView) wines.findViewById(R.id.listView);
        }
        shadowOf(wines).clickMenuItem(R.id.action_release);
        waitUntil("the wines", () -> wines.isFinishing());
        // Once the wine page finishes, the success page shows the wine list's own report.
        waitUntil("the report", () -> texts(success.getWindow().getDecorView()).contains("酒单发布成功"));
        String page = http("GET", "/m/Dinner/Show/" + id, null, null);
        assertTrue(page.contains("拉菲") && page.contains("茅台"));
    }

    @Test
    public void theMenuGoesToItsOwnAction() throws Exception {
        loginAs("13800000002", "123456");
        int id = publish("家宴", "北京市");
        GenericActivity success = successPage(id);
        final GenericActivity menu = openFrom(success, R.id.layout_menu);
        assertTrue(shown(menu) instanceof ReleaseMenuFragment);
        type(menu, R.id.et_content, "红烧肉\n清蒸鱼");
        shadowOf(menu).clickMenuItem(R.id.action_release);
        waitUntil("the menu", () -> menu.isFinishing());
        waitUntil("the report", () -> texts(success.getWindow().getDecorView()).contains("菜单发布成功"));
        String page = http("GET", "/m/Dinner/Show/" + id, null, null);
        // The line break in the menu text must reach the server intact.
        assertTrue(page.contains("红烧肉\n清蒸鱼"));
        // The page must have no wines block, which shows the menu was not saved through the wine
        // action.
        assertFalse(page.contains("id=\"wines\""));
    }

    @Test
    public void aWineRowReusedForAnEmptyRowShowsItEmpty() throws Exception {
        loginAs("13800000002", "123456");
        GenericActivity wines = openFrom(successPage(publish("品酒局", "北京市")), R.id.layout_wine);
        later(100);
        ListView rows = (ListView) wines.findViewById(R.id.listView);
        ((EditText) rows.getChildAt(0).findViewById(R.id.et_name)).setText("拉菲");
        pickFromAlbum(wines, rows.getChildAt(0).findViewById(R.id.iv_add), galleryPicture(Color.RED));
        later(100);
        // Row 0's view is handed back to the adapter for position 1, so the adapter must clear the
        // name and the picture rather than keep row 0's.
        View reused = rows.getAdapter().getView(1, rows.getChildAt(0), rows);
        assertEquals("", ((EditText) reused.findViewById(R.id.et_name)).getText().toString());
        assertNull(((ImageView) reused.findViewById(R.id.iv_add)).getDrawable());
    }

    @Test
    public void theMenuPageTurnedWhileItSaves() throws Exception {
        loginAs("13800000002", "123456");
        final int id = publish("家宴", "北京市");
        Bundle extras = new Bundle();
        extras.putInt("dinner_id", id);
        ActivityController<GenericActivity> menu = opened(ReleaseMenuFragment.class, null, extras);
        type(menu.get(), R.id.et_content, "红烧肉");
        shadowOf(menu.get()).clickMenuItem(R.id.action_release);
        // Recreating the activity while the save is running must still let the wait dialog close
        // and the menu reach the server.
        menu.recreate();
        waitUntil("the menu", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(http("GET", "/m/Dinner/Show/" + id, null, null).contains("红烧肉"));
    }

    /**
     * Sends a down and an up event 50 ms apart at the view's centre in window coordinates through
     * the root view. The touch goes through the normal dispatch path, which performClick would
     * skip, and the short gap makes it a tap rather than a long press.
     */
    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
    }

    @Test
    public void postToTheTimelineWithPickedAndPreviewedPhotos() throws Exception {
        loginAs("13800000002", "123456");
        int id = publish("动态局", "北京市");
        Uri[] photos = {galleryPicture(Color.RED), galleryPicture(Color.GREEN), galleryPicture(Color.BLUE)};
        GenericActivity success = successPage(id);
        final GenericActivity dynamic = openFrom(success, R.id.layout_dynamic);
        assertTrue(shown(dynamic) instanceof ReleaseDynamicFragment);
        type(dynamic, R.id.et_content, "开吃了");

        click(dynamic, R.id.linearLayout);
        ShadowActivity.IntentForResult pick = shadowOf(dynamic).getNextStartedActivityForResult();
        // The picker is launched from the intent the app started, and its result is fed back to
        // the app by hand.
        Activity picker = launch(PhotoPickerActivity.class, new Intent(pick.intent));
        ListView choices = find(picker.getWindow().getDecorView(), ListView.class);
        assertEquals(3, choices.getCount());
        // Indexes 2, 1, 0 pick the three pictures from oldest to newest.
        for (int i = 2; i >= 0; i--) {   // the picker lists the newest first
            choices.performItemClick(null, i, i);
        }
        find(picker.getWindow().getDecorView(), Button.class).performClick();
        shadowOf(dynamic).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        final RecyclerView thumbs = (RecyclerView) dynamic.findViewById(R.id.recyclerView);
        later(100);
        assertEquals(3, thumbs.getAdapter().getItemCount());

        tap(thumbs.getChildAt(1));
        ShadowActivity.IntentForResult preview = shadowOf(dynamic).getNextStartedActivityForResult();
        Activity pager = launch(PhotoPagerActivity.class, new Intent(preview.intent));
        // The pager's button removes the picture shown; the picture tapped was thumbnail 1, which
        // leaves two.
        find(pager.getWindow().getDecorView(), Button.class).performClick();   // drops the one shown
        pager.finish();
        shadowOf(dynamic).receiveResult(preview.intent, shadowOf(pager).getResultCode(), shadowOf(pager).getResultIntent());
        assertEquals(2, thumbs.getAdapter().getItemCount());

        shadowOf(dynamic).clickMenuItem(R.id.action_release);
        waitUntil("the post", () -> dynamic.isFinishing());
        waitUntil("the report", () -> texts(success.getWindow().getDecorView()).contains("动态发布成功"));
        String page = http("GET", "/m/Dinner/Show/" + id, null, null);
        assertTrue(page.contains("开吃了"));
        // Pictures on the page are matched by their 80-wide img tags, in page order.
        Matcher m = Pattern.compile("<img src=\"([^\"]+)\" width=\"80\">").matcher(page);
        // The remaining two are expected in this order, each byte for byte equal to its source
        // file; no third image may follow.
        File[] kept = {TestMediaStore.fileOf(photos[2]), TestMediaStore.fileOf(photos[0])};
        for (File expected : kept) {
            assertTrue(m.find());
            InputStream in = new java.net.URL(m.group(1)).openStream();
            assertArrayEquals("uploaded in order", Files.readAllBytes(expected.toPath()), in.readAllBytes());
        }
        assertFalse(m.find());
    }
}
