/*
 * Robolectric tests for the personal screens: the personal tab of the main activity before and
 * after login, another member's page with its buyer strip and its dinner, album and video tabs, my
 * dinners, my favourites, my tickets, the QR scanner and the profile screen with its paged dinner
 * list. Navigation is checked through opened(), which takes the next intent the activity started
 * and reads its URI path as the target fragment's class name. Each call consumes one intent, so
 * every click must be matched by exactly one opened() in the same order. Login-dependent screens
 * are relaunched after loginAs so they pick up the session.
 */
package com.selvabex.app.dinner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selvabex.app.dinner.fragment.AlbumViewerFragment;
import com.selvabex.app.dinner.fragment.BuyerFragment;
import com.selvabex.app.dinner.fragment.LoginFragment;
import com.selvabex.app.dinner.fragment.MyFavoriteFragment;
import com.selvabex.app.dinner.fragment.MyFragment;
import com.selvabex.app.dinner.fragment.MyJuJuFragment;
import com.selvabex.app.dinner.fragment.MyJuJuNewFragment;
import com.selvabex.app.dinner.fragment.MyNewFragment;
import com.selvabex.app.dinner.fragment.MyPersonalFragment;
import com.selvabex.app.dinner.fragment.MyScanCodeFragment;
import com.selvabex.app.dinner.fragment.MyVolumeDetailFragment;
import com.selvabex.app.dinner.fragment.MyVolumeFragment;
import com.selvabex.app.dinner.fragment.PersonInfoFragment;
import com.selvabex.app.dinner.fragment.ReleaseJuJuFragment;
import com.selvabex.app.dinner.fragment.SettingFragment;
import com.selvabex.app.dinner.fragment.VideoPlayerFragment;
import com.selvabex.app.dinner.fragment.WebFragment;
import com.selvabex.app.dinner.fragment.WineDetailFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonalTest extends AppTest {

    /**
     * Pops the next started intent from the shadow activity and returns its URI path without the
     * leading slash, e.g. "/com.x.Foo" gives "com.x.Foo". Returns null when nothing was started.
     */
    static String opened(android.app.Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getData().getPath().substring(1);
    }

    /**
     * Launches a fresh MainActivity and turns its pager to page 2, then returns the view of the
     * MyNewFragment found among the attached fragments. A fresh launch is what lets a test see the
     * tab again after a login; if no such fragment is attached, an AssertionError is thrown.
     */
    static View personalTab() {
        MainActivity main = launch(MainActivity.class, new Intent());
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyNewFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no personal tab");
    }

    @Test
    public void thePersonalTabLoggedInAndOut() throws Exception {
        View tab = personalTab();
        // Logged out, the login button shows and the favourites entry answers with an alert dialog
        // instead of starting a screen.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.bt_login_user).getVisibility());
        assertTrue(tab.findViewById(R.id.tv_collect_wine).performClick());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The tab's context is its hosting activity, which opened() needs in order to read started
        // intents.
        android.app.Activity main = (android.app.Activity) tab.getContext();
        assertTrue(tab.findViewById(R.id.bt_login_user).performClick());
        assertEquals(LoginFragment.class.getName(), opened(main));
        assertTrue(tab.findViewById(R.id.tv_scan).performClick());
        assertEquals(MyScanCodeFragment.class.getName(), opened(main));

        // Views and activity are fetched again because the earlier ones were built without a
        // session.
        loginAs("13800000001", "123456");
        tab = personalTab();
        main = (android.app.Activity) tab.getContext();
        assertEquals(View.GONE, tab.findViewById(R.id.bt_login_user).getVisibility());
        assertEquals("王大厨", ((TextView) tab.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("锦江饭店", ((TextView) tab.findViewById(R.id.tv_job)).getText().toString());
        // Parallel arrays: entries[i] must open screens[i], so both need the same length and
        // order.
        int[] entries = {R.id.tv_publish_wine, R.id.tv_collect_wine, R.id.tv_my_publish, R.id.tv_join_wime, R.id.tv_setting, R.id.tv_scan};
        Class<?>[] screens = {ReleaseJuJuFragment.class, MyFavoriteFragment.class, MyJuJuNewFragment.class, MyVolumeFragment.class, SettingFragment.class, MyScanCodeFragment.class};
        for (int i = 0; i < entries.length; i++) {
            assertTrue(tab.findViewById(entries[i]).performClick());
            assertEquals(screens[i].getName(), opened(main));
        }
        assertTrue(tab.findViewById(R.id.layout_my).performClick());
        Intent page = shadowOf(main).getNextStartedActivity();
        // The default of 0 makes the assertion fail if the extra is missing; 1 is the member who
        // logged in above.
        assertEquals(1, page.getIntExtra("member_id", 0));
    }

    /**
     * Opens MyPersonalFragment for the given member_id and waits until the sticky pager has an
     * adapter, which marks the member as loaded. The extra 100 ms lets the tabs' lists settle
     * before tests read them.
     */
    static GenericActivity memberPage(int memberId) throws Exception {
        Bundle extras = new Bundle();
        extras.putInt("member_id", memberId);
        final GenericActivity page = open(MyPersonalFragment.class, null, extras);
        waitUntil("the member", () -> ((ViewPager) page.findViewById(R.id.id_stickynavlayout_viewpager)).getAdapter() != null);
        later(100);
        return page;
    }

    /**
     * Returns the list shown by tab i of a member page, found with IndexScreensTest's lookup.
     */
    static RecyclerView tab(GenericActivity page, int i) {
        return IndexScreensTest.tabList(page, i);
    }

    @Test
    public void aMemberPageWithItsBuyersDinnersAlbumsAndVideos() throws Exception {
        loginAs("13800000002", "123456");
        // Member 2 buys a ticket to the SICHUAN dinner, so member 1's page lists exactly one
        // buyer.
        DetailTest.buyTicket(DetailTest.SICHUAN);
        GenericActivity page = memberPage(1);
        assertEquals("王大厨", ((TextView) page.findViewById(R.id.name)).getText().toString());
        assertEquals("锦江饭店", ((TextView) page.findViewById(R.id.job)).getText().toString());
        assertEquals("参加他聚局的人", ((TextView) page.findViewById(R.id.tv_personal)).getText().toString());
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.recyclerView_personal)).getAdapter().getItemCount());
        click(page, R.id.tv_personal);
        assertEquals(BuyerFragment.class.getName(), opened(page));

        RecyclerView dinners = tab(page, 0);
        assertTrue(rows(dinners).get(0).contains("川菜私宴"));
        assertTrue(row(dinners, 0).findViewById(R.id.iv_attention).performClick());
        // Favouriting goes through the server, so the test waits for the toast and then checks
        // that the dinner's own page reports it as favourited.
        waitUntil("the favourite", () -> toasted("收藏成功"));
        assertTrue(DetailTest.page(DetailTest.SICHUAN).contains("已收藏"));
        assertTrue(row(dinners, 0).findViewById(R.id.tv_content).performClick());
        assertEquals(WineDetailFragment.class.getName(), opened(page));
        assertTrue(row(dinners, 0).findViewById(R.id.iv_head_portrait).performClick());
        assertEquals(PersonInfoFragment.class.getName(), opened(page));

        RecyclerView albums = tab(page, 1);
        assertEquals("年夜饭", ((TextView) row(albums, 0).findViewById(R.id.tv_title)).getText().toString());
        assertTrue(row(albums, 0).performClick());
        GenericActivity viewer = launchNext(GenericActivity.class);
        assertTrue(shown(viewer) instanceof AlbumViewerFragment);
        assertEquals("年夜饭", ((TextView) viewer.findViewById(R.id.title)).getText().toString());
        TextView summary = (TextView) viewer.findViewById(R.id.summary);
        assertEquals("凉菜", summary.getText().toString());
        ((ViewPager) viewer.findViewById(R.id.viewpager)).setCurrentItem(1);
        assertEquals("热菜", summary.getText().toString());
        assertTrue(shown(viewer).getView().performClick());
        // Clicking the picture slides the bars, which shows up as an animation set on the back
        // button.
        assertNotNull("the bars slide out", viewer.findViewById(R.id.btnBack).getAnimation());

        RecyclerView videos = tab(page, 2);
        // Without this pause the first row may not have been laid out yet, and
        // findViewHolderForAdapterPosition would return null.
        later(100);
        assertTrue(videos.findViewHolderForAdapterPosition(0).itemView.performClick());
        GenericActivity player = launchNext(GenericActivity.class);
        assertTrue(shown(player) instanceof VideoPlayerFragment);
        VideoView video = find(player.getWindow().getDecorView(), VideoView.class);
        assertEquals(SERVER.baseUrl() + "/m/Video/open-sd.mp4", shadowOf(video).getVideoURIString());

        shadowOf(page).clickMenuItem(R.id.action_chat);
        Intent chat = shadowOf(page).getNextStartedActivity();
        // The chat intent names the member by id and display name in its query parameters.
        assertEquals("1", chat.getData().getQueryParameter("targetId"));
        assertEquals("王大厨", chat.getData().getQueryParameter("title"));
    }

    @Test
    public void aMemberPageWithoutBuyersAndItsRefreshRule() throws Exception {
        // No login here, so member 3's page shows the empty-buyers text and the chat action only
        // brings up an alert dialog.
        GenericActivity page = memberPage(3);
        assertTrue(texts(page.findViewById(R.id.layout_recyc)).contains("暂无参加聚局的人"));
        shadowOf(page).clickMenuItem(R.id.action_chat);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        in.srain.cube.views.ptr.PtrFrameLayout ptr = (in.srain.cube.views.ptr.PtrFrameLayout) page.findViewById(R.id.store_house_ptr_frame);
        // The refresh rule is held in PtrFrameLayout's private mPtrHandler field, so it is read by
        // reflection and called directly.
        java.lang.reflect.Field handler = in.srain.cube.views.ptr.PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handler.setAccessible(true);
        in.srain.cube.views.ptr.PtrHandler h = (in.srain.cube.views.ptr.PtrHandler) handler.get(ptr);
        View sticky = page.findViewById(R.id.id_stick);
        // Pull-to-refresh is allowed while the sticky view sits at scroll 0 and refused once it
        // has scrolled down 50 px.
        assertTrue("at the top", h.checkCanDoRefresh(ptr, sticky, null));
        sticky.scrollTo(0, 50);
        assertFalse("scrolled down", h.checkCanDoRefresh(ptr, sticky, null));
    }

    @Test
    public void myDinnersAndMyFavourites() throws Exception {
        loginAs("13800000002", "123456");
        publish("我的第一局", "北京市东城区");
        publish("我的第二局", "北京市西城区");
        final GenericActivity mine = open(MyJuJuNewFragment.class, null, null);
        final RecyclerView list = (RecyclerView) mine.findViewById(R.id.recyclerView);
        // Three rows are awaited after two publishes, so the list holds one row besides them; the
        // newest publish (西城区) comes first.
        waitUntil("my dinners", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertTrue(rows(list).get(0).contains("北京市西城区"));
        assertTrue(row(list, 0).findViewById(R.id.iv_attention).performClick());
        waitUntil("the favourite", () -> toasted("收藏成功"));
        assertTrue(row(list, 0).findViewById(R.id.tv_content).performClick());
        assertEquals(WineDetailFragment.class.getName(), opened(mine));

        final GenericActivity favourites = open(MyFavoriteFragment.class, null, null);
        final RecyclerView favs = (RecyclerView) favourites.findViewById(R.id.recyclerView);
        // Only the dinner favourited above is expected, and its title is the second publish.
        waitUntil("my favourites", () -> favs.getAdapter() != null && favs.getAdapter().getItemCount() == 1);
        assertEquals("我的第二局", ((TextView) row(favs, 0).findViewById(R.id.tv_title)).getText().toString());
        assertTrue(row(favs, 0).findViewById(R.id.tv_content).performClick());
        assertEquals(WineDetailFragment.class.getName(), opened(favourites));
        assertTrue(row(favs, 0).findViewById(R.id.iv_head_portrait).performClick());
        assertEquals(PersonInfoFragment.class.getName(), opened(favourites));
        assertTrue(row(favs, 0).findViewById(R.id.iv_attention).performClick());
        // Tapping the heart again in the favourites list removes the row, which empties the list.
        waitUntil("the row to go", () -> favs.getAdapter().getItemCount() == 0);
    }

    @Test
    public void myTicketsAUsedOneLooksUsed() throws Exception {
        loginAs("13800000002", "123456");
        DetailTest.buyTicket(DetailTest.SICHUAN);
        DetailTest.buyTicket(9);
        // The host of 川菜私宴 checks the ticket in by scanning its code (opening its page).
        String code = DetailTest.myTickets().get(1).qr_code.replaceAll(".*/Qr/(\\w+)\\.png", "$1");
        String owner = ownerCookie();
        // Opening the ticket page with the host's cookie checks the ticket in, so it now reads as
        // used.
        assertTrue(http("GET", "/m/Ticket/Show/" + code, owner, null).contains("已使用"));

        final GenericActivity tickets = open(MyVolumeFragment.class, null, null);
        final RecyclerView list = (RecyclerView) tickets.findViewById(R.id.recyclerView);
        waitUntil("my tickets", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        int used = RuntimeEnvironment.getApplication().getResources().getColor(R.color.colorName);
        // One holder is bound first to the used ticket (position 1) and then to position 0, so the
        // test checks that binding resets the text colour and does not carry colorName over from
        // the earlier row.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 1);
        assertEquals(used, ((TextView) holder.itemView.findViewById(R.id.tv_name)).getCurrentTextColor());
        list.getAdapter().bindViewHolder(holder, 0);
        assertFalse("a reused row loses the used look", used == ((TextView) holder.itemView.findViewById(R.id.tv_name)).getCurrentTextColor());

        assertTrue(holder.itemView.findViewById(R.id.relativeLayout).performClick());
        GenericActivity detail = launchNext(GenericActivity.class);
        assertTrue(shown(detail) instanceof MyVolumeDetailFragment);
        assertEquals("长城酒庄会所", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
    }

    /**
     * Logs member 1 in with a direct HTTP POST, leaving the app's own session as member 2. Reading
     * the input stream sends the request; of the Set-Cookie header only the name=value part before
     * the first ';' is returned, for use as the cookie in http().
     */
    static String ownerCookie() throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(SERVER.baseUrl() + "/m/Member/Login").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write("mobile=13800000001&password=123456&verify_code=".getBytes("UTF-8"));
        c.getInputStream().close();
        return c.getHeaderField("Set-Cookie").split(";")[0];
    }

    /**
     * Clicks scan, skips started-for-result intents until the image-capture one, then writes a
     * 300x300 QR image of text into that intent's output location and returns RESULT_OK. The app
     * then decodes the code from the saved photo.
     */
    static void scan(GenericActivity scanner, String text) throws Exception {
        click(scanner, R.id.bt_scan);
        ShadowActivity.IntentForResult camera = shadowOf(scanner).getNextStartedActivityForResult();
        while (!android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction())) {
            camera = shadowOf(scanner).getNextStartedActivityForResult();
        }
        android.net.Uri output = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.util.Map<com.google.zxing.EncodeHintType, Object> hints = new java.util.HashMap<>();
        // UTF-8 lets non-ASCII text such as "桌号 8" survive encoding and decoding.
        hints.put(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, hints);
        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                photo.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        // Android hands the camera a media store entry for the file the app named.
        File file = "content".equals(output.getScheme()) ? TestMediaStore.fileOf(output) : new File(output.getPath());
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(scanner).receiveResult(camera.intent, android.app.Activity.RESULT_OK, new Intent());
    }

    @Test
    public void scanACode() throws Exception {
        GenericActivity scanner = open(MyScanCodeFragment.class, null, null);
        // Camera and storage permissions are granted before scanning so the capture intent gets
        // started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Text that is a URL opens WebFragment with the URL in the url parameter; any other text
        // is shown in tv_result.
        scan(scanner, "https://example.org/ticket");
        Intent web = shadowOf(scanner).getNextStartedActivity();
        assertEquals(WebFragment.class.getName(), web.getData().getPath().substring(1));
        assertEquals("https://example.org/ticket", web.getData().getQueryParameter("url"));
        scan(scanner, "桌号 8");
        assertEquals("桌号 8", ((TextView) scanner.findViewById(R.id.tv_result)).getText().toString());
    }

    @Test
    public void myFragmentAndMyDinnersWithRefresh() throws Exception {
        loginAs("13800000002", "123456");
        publish("旧局", "北京市");
        GenericActivity my = open(MyFragment.class, null, null);
        assertEquals("李酒师", ((TextView) my.findViewById(R.id.tv_name)).getText().toString());
        // A new face is picked from the album; the wait ends once the cached user's face points at
        // an uploaded file.
        pickFromAlbum(my, R.id.iv_head_portrait, galleryPicture(0xFF00FF00));
        waitUntil("the new face", () -> app().getMe().face.contains("/m/Upload/"));
        int[] entries = {R.id.iv_dinner_volume, R.id.iv_my_juju, R.id.iv_scan_code, R.id.iv_setting};
        Class<?>[] screens = {MyVolumeFragment.class, MyJuJuFragment.class, MyScanCodeFragment.class, SettingFragment.class};
        for (int i = 0; i < entries.length; i++) {
            click(my, entries[i]);
            assertEquals(screens[i].getName(), opened(my));
        }

        // Ten more publishes give this member eleven dinners, more than one page of ten.
        for (int i = 1; i <= 10; i++) {
            publish("局" + i, "北京市");
        }
        final GenericActivity juju = open(MyJuJuFragment.class, null, null);
        final RecyclerView list = (RecyclerView) juju.findViewById(R.id.recyclerView);
        // First page: ten rows plus the load-more footer at index 10.
        waitUntil("my first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10 + 1);
        assertTrue("the load-more footer", row(list, 10).findViewById(R.id.load_more) != null);
        later(100);
        // Scrolling to the footer requests page 2: two rows more (the oldest of mine, then the
        // seed's) plus the footer gives 13.
        list.smoothScrollToPosition(10);
        // Eleven of mine and the seed's 波尔多品鉴夜.
        waitUntil("my next page", () -> list.getAdapter().getItemCount() == 12 + 1);
        assertTrue(rows(list).get(10).contains("旧局"));
        // The dialog is kept so the wait below can tell a new dialog from this one.
        final android.app.Dialog asked = ShadowDialog.getLatestDialog();
        // Scrolling to the new footer requests page 3, which is empty. The wait ends once a new
        // dialog has opened and closed, and the tv text stays empty.
        list.smoothScrollToPosition(12);
        waitUntil("the empty last page", () -> ShadowDialog.getLatestDialog() != asked && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", ((TextView) juju.findViewById(R.id.tv)).getText().toString());
        publish("新局", "北京市");
        // A swipe refresh reloads from page 1: ten rows plus the footer, with the newest publish
        // first.
        IndexScreensTest.swipeToRefresh(juju.findViewById(R.id.swipeRefresh));
        waitUntil("the refreshed list", () -> list.getAdapter().getItemCount() == 10 + 1 && rows(list).get(0).contains("新局"));
        assertTrue(row(list, 0).findViewById(R.id.linearLayout).performClick());
        assertEquals(WineDetailFragment.class.getName(), opened(juju));
    }
}
