/*
 * Robolectric tests cover the two home screens hosted in GenericActivity: IndexFragment's single
 * RecyclerView of banner, member and dinner rows, and IndexNewFragment's category tabs in a sticky
 * ViewPager. Both load dinners in pages from the test server and refresh from a pull. Where a pull
 * is not finished by touch events, the tests reach the pull widget's private listener by
 * reflection and call it directly. tabList selects a tab and finds the list of the page actually
 * on screen, and each asserted count is dinners plus the rows that are not dinners.
 */
package com.selvabex.app.dinner;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selvabex.app.dinner.fragment.IndexFragment;
import com.selvabex.app.dinner.fragment.IndexNewFragment;
import com.selvabex.app.dinner.fragment.PersonInfoFragment;
import com.selvabex.app.dinner.fragment.WineDetailFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IndexScreensTest extends AppTest {

    /**
     * What the support library's SwipeRefreshLayout does once a pull has passed its mark and its
     * spinner has settled: it calls the app's listener. (Its settling animation runs only as the
     * screen is drawn, which the host does not do.)
     */
    static void swipeToRefresh(View layout) throws Exception {
        // The private listener field is read by name; if no listener is set, the null value makes
        // onRefresh throw NullPointerException and the test fails.
        java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void indexFragmentShowsBannerMembersAndPagesOfDinners() throws Exception {
        loginAs("13800000002", "123456");
        // publish returns the new dinner's id, so newest ends as the sixth dinner, the one that
        // should head the list.
        int newest = 0;
        for (int i = 1; i <= 6; i++) {
            newest = publish("新局" + i, "杭州市" + i + "号");
        }
        ActivityController<GenericActivity> screen = opened(IndexFragment.class, null, null);
        GenericActivity index = screen.get();
        final RecyclerView list = (RecyclerView) index.findViewById(R.id.recyclerView);
        // The count is eight dinners plus three rows that are not dinners, with the first dinner
        // at position 2. The later counts (8 after one more publish, then 10) show the server held
        // three dinners beforehand, so 9 exist here and page one shows 8.
        waitUntil("the dinners", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 8 + 3);
        assertTrue(rows(list).get(2).contains("李酒师"));

        // Position 2 is bound into a new holder by hand, so its listeners can be clicked without
        // scrolling to it.
        RecyclerView.ViewHolder first = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(2));
        list.getAdapter().bindViewHolder(first, 2);
        assertTrue(first.itemView.findViewById(R.id.linearLayout).performClick());
        assertEquals(newest, shadowOf(index).getNextStartedActivity().getIntExtra("dinner_id", 0));
        assertTrue(first.itemView.findViewById(R.id.iv_head_portrait).performClick());
        // The head picture opens the publisher's info page, addressed by a userid query.
        assertTrue(shadowOf(index).getNextStartedActivity().getData().toString().contains(PersonInfoFragment.class.getName() + "?userid=2"));

        later(100);
        // After the 100 ms layout, child 0 of the list is the banner row.
        ViewPager banner = (ViewPager) list.getChildAt(0).findViewById(R.id.home_page_ad_column_pager);
        RadioGroup dots = (RadioGroup) list.getChildAt(0).findViewById(R.id.home_page_radioGroup);
        assertEquals("banner as tall as its frame", banner.getLayoutParams().height,
                list.getChildAt(0).findViewById(R.id.relativeLayout).getLayoutParams().height);
        later(4600);
        // The checked dot follows the banner position modulo 3, as on the main screen.
        assertTrue(((RadioButton) dots.getChildAt(banner.getCurrentItem() % 3)).isChecked());

        publish("刷新后的局", "杭州市");
        list.scrollBy(0, 400);
        // The list is scrolled both before and after the refresh starts, yet the refresh must
        // replace rather than append, so the count returns to 8 + 3 with the new dinner at
        // position 2.
        swipeToRefresh(index.findViewById(R.id.swipeRefresh));
        list.scrollBy(0, 400);   // before the reply: the rows go with the emptied lists
        waitUntil("the refreshed list", () -> list.getAdapter().getItemCount() == 8 + 3 && rows(list).get(2).contains("刷新后的局餐厅"));

        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // Scrolling to the last row loads the next page, and the two remaining dinners of the ten
        // make 10 + 3.
        waitUntil("the next page", () -> list.getAdapter().getItemCount() == 10 + 3);

        list.scrollToPosition(0);
        later(100);
        ViewPager turning = (ViewPager) list.getChildAt(0).findViewById(R.id.home_page_ad_column_pager);
        screen.pause().stop().destroy();
        int page = turning.getCurrentItem();
        // Destroying the screen must stop the banner, since 6.1 s would otherwise cover a turn, as
        // 4.6 s did above.
        later(6100);
        assertEquals("the banner stops with its screen", page, turning.getCurrentItem());
    }

    static RecyclerView tabList(GenericActivity activity, int tab) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.id_stickynavlayout_viewpager);
        // Without animation the pager jumps straight to the tab, and the 100 ms lets it lay out
        // the page.
        pager.setCurrentItem(tab, false);
        later(100);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The pager also keeps neighbouring pages as children, and their order does not follow
            // tab positions, so the shown page is the one whose left edge equals the pager's
            // scroll offset.
            if (page.getLeft() == pager.getScrollX()) {
                return (RecyclerView) page.findViewById(R.id.id_stickynavlayout_innerscrollview);
            }
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void indexNewFragmentTabsListTheirCategoryAndRefreshThemselves() throws Exception {
        loginAs("13800000002", "123456");
        final GenericActivity index = open(IndexNewFragment.class, null, null);
        later(200);
        ViewPager pager = (ViewPager) index.findViewById(R.id.id_stickynavlayout_viewpager);
        // There are five category tabs, and each tab's count below is its dinners plus one more
        // row.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("网红", pager.getAdapter().getPageTitle(3));
        final RecyclerView all = tabList(index, 0);
        waitUntil("全部", () -> all.getAdapter() != null && all.getAdapter().getItemCount() == 3 + 1);
        final RecyclerView culture = tabList(index, 2);
        waitUntil("文化", () -> culture.getAdapter() != null && culture.getAdapter().getItemCount() == 1 + 1);
        assertTrue(rows(culture).get(0).contains("长城酒庄"));
        final RecyclerView redNet = tabList(index, 3);
        waitUntil("网红", () -> redNet.getAdapter() != null && redNet.getAdapter().getItemCount() == 1 + 1);
        assertTrue(rows(redNet).get(0).contains("张吃货"));
        assertTrue(row(redNet, 0).findViewById(R.id.iv_attention).performClick());
        waitUntil("the favourite", () -> toasted("收藏成功"));
        // A fresh row is read after the toast and must show the filled-heart drawable.
        ImageView heart = (ImageView) row(redNet, 0).findViewById(R.id.iv_attention);
        assertEquals(R.drawable.ic_attention_yes, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // Going back to tab 0 must not load its items again on top of the old ones, so the count
        // stays 3 + 1.
        assertEquals("全部 comes back once", 3 + 1, tabList(index, 0).getAdapter().getItemCount());

        publish("新人气局", "杭州市");
        final RecyclerView popular = tabList(index, 1);
        waitUntil("人气", () -> popular.getAdapter() != null && popular.getAdapter().getItemCount() >= 2);
        // Drags 800 px downward (y 10 to 810) on the pull-to-refresh frame, then waits until the
        // first row of 人气 shows 李酒师.
        HomeTest.drag(index.findViewById(R.id.store_house_ptr_frame), 10, 810);
        waitStepwise("the refreshed 人气", () -> rows(popular).get(0).contains("李酒师"));
    }

    @Test
    public void indexNewFragmentTabsRefreshedOrTurnedStartOver() throws Exception {
        loginAs("13800000002", "123456");
        for (int i = 1; i <= 9; i++) {
            publish("新局" + i, "杭州市" + i + "号");
        }
        ActivityController<GenericActivity> screen = opened(IndexNewFragment.class, null, null);
        later(200);
        final RecyclerView first = tabList(screen.get(), 0);
        // Page one of 全部 holds 8 dinners, and the nine published plus the server's three make 12
        // after the next page.
        waitUntil("全部", () -> first.getAdapter() != null && first.getAdapter().getItemCount() == 8 + 1);
        first.smoothScrollToPosition(8);
        waitUntil("the next page", () -> first.getAdapter().getItemCount() == 12 + 1);

        // recreate() rebuilds the activity and its fragments, and the tabs must load again from
        // page 1 rather than keep the 12 loaded before.
        screen.recreate();
        later(200);
        final RecyclerView culture = tabList(screen.get(), 2);
        waitUntil("文化 after turning", () -> culture.getAdapter() != null && culture.getAdapter().getItemCount() == 1 + 1);
        final RecyclerView all = tabList(screen.get(), 0);
        waitUntil("全部 from page 1", () -> all.getAdapter() != null && all.getAdapter().getItemCount() == 8 + 1);
        all.smoothScrollToPosition(8);
        waitUntil("the next page", () -> all.getAdapter().getItemCount() == 12 + 1);

        // The pull's refresh starts; the user scrolls before page 1 is back.
        java.lang.reflect.Field handler = in.srain.cube.views.ptr.PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        // mPtrHandler is the pull frame's private handler, and calling onRefreshBegin starts the
        // refresh without a gesture. The scroll before the reply must not add a page to the list
        // being reset, so the count settles at 8 + 1.
        handler.setAccessible(true);
        View frame = screen.get().findViewById(R.id.store_house_ptr_frame);
        ((in.srain.cube.views.ptr.PtrHandler) handler.get(frame)).onRefreshBegin((in.srain.cube.views.ptr.PtrFrameLayout) frame);
        all.scrollBy(0, -400);
        waitUntil("page 1 again", () -> all.getAdapter().getItemCount() == 8 + 1);
    }
}
