/*
 * Walks the account screens of the user module against the test server that UserScreens.start()
 * brings up before each test and stop() ends after it. start returns the Store, whose records of
 * sent codes and issued tokens the tests read to fill in codes and to check results. A test logs
 * in or registers through UserScreens, opens a route, clicks views by id and waits with await. It
 * then confirms the result both on screen and by calling the server directly with call, reading
 * the reply with data or code. Codes follow one order: the get-code tap opens the browser route,
 * slideCaptcha completes it, and only then does the store hold a code for that mobile and type
 * number.
 */
package com.welnelin.mishifeng.user;

import static com.welnelin.mishifeng.user.UserScreens.await;
import static com.welnelin.mishifeng.user.UserScreens.call;
import static com.welnelin.mishifeng.user.UserScreens.click;
import static com.welnelin.mishifeng.user.UserScreens.code;
import static com.welnelin.mishifeng.user.UserScreens.data;
import static com.welnelin.mishifeng.user.UserScreens.login;
import static com.welnelin.mishifeng.user.UserScreens.next;
import static com.welnelin.mishifeng.user.UserScreens.open;
import static com.welnelin.mishifeng.user.UserScreens.register;
import static com.welnelin.mishifeng.user.UserScreens.route;
import static com.welnelin.mishifeng.user.UserScreens.rowValue;
import static com.welnelin.mishifeng.user.UserScreens.slideCaptcha;
import static com.welnelin.mishifeng.user.UserScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.welnelin.android.browser.view.WebBrowserActivity;
import com.welnelin.mishifeng.AppDriver;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.user.account.view.BindPhoneActivity;
import com.welnelin.mishifeng.user.account.view.PasswordSettingActivity;
import com.welnelin.mishifeng.user.account.view.PwdOlderActivity;
import com.welnelin.mishifeng.user.account.view.PwdPhoneActivity;
import com.welnelin.mishifeng.user.account.view.UpdateMobileActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.welnelin.testing.WeChat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import apiserver.ApiException;
import apiserver.Store;
import apiserver.UserApi;

// Jobs: BindPhoneActivity /user/bindphone after a WeChat login without an account,
// AccountSecurityActivity /user/accountsecurity with its unbinding, PasswordSettingActivity
// /user/passwordsetting, PwdOlderActivity /user/pwdolder, PwdPhoneActivity /user/PwdPhone and
// UpdateMobileActivity /user/updatemobile.
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final AppDriver driver = new AppDriver();
    /**
     * The server-side store for the current test, replaced in each setUp.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        store = UserScreens.start();
    }

    @After
    public void tearDown() {
        UserScreens.stop();
    }

    /** Taps the toolbar's menu item (完成); the screens' listeners answer false, as not consumed. */
    static void done(Activity activity) {
        // Only the first menu item is triggered, so the toolbar's finishing action must be item 0.
        Menu menu = ((SimpleToolbar) activity.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
    }

    private JsonObject settingsOf(String token) throws Exception {
        // Returns the whole reply. Callers unwrap it with data, or read its error code with code
        // when the token may no longer be valid.
        return call("GET", "open/user/setting", "token", token);
    }

    @Test
    public void aWeChatLoginWithoutAnAccountBindsAPhoneAndLogsIn() throws Exception {
        // WeChat.install must run before the login screen opens, so the tap reaches the test
        // WeChat and its request can be read back.
        WeChat.install();
        Activity login = open(driver, "/user/login", new Bundle());
        // The agreement row is tapped before the WeChat button, and the test then asserts that a
        // WeChat request was made.
        click(login, R.id.rl_agreement);
        click(login, R.id.iv_wechat);
        assertNotNull(WeChat.request());
        // WeChat answers with the code of a WeChat user that has no account yet
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.code = "wx-code-2001";
        // The WeChat entry activity finishes at once after passing the answer on; the app then
        // opens phone binding by itself.
        assertTrue(driver.open(WeChat.answer(answer, ".wxapi.WXEntryActivity")).isFinishing());
        await(driver, "the phone binding opens", () -> route("/user/bindphone") != null);
        Activity bind = next(driver, login, "/user/bindphone");
        assertTrue(bind instanceof BindPhoneActivity);
        // The code belongs to a WeChat user with no account, so nothing is logged in until a phone
        // is bound.
        assertFalse(AccountUtils.isLoggedIn());

        String mobile = "13900002002";
        EditText phone = bind.findViewById(R.id.edit_bindphone);
        phone.setText(mobile);
        // A waitFor whose condition is always false works as a fixed 600 ms pause before the
        // get-code tap.
        driver.waitFor(() -> false, Duration.ofMillis(600));
        click(bind, R.id.btn_get_verify);
        // The get-code tap opens the browser route with a "url" extra; the code is sent only after
        // slideCaptcha.
        assertNotNull(route("/main/browser").getExtras().getString("url"));
        slideCaptcha();
        await(driver, "the code is sent", () -> store.authCode(mobile, 1) != null);
        // After sending, the get-code button stays disabled while the resend wait runs.
        await(driver, "the resend waits", () -> !bind.findViewById(R.id.btn_get_verify).isEnabled());
        ((EditText) bind.findViewById(R.id.edit_verity)).setText(store.authCode(mobile, 1));
        click(bind, R.id.btn_comfirm);
        // Confirming with the sent code keeps the login and finishes the binding screen. The
        // settings then show the mobile and the WeChat binding both set.
        await(driver, "the bound login is kept", AccountUtils::isLoggedIn);
        assertTrue(bind.isFinishing());
        JsonObject settings = data(settingsOf(AccountUtils.getToken()));
        assertEquals(mobile, settings.get("mobile").getAsString());
        assertTrue(settings.get("wechat_bind").getAsBoolean());
        // WeChat's next code for the same user logs in to this account now
        JsonObject again = data(call("POST", "open/user/login", "login_type", "2", "auth_code", "wx-code-2001-again"));
        assertEquals(AccountUtils.getUserId(), again.get("id").getAsString());
        assertFalse(again.get("need_bind_mobile").getAsBoolean());
    }

    @Test
    public void accountSecurityShowsTheBindingsUnbindsAndSetsAPasswordByCode() throws Exception {
        String token = login(1002, "13800001002");
        Activity security = open(driver, "/user/accountsecurity", Bundle.EMPTY);
        // The mobile is shown masked, keeping the first three and last four digits, so 13800001002
        // becomes 138****1002.
        await(driver, "the settings come", () -> "138****1002".equals(rowValue(security, R.id.tl_bind_phone)));
        assertEquals("去设置", rowValue(security, R.id.tl_account_password));
        assertEquals("去绑定", rowValue(security, R.id.tl_account_wechat));
        assertEquals("已绑定", rowValue(security, R.id.tl_account_alipay));

        // Tapping a bound row asks first. Only the dialog's positive button unbinds, and the row
        // then returns to 去绑定.
        click(security, R.id.tl_account_alipay);
        AlertDialog unbind = (AlertDialog) ShadowDialog.getLatestDialog();
        unbind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(driver, "the binding is gone", () -> "去绑定".equals(rowValue(security, R.id.tl_account_alipay)));
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertFalse(data(settingsOf(token)).get("alipay_bind").getAsBoolean());

        // no password yet: it is set with a code sent to the mobile
        click(security, R.id.tl_account_password);
        // With no password set, the password row leads to the code-based screen PwdPhone, not the
        // old-password screen.
        Activity reset = next(driver, security, "/user/PwdPhone");
        assertTrue(reset instanceof PwdPhoneActivity);
        // The same mask as the security screen, with a "+86 " prefix.
        assertEquals("+86 138****1002", text(reset, R.id.tv_sendto_phonenum));
        driver.waitFor(() -> false, Duration.ofMillis(600));
        click(reset, R.id.btn_sendverify);
        // the slide check opens in the browser
        assertTrue(next(driver, reset, "the captcha page") instanceof WebBrowserActivity);
        slideCaptcha();
        await(driver, "the code is sent", () -> store.authCode("13800001002", 14) != null);
        ((EditText) reset.findViewById(R.id.edit_verity)).setText(store.authCode("13800001002", 14));
        ((EditText) reset.findViewById(R.id.edit_new_pwd)).setText("chihuo2024");
        ((EditText) reset.findViewById(R.id.tv_new_comfirm)).setText("chihuo2025");
        // Different new and confirmed passwords only raise a toast; the screen stays open, so the
        // corrected confirm can be sent again.
        done(reset);
        assertEquals("您两次输入的新密码不一致，请检查后重新输入", ShadowToast.getTextOfLatestToast());
        ((EditText) reset.findViewById(R.id.tv_new_comfirm)).setText("chihuo2024");
        done(reset);
        await(driver, "the password is set", reset::isFinishing);
        // Once the password is set, the login route is started with ischangepwd true.
        assertTrue(route("/user/login").getExtras().getBoolean("ischangepwd"));
        // A code of 0 from a password login (login_type 5) proves the new password was stored.
        assertEquals(0, code(call("POST", "open/user/login", "login_type", "5", "mobile", "13800001002",
                "password", "chihuo2024")));
    }

    @Test
    public void thePasswordIsChangedWithTheOldOne() throws Exception {
        // The old password typed later, hangzhou888, is the one the server holds for this user;
        // hangzhou000 is refused.
        login(1003, "13800001003");
        Bundle extras = new Bundle();
        extras.putString("phonenum", "13800001003");
        Activity hub = open(driver, "/user/passwordsetting", extras);
        assertTrue(hub instanceof PasswordSettingActivity);
        click(hub, R.id.tl_orlder_password);
        Activity change = next(driver, hub, "/user/pwdolder");
        assertTrue(change instanceof PwdOlderActivity);
        ((EditText) change.findViewById(R.id.edit_older_pwd)).setText("hangzhou000");
        ((EditText) change.findViewById(R.id.edit_new_pwd)).setText("xihu20242");
        ((EditText) change.findViewById(R.id.edit_new_pwd_comfirm)).setText("xihu20242");
        done(change);
        // The refusal comes back from the server, so the toast is awaited and the screen stays
        // open for another try.
        await(driver, "a wrong old password is refused", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) change.findViewById(R.id.edit_older_pwd)).setText("hangzhou888");
        done(change);
        await(driver, "the password is changed", change::isFinishing);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, code(call("POST", "open/user/login", "login_type", "5", "mobile", "13800001003",
                "password", "xihu20242")));
    }

    @Test
    public void theMobileChangesAfterBothCodesAndTheLoginEnds() throws Exception {
        // register leaves the new user logged in, so the token read next belongs to it.
        long user = register("13900002008");
        String token = AccountUtils.getToken();
        Activity security = open(driver, "/user/accountsecurity", Bundle.EMPTY);
        click(security, R.id.tl_bind_phone);
        Activity change = next(driver, security, "/user/updatemobile");
        assertTrue(change instanceof UpdateMobileActivity);
        // This screen shows the current mobile unmasked, and the button reads 下一步 on its first
        // step.
        assertEquals("13900002008", text(change, R.id.tv_hit_cur_phone_value));
        assertEquals("下一步", text(change, R.id.bt_change));
        driver.waitFor(() -> false, Duration.ofMillis(600));

        click(change, R.id.tv_verify);
        assertNotNull(route("/main/browser"));
        slideCaptcha();
        // The first code goes to the current mobile with UserApi.CODE_MOBILE_CURRENT. It must be
        // accepted before the new-mobile field appears.
        await(driver, "the current mobile gets a code", () -> store.authCode("13900002008", UserApi.CODE_MOBILE_CURRENT) != null);
        ((EditText) change.findViewById(R.id.et_verify)).setText(store.authCode("13900002008", UserApi.CODE_MOBILE_CURRENT));
        click(change, R.id.bt_change);
        // On the second step the new-mobile input is shown and the same button changes to 确定.
        await(driver, "the new mobile is asked for", () -> change.findViewById(R.id.layout_input_phone).getVisibility() == View.VISIBLE);
        assertEquals("确定", text(change, R.id.bt_change));

        String mobile = "13900002009";
        ((EditText) change.findViewById(R.id.et_phone)).setText(mobile);
        click(change, R.id.tv_verify);
        slideCaptcha();
        // The second code goes to the new mobile with UserApi.CODE_MOBILE_NEW; the change is only
        // made after it is entered.
        await(driver, "the new mobile gets a code", () -> store.authCode(mobile, UserApi.CODE_MOBILE_NEW) != null);
        ((EditText) change.findViewById(R.id.et_verify)).setText(store.authCode(mobile, UserApi.CODE_MOBILE_NEW));
        click(change, R.id.bt_change);
        // A successful change ends the login. The old token is then refused with LOGIN_REQUIRED,
        // while a freshly issued token shows the new mobile.
        await(driver, "the login ends", () -> !AccountUtils.isLoggedIn());
        assertEquals("更改手机号成功，请重新登录。", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
        assertEquals(ApiException.LOGIN_REQUIRED, code(settingsOf(token)));
        assertEquals(mobile, data(settingsOf(store.issueToken(user))).get("mobile").getAsString());
    }
}
