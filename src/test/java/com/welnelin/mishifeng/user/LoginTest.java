/*
 * Robolectric tests of logging in against the store UserScreens.start returns: a code login
 * through the slide captcha and the code screen, a password login, and one-key login falling back
 * to the code login. They follow the token from the login into later screens and into logout,
 * where the token and the saved login are cleared. The store is kept so the tests can read the
 * codes the server has sent. loginScreen is the shared way in: it ticks the agreement, types the
 * mobile and waits for the captcha page's address before any tap on login.
 */
package com.welnelin.mishifeng.user;

import static com.welnelin.mishifeng.user.UserScreens.await;
import static com.welnelin.mishifeng.user.UserScreens.call;
import static com.welnelin.mishifeng.user.UserScreens.click;
import static com.welnelin.mishifeng.user.UserScreens.data;
import static com.welnelin.mishifeng.user.UserScreens.next;
import static com.welnelin.mishifeng.user.UserScreens.open;
import static com.welnelin.mishifeng.user.UserScreens.route;
import static com.welnelin.mishifeng.user.UserScreens.rowValue;
import static com.welnelin.mishifeng.user.UserScreens.slideCaptcha;
import static com.welnelin.mishifeng.user.UserScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.welnelin.mishifeng.AppDriver;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.user.account.view.AccountSecurityActivity;
import com.welnelin.mishifeng.user.account.view.LoginNewActivity;
import com.welnelin.mishifeng.user.account.view.OneKeyLoginActivity;
import com.welnelin.mishifeng.user.account.view.SettingsActivity;
import com.welnelin.mishifeng.user.account.view.VerifyCodeActivity;
import com.welnelin.mishifeng.user.account.viewmodel.LoginViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import apiserver.Store;

// Jobs: LoginNewActivity /user/login with its captcha round, VerifyCodeActivity /user/verifycode,
// the token kept and carried, SettingsActivity's logout; OneKeyLoginActivity /user/onekeylogin
// falling back to the code login.
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final AppDriver driver = new AppDriver();
    /**
     * The server's store, used to read the code sent to a mobile.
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

    /** The login screen with the agreement ticked and the mobile typed. */
    private Activity loginScreen(Bundle extras, String mobile) throws Exception {
        Activity login = open(driver, "/user/login", extras);
        assertTrue(login instanceof LoginNewActivity);
        click(login, R.id.rl_agreement);
        ((EditText) login.findViewById(R.id.edit_phone)).setText(mobile);
        // the captcha page's address comes with the screen
        driver.waitFor(() -> false, Duration.ofMillis(600));
        return login;
    }

    @Test
    public void aCodeLoginRegistersTheMobileKeepsItsTokenForLaterCallsAndLogoutEndsIt() throws Exception {
        String mobile = "13900002001";
        Activity login = loginScreen(new Bundle(), mobile);
        click(login, R.id.btn_login);
        // no code yet: the app opens the slide check first
        assertTrue(route("/main/browser").getExtras().getString("url").endsWith("files/captcha/slide.html"));
        // No code is stored for the mobile before the captcha is passed.
        assertNull(store.authCode(mobile, 1));

        slideCaptcha();
        // the server keeps the code before its answer reaches the screen, which then opens the next
        await(driver, "the code is sent", () -> store.authCode(mobile, 1) != null
                && "获取验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        // next returns the code screen the login screen started.
        Activity verify = next(driver, login, "/user/verifycode");
        assertTrue(verify instanceof VerifyCodeActivity);
        await(driver, "the code screen shows the mobile", () -> mobile.equals(text(verify, R.id.phone_num)));

        String code = store.authCode(mobile, 1);
        EditText cells = verify.findViewById(R.id.et_code_content);
        // The first five digits are kept and the sixth is replaced by the next digit, wrapping 9
        // to 0, so the code is wrong in one place: "482915" becomes "482916" and "482919" becomes
        // "482910".
        cells.setText(code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10));
        await(driver, "a wrong code is refused", () -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves the app logged out.
        assertFalse(AccountUtils.isLoggedIn());
        // Typing the right code into the cells logs in with no further tap.
        cells.setText(code);
        await(driver, "the login is kept", AccountUtils::isLoggedIn);
        assertTrue(verify.isFinishing());
        String token = AccountUtils.getToken();
        // The server maps the kept token back to this mobile, so the token is one it issued for
        // this login.
        assertEquals(mobile, data(call("GET", "open/user/setting", "token", token)).get("mobile").getAsString());
        assertEquals(mobile, AccountUtils.getAccount().getMobile());
        assertEquals("蜂友2001", AccountUtils.getAccount().getNickname());

        // later calls carry the token
        Activity security = open(driver, "/user/accountsecurity", Bundle.EMPTY);
        assertTrue(security instanceof AccountSecurityActivity);
        // The bound mobile shows masked, its first three and last four digits around four stars.
        await(driver, "the bound mobile shows", () -> "139****2001".equals(rowValue(security, R.id.tl_bind_phone)));

        Activity settings = open(driver, "/user/settings", Bundle.EMPTY);
        assertTrue(settings instanceof SettingsActivity);
        // The settings screen shows the kept user id after "ID:".
        assertEquals("ID:" + AccountUtils.getUserId(), text(settings, R.id.tvUserId));
        click(settings, R.id.bt_logout);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Logging out takes the confirm dialog's positive button.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(driver, "the app logs out", () -> !AccountUtils.isLoggedIn());
        assertTrue(settings.isFinishing());
        // Logout clears the token and leaves the saved login empty.
        assertNull(AccountUtils.getToken());
        assertEquals("", com.welnelin.mishifeng.common.provider.Settings.getString("user.login"));
    }

    @Test
    public void aPasswordLoginChecksThePasswordAndGoesOnToTheCityListOnAFirstStart() throws Exception {
        Bundle extras = new Bundle();
        // loginType 5 opens the screen in its password mode, with the password field shown.
        extras.putInt("loginType", 5);
        Activity login = loginScreen(extras, "13800001001");
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_edit_pwd).getVisibility());
        EditText password = login.findViewById(R.id.edit_pwd);
        password.setText("short");
        click(login, R.id.btn_login);
        // A password this short is refused on the tap itself: the toast is read right after it,
        // with no wait for the server.
        assertEquals("您输入的密码不正确，请重新输入密码或使用验证码登录", ShadowToast.getTextOfLatestToast());
        password.setText("honey2025");
        click(login, R.id.btn_login);
        // A well-formed but wrong password is awaited, and it also leaves the app logged out.
        await(driver, "a wrong password is refused", () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AccountUtils.isLoggedIn());

        password.setText("honey2024");
        click(login, R.id.btn_login);
        await(driver, "the login is kept", AccountUtils::isLoggedIn);
        // The right password logs in as user 1001 and keeps that account.
        assertEquals("1001", AccountUtils.getUserId());
        assertEquals("小蜂", AccountUtils.getAccount().getNickname());
        // no city chosen yet on this device
        assertNotNull(route("/city/list"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void oneKeyLoginFailsWithoutASimAndTheCodeLoginTakesOver() throws Exception {
        Activity oneKey = open(driver, "/user/onekeylogin", Bundle.EMPTY);
        assertTrue(oneKey instanceof OneKeyLoginActivity);
        click(oneKey, R.id.btn_one_key_login);
        // The one-key button only shows a toast while the agreement is unticked.
        assertEquals("请先勾选下方协议", ShadowToast.getTextOfLatestToast());

        click(oneKey, R.id.fl_agreement);
        click(oneKey, R.id.btn_one_key_login);
        // The condition never holds, so this lets 500 ms pass for the one-key attempt to end.
        driver.waitFor(() -> false, Duration.ofMillis(500));
        // the carrier gives no token without a SIM: nothing is asked of the server
        assertNull(new ViewModelProvider((ViewModelStoreOwner) oneKey).get(LoginViewModel.class).getLoginResult().getValue());
        // The latest dialog, if the attempt showed one, is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(AccountUtils.isLoggedIn());

        click(oneKey, R.id.btn_other_phone_login);
        Activity login = next(driver, oneKey, "/user/login");
        assertTrue(login instanceof LoginNewActivity);
        // The code login opened from here carries the one_key page source, and it shows the code
        // form, with the password layout gone and the toolbar shown.
        assertEquals("one_key", login.getIntent().getStringExtra("pageSource"));
        assertEquals(View.GONE, login.findViewById(R.id.layout_edit_pwd).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.toolbar).getVisibility());
    }
}
