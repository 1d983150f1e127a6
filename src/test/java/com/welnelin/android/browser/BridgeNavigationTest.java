/*
 * Sends navigation actions through BrowserPage and checks which screen each one opens or closes.
 * page.driver.follow and page.next pick up the activity started by the action.
 * BrowserPage.lastRoute shows the ARouter route an action asked for. The growth-task test reads
 * the query parameters added to the task link, and the dialog shown when the task has no page.
 */
package com.welnelin.android.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;

import com.alibaba.android.arouter.facade.Postcard;
import com.welnelin.mishifeng.AppDriver;
import com.welnelin.mishifeng.city.view.CityListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// Job: the bridge moves between screens: navigateTo, redirectTo, navigateBack, switchTab, and the
// page of a growth task.
@RunWith(RobolectricTestRunner.class)
public class BridgeNavigationTest {
    /**
     * A path under the server's base URL. It is used both as the redirect target and as the growth
     * task's link.
     */
    private static final String FESTIVAL = "files/activity/food-festival.html";

    @Test
    public void navigateToOpensAScreenRedirectToReplacesTheBrowserAndNavigateBackClosesIt() throws Exception {
        BrowserPage page = BrowserPage.open();
        page.load();

        // A native scheme link opens the city list and leaves the browser running, unlike
        // redirectTo below.
        page.send("navigateTo", new JSONObject().put("url", "mishifeng://native/city"));
        assertTrue(page.driver.follow(page.activity) instanceof CityListActivity);
        assertFalse(page.activity.isFinishing());

        String festivalUrl = AppDriver.server().baseUrl() + FESTIVAL;
        // redirectTo opens a new browser on the link and finishes the current one. festival.url()
        // drops the pre_spm parameter the browser appends, so it equals the link sent.
        page.send("redirectTo", new JSONObject().put("url", festivalUrl));
        BrowserPage festival = page.next();
        assertEquals(festivalUrl, festival.url());
        assertTrue(page.activity.isFinishing());

        // navigateBack closes the browser it was sent from.
        festival.send("navigateBack", new JSONObject());
        assertTrue(festival.activity.isFinishing());
    }

    @Test
    public void switchTabOpensTheHomeScreenOnTheTabOfTheLink() throws Exception {
        BrowserPage page = BrowserPage.open();
        page.load();

        // The tab link "/product" becomes the /main/home route with the target extra "product",
        // without the leading slash.
        page.send("switchTab", new JSONObject().put("url", "/product"));
        Postcard home = BrowserPage.lastRoute();
        assertEquals("/main/home", home.getPath());
        assertEquals("product", home.getExtras().getString("target"));
    }

    @Test
    public void aGrowthTaskOpensItsPageWithTheTaskOrAsksForNotifications() throws Exception {
        BrowserPage page = BrowserPage.open();
        page.load();

        // event_type 4 with a link opens that link in a browser. The path stays the same, and
        // task_id, browse_duration and isShowCountdown=true are added as query parameters, so id 5
        // appears as task_id=5.
        page.send("userUpgradeTask", new JSONObject().put("link", AppDriver.server().baseUrl() + FESTIVAL)
                .put("id", 5).put("browse_duration", 10).put("event_type", 4));
        Uri task = Uri.parse(page.next().url());
        assertEquals("/" + FESTIVAL, task.getPath());
        assertEquals("5", task.getQueryParameter("task_id"));
        assertEquals("10", task.getQueryParameter("browse_duration"));
        assertEquals("true", task.getQueryParameter("isShowCountdown"));

        // With event_type 8 and no link, the handler opens no page and shows the notification
        // dialog instead.
        page.send("userUpgradeTask", new JSONObject().put("id", 6).put("event_type", 8));
        AlertDialog notify = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("打开通知权限", shadowOf(notify).getTitle().toString());
    }
}
