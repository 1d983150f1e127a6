/*
 * Sends Device actions through BrowserPage and checks each answer. Some come from the platform
 * (Build, the device id). Some come from the page's own storage, which persists across browsers.
 * Others are the app's page names, the city in LocateUtils, the security check, and the comment
 * keyboard. That last one is a popup whose send button answers the pending call.
 */
package com.welnelin.android.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.welnelin.mishifeng.common.model.City;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.LocateUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Job: the Device handler answers a page with the system's values, the page's own stored values,
// the app's page names, the chosen city, the security check and the comment keyboard.
@RunWith(RobolectricTestRunner.class)
public class DeviceHandlerTest {

    /**
     * Each test starts from the default test page, fully loaded, before it makes any bridge call.
     */
    private static BrowserPage openPage() throws Exception {
        BrowserPage page = BrowserPage.open();
        page.load();
        return page;
    }

    @Test
    public void aPageReadsTheSystemInfoThenStoresAValueAndReadsItBack() throws Exception {
        BrowserPage page = openPage();

        JSONObject info = page.call("getSystemInfo", new JSONObject()).getJSONObject("data");
        assertEquals("android", info.getString("platform"));
        assertEquals(Build.MODEL, info.getString("device"));
        assertEquals(Build.VERSION.RELEASE, info.getString("osVersion"));
        assertEquals(AccountUtils.getDeviceUdid(), info.getString("udid"));
        // The answer carries the build's version name. NativeBridgeTest signs with the same value.
        assertEquals("3.5.0", info.getString("versionName"));

        JSONObject visits = new JSONObject().put("count", 1).put("last", "2024-06-01");
        // setStorage answers "success", and getStorage returns the stored object under data. The
        // two are compared as strings, so the JSON must come back unchanged, including key order.
        JSONObject stored = page.call("setStorage", new JSONObject().put("key", "visits").put("data", visits));
        assertEquals("success", stored.getString("status"));
        JSONObject read = page.call("getStorage", new JSONObject().put("key", "visits"));
        assertEquals(visits.toString(), read.getJSONObject("data").toString());
    }

    @Test
    public void storedValuesOutliveTheBrowserAndAKeyNeverStoredReadsEmpty() throws Exception {
        BrowserPage page = openPage();
        page.call("setStorage", new JSONObject().put("key", "cart").put("data", new JSONObject().put("n", 2)));

        // Navigating to the same page opens a second browser. Reading the first browser's value
        // there shows that storage isn't tied to a single browser.
        page.send("navigateTo", new JSONObject().put("url", page.url()));
        BrowserPage another = page.next();
        assertEquals(2, another.call("getStorage", new JSONObject().put("key", "cart")).getJSONObject("data").getInt("n"));
        // A key never stored answers an empty object rather than null or an error.
        assertEquals(0, another.call("getStorage", new JSONObject().put("key", "never")).getJSONObject("data").length());
    }

    @Test
    public void aPageGetsTheAppsPageNamesAndTheChosenCity() throws Exception {
        BrowserPage page = openPage();

        JSONObject paths = page.call("getNativePath", new JSONObject()).getJSONObject("data");
        // Compared as strings, so both the names and the order of the four tabs must match.
        assertEquals(new JSONArray("[\"index\",\"product\",\"message\",\"profile\"]").toString(),
                paths.getJSONArray("tabList").toString());
        // pathList is only checked to include "city", the page the navigation test opens.
        assertTrue(paths.getJSONArray("pathList").toString().contains("\"city\""));

        City chosen = new City();
        chosen.setId(310100);
        chosen.setName("上海");
        // Selecting a city through LocateUtils is what getLocationInfo answers from.
        LocateUtils.saveSelectedCity(chosen);
        try {
            JSONObject city = page.call("getLocationInfo", new JSONObject()).getJSONObject("data");
            assertEquals("上海", city.getString("name"));
            // a fresh fix needs the location permission; without it the chosen city answers at once
            JSONObject located = page.call("getLocationInfo", new JSONObject().put("type", 1)).getJSONObject("data");
            // The city id 310100 comes back to the page as the string "310100".
            assertEquals("310100", located.getString("id"));
        } finally {
            // the chosen city is kept in a static field, which outlives a test
            LocateUtils.saveSelectedCity(null);
        }
    }

    @Test
    public void theSecurityCheckAnswersEmptyWhenTheCheckFails() throws Exception {
        BrowserPage page = openPage();
        // the captcha stand-in fails every check, as the SDK does without its service
        JSONObject answer = page.call("securityGuard", new JSONObject());
        // A failed check still answers with status "success" and an empty data object, so the page
        // can't tell a failure from an empty result by status.
        assertEquals("success", answer.getString("status"));
        assertEquals(0, answer.getJSONObject("data").length());
    }

    @Test
    public void theCommentKeyboardSendsWhatWasTypedToThePage() throws Exception {
        BrowserPage page = openPage();

        // The answer stays pending until the send button is tapped. The placeholder becomes the
        // input's hint, and reply_to and reply_pid come back in the answer.
        String reply = page.send("showKeyboard", new JSONObject().put("placeholder", "回复 小蜂")
                .put("reply_to", "1001").put("userName", "小蜂").put("reply_pid", "55").put("id", "9"));
        // The keyboard is shown as a popup window, taken here as the latest one the application
        // opened.
        PopupWindow keyboard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(keyboard.isShowing());
        EditText input = keyboard.getContentView().findViewById(R.id.et_send);
        assertEquals("回复 小蜂", input.getHint().toString());
        input.setText("看起来很好吃");
        keyboard.getContentView().findViewById(R.id.tv_send).performClick();

        JSONObject sent = page.answer(reply).getJSONObject("data");
        assertEquals("看起来很好吃", sent.getString("content"));
        assertEquals("1001", sent.getString("reply_to"));
        assertEquals("55", sent.getString("reply_pid"));
        // Only checked to be non-empty, since the answer's id need not echo the "9" sent.
        assertFalse(sent.getString("id").isEmpty());
    }
}
