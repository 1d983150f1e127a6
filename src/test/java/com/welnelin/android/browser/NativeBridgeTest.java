/*
 * Sends the actions NativeBridge handles itself through BrowserPage and checks their effects.
 * These include answers, dialogs, toasts, started activities and saved files, with Robolectric
 * shadows providing notification, package and permission state. The last two tests cover calls the
 * bridge can't serve. An unknown action gets no answer. A malformed batch is read up to its first
 * element that isn't a message. A message missing its data throws back to the caller.
 */
package com.welnelin.android.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.provider.Settings;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnelin.mishifeng.AppDriver;
import com.welnelin.mishifeng.common.util.AccountUtils;

import java.io.File;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// Job: the actions NativeBridge answers itself: the app's config and signature, notification
// permission, toast, alert, WeChat, app update, share and saving an image; and what it does with
// calls it can't take.
@RunWith(RobolectricTestRunner.class)
public class NativeBridgeTest {

    private static BrowserPage openPage() throws Exception {
        BrowserPage page = BrowserPage.open();
        page.load();
        return page;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void thePageGetsTheAppsConfigAndASignatureOfItsTimestamp() throws Exception {
        // signed without a token: nobody is logged in (an earlier test's login stays in memory)
        AccountUtils.logout();
        BrowserPage page = openPage();

        // The config the start screen fetched is handed to the page.
        JSONObject config = page.call("getAppConfig", new JSONObject()).getJSONObject("data");
        // the config the start screen fetched, its keys in camel case
        assertEquals("杭州", config.getJSONObject("ipCity").getString("name"));
        // The aboutUs link is fetched for real and must answer 200, so it points at a page the
        // server replacement serves.
        String aboutUs = config.getJSONObject("protocols").getString("aboutUs");
        HttpURLConnection connection = (HttpURLConnection) new URL(aboutUs).openConnection();
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();

        // The expected signature joins msf_app_id, timestamp and version as query pairs in name
        // order, with a fixed suffix appended directly after. That string is hashed with MD5 over
        // its UTF-8 bytes and written as 32 uppercase hex digits. %032X keeps leading zeros, so a
        // digest starting with byte 0x0f begins "0F".
        JSONObject sign = page.call("getAuthSignInfo", new JSONObject().put("timestamp", "1700000000"))
                .getJSONObject("data");
        String signed = "msf_app_id=" + sign.getString("msf_app_id") + "&timestamp=1700000000&version=3.5.0"
                + "YOUR_MSF_APP_SECRET";
        String md5 = String.format("%032X", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8))));
        assertEquals(md5, sign.getString("msf_sign"));
    }

    @Test
    public void thePageChecksAndAsksForTheNotificationPermission() throws Exception {
        BrowserPage page = openPage();
        // Notifications are turned off through the shadow before checking, so granted comes back
        // as the string "false".
        shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);

        JSONObject checked = page.call("checkPermission", new JSONObject().put("authKey", "notify"));
        assertEquals("false", checked.getJSONObject("data").getString("granted"));

        // requestPermission shows a dialog with the given title. Pressing the negative button
        // answers the pending call with granted "false".
        String asked = page.send("requestPermission", new JSONObject()
                .put("authKey", "notify").put("title", "打开通知").put("message", "及时收到优惠提醒"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("打开通知", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("false", page.answer(asked).getJSONObject("data").getString("granted"));

        // This time the positive button opens the app's notification settings rather than
        // answering. Running the looper lets that activity start before it is read.
        page.send("requestPermission", new JSONObject().put("authKey", "notify").put("title", "打开通知"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
    }

    @Test
    public void aToastAndAnAlertShowAndTheAlertAnswersWithTheButtonPressed() throws Exception {
        BrowserPage page = openPage();

        page.send("showToast", new JSONObject().put("content", "已收藏"));
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());

        // The two buttons are placed in order: the first on the negative side, the second on the
        // positive side. Pressing positive therefore answers with the second button's value, 1.
        String alert = page.send("showAlert", new JSONObject("{\"title\":\"提示\",\"content\":\"确定删除吗？\","
                + "\"btns\":[{\"text\":\"取消\",\"value\":0},{\"text\":\"删除\",\"value\":1}]}"));
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("取消", dialog.getButton(Dialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, page.answer(alert).getJSONObject("data").getInt("value"));
    }

    @Test
    public void toWeChatOpensWeChatWhenItIsInstalled() throws Exception {
        BrowserPage page = openPage();
        page.send("toWeChat", new JSONObject());
        assertEquals("抱歉，您还没有安装微信，请安装微信后打开", ShadowToast.getTextOfLatestToast());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app().getPackageManager()).installPackage(weChat);
        page.send("toWeChat", new JSONObject());
        assertEquals("正在打开微信，请稍等", ShadowToast.getTextOfLatestToast());
        assertEquals("weixin://", shadowOf(page.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void checkUpdateShowsTheNewestReleaseOfTheServer() throws Exception {
        BrowserPage page = openPage();

        // checkUpdate answers "success" right away, and the release dialog comes later, so it is
        // waited for up to five seconds.
        assertEquals("success", page.call("checkUpdate", new JSONObject()).getString("status"));
        Dialog[] shown = new Dialog[1];
        page.driver.waitFor(() -> (shown[0] = ShadowDialog.getLatestDialog()) != null, Duration.ofSeconds(5));
        TextView title = shown[0].findViewById(com.welnelin.mishifeng.common.R.id.tv_title);
        assertEquals("发现新版本 3.9.0", title.getText().toString());
        // pages see the new version from then on
        JSONObject info = page.call("getSystemInfo", new JSONObject()).getJSONObject("data");
        // After the check, getSystemInfo reports the newer release in newVersion.
        assertEquals("3.9.0", info.getString("newVersion"));
    }

    @Test
    public void showShareOpensTheSharePanelOnceStorageMayBeUsed() throws Exception {
        BrowserPage page = openPage();
        JSONObject share = new JSONObject().put("title", "美食节").put("content", "满 100 减 20")
                .put("url", AppDriver.server().baseUrl() + "files/activity/food-festival.html");

        // The first showShare asks for storage permission instead of sharing.
        page.send("showShare", share);
        // the user refuses the storage permission
        int request = shadowOf(page.activity).getLastRequestedPermission().requestCode;
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Both results are -1, which is PackageManager.PERMISSION_DENIED, so the activity shows a
        // refusal dialog.
        page.activity.onRequestPermissionsResult(request, permissions, new int[]{-1, -1});
        androidx.appcompat.app.AlertDialog refused = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());

        shadowOf(app()).grantPermissions(permissions);
        // With both permissions already granted, showShare opens the share panel popup directly.
        page.send("showShare", share);
        PopupWindow panel = shadowOf(app()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
    }

    @Test
    public void saveImageToPictureSavesTheServedImageInTheGallery() throws Exception {
        BrowserPage page = openPage();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The image is expected in DCIM/Camera under external storage. Exactly one file is
        // expected there, so the folder must start empty.
        File camera = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera");

        page.send("saveImageToPicture", new JSONObject()
                .put("img", AppDriver.server().baseUrl() + "files/ad/food-festival.png"));
        // the image is copied to the camera folder, and the toast comes once the media scan is done
        assertTrue(page.driver.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(5)));
        assertEquals(1, camera.list().length);
    }

    @Test
    public void anUnknownActionIsOfferedToThePageHostAndGetsNoAnswer() throws Exception {
        BrowserPage page = openPage();
        String unknown = page.send("openMiniProgram", new JSONObject());
        // Waiting only half a second is enough, because no answer ever comes. No dialog or
        // activity appears either.
        assertNull(page.answer(unknown, Duration.ofMillis(500)));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(page.activity).getNextStartedActivity());
    }

    @Test
    public void aMalformedMessageIsDroppedAndTheBridgeGoesOn() throws Exception {
        BrowserPage page = openPage();

        // Text that isn't a JSON array is dropped without throwing back to the caller.
        assertNull(page.callNative("{handlerName: getSystemInfo"));
        // the batch is read up to the element that is no message
        page.callNative("[{\"handlerName\":\"getNativePath\",\"callbackId\":\"first\",\"data\":{}},7,"
                + "{\"handlerName\":\"getSystemInfo\",\"callbackId\":\"third\",\"data\":{}}]");
        assertNotNull(page.answer("first"));
        assertNull(page.answer("third", Duration.ofMillis(500)));
        // a call without the data its action needs throws to the page's script
        assertNotNull(page.callNative("[{\"handlerName\":\"getStorage\",\"callbackId\":\"nodata\"}]"));

        // After all of these, a normal call still gets a "success" answer.
        assertEquals("success", page.call("getSystemInfo", new JSONObject()).getString("status"));
    }
}
