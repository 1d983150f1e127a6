/*
 * Calls the local API server directly, with no screens, to pin down the answers the login, profile
 * and account screens depend on. Requests go through UserScreens.call, and results are read with
 * code, message and data; the codes sent to a mobile are read back from the server's Store by
 * mobile and type. Unlike the screen tests, this class has no setUp or tearDown and reaches the
 * server through AppDriver.server(). Each test uses a mobile of its own, so one test's accounts,
 * codes and tokens don't meet another's.
 */
package com.welnelin.mishifeng.user;

import static com.welnelin.mishifeng.user.UserScreens.call;
import static com.welnelin.mishifeng.user.UserScreens.code;
import static com.welnelin.mishifeng.user.UserScreens.data;
import static com.welnelin.mishifeng.user.UserScreens.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.welnelin.mishifeng.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiException;
import apiserver.Store;
import apiserver.UserApi;

// The rules the login, profile and account screens rest on, as the server answers them.
@RunWith(RobolectricTestRunner.class)
public class UserApiRulesTest {

    /**
     * Reached through AppDriver.server(), since this class starts no screens.
     */
    private static Store store() throws Exception {
        return AppDriver.server().store();
    }

    /** A code login of the mobile (the code asked for after the slide check): the answer. */
    private static JsonObject codeLogin(String mobile) throws Exception {
        // The code request carries afs_session_id; the resetmobile test shows a request without it
        // is refused with a slide-check message.
        assertEquals(0, code(call("POST", "common/common/authcode", "mobile", mobile, "type", "1", "afs_session_id", "s")));
        return call("POST", "open/user/login", "login_type", "1", "mobile", mobile, "auth_code", store().authCode(mobile, 1));
    }

    @Test
    public void aCodeRegistersAnUnknownMobileOnceAndIsUsedUp() throws Exception {
        String mobile = "13900003001";
        assertEquals(0, code(call("POST", "common/common/authcode", "mobile", mobile, "type", "1", "afs_session_id", "s")));
        String sent = store().authCode(mobile, 1);
        // Same wrong-code rule as the screen test: only the last digit is bumped mod 10, so other
        // differs from sent.
        String other = sent.substring(0, 5) + (char) ('0' + (sent.charAt(5) - '0' + 1) % 10);
        JsonObject wrong = call("POST", "open/user/login", "login_type", "1", "mobile", mobile, "auth_code", other);
        assertEquals("验证码错误或已过期", message(wrong));
        // The first login with an unknown mobile creates the account: it is flagged as registered,
        // its profile counts as incomplete, and its name is 蜂友3001.
        JsonObject first = data(call("POST", "open/user/login", "login_type", "1", "mobile", mobile, "auth_code", sent));
        assertTrue(first.get("is_register").getAsBoolean());
        assertTrue(first.get("show_benefit").getAsBoolean());
        assertFalse(first.get("profile_complete").getAsBoolean());
        assertEquals("蜂友3001", first.get("nickname").getAsString());
        // Reusing a code that already logged in gets the same reply as a wrong code, so each code
        // works once.
        assertEquals("验证码错误或已过期", message(call("POST", "open/user/login", "login_type", "1", "mobile", mobile, "auth_code", sent)));

        JsonObject again = data(codeLogin(mobile));
        // A second code login returns the same account id and is no longer flagged as a
        // registration.
        assertEquals(first.get("id").getAsLong(), again.get("id").getAsLong());
        assertFalse(again.get("is_register").getAsBoolean());
    }

    @Test
    public void passwordsPlatformsAndOneKeyAreCheckedAsTheirLoginsNeed() throws Exception {
        // 13800001001 is account 1001, whose password is honey2024, so honey2023 is refused.
        assertEquals("手机号或密码错误", message(call("POST", "open/user/login", "login_type", "5", "mobile", "13800001001", "password", "honey2023")));
        // an account without a password, and a mobile without an account, answer alike
        assertEquals("手机号或密码错误", message(call("POST", "open/user/login", "login_type", "5", "mobile", "13800001004", "password", "whatever1")));
        assertEquals("手机号或密码错误", message(call("POST", "open/user/login", "login_type", "5", "mobile", "13700000000", "password", "whatever1")));
        // A mobile too short to be a phone number is refused for its format before any password
        // check.
        assertEquals("手机号格式不正确", message(call("POST", "open/user/login", "login_type", "5", "mobile", "1380000", "password", "whatever1")));

        // a bound WeChat user logs in at once; a code is good once
        assertEquals(1001, data(call("POST", "open/user/login", "login_type", "2", "auth_code", "wx-code-1001")).get("id").getAsLong());
        // The WeChat code that logged 1001 in is refused the second time.
        assertEquals("授权码无效或已使用，请重新授权", message(call("POST", "open/user/login", "login_type", "2", "auth_code", "wx-code-1001")));
        // an Alipay user without an account gets a pending login to bind a phone to
        JsonObject pending = data(call("POST", "open/user/login", "login_type", "3", "auth_code", "ali-code-2001"));
        // The pending login carries no token; it keeps the oauth_info id and open_id to bind at a
        // later login.
        assertTrue(pending.get("need_bind_mobile").getAsBoolean());
        assertFalse(pending.has("token"));
        JsonObject oauth = pending.getAsJsonObject("oauth_info");
        assertEquals("2088000000002001", oauth.get("open_id").getAsString());
        // A later login that names the pending oauth id with a different open_id is refused as an
        // expired authorisation.
        assertEquals("授权已失效，请重新授权登录", message(call("POST", "open/user/login", "login_type", "5", "mobile", "13800001001",
                "password", "honey2024", "oauth_id", oauth.get("id").getAsString(), "oauth_open_id", "2088000000009999")));
        // 1001 has no Alipay binding: its password login takes this one
        JsonObject bound = data(call("POST", "open/user/login", "login_type", "5", "mobile", "13800001001",
                "password", "honey2024", "oauth_id", oauth.get("id").getAsString(), "oauth_open_id", "2088000000002001"));
        // The password login with matching oauth id and open_id binds the Alipay account to 1001,
        // as the alipay_bind check on the next line shows.
        assertEquals(1001, bound.get("id").getAsLong());
        assertTrue(data(call("GET", "open/user/setting", "token", bound.get("token").getAsString())).get("alipay_bind").getAsBoolean());

        // login_type 12 with a carrier token is refused, sending the user to the code login.
        assertEquals("本机号码校验失败，请使用验证码登录", message(call("POST", "open/user/login", "login_type", "12", "auth_code", "carrier-token")));
        assertEquals("不支持的登录方式", message(call("POST", "open/user/login", "login_type", "7")));
    }

    @Test
    public void theProfileTakesValidValuesAndReportsItsFirstCompletionOnce() throws Exception {
        String token = data(codeLogin("13900003002")).get("token").getAsString();
        // An update naming no fields is refused rather than treated as a no-op.
        assertEquals("没有要修改的资料", message(call("POST", "open/user/updateinfo", "token", token)));
        assertEquals("昵称须为2-16个字符", message(call("POST", "open/user/updateinfo", "token", token, "nickname", "蜂")));
        // 杭州胃 is already taken by another account.
        assertEquals("该昵称已被使用，换一个试试", message(call("POST", "open/user/updateinfo", "token", token, "nickname", "杭州胃")));
        // Gender accepts only certain values; "1" and "2" are used elsewhere in these tests, and
        // "3" is refused.
        assertEquals("参数 gender 无效", message(call("POST", "open/user/updateinfo", "token", token, "gender", "3")));
        assertEquals("生日不能晚于今天", message(call("POST", "open/user/updateinfo", "token", token, "birthday", "2999-01-01")));
        // Month 13 is refused as a bad format, while the far-future date above is refused as later
        // than today.
        assertEquals("生日格式不正确", message(call("POST", "open/user/updateinfo", "token", token, "birthday", "1990-13-01")));

        JsonObject step = data(call("POST", "open/user/updateinfo", "token", token, "nickname", "周末食堂", "gender", "2",
                "birthday", "1993-08-08", "introduction", "只吃好的"));
        // After nickname, gender, birthday and introduction the avatar alone is still missing, so
        // the profile isn't complete yet.
        assertFalse(step.getAsJsonObject("profile_status").get("avatar").getAsBoolean());
        assertFalse(step.get("is_first_complete").getAsBoolean());
        JsonObject done = data(call("POST", "open/user/updateinfo", "token", token, "avatar", "avatar/u3002.png"));
        // Adding the avatar completes the profile, and this reply alone reports the first
        // completion.
        assertTrue(done.get("is_first_complete").getAsBoolean());
        // The avatar is stored as a relative path and given back as a URL under files/.
        assertTrue(data(call("GET", "open/user/setting", "token", token)).get("avatar").getAsString()
                .endsWith("files/avatar/u3002.png"));
        // Clearing the introduction afterwards doesn't report a first completion again.
        assertFalse(data(call("POST", "open/user/updateinfo", "token", token, "introduction", "")).get("is_first_complete").getAsBoolean());
        // The same update with no token needs a login.
        assertEquals(ApiException.LOGIN_REQUIRED, code(call("POST", "open/user/updateinfo", "nickname", "无人")));
    }

    @Test
    public void passwordChangesNeedTheOldPasswordOrACodeAndTwoEqualEntries() throws Exception {
        String token = data(codeLogin("13900003003")).get("token").getAsString();
        // An account made by code login has no password, so a change by old password (change_type
        // 2) is refused.
        assertEquals("尚未设置密码，请通过手机号设置", message(call("POST", "open/user/changepwd", "token", token,
                "change_type", "2", "old_password", "x", "password", "abcdefgh", "dbl_password", "abcdefgh")));
        // change_type 1 needs a code, and none of type 14 has been sent yet.
        assertEquals("验证码错误或已过期", message(call("POST", "open/user/changepwd", "token", token,
                "change_type", "1", "auth_code", "000000", "password", "abcdefgh", "dbl_password", "abcdefgh")));
        // Type 14 is the code kind for a password change, read back on the next line.
        call("POST", "common/common/authcode", "mobile", "13900003003", "type", "14", "afs_session_id", "s");
        String sent = store().authCode("13900003003", 14);
        assertEquals("密码须为8-20位", message(call("POST", "open/user/changepwd", "token", token,
                "change_type", "1", "auth_code", sent, "password", "abc", "dbl_password", "abc")));
        // abcdefgh and abcdefgi differ, so the two entries don't match.
        assertEquals("两次输入的密码不一致", message(call("POST", "open/user/changepwd", "token", token,
                "change_type", "1", "auth_code", sent, "password", "abcdefgh", "dbl_password", "abcdefgi")));
        // refused entries leave the code for the next try
        assertEquals(0, code(call("POST", "open/user/changepwd", "token", token,
                "change_type", "1", "auth_code", sent, "password", "abcdefgh", "dbl_password", "abcdefgh")));
        // The password is now abcdefgh, so change_type 2 checks old_password against it and
        // abcdefgx is refused.
        assertEquals("原密码错误", message(call("POST", "open/user/changepwd", "token", token,
                "change_type", "2", "old_password", "abcdefgx", "password", "abcdefgi", "dbl_password", "abcdefgi")));
    }

    @Test
    public void theMobileChangesOnlyAfterTheCurrentOneIsConfirmedAndToAFreeOne() throws Exception {
        String token = data(codeLogin("13900003004")).get("token").getAsString();
        // Step 3 (the new mobile) is refused until steps 1 and 2 have confirmed the current
        // mobile.
        assertEquals("请先验证当前手机号", message(call("POST", "open/user/resetmobile", "token", token,
                "step", "3", "mobile", "13900003104", "afs_session_id", "s")));
        // Step 1 must name the mobile now bound to the account.
        assertEquals("手机号与当前绑定的手机号不一致", message(call("POST", "open/user/resetmobile", "token", token,
                "step", "1", "mobile", "13900003005", "afs_session_id", "s")));
        assertEquals("请先完成滑动验证", message(call("POST", "open/user/resetmobile", "token", token,
                "step", "1", "mobile", "13900003004")));
        // Step 1 sends a code to the current mobile; a second request right away is refused as too
        // frequent.
        assertEquals(0, code(call("POST", "open/user/resetmobile", "token", token, "step", "1", "mobile", "13900003004", "afs_session_id", "s")));
        assertEquals(ApiException.TOO_FREQUENT, code(call("POST", "open/user/resetmobile", "token", token,
                "step", "1", "mobile", "13900003004", "afs_session_id", "s")));
        // Step 2 confirms with the CODE_MOBILE_CURRENT code sent in step 1, which opens step 3.
        assertEquals(0, code(call("POST", "open/user/resetmobile", "token", token, "step", "2", "mobile", "13900003004",
                "captcha", store().authCode("13900003004", UserApi.CODE_MOBILE_CURRENT))));
        // The new mobile must not belong to another account; 13800001001 is account 1001.
        assertEquals("该手机号已注册，请更换", message(call("POST", "open/user/resetmobile", "token", token,
                "step", "3", "mobile", "13800001001", "afs_session_id", "s")));
        assertEquals("新手机号不能与当前手机号相同", message(call("POST", "open/user/resetmobile", "token", token,
                "step", "3", "mobile", "13900003004", "afs_session_id", "s")));
    }

    @Test
    public void bindingsPendantsAndLogoutFollowTheAccount() throws Exception {
        String token = data(codeLogin("13900003006")).get("token").getAsString();
        // A new account has no WeChat binding to remove.
        assertEquals("尚未绑定微信", message(call("POST", "open/user/oauthunbind", "token", token, "unbind_type", "2")));
        // bind_type 4 isn't a binding kind the server takes.
        assertEquals("不支持的绑定类型", message(call("POST", "open/user/oauthbind", "token", token, "bind_type", "4", "auth_code", "x")));
        assertEquals("授权码无效或已使用，请重新授权", message(call("POST", "open/user/oauthbind", "token", token,
                "bind_type", "2", "auth_code", "no-such-code")));

        // Pendant 99 doesn't exist, and pendant 2 needs a higher level than a new account has.
        assertEquals("挂件不存在", message(call("POST", "open/user/updateavatarpendant", "token", token, "avatar_pendant_id", "99")));
        // a new user is a 见习蜂, level 1
        assertEquals("等级不足，升级后才能使用该挂件", message(call("POST", "open/user/updateavatarpendant", "token", token, "avatar_pendant_id", "2")));
        // Wearing pendant 1 returns that pendant's image URL as the reply's data.
        assertTrue(call("POST", "open/user/updateavatarpendant", "token", token, "avatar_pendant_id", "1")
                .get("data").getAsString().endsWith("files/pendant/newbee.png"));

        String sign = call("GET", "open/common/aliloginsign").get("data").getAsString();
        // The sign string starts with the auth parameters in a fixed order and carries sign_type
        // and sign fields.
        assertTrue(sign.startsWith("apiname=com.alipay.account.auth&app_id=2021000000000000&app_name=mc&auth_type=AUTHACCOUNT"));
        assertTrue(sign.contains("&sign_type=RSA2&target_id=") && sign.contains("&sign="));

        // After logout the same token is no longer accepted.
        assertEquals(0, code(call("POST", "open/user/logout", "token", token)));
        assertEquals(ApiException.LOGIN_REQUIRED, code(call("GET", "open/user/setting", "token", token)));
        // the app's own logout carries no token: it is answered all the same
        assertEquals(0, code(call("POST", "open/user/logout")));
    }
}
