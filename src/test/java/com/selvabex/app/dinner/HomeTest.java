/*
 * Robolectric tests drive MainActivity and the screens it opens against the test server: its tabs,
 * the pull-to-refresh dinner list, category filters, the banner, favourites, the city picker and
 * web pages. Small static helpers read the home ListView through its adapter and skip header rows,
 * so assertions see data rather than laid-out views; IndexScreensTest reuses drag. Because data
 * comes back asynchronously, tests poll the adapter with waitUntil after opening a screen.
 * Activities started for a result are launched by hand from the recorded Intent, and their result
 * is passed back with receiveResult.
 */
package com.selvabex.app.dinner;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selvabex.app.dinner.fragment.CityFragment;
import com.selvabex.app.dinner.fragment.MyPersonalFragment;
import com.selvabex.app.dinner.fragment.ReleaseJuJuFragment;
import com.selvabex.app.dinner.fragment.WebFragment;
import com.selvabex.app.dinner.fragment.WineDetailFragment;
import com.selvabex.app.dinner.model.DinnerListData;
import com.selvabex.app.dinner.widget.views.PullToRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    static MainActivity home() throws Exception {
        final MainActivity main = launch(MainActivity.class, new Intent());
        final ListView list = (ListView) main.findViewById(R.id.content_view);
        // More than one item is required because adapter position 0 is the header row (the
        // category test builds it with getView(0)), so this waits for at least one dinner from the
        // server.
        waitUntil("the dinners", () -> list.getAdapter().getCount() > 1);
        return main;
    }

    static ListView list(Activity main) {
        return (ListView) main.findViewById(R.id.content_view);
    }

    /** The dinners the home list holds, in order. */
    static List<DinnerListData> dinners(Activity main) {
        // Adapter positions below getHeaderViewsCount() are header rows, so the loop starts there
        // and casts each later item to DinnerListData.
        ListView list = list(main);
        List<DinnerListData> out = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            out.add((DinnerListData) list.getAdapter().getItem(i));
        }
        return out;
    }

    static List<String> titles(Activity main) {
        List<String> out = new ArrayList<>();
        for (DinnerListData d : dinners(main)) {
            out.add(d.title);
        }
        return out;
    }

    /** The row of the i-th dinner, as the list would show it. */
    static View row(Activity main, int i) {
        ListView list = list(main);
        // A fresh row is built from the adapter with no recycled view and shifted past the
        // headers, so its click listeners can be fired without the ListView having laid it out;
        // with one header, i = 0 is adapter position 1.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    static String barTitle(MainActivity main) {
        // The title lives in the action bar's custom view rather than the standard title, so it is
        // read from that view's bar_title TextView.
        return ((TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.bar_title)).getText().toString();
    }

    @Test
    public void theMainScreen() throws Exception {
        loginAs("13800000001", "123456");
        MainActivity main = home();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // The row of tab views is the first child of the viewpagertab container.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.viewpagertab)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        for (int i = 0; i < 3; i++) {
            // getCompoundDrawables() returns left, top, right, bottom, so index 1 checks that each
            // tab has an icon above its label.
            assertNotNull("icon of tab " + i, ((TextView) tabs.getChildAt(i)).getCompoundDrawables()[1]);
        }
        // The city button shows only on tab 0 and is INVISIBLE, not GONE, on the other two.
        View city = main.findViewById(R.id.tv_city);
        pager.setCurrentItem(1);
        assertEquals("消息", barTitle(main));
        assertEquals(View.INVISIBLE, city.getVisibility());
        pager.setCurrentItem(2);
        assertEquals("个人中心", barTitle(main));
        assertEquals(View.INVISIBLE, city.getVisibility());
        // Clicking the tab view, rather than setting the pager, checks that the tab strip itself
        // moves the pager back to page 0.
        tabs.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("聚局", barTitle(main));
        assertEquals(View.VISIBLE, city.getVisibility());

        click(main, R.id.floatingButton);
        // The started activity is addressed by a data URI whose path ends in the fragment's class
        // name.
        assertTrue(shadowOf(main).getNextStartedActivity().getData().getPath().endsWith(ReleaseJuJuFragment.class.getName()));

        // The same ACTION_DOWN event is sent twice: the first may only warn with a toast, and a
        // second 300 ms later must finish. aSecondBackPressTooLateDoesNotClose sets the other
        // bound, since a second press after 900 ms must not.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(toasted("连按两次退出"));
        assertFalse(main.isFinishing());
        Thread.sleep(300);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aSecondBackPressTooLateDoesNotClose() throws Exception {
        // The screen opens without a login and without waiting for the list, because only the
        // back-press timing is under test.
        MainActivity main = launch(MainActivity.class, new Intent());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        Thread.sleep(900);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
    }

    /** A drag on the pull-to-refresh layout, as a finger does it. */
    static void drag(View view, float fromY, float toY) {
        // All events share down time t. The ten moves are 10 ms apart and each covers a tenth of
        // the way, so drag(v, 300, 20) sends y = 272, 244, ..., 20, then the up at t + 200 at toY;
        // x stays at 100.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    static void pullUpAtTheEnd(Activity main) throws Exception {
        final ListView list = list(main);
        // Selecting the last adapter position puts the list at its end, the state in which an
        // upward pull loads more; the 100 ms lets the selection take effect before the drag.
        list.setSelection(list.getAdapter().getCount() - 1);
        later(100);
        // The drag runs from y 300 to 20, a 280 px pull upward on the refresh layout rather than
        // on the list.
        drag(main.findViewById(R.id.refresh_view), 300, 20);
    }

    @Test
    public void browseDinnersPageByPageAndByCategory() throws Exception {
        loginAs("13800000002", "123456");
        // Twelve new dinners are added to those the server already holds. The asserts below show
        // that page one is 10 items, newest first, and that page two brings the total to 15, so
        // three were there before; the first of them, 外滩夜宵, sits at index 12 after the twelve new
        // ones.
        for (int i = 1; i <= 12; i++) {
            publish("新局" + i, "杭州市西湖区" + i + "号");
        }
        MainActivity main = home();
        assertEquals(10, dinners(main).size());
        assertEquals("新局12", dinners(main).get(0).title);

        pullUpAtTheEnd(main);
        waitUntil("the second page", () -> dinners(main).size() == 15);
        assertEquals("外滩夜宵", dinners(main).get(12).title);
        later(1000);
        pullUpAtTheEnd(main);
        // A pull past the last page shows the end text instead of loading, and the count is
        // checked again so that no duplicate page was appended.
        waitUntil("the end", () -> texts(main.findViewById(R.id.refresh_view)).contains("没有更多了"));
        assertEquals(15, dinners(main).size());

        // The category buttons live in the list header at adapter position 0, and a freshly built
        // header still carries their listeners. performClick returns true only when a click
        // listener is set, so each assertTrue also checks that the view is wired.
        View header = list(main).getAdapter().getView(0, null, list(main));
        assertTrue(header.findViewById(R.id.tv3).performClick());
        waitUntil("文化", () -> titles(main).equals(java.util.Collections.singletonList("波尔多品鉴夜")));
        click(main, R.id.tv_4);
        waitUntil("网红", () -> titles(main).equals(java.util.Collections.singletonList("外滩夜宵")));
        click(main, R.id.tv_5);
        // An empty category is reported with a toast and leaves no dinners at all, not the
        // previous category's.
        waitUntil("精选", () -> toasted("暂无数据"));
        assertTrue(dinners(main).isEmpty());
    }

    @Test
    public void theBannerAdvancesAndOpensItsPage() throws Exception {
        // The screen is built through a controller rather than launch() so that this very activity
        // can later be paused, stopped and destroyed.
        org.robolectric.android.controller.ActivityController<MainActivity> screen =
                org.robolectric.Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = screen.get();
        waitUntil("the dinners", () -> list(main).getAdapter().getCount() > 1);
        final ViewPager banner = (ViewPager) main.findViewById(R.id.home_page_ad_column_pager);
        // The banner may have no adapter yet when the list is ready, so it gets its own wait.
        waitUntil("the banner", () -> banner.getAdapter() != null);
        int first = banner.getCurrentItem();
        later(4600);
        // One page turn is expected within 4.6 s, and a second within 3 s more.
        assertEquals(first + 1, banner.getCurrentItem());
        RadioGroup dots = (RadioGroup) main.findViewById(R.id.home_page_radioGroup);
        assertEquals(3, dots.getChildCount());
        // Banner positions map onto the three dots modulo 3; for example, if first is 5, position
        // 6 lights dot 0.
        assertTrue(((RadioButton) dots.getChildAt((first + 1) % 3)).isChecked());
        later(3000);
        assertEquals(first + 2, banner.getCurrentItem());

        // Child 0 is whichever page the pager laid out first, not necessarily the one on screen,
        // so the loaded URL may be any of three dinner pages.
        assertTrue(banner.getChildAt(0).performClick());
        GenericActivity web = launchNext(GenericActivity.class);
        assertTrue(shown(web) instanceof WebFragment);
        String url = shadowOf((android.webkit.WebView) shown(web).getView()).getLastLoadedUrl();
        assertTrue(url, url.matches(SERVER.baseUrl() + "/m/Dinner/Show/(4|9|14)"));

        // After tab 2 is shown for over three seconds and tab 0 is chosen again, the home page's
        // views are rebuilt. The test therefore waits for a different banner instance with an
        // adapter before checking that it turns again.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.viewpagertab)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        later(3100);
        tabs.getChildAt(0).performClick();
        waitUntil("the banner again", () -> main.findViewById(R.id.home_page_ad_column_pager) != banner
                && ((ViewPager) main.findViewById(R.id.home_page_ad_column_pager)).getAdapter() != null);
        ViewPager again = (ViewPager) main.findViewById(R.id.home_page_ad_column_pager);
        int shown = again.getCurrentItem();
        later(4600);
        assertEquals("the banner turns again on the home tab", shown + 1, again.getCurrentItem());

        // After destroy the banner must stop turning; 3.1 s is longer than the 3 s in which a turn
        // was seen above.
        screen.pause().stop().destroy();
        int page = again.getCurrentItem();
        later(3100);
        assertEquals("the banner stops with its screen", page, again.getCurrentItem());
    }

    @Test
    public void famousMembersAndOwnersOpenTheirPage() throws Exception {
        MainActivity main = home();
        final android.support.v7.widget.RecyclerView strip = (android.support.v7.widget.RecyclerView) main.findViewById(R.id.hRecyclerView);
        // Three famous members are expected; the extra 100 ms lets the RecyclerView lay out so
        // that child 1 exists.
        waitUntil("the famous members", () -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 3);
        later(100);
        // Child 1 is the second member, and its picture opens the personal page with member_id 2.
        assertTrue(strip.getChildAt(1).findViewById(R.id.index_gallery_item_image).performClick());
        Intent member = shadowOf(main).getNextStartedActivity();
        assertTrue(member.getData().getPath().endsWith(MyPersonalFragment.class.getName()));
        assertEquals(2, member.getIntExtra("member_id", 0));

        // Nobody has logged in yet in this test, so a head click asks for login in a dialog and
        // starts nothing.
        assertTrue(row(main, 0).findViewById(R.id.iv_head_portrait).performClick());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        loginAs("13800000001", "123456");
        // The row is built again after logging in, and its click now opens the owner's page with
        // the owner's member_id.
        assertTrue(row(main, 0).findViewById(R.id.iv_head_portrait).performClick());
        assertEquals(dinners(main).get(0).owner.member_id, shadowOf(main).getNextStartedActivity().getIntExtra("member_id", 0));
    }

    @Test
    public void favouriteFromTheListAndFromTheDetailPage() throws Exception {
        loginAs("13800000002", "123456");
        MainActivity main = home();
        // The favourite flag is read from the adapter's model item and polled, because the server
        // call answers later. Row 2 is built anew for the second click, which must undo the
        // favourite.
        assertTrue(row(main, 2).findViewById(R.id.iv_attention).performClick());
        waitUntil("the favourite", () -> dinners(main).get(2).favorited);
        assertTrue(toasted("收藏成功"));
        assertTrue(row(main, 2).findViewById(R.id.iv_attention).performClick());
        waitUntil("the unfavourite", () -> !dinners(main).get(2).favorited);

        assertTrue(row(main, 1).findViewById(R.id.layout_detail).performClick());
        // The detail page is started for a result. Its Intent is only recorded, so the test
        // launches it itself.
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertTrue(opened.intent.getData().getPath().endsWith(WineDetailFragment.class.getName()));
        assertEquals(dinners(main).get(1).dinner_id, opened.intent.getIntExtra("dinner_id", 0));
        GenericActivity detail = launch(GenericActivity.class, new Intent(opened.intent));
        final WineDetailFragment page = (WineDetailFragment) shown(detail);
        // Waits until the detail page has loaded a URL into its web view before the web view
        // client is called.
        waitUntil("the page", () -> shadowOf((android.webkit.WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl() != null);
        android.webkit.WebView webView = (android.webkit.WebView) detail.findViewById(R.id.webView);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "dinner://favorite?dinnerid=" + opened.intent.getIntExtra("dinner_id", 0));
        waitUntil("the favourite", () -> shadowOf(detail).getResultIntent() != null);
        // The detail's result is handed to the main screen by hand, and the assert runs without
        // waiting, so the result alone must mark row 1's item as favourited.
        shadowOf(main).receiveResult(opened.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(dinners(main).get(1).favorited);
    }

    @Test
    public void pickACityFromTheShortcutsOrTheList() throws Exception {
        MainActivity main = home();
        click(main, R.id.tv_city);
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        GenericActivity cities = launch(GenericActivity.class, new Intent(opened.intent));
        assertTrue(shown(cities) instanceof CityFragment);
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) cities.findViewById(R.id.recyclerView_city);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The picker's RecyclerView is not laid out, so each position is bound into a fresh
            // holder to read its name; names therefore follows adapter positions.
            android.support.v7.widget.RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.tv_city)).getText().toString());
        }
        assertTrue("Y is listed", names.contains("扬州市"));
        assertTrue(names.contains("安庆市") && names.contains("郑州市"));

        // bt_4 is a shortcut that picks 成都 at once and closes the picker.
        click(cities, R.id.bt_4);
        assertTrue(cities.isFinishing());
        shadowOf(main).receiveResult(opened.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("成都", ((TextView) main.findViewById(R.id.tv_city)).getText().toString());
        waitUntil("成都's dinners", () -> titles(main).equals(java.util.Collections.singletonList("川菜私宴")));

        click(main, R.id.tv_city);
        opened = shadowOf(main).getNextStartedActivityForResult();
        cities = launch(GenericActivity.class, new Intent(opened.intent));
        list = (android.support.v7.widget.RecyclerView) cities.findViewById(R.id.recyclerView_city);
        later(100);
        // Because names follows adapter positions, the index of 上海市 is the position to scroll to,
        // and its holder exists only after the scroll and a layout pass.
        int shanghai = names.indexOf("上海市");
        list.scrollToPosition(shanghai);
        later(100);
        assertTrue(list.findViewHolderForAdapterPosition(shanghai).itemView.findViewById(R.id.tv_city).performClick());
        shadowOf(main).receiveResult(opened.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        // The list says 上海市 while the city button shows 上海.
        assertEquals("上海", ((TextView) main.findViewById(R.id.tv_city)).getText().toString());
        waitUntil("上海's dinners", () -> titles(main).equals(java.util.Collections.singletonList("外滩夜宵")));
    }

    @Test
    public void aWebPageIsShownAndAMissingOneRefused() {
        // The address is URI-encoded into the query of the fragment's opening string.
        GenericActivity web = open(WebFragment.class, "url=" + android.net.Uri.encode("https://example.org/a"), null);
        android.webkit.WebView page = (android.webkit.WebView) shown(web).getView();
        assertEquals("https://example.org/a", shadowOf(page).getLastLoadedUrl());
        // A picture of the page fails to load: the page stays.
        android.webkit.WebResourceRequest picture = (android.webkit.WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{android.webkit.WebResourceRequest.class}, (proxy, method, args) -> false);
        // Every method of the proxy returns false, so the request reports, among other things,
        // that it is not for the main frame; the error argument is null.
        shadowOf(page).getWebViewClient().onReceivedError(page, picture, null);
        assertEquals("https://example.org/a", shadowOf(page).getLastLoadedUrl());
        // An ftp address is refused in the same way as no address: a toast appears and the screen
        // finishes.
        GenericActivity none = open(WebFragment.class, "url=" + android.net.Uri.encode("ftp://example.org/a"), null);
        assertTrue(toasted("没有提供网页地址"));
        assertTrue(none.isFinishing());
    }
}
