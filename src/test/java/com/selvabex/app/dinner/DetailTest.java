/*
 * Exercises the dinner detail screen (WineDetailFragment in GenericActivity), whose content is a
 * server page shown in a WebView. Rather than tapping the WebView, the tests fetch that page over
 * HTTP with the app's cookies, pull out a link by its id or class, and pass it to the WebView
 * client's shouldOverrideUrlLoading, as a tap would. They read what the app does from Robolectric
 * shadows: started intents, the latest dialog, toasts and the result intent. The base class resets
 * the server before each test, so a test that needs a member must log in itself.
 */
package com.selvabex.app.dinner;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.selvabex.app.dinner.api.Net;
import com.selvabex.app.dinner.api.RetList;
import com.selvabex.app.dinner.fragment.BuyerFragment;
import com.selvabex.app.dinner.fragment.CommentFragment;
import com.selvabex.app.dinner.fragment.LoginFragment;
import com.selvabex.app.dinner.fragment.MyPersonalFragment;
import com.selvabex.app.dinner.fragment.PaySuccessFragment;
import com.selvabex.app.dinner.fragment.ReleaseSuccessFragment;
import com.selvabex.app.dinner.fragment.RewardFragment;
import com.selvabex.app.dinner.fragment.RewardSuccessFragment;
import com.selvabex.app.dinner.fragment.WineDetailFragment;
import com.selvabex.app.dinner.model.DinnerDtoTicket;
import com.selvabex.app.dinner.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailTest extends AppTest {
    /**
     * Tests further down rely on this seed dinner: its owner has member id 1 and its page shows
     * one tier worth 20.
     */
    static final int SICHUAN = 4; // the first seed dinner, 王大厨's

    /**
     * The fragment loads the page on its own after setup, so the wait runs the main looper until
     * the WebView reports a URL; without it, callers could read the WebView before any page was
     * requested.
     */
    static GenericActivity openDetail(int dinnerId) throws Exception {
        Bundle extras = new Bundle();
        extras.putInt("dinner_id", dinnerId);
        final GenericActivity detail = open(WineDetailFragment.class, null, extras);
        waitUntil("the page", () -> webView(detail).getUrl() != null);
        return detail;
    }

    static android.webkit.WebView webView(GenericActivity detail) {
        return (android.webkit.WebView) detail.findViewById(R.id.webView);
    }

    /** The page as the WebView gets it, with the app's cookies. */
    static String page(int dinnerId) throws Exception {
        // The cookie comes from CookieManager, so the page reflects whoever the app has logged in;
        // with no cookie the request is sent without a Cookie header and the page is the
        // logged-out one.
        return http("GET", "/m/Dinner/Show/" + dinnerId, CookieManager.getInstance().getCookie(SERVER.baseUrl()), null);
    }

    /** The page's link with this id (or class), as the WebView hands it to the app. */
    static String link(int dinnerId, String id) throws Exception {
        // The pattern needs the id or class attribute directly before href, so an anchor written
        // as href first is not found. For example, id="x" href="p?a=1&amp;b=2" yields "p?a=1&b=2".
        // The id goes into the pattern unescaped, so it must contain no regex characters.
        Matcher m = Pattern.compile("(?:id|class)=\"" + id + "\" href=\"([^\"]+)\"").matcher(page(dinnerId));
        assertTrue("no link " + id, m.find());
        // The href is HTML-escaped in the markup, while the WebView hands the app the unescaped
        // URL.
        return m.group(1).replace("&amp;", "&");
    }

    /**
     * True means the app's WebView client handled the link itself instead of letting the WebView
     * load it; the tests assert this for every link they follow.
     */
    static boolean follow(GenericActivity detail, String link) {
        return shadowOf(webView(detail)).getWebViewClient().shouldOverrideUrlLoading(webView(detail), link);
    }

    /**
     * The latest dialog must be a support AlertDialog with an EditText somewhere in its tree;
     * otherwise find returns null or the cast fails. The text is set first so the positive button
     * sends it.
     */
    static void answerDialog(String text) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void openADinnerPageAndGoBackInItFirst() throws Exception {
        GenericActivity detail = openDetail(SICHUAN);
        // With no cookie set, the first load is the plain Show page for the dinner id.
        assertEquals(SERVER.baseUrl() + "/m/Dinner/Show/" + SICHUAN, webView(detail).getUrl());
        // The user follows a plain link in the page, to another page.
        shadowOf(webView(detail)).pushEntryToHistory(webView(detail).getUrl());
        shadowOf(webView(detail)).pushEntryToHistory(SERVER.baseUrl() + "/m/Dinner/Show/9");
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertFalse(detail.isFinishing());
        assertEquals(1, shadowOf(webView(detail)).getGoBackInvocations());
        // After one goBack only one entry is left, so the second Home press finishes the activity.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void thePagesLinksForALoggedOutUserThenAfterLogin() throws Exception {
        GenericActivity detail = openDetail(SICHUAN);
        // While logged out, the owner link shows an alert and starts no screen.
        assertTrue(follow(detail, link(SICHUAN, "owner")));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(detail).getNextStartedActivity());

        // Blanking the URL first means the reload wait below passes only once the page is loaded
        // again after login, not on the URL it already had.
        webView(detail).loadUrl("about:blank");
        assertTrue(follow(detail, link(SICHUAN, "login")));
        GenericActivity login = launchNext(GenericActivity.class);
        assertTrue(shown(login) instanceof LoginFragment);
        type(login, R.id.et_phone_number, "13800000002");
        type(login, R.id.et_password, "123456");
        click(login, R.id.bt_login);
        waitUntil("the page to reload", () -> webView(detail).getUrl().endsWith("/m/Dinner/Show/" + SICHUAN));

        // Now logged in, the same owner link opens the member screen for the owner, member id 1.
        assertTrue(follow(detail, link(SICHUAN, "owner")));
        Intent member = shadowOf(detail).getNextStartedActivity();
        assertTrue(member.getData().getPath().endsWith(MyPersonalFragment.class.getName()));
        assertEquals(1, member.getIntExtra("member_id", 0));

        assertTrue(page(SICHUAN).contains(">收藏<"));
        // The page link adds the favourite and the menu item removes it; the page is fetched each
        // time so the server's state is checked, not only the toasts.
        assertTrue(follow(detail, link(SICHUAN, "favorite")));
        waitUntil("the favourite", () -> toasted("收藏成功"));
        assertTrue(page(SICHUAN).contains("已收藏"));
        shadowOf(detail).clickMenuItem(R.id.action_favorite);
        waitUntil("the unfavourite", () -> toasted("取消收藏"));
        assertTrue(page(SICHUAN).contains(">收藏<"));
        // The default here is true, so the assertion also fails if the result carries no
        // isFavorited extra at all.
        assertFalse(shadowOf(detail).getResultIntent().getBooleanExtra("isFavorited", true));
    }

    /**
     * Precondition: a member is logged in. The wxpay link asks for an order, payInWeChat completes
     * it, and the next started screen must be the payment success page.
     */
    static void buyTicket(int dinnerId) throws Exception {
        GenericActivity detail = openDetail(dinnerId);
        assertTrue(follow(detail, link(dinnerId, "wxpay")));
        payInWeChat();
        assertTrue(shown(launchNext(GenericActivity.class)) instanceof PaySuccessFragment);
    }

    @Test
    public void buyersAreListedAndOpenTheirPage() throws Exception {
        loginAs("13800000002", "123456");
        buyTicket(SICHUAN);
        GenericActivity detail = openDetail(SICHUAN);
        assertTrue(follow(detail, link(SICHUAN, "consumers")));
        // The buyers screen is started only after a reply from the server, so the test waits for a
        // started intent before launching it.
        waitUntil("the buyers", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        GenericActivity buyers = launchNext(GenericActivity.class);
        assertTrue(shown(buyers) instanceof BuyerFragment);
        RecyclerView list = find(buyers.getWindow().getDecorView(), RecyclerView.class);
        // Running the looper lets the RecyclerView lay out its rows; getChildAt(0) is null until
        // it has.
        later(100);
        assertEquals("李酒师", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertTrue(list.getChildAt(0).findViewById(R.id.linearLayout).performClick());
        // The buyer is the member logged in at the start of this test, who has member id 2.
        assertEquals(2, shadowOf(buyers).getNextStartedActivity().getIntExtra("member_id", 0));
    }

    @Test
    public void commentReplyAndTheCommentList() throws Exception {
        loginAs("13800000002", "123456");
        GenericActivity detail = openDetail(SICHUAN);
        assertTrue(follow(detail, link(SICHUAN, "comment")));
        answerDialog("菜单很棒");
        waitUntil("the comment", () -> toasted("留言成功"));
        assertTrue(page(SICHUAN).contains("菜单很棒"));

        assertTrue(follow(detail, link(SICHUAN, "reply")));
        // The reply dialog quotes the comment it answers, which shows the reply link belongs to
        // that comment.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("回复：菜单很棒"));
        answerDialog("我也想去");
        waitUntil("the reply", () -> page(SICHUAN).contains("我也想去"));
        assertTrue(page(SICHUAN).contains("李酒师</b> 回复 李酒师"));

        // Switching to the owner, member id 1, whose comment list on the second page of
        // MainActivity holds the comment and the reply, two items in all.
        loginAs("13800000001", "123456");
        MainActivity main = launch(MainActivity.class, new Intent());
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        shadowOf(main).clickMenuItem(R.id.action_comment);
        GenericActivity comments = launchNext(GenericActivity.class);
        assertTrue(shown(comments) instanceof CommentFragment);
        final RecyclerView list = (RecyclerView) comments.findViewById(R.id.recyclerView_comment);
        waitUntil("the comments", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        later(100);
        assertEquals("我也想去", ((TextView) list.getChildAt(0).findViewById(R.id.tv_reply_content)).getText().toString());
        // Row 1's reply button answers as the owner, and the page fetched afterwards must show
        // that answer.
        assertTrue(list.getChildAt(1).findViewById(R.id.tv_reply).performClick());
        answerDialog("谢谢捧场");
        waitUntil("the owner's reply", () -> page(SICHUAN).contains("谢谢捧场"));
    }

    @Test
    public void aRejectedCommentIsNotReportedAsSent() throws Exception {
        // No login here, so the server refuses the comment; the app must show the not-logged-in
        // message and neither the success toast nor the text on the page.
        GenericActivity detail = openDetail(SICHUAN);
        assertTrue(follow(detail, link(SICHUAN, "comment")));
        answerDialog("没登录");
        waitUntil("the refusal", () -> toasted(RuntimeEnvironment.getApplication().getString(R.string.not_login)));
        assertFalse(toasted("留言成功"));
        assertFalse(page(SICHUAN).contains("没登录"));
    }

    /**
     * The "ticket" link opens the tip screen; textView4 gets text only once the tiers arrive from
     * the server, so that is what the wait checks.
     */
    static GenericActivity tipScreen(GenericActivity detail) throws Exception {
        assertTrue(follow(detail, link(SICHUAN, "ticket")));
        final GenericActivity reward = launchNext(GenericActivity.class);
        assertTrue(shown(reward) instanceof RewardFragment);
        waitUntil("the tiers", () -> ((TextView) reward.findViewById(R.id.textView4)).getText().length() > 0);
        return reward;
    }

    @Test
    public void tipTheHostUnpaidThenPaid() throws Exception {
        loginAs("13800000002", "123456");
        GenericActivity detail = openDetail(SICHUAN);
        // The reward button on the screen starts the same tip screen directly, carrying the dinner
        // id.
        click(detail, R.id.iv_reward);
        Intent fromButton = shadowOf(detail).getNextStartedActivity();
        assertEquals(SICHUAN, fromButton.getIntExtra("dinner_id", 0));

        GenericActivity reward = tipScreen(detail);
        assertEquals("王大厨", ((TextView) reward.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("20", ((TextView) reward.findViewById(R.id.textView2)).getText().toString());
        // Checks run in this order: an amount must be chosen before the payment method is asked
        // for; layout2 picks a tier.
        click(reward, R.id.bt_complete);
        assertTrue(toasted("请选择打赏的金额"));
        click(reward, R.id.layout2);
        type(reward, R.id.et_comment, "辛苦了");
        click(reward, R.id.bt_complete);
        assertTrue(toasted("请选择支付方式"));
        click(reward, R.id.wxPay);
        click(reward, R.id.bt_complete);
        waitUntil("the order", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent unpaid = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Launched with the unchanged intent, the pay answer reports unpaid, so no success screen
        // may start; the tip's comment is on the page anyway, because it is sent apart from the
        // payment.
        launch(com.selvabex.app.dinner.wxapi.WXPayEntryActivity.class, unpaid);
        later(100);
        assertNull("no success when unpaid", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(page(SICHUAN).contains("辛苦了"));

        // The amount, comment and payment method are still selected, so a second tap asks for a
        // new order.
        click(reward, R.id.bt_complete);
        waitUntil("the order", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        payInWeChat();
        GenericActivity success = launchNext(GenericActivity.class);
        assertTrue(shown(success) instanceof RewardSuccessFragment);
        // The wait wheel is shared with the tip's comment, whose reply may close it first: the
        // copy is tapped until the dinner is there.
        ClipboardManager clipboard = (ClipboardManager) success.getSystemService(Context.CLIPBOARD_SERVICE);
        waitUntil("the dinner", () -> success.findViewById(R.id.layout_copy_path).performClick() && clipboard.getText() != null);
        assertEquals(SERVER.baseUrl() + "/m/Dinner/Show/" + SICHUAN, clipboard.getText().toString());
        click(success, R.id.layout_share_weixin);
        assertEquals(WXEntryActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buyATicketUnpaidThenPaid() throws Exception {
        loginAs("13800000002", "123456");
        GenericActivity detail = openDetail(SICHUAN);
        // Following the alipay link starts nothing, even after the looper has run.
        assertTrue(follow(detail, link(SICHUAN, "alipay")));
        later(10);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        assertTrue(follow(detail, link(SICHUAN, "wxpay")));
        waitUntil("the order", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // As with the tip, an unanswered pay intent means unpaid, so no success screen appears and
        // no ticket is recorded.
        launch(com.selvabex.app.dinner.wxapi.WXPayEntryActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        later(100);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(myTickets().isEmpty());

        // The register button is a second way to reach the WeChat order; this time the payment is
        // completed.
        click(detail, R.id.iv_register_now);
        waitUntil("the order", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        payInWeChat();
        GenericActivity success = launchNext(GenericActivity.class);
        assertTrue(shown(success) instanceof PaySuccessFragment);
        assertEquals(1, myTickets().size());
        assertEquals(SICHUAN, myTickets().get(0).dinner.dinner_id);
        // Once paid, the page carries a myticket element.
        assertTrue(page(SICHUAN).contains("id=\"myticket\""));
    }

    /**
     * Asks the server for the logged-in member's tickets through the app's own call and waits for
     * the reply; a failed call gives a reply whose d the caller then reads.
     */
    static List<DinnerDtoTicket> myTickets() throws Exception {
        final List<RetList<DinnerDtoTicket>> reply = new ArrayList<>();
        Net.dinner_MyTicket(app(), new FutureCallback<RetList<DinnerDtoTicket>>() {
            @Override
            public void onCompleted(Exception e, RetList<DinnerDtoTicket> result) {
                reply.add(result);
            }
        });
        waitUntil("my tickets", () -> !reply.isEmpty());
        return reply.get(0).d;
    }

    @Test
    public void shareADinnerFromThePageMenu() throws Exception {
        GenericActivity detail = openDetail(SICHUAN);
        // Each WeChat share item must start WXEntryActivity. Taking the intent off the queue and
        // launching it leaves the queue empty for the next item.
        for (int item : new int[]{R.id.action_share_weixin, R.id.action_share_weixin_timeline}) {
            shadowOf(detail).clickMenuItem(item);
            Intent wechat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(WXEntryActivity.class.getName(), wechat.getComponent().getClassName());
            launch(WXEntryActivity.class, wechat);
        }
        // Sharing to QQ is checked only through the log the app writes under the tag "tag" when
        // the share completes.
        shadowOf(detail).clickMenuItem(R.id.action_share_qq);
        later(100);
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("tag").toString().contains("onComplete"));
    }

    /**
     * Opening one of these screens shows a wait dialog until the server answers; the helper
     * returns once that dialog has closed, that is, once the refusal has arrived. It needs a
     * dialog to have been shown, or getLatestDialog returns null.
     */
    static GenericActivity refused(Class<?> screen, Bundle extras) throws Exception {
        GenericActivity shown = open(screen, null, extras);
        waitUntil("the refusal", () -> !ShadowDialog.getLatestDialog().isShowing());
        return shown;
    }

    /** Dinner/Info refuses a dinner that is gone: what waits for the dinner does nothing when tapped. */
    @Test
    public void theScreensOfADinnerThatDoesNotLoad() throws Exception {
        // The missing id 999 goes under both dinner_id and id, so each screen opened with these
        // extras gets it under either key.
        Bundle gone = new Bundle();
        gone.putInt("dinner_id", 999);
        gone.putInt("id", 999);
        GenericActivity detail = refused(WineDetailFragment.class, gone);
        for (int item : new int[]{R.id.action_share_weixin, R.id.action_share_weixin_timeline, R.id.action_share_qq, R.id.action_favorite}) {
            shadowOf(detail).clickMenuItem(item);
        }
        click(detail, R.id.iv_register_now);
        for (Class<?> success : new Class<?>[]{PaySuccessFragment.class, RewardSuccessFragment.class, ReleaseSuccessFragment.class}) {
            GenericActivity page = refused(success, gone);
            for (int id : new int[]{R.id.layout_share_friend, R.id.layout_share_weixin, R.id.layout_share_qq, R.id.layout_copy_path}) {
                click(page, id);
            }
        }
        GenericActivity reward = refused(RewardFragment.class, gone);
        // With no tiers loaded, tapping a tier chooses no amount, so completing still asks for
        // one.
        click(reward, R.id.layout1);
        click(reward, R.id.bt_complete);
        assertTrue(toasted("请选择打赏的金额"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
