/*
 * Drives WebBrowserActivity through BrowserPage. Each test opens the page served by the test
 * server, loads it, and then acts as the page by sending bridge calls with send. It reads the
 * answer the activity gives to a call by passing the string send returned to answer. The toolbar
 * and refresh layout are looked up by id on the opened activity after each call, so the assertions
 * see the state the activity's handlers left. Back presses, menu clicks, pulls and file chooser
 * requests are fed straight to the activity, its layout or its chrome client. Robolectric's
 * WebView shadow counts the reloads and backs that result.
 */
package com.welnelin.android.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.view.Menu;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnelin.mishifeng.AppDriver;
import com.welnelin.mishifeng.common.widget.LoadingDialog;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

// Job: WebBrowserActivity at /browser/view shows a page of this machine with its title, reloads it
// on a pull, goes back in it, and takes the title bar and menu the page sets.
@RunWith(RobolectricTestRunner.class)
public class WebBrowserActivityTest {

    private static SimpleToolbar toolbar(BrowserPage page) {
        return page.activity.findViewById(R.id.browser_toolbar);
    }

    private static SwipeRefreshLayout refreshLayout(BrowserPage page) {
        return page.activity.findViewById(R.id.browser_refresh_layout);
    }

    /** Pulls the page down as the layout reports it to its listener. */
    private static void pull(BrowserPage page) throws ReflectiveOperationException {
        // SwipeRefreshLayout keeps its listener in the private field mListener. Calling onRefresh
        // on it directly stands in for a drag, because setRefreshing(true) only shows the spinner
        // and does not notify the listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refreshLayout(page))).onRefresh();
    }

    @Test
    public void opensAPageOfThisMachineWithItsTitle() throws Exception {
        // Opens the browser on the default test page, with no title in the link.
        BrowserPage page = BrowserPage.open();

        // The route recorded for the open must be /browser/view, the path the browser answers to.
        assertEquals("/browser/view", BrowserPage.lastRoute().getPath());
        // The loaded URL is the server's base URL followed by PAGE, so the page is fetched from
        // the test server replacement.
        assertEquals(AppDriver.server().baseUrl() + BrowserPage.PAGE, page.url());
        // load returns what was loaded. The check for msfJsBridge.callNative makes sure the later
        // bridge calls go to a page that uses the bridge.
        assertTrue(page.load().contains("msfJsBridge.callNative"));
        // With no title in the link, the toolbar takes the page's own document title.
        assertEquals("桥接测试页", toolbar(page).getInnerTitleView().getText().toString());
    }

    @Test
    public void aTitleGivenByTheLinkStaysOverThePagesTitle() throws Exception {
        // The title goes into the query URL-encoded as UTF-8, so the non-ASCII text survives the
        // link.
        BrowserPage page = BrowserPage.open(BrowserPage.PAGE + "?title=" + URLEncoder.encode("活动", "UTF-8"));
        // The page's own title only arrives during load, so the assertion checks that this later
        // title did not replace the one from the link.
        page.load();
        assertEquals("活动", toolbar(page).getInnerTitleView().getText().toString());
    }

    @Test
    public void pullingReloadsThePageUnlessThePageTakesThePullItself() throws Exception {
        BrowserPage page = BrowserPage.open();
        page.load();
        // After loading, pull to refresh stays off until the page asks for it with enableRefresh.
        assertFalse(refreshLayout(page).isEnabled());

        page.send("enableRefresh", new JSONObject());
        assertTrue(refreshLayout(page).isEnabled());
        pull(page);
        // While the page has no pull listener, a pull reloads the WebView, and the shadow counts
        // exactly one reload.
        assertEquals(1, shadowOf(page.webView).getReloadInvocations());

        // Once the page registers on_pullRefresh, the next pull answers this call with success
        // instead of reloading, so the reload count stays at 1.
        String pullEvent = page.send("on_pullRefresh", new JSONObject());
        pull(page);
        assertEquals("success", page.answer(pullEvent).getString("status"));
        assertEquals(1, shadowOf(page.webView).getReloadInvocations());

        // The spinner is turned on by hand so that stopRefresh is seen to clear a spinner that is
        // known to be on.
        refreshLayout(page).setRefreshing(true);
        page.send("stopRefresh", new JSONObject());
        assertFalse(refreshLayout(page).isRefreshing());
        page.send("disableRefresh", new JSONObject());
        assertFalse(refreshLayout(page).isEnabled());
    }

    @Test
    public void backGoesBackInThePageThenClosesTheBrowser() throws Exception {
        BrowserPage page = BrowserPage.open();
        page.load();
        // Two history entries let the WebView go back once. The first press pops to the first
        // entry, which leaves nothing to go back to, so the second press finishes the activity.
        shadowOf(page.webView).pushEntryToHistory(page.url());
        shadowOf(page.webView).pushEntryToHistory(page.url() + "#list");

        page.activity.onBackPressed();
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());
        assertFalse(page.activity.isFinishing());

        page.activity.onBackPressed();
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void aPageThatListensForBackGetsItInsteadOfTheBrowser() throws Exception {
        BrowserPage page = BrowserPage.open();
        page.load();
        // Registering on_back makes the page the receiver of back presses. A press answers this
        // call with success and neither goes back nor finishes.
        String backEvent = page.send("on_back", new JSONObject());

        page.activity.onBackPressed();
        assertEquals("success", page.answer(backEvent).getString("status"));
        assertFalse(page.activity.isFinishing());

        // off_back removes the listener, and with no history to go back in, the next press
        // finishes the browser.
        page.send("off_back", new JSONObject());
        page.activity.onBackPressed();
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void thePageSetsTheTitleBarAndItsMenuAndHearsTheMenuClicks() throws Exception {
        BrowserPage page = BrowserPage.open();
        page.load();
        SimpleToolbar toolbar = toolbar(page);

        // The color string #ff0000 parses to opaque red, 0xFFFF0000, which equals Color.RED.
        page.send("setNavigationBar", new JSONObject("{\"title\":\"我的订单\",\"color\":\"#ff0000\"}"));
        assertEquals("我的订单", toolbar.getInnerTitleView().getText().toString());
        assertEquals(Color.RED, toolbar.getInnerTitleView().getCurrentTextColor());

        // Each menu item carries an id. The string send returns identifies this call, and a later
        // menu click answers this same call.
        String menuCall = page.send("addNavigationBarMenu", new JSONObject(
                "{\"right\":[{\"id\":7,\"text\":\"分享\",\"icon\":\"share\"},{\"id\":8,\"text\":\"规则\"}]}"));
        Menu menu = toolbar.getMenu();
        assertEquals(2, menu.size());
        assertEquals("分享", menu.findItem(7).getTitle().toString());
        // Clicking item 8 answers the addNavigationBarMenu call with success and that item's text
        // as data.
        menu.performIdentifierAction(8, 0);
        JSONObject clicked = page.answer(menuCall);
        assertEquals("success", clicked.getString("status"));
        assertEquals("规则", clicked.getJSONObject("data").getString("text"));

        // Removal goes by id: dropping 7 leaves the other item in place, so the size falls from 2
        // to 1.
        page.send("removeNavigationBarMenu", new JSONObject("{\"ids\":[7]}"));
        assertEquals(1, menu.size());
        assertNull(menu.findItem(7));
    }

    @Test
    public void thePageShowsAndHidesTheLoadingDialog() throws Exception {
        BrowserPage page = BrowserPage.open();
        page.load();

        page.send("showLoading", new JSONObject());
        // showLoading creates a LoadingDialog, picked up as the latest dialog Robolectric saw. The
        // same instance is then checked after hideLoading.
        LoadingDialog loading = (LoadingDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        page.send("hideLoading", new JSONObject());
        assertFalse(loading.isShowing());
    }

    @Test
    public void aFileInputWithNoGalleryAppOrACancelledChoiceGetsNoFile() throws Exception {
        BrowserPage page = BrowserPage.open();
        page.load();
        List<Uri[]> answers = new ArrayList<>();

        // The chrome client's file chooser is called as the WebView would call it for a file
        // input, with answers::add as the callback and no chooser params. Each answer is appended,
        // so the test can count them.
        shadowOf(page.webView).getWebChromeClient().onShowFileChooser(page.webView, answers::add, null);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("相册", chooser.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // No app on Robolectric can take the gallery request, so the callback gets null. Idling
        // the main looper runs any work the click left posted before the count is read.
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, answers.size());
        assertNull(answers.get(0));

        shadowOf(page.webView).getWebChromeClient().onShowFileChooser(page.webView, answers::add, null);
        // Cancelling the chooser dialog must also answer null, because a WebView file chooser
        // callback needs one answer per request. The browser itself stays open.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(2, answers.size());
        assertNull(answers.get(1));
        assertFalse(page.activity.isFinishing());
    }
}
