/*
 * Drives the page's account actions through BrowserPage. login opens the login route and answers
 * only once an account has been saved. getUserInfo reflects whatever AccountUtils currently holds.
 * logout clears the account and answers a pending on_loginStatusChanged listener. loggedOut runs
 * before and after each test, so no test starts with a saved account.
 */
package com.welnelin.android.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.welnelin.mishifeng.common.util.AccountUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Job: the Account handler: a page asks for a login and hears the account once the user is in,
// reads the user, and logs out.
@RunWith(RobolectricTestRunner.class)
public class AccountHandlerTest {
    /** What the login screen saves from the server's answer for user 1001 of the seed. */
    private static final String ACCOUNT = "{\"id\":1001,\"token\":\"demo-token-1001\",\"nickname\":\"小蜂\","
            + "\"mobile\":\"13800001001\"}";

    /** The account is kept in a static field, which outlives a test. */
    @Before
    @After
    public void loggedOut() {
        AccountUtils.logout();
    }

    @Test
    public void loginOpensTheLoginScreenAndThePageHearsTheAccountOnceLoggedIn() throws Exception {
        BrowserPage page = BrowserPage.open();
        page.load();

        // send returns only the callback id. The login answer is read after saveAccount, which
        // shows that the handler holds its answer until an account exists.
        String login = page.send("login", new JSONObject());
        assertEquals("/user/login", BrowserPage.lastRoute().getPath());
        // Saving the JSON that the login screen would store is what completes the login. The
        // numeric id 1001 comes back to the page as the string "1001".
        AccountUtils.saveAccount(ACCOUNT);

        JSONObject account = page.answer(login).getJSONObject("data");
        assertEquals("1001", account.getString("id"));
        assertEquals("demo-token-1001", account.getString("token"));
    }

    @Test
    public void getUserInfoAnswersTheLoggedInUserAndLogoutEndsIt() throws Exception {
        BrowserPage page = BrowserPage.open();
        page.load();
        // With nobody logged in, getUserInfo still answers, with an empty data object rather than
        // an error.
        assertEquals(0, page.call("getUserInfo", new JSONObject()).getJSONObject("data").length());

        AccountUtils.saveAccount(ACCOUNT);
        assertEquals("小蜂", page.call("getUserInfo", new JSONObject()).getJSONObject("data").getString("nickname"));

        // on_loginStatusChanged leaves its callback pending. The logout below answers it, and
        // because no user remains, its data is empty.
        String loginStatus = page.send("on_loginStatusChanged", new JSONObject());
        page.send("logout", new JSONObject());
        assertFalse(AccountUtils.isLoggedIn());
        assertEquals(0, page.answer(loginStatus).getJSONObject("data").length());
        assertEquals(0, page.call("getUserInfo", new JSONObject()).getJSONObject("data").length());
    }
}
