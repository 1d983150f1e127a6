/*
 * Checks two actions whose answers come from another screen. scanCode routes to the scanner and
 * answers the page when a NotifyEvent is posted on EventBus. slideVerify opens the captcha page in
 * a second browser, and that page's sendMessage both closes it and answers the first page's
 * pending call.
 */
package com.welnelin.android.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.android.arouter.facade.Postcard;
import com.welnelin.mishifeng.AppDriver;
import com.welnelin.mishifeng.common.event.NotifyEvent;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Job: the Hardware handler's scanCode and the SlideVerify handler's slideVerify answer the page
// with what the scan screen and the captcha page give back.
@RunWith(RobolectricTestRunner.class)
public class HardwareAndSlideVerifyTest {

    @Test
    public void scanCodeOpensTheScannerAndAnswersWithTheScannedText() throws Exception {
        BrowserPage page = BrowserPage.open();
        page.load();

        // scanCode asks for the /product/shopscan route with the scan type as an extra, and holds
        // its answer until a result arrives.
        String scan = page.send("scanCode", new JSONObject().put("type", "qrCode"));
        Postcard scanner = BrowserPage.lastRoute();
        assertEquals("/product/shopscan", scanner.getPath());
        assertEquals("qrCode", scanner.getExtras().getString("type"));
        // what the scan screen posts when it has read a code
        EventBus.getDefault().post(new NotifyEvent(-206, "result", "https://shop.example/s/12"));

        // The text posted on the event reaches the page under resultStr.
        assertEquals("https://shop.example/s/12", page.answer(scan).getJSONObject("data").getString("resultStr"));
    }

    @Test
    public void slideVerifyOpensTheCaptchaPageAndAnswersWithItsSession() throws Exception {
        BrowserPage page = BrowserPage.open();
        page.load();

        // The captcha browser may open some time after the call, so next() is polled for up to
        // five seconds.
        String verify = page.send("slideVerify", new JSONObject());
        BrowserPage[] captcha = new BrowserPage[1];
        page.driver.waitFor(() -> {
            try {
                return (captcha[0] = page.next()) != null;
            } catch (ReflectiveOperationException e) {
                // The lambda can't throw a checked exception, so reflective failures are rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        }, Duration.ofSeconds(5));
        assertEquals(AppDriver.server().baseUrl() + "files/captcha/slide.html", captcha[0].url());
        // The fetched captcha page must contain sendMessage, the action it uses to report back.
        assertTrue(captcha[0].load().contains("sendMessage"));

        // the captcha page, once slid, sends its session as its script does
        JSONObject session = new JSONObject().put("csessionid", "local-1").put("value", "pass")
                .put("sig", "local-sig").put("nc_token", "local-captcha:local-1");
        // A captcha-typed sendMessage finishes the captcha browser and hands its data to the
        // pending slideVerify.
        captcha[0].send("sendMessage", new JSONObject().put("type", "captcha").put("data", session));
        assertTrue(captcha[0].activity.isFinishing());

        // The fields are renamed on the way: csessionid becomes session_id, nc_token becomes
        // token, and sig keeps its name. The value field is not checked.
        JSONObject answer = page.answer(verify).getJSONObject("data").getJSONObject("captchaData");
        assertEquals("local-1", answer.getString("session_id"));
        assertEquals("local-sig", answer.getString("sig"));
        assertEquals("local-captcha:local-1", answer.getString("token"));
    }
}
