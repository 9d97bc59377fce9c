/*
 * Robolectric tests drive the account screens against SERVER, whose world records each captcha and
 * SMS code it issues so that the helpers can type them back in. The flows covered are mobile login
 * and a wrong password, registration and its field checks, password reset, WeChat login with
 * mobile binding and profile completion, avatars and the camera permission, logout, editing one's
 * own profile and mobile, and viewing another member. askForCode, fillProfile, approveWeChatLogin
 * and editRow are static, package-visible steps built on AppTest's helpers such as type, click,
 * launchNext and waitUntil.
 */
package com.selvabex.app.dinner;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import org.robolectric.shadows.ShadowActivity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvabex.app.dinner.fragment.ConfirmPasswordFragment;
import com.selvabex.app.dinner.fragment.FoundPasswordFragemnt;
import com.selvabex.app.dinner.fragment.LoginBindFragment;
import com.selvabex.app.dinner.fragment.LoginFragment;
import com.selvabex.app.dinner.fragment.LoginInfoFragment;
import com.selvabex.app.dinner.fragment.ModifyPhoneFragment;
import com.selvabex.app.dinner.fragment.MyPersonalFragment;
import com.selvabex.app.dinner.fragment.MySettingFragment;
import com.selvabex.app.dinner.fragment.PersonInfoFragment;
import com.selvabex.app.dinner.fragment.RegisterFragment;
import com.selvabex.app.dinner.fragment.SettingFragment;
import com.selvabex.app.dinner.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    /** Fills in the captcha read off the image and asks for the SMS code. */
    static String askForCode(Activity a, int phoneField, String mobile) throws Exception {
        // The wait needs both an issued captcha and an sid cookie in Ion's cookie store, so the
        // SMS request below goes out in the same session that fetched the captcha.
        draw(a);
        waitUntil("the captcha", () -> SERVER.world.lastCaptcha() != null && com.koushikdutta.ion.Ion.getDefault(app())
                .getCookieMiddleware().getCookieStore().getCookies().toString().contains("sid="));
        type(a, phoneField, mobile);
        type(a, R.id.et_char, SERVER.world.lastCaptcha());
        click(a, R.id.bt_code);
        // The code typed is the one the server recorded for this mobile, and the method returns
        // that same value.
        waitUntil("the SMS", () -> SERVER.world.smsCode(mobile) != null);
        type(a, R.id.et_code, SERVER.world.smsCode(mobile));
        return SERVER.world.smsCode(mobile);
    }

    @Test
    public void logInWithMobileAndPasswordFromTheLoginDialog() throws Exception {
        MainActivity main = launch(MainActivity.class, new Intent());
        click(main, R.id.floatingButton);
        // With no one logged in, the floating button opens a dialog whose positive button leads to
        // the login screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GenericActivity login = launchNext(GenericActivity.class);
        assertTrue(shown(login) instanceof LoginFragment);
        type(login, R.id.et_phone_number, "13800000001");
        type(login, R.id.et_password, "123456");
        click(login, R.id.bt_login);
        // Login answers asynchronously, so the test polls until the app holds the member before it
        // checks the name, the login flag and that the screen closed.
        waitUntil("the login", () -> app().getMe() != null);
        assertEquals("王大厨", app().getMe().real_name);
        assertTrue(App.isLogin());
        assertTrue(login.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        GenericActivity login = open(LoginFragment.class, null, null);
        type(login, R.id.et_phone_number, "13800000001");
        type(login, R.id.et_password, "wrong");
        click(login, R.id.bt_login);
        // The wait keys on the general failure toast; the next assertion also requires the
        // server's own text to have been toasted.
        waitUntil("the reply", () -> toasted("登录失败"));
        assertTrue(toasted("手机号或密码错误"));
        assertNull(app().getMe());
        assertFalse(login.isFinishing());
    }

    static void fillProfile(Activity a, String name, String corp, String job) {
        type(a, R.id.real_name, name);
        type(a, R.id.corp_name, corp);
        type(a, R.id.job_title, job);
    }

    @Test
    public void registerFromTheLoginScreen() throws Exception {
        GenericActivity login = open(LoginFragment.class, null, null);
        click(login, R.id.tv_registered);
        GenericActivity register = launchNext(GenericActivity.class);
        assertTrue(shown(register) instanceof RegisterFragment);
        askForCode(register, R.id.et_phone_number, "13900000009");
        type(register, R.id.et_password, "secret1");
        fillProfile(register, "赵新人", "新公司", "经理");
        click(register, R.id.bt_complete);
        waitUntil("the automatic login", () -> app().getMe() != null);
        assertEquals("赵新人", app().getMe().real_name);
        assertEquals("新公司", app().getMe().corp_name);
        assertEquals("13900000009", app().getMe().mobile);
        // A member registered without a picture still gets a face path under the server's upload
        // folder.
        assertTrue("the default avatar", app().getMe().face.contains("/m/Upload/"));
        assertTrue(register.isFinishing());
    }

    @Test
    public void anEmptyCompanyOrTitleIsReportedAsSuch() {
        GenericActivity register = open(RegisterFragment.class, null, null);
        // These checks use no waitUntil, so the toasts must appear on the click itself, before any
        // request. The name is filled both times, so its warning must not show.
        fillProfile(register, "赵新人", "", "经理");
        click(register, R.id.bt_complete);
        assertTrue(toasted("请输入单位名称"));
        fillProfile(register, "赵新人", "新公司", "");
        click(register, R.id.bt_complete);
        assertTrue(toasted("请输入职务"));
        assertFalse(toasted("请输入姓名"));
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() throws Exception {
        GenericActivity login = open(LoginFragment.class, null, null);
        click(login, R.id.tv_forgot_password);
        GenericActivity found = launchNext(GenericActivity.class);
        assertTrue(shown(found) instanceof FoundPasswordFragemnt);
        askForCode(found, R.id.et_phone, "13800000002");
        click(found, R.id.bt_next);
        GenericActivity confirm = launchNext(GenericActivity.class);
        assertTrue(shown(confirm) instanceof ConfirmPasswordFragment);
        type(confirm, R.id.et_1, "newpass");
        type(confirm, R.id.et_2, "newpass");
        click(confirm, R.id.bt_complete);
        waitUntil("the reset", () -> toasted("修改成功"));
        // Logging in with the new password shows the server took the reset, not only that the
        // success toast appeared.
        loginAs("13800000002", "newpass");
        assertEquals("李酒师", app().getMe().real_name);
    }

    /** Taps WeChat login; the WeChat stand-in answers through WXEntryActivity. */
    static void approveWeChatLogin(Activity a, int button) {
        click(a, button);
        launchNext(WXEntryActivity.class);
    }

    @Test
    public void weChatLoginFromTheLauncherBindsAMobileAndCompletesTheProfile() throws Exception {
        GenericActivity launcher = launch(GenericActivity.class, LauncherTest.launcherIntent());
        approveWeChatLogin(launcher, R.id.iv_login_weixin);
        // The launcher finishing marks the WeChat login as done and the bind screen as started.
        waitUntil("the WeChat login", () -> launcher.isFinishing());
        GenericActivity bind = launchNext(GenericActivity.class);
        assertTrue(shown(bind) instanceof LoginBindFragment);
        waitUntil("the WeChat name", () -> "微信食客".equals(((TextView) bind.findViewById(R.id.real_name)).getText().toString()));
        // Before binding, the member already holds the avatar path that the server gave at WeChat
        // login.
        assertEquals(SERVER.baseUrl() + "/m/Image/26C6DA.png", app().getMe().face);
        askForCode(bind, R.id.mobile, "13700000007");
        click(bind, R.id.bt_confirm);
        waitUntil("the bind", () -> bind.isFinishing());
        GenericActivity info = launchNext(GenericActivity.class);
        assertTrue(shown(info) instanceof LoginInfoFragment);
        pickFromAlbum(info, R.id.face, galleryPicture(Color.RED));
        fillProfile(info, "钱微信", "微信公司", "产品");
        click(info, R.id.bt_complete);
        waitUntil("the profile", () -> info.isFinishing());
        assertEquals("钱微信", app().getMe().real_name);
        assertTrue("the avatar", app().getMe().face.contains("/m/Upload/"));
        assertEquals("13700000007", app().getMe().mobile);
        // After the profile step the app goes on to MainActivity; a fresh launcher start then
        // finishes at once and opens MainActivity directly, so the completed login is remembered.
        launchNext(MainActivity.class);

        GenericActivity nextStart = launch(GenericActivity.class, LauncherTest.launcherIntent());
        assertTrue(nextStart.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(nextStart).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void completingTheProfileWithoutANewAvatarKeepsNone() throws Exception {
        loginAs("13800000002", "123456");
        GenericActivity info = open(LoginInfoFragment.class, null, null);
        fillProfile(info, "李二", "酒庄", "侍酒师");
        click(info, R.id.bt_complete);
        waitUntil("the profile", () -> info.isFinishing());
        assertEquals("李二", app().getMe().real_name);
        // With no new picture chosen, the face keeps the server path it had before the profile was
        // saved.
        assertTrue(app().getMe().face.endsWith("/m/Image/5C6BC0.png"));
    }

    @Test
    public void theCameraOpensOnceThePermissionsAreGranted() throws Exception {
        loginAs("13800000002", "123456");
        GenericActivity info = open(LoginInfoFragment.class, null, null);
        click(info, R.id.face);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(popup.findViewById(R.id.tv_camera).performClick());
        grantRequestedPermissions(info);
        // The loop drains every activity started for result; exactly one camera intent means the
        // camera opened once the permissions were granted, and not twice.
        int cameras = 0;
        for (ShadowActivity.IntentForResult started; (started = shadowOf(info).getNextStartedActivityForResult()) != null; ) {
            cameras += MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction()) ? 1 : 0;
        }
        assertEquals(1, cameras);
    }

    @Test
    public void weChatLoginFromTheLoginScreenOfABoundMember() throws Exception {
        GenericActivity first = open(LoginFragment.class, null, null);
        approveWeChatLogin(first, R.id.iv_weixin_login);
        waitUntil("the first WeChat login", () -> app().getMe() != null);
        GenericActivity bind = launchNext(GenericActivity.class);
        askForCode(bind, R.id.mobile, "13700000008");
        click(bind, R.id.bt_confirm);
        waitUntil("the bind", () -> bind.isFinishing());

        // Clearing the member starts a fresh login while the server keeps the binding; the second
        // WeChat login must return the bound mobile and close the login screen without a bind
        // step.
        app().setMe(null);
        GenericActivity again = open(LoginFragment.class, null, null);
        approveWeChatLogin(again, R.id.iv_weixin_login);
        waitUntil("the second WeChat login", () -> app().getMe() != null);
        assertEquals("13700000008", app().getMe().mobile);
        assertTrue(again.isFinishing());
    }

    @Test
    public void logOut() throws Exception {
        loginAs("13800000001", "123456");
        GenericActivity setting = open(SettingFragment.class, null, null);
        click(setting, R.id.bt_exit_user);
        waitUntil("the logout", () -> setting.isFinishing());
        assertNull(app().getMe());
        assertFalse(App.isLogin());
        MainActivity main = launch(MainActivity.class, new Intent());
        click(main, R.id.floatingButton);
        // After logout the floating button shows the login dialog again.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    static void editRow(Activity a, int row, String text) {
        click(a, row);
        // The row opens a support-library AlertDialog; the first EditText in it gets the text, and
        // the positive button saves it.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void editMyProfileFromMyMemberPage() throws Exception {
        loginAs("13800000001", "123456");
        android.os.Bundle me = new android.os.Bundle();
        me.putInt("member_id", app().getMe().member_id);
        GenericActivity page = open(MyPersonalFragment.class, null, me);
        shadowOf(page).clickMenuItem(R.id.action_update);
        GenericActivity settings = launchNext(GenericActivity.class);
        assertTrue(shown(settings) instanceof MySettingFragment);

        editRow(settings, R.id.layout_name, "王二厨");
        waitUntil("the name", () -> "王二厨".equals(app().getMe().real_name));
        assertEquals("王二厨", ((TextView) settings.findViewById(R.id.name)).getText().toString());
        editRow(settings, R.id.layout_corp, "新饭店");
        waitUntil("the company", () -> "新饭店".equals(app().getMe().corp_name));
        editRow(settings, R.id.layout_job, "主厨");
        waitUntil("the title", () -> "主厨".equals(app().getMe().job_title));

        click(settings, R.id.layout_phone);
        // The first tap opens the mobile page, which the test leaves unfollowed; after the second
        // tap, exactly one receiver must be registered for ModifyPhoneFragment.action.
        assertTrue(shadowOf(settings).getNextStartedActivity() != null);   // and backed out of
        click(settings, R.id.layout_phone);
        assertEquals("one receiver for the new mobile", 1, shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(ModifyPhoneFragment.action)).size());
        GenericActivity modify = launchNext(GenericActivity.class);
        assertTrue(shown(modify) instanceof ModifyPhoneFragment);
        askForCode(modify, R.id.mobile, "13600000006");
        click(modify, R.id.bt_confirm);
        waitUntil("the new mobile", () -> modify.isFinishing());
        // The settings page shows the new mobile as soon as the modify page finishes.
        assertEquals("13600000006", ((TextView) settings.findViewById(R.id.phone)).getText().toString());

        // A reopened settings page must show all four values from the stored member, and logging
        // in with the new mobile shows that the server changed it too.
        GenericActivity reopened = open(MySettingFragment.class, null, null);
        assertEquals("王二厨", ((TextView) reopened.findViewById(R.id.name)).getText().toString());
        assertEquals("新饭店", ((TextView) reopened.findViewById(R.id.corp)).getText().toString());
        assertEquals("主厨", ((TextView) reopened.findViewById(R.id.job)).getText().toString());
        assertEquals("13600000006", ((TextView) reopened.findViewById(R.id.phone)).getText().toString());
        loginAs("13600000006", "123456");
        assertEquals("王二厨", app().getMe().real_name);
    }

    @Test
    public void theMobilePageClosedBeforeItsAnswerKeepsTheNewMobile() throws Exception {
        loginAs("13800000001", "123456");
        org.robolectric.android.controller.ActivityController<GenericActivity> modify = opened(ModifyPhoneFragment.class, null, null);
        askForCode(modify.get(), R.id.mobile, "13600000006");
        click(modify.get(), R.id.bt_confirm);
        // The page is destroyed right after confirming; its reply must still update the stored
        // member with no screen left to show it.
        modify.pause().stop().destroy();
        waitUntil("the new mobile", () -> "13600000006".equals(app().getMe().mobile));
    }

    @Test
    public void seeAnotherMemberAndChatWithThem() throws Exception {
        GenericActivity info = open(PersonInfoFragment.class, "userid=2", null);
        final TextView name = (TextView) info.findViewById(R.id.real_name);
        waitUntil("the member", () -> name.getText().length() > 0);
        assertEquals("李酒师", name.getText().toString());
        assertEquals("长城酒庄", ((TextView) info.findViewById(R.id.corp_name)).getText().toString());
        click(info, R.id.chat);
        Intent chat = shadowOf(info).getNextStartedActivity();
        // The chat intent's data URI carries the member's id and name as query parameters.
        assertEquals("rong", chat.getData().getScheme());
        assertEquals("2", chat.getData().getQueryParameter("targetId"));
        assertEquals("李酒师", chat.getData().getQueryParameter("title"));
    }
}
