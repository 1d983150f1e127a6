/*
 * Exercises AuthHandler, ShareHandler with ShareActivity, and PaymentUtils under Robolectric,
 * where no vendor app is installed unless a test calls WeChat.install. Handlers report through
 * callbacks that the tests collect in answers or in local lists. Results that arrive as posts are
 * awaited with LocalServer's idle helpers, and activity starts are read back from Robolectric's
 * started-activity queue. In the WeChat sign-in test, authorize sends a request that
 * WeChat.request picks up, and the intents from WeChat.answer are fed to WXEntryActivity, which
 * hands each response back to the waiting handler.
 */
package com.welnelin.vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.tauth.Tencent;
import com.welnelin.mishifeng.wxapi.WXEntryActivity;
import com.welnelin.testing.LocalServer;
import com.welnelin.testing.WeChat;
import com.welnelin.vendor.auth.AuthHandler;
import com.welnelin.vendor.payment.PayResult;
import com.welnelin.vendor.payment.PaymentUtils;
import com.welnelin.vendor.share.ShareActivity;
import com.welnelin.vendor.share.ShareHandler;
import com.welnelin.vendor.share.model.ShareInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

// Job: sign-in, share and payment handlers reach their SDKs, which answer as on a device without
// WeChat, QQ or Alipay; WeChat's sign-in answers (WeChat played by the test) come back through the
// app's WXEntryActivity.
@RunWith(RobolectricTestRunner.class)
// The WeChat SDK's class files (version 51) carry no stack map frames, which the JVM verifier
// rejects; classes that Robolectric instruments get their frames computed.
public class VendorHandlersTest {

    /**
     * JUnit builds a new test object for every test, so this list starts empty in each.
     */
    private final List<Object> answers = new ArrayList<>();

    /**
     * All three text fields are set; tests null out one of them to see a share refused.
     */
    private static ShareInfo info() {
        ShareInfo info = new ShareInfo();
        info.title = "好店推荐";
        info.description = "一家好吃的面馆";
        info.target = "https://shop.example/s/1";
        return info;
    }

    @Test
    public void signInWithQqGivesItsErrorAndWeChatOnlyATip() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AuthHandler handler = new AuthHandler();

        // The last argument picks the app: 1 is QQ, 0 is WeChat. QQ's error reaches the callback
        // before authorize returns, as the next line checks without idling.
        handler.authorize(activity, (code, data) -> answers.add(code), 1);
        assertEquals(List.of(Tencent.ERROR_QQ_NOT_INSTALLED), answers);

        handler.authorize(activity, (code, data) -> answers.add(code), 0);
        // With WeChat missing the user gets a toast; idling afterwards and still finding one
        // answer shows the callback is not called for it.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        LocalServer.idleFor(100);
        assertEquals(1, answers.size());
    }

    @Test
    public void weChatsRefusedSignInReportsAFailureAndAnAnswerOfAnotherKindIsIgnored() throws Exception {
        // Installed before authorize, so the SDK finds WeChat and sends the sign-in request
        // instead of showing the tip.
        WeChat.install();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AuthHandler().authorize(activity, (code, data) -> answers.add(code + " " + data), 0);
        // request() finds the intent aimed at com.tencent.mm; its transaction extra carries the
        // sign-in's transaction name.
        assertEquals("action.auth.wx.sign", WeChat.request().getStringExtra("_wxapi_basereq_transaction"));

        // A payment answer runs through the same entry activity; the sign-in callback must stay
        // silent for it.
        PayResp payment = new PayResp();
        Robolectric.buildActivity(WXEntryActivity.class, WeChat.answer(payment, ".wxapi.WXEntryActivity")).setup();
        LocalServer.idleFor(50);
        assertTrue(answers.isEmpty());

        SendAuth.Resp refused = new SendAuth.Resp();
        refused.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        // A code is sent along with the refusal, yet data arrives null; the expected "-1 null" is
        // built as code + " " + data.
        refused.code = "wx-code-refused";
        Robolectric.buildActivity(WXEntryActivity.class, WeChat.answer(refused, ".wxapi.WXEntryActivity")).setup();
        LocalServer.idleFor(50);
        assertEquals(List.of("-1 null"), answers);
    }

    @Test
    public void shareStartsTheShareScreenForQqAndWeiboAndRefusesAnIncompleteInfo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareHandler handler = new ShareHandler(activity);

        // Type 3 starts ShareActivity with action QQ and shareTo false, type 4 the same with
        // shareTo true, type 5 with action WEI_BO; the ShareInfo travels as the Serializable extra
        // shareData.
        assertTrue(handler.share(3, info()));
        Intent qq = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), qq.getComponent().getClassName());
        assertEquals("QQ", qq.getAction());
        assertFalse(qq.getBooleanExtra("shareTo", true));
        assertEquals("好店推荐", ((ShareInfo) qq.getSerializableExtra("shareData")).title);

        assertTrue(handler.share(4, info()));
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("shareTo", false));

        assertTrue(handler.share(5, info()));
        assertEquals("WEI_BO", shadowOf(activity).getNextStartedActivity().getAction());

        ShareInfo noTitle = info();
        noTitle.title = null;
        ShareInfo noDescription = info();
        noDescription.description = null;
        // A missing title or description makes share return false before any start, so the queue
        // is empty afterwards (the earlier gets drained it).
        assertFalse(handler.share(3, noTitle));
        assertFalse(handler.share(3, noDescription));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Runs with Robolectric's native graphics, so bitmap work on the downloaded picture uses real
     * pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aWeiboShareOfASmallPictureIsHandedToWeibo() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 60 by 60 PNG made with desktop ImageIO, served below as image/png.
        ImageIO.write(new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB), "png", png);
        try (LocalServer server = new LocalServer()) {
            server.answer("/dish.png", 200, png.toByteArray(), "Content-Type", "image/png");
            ShareInfo info = info();
            info.image = server.url("/dish.png");
            ActivityController<ShareActivity> share = Robolectric.buildActivity(ShareActivity.class, new Intent("WEI_BO").putExtra("shareData", info)).setup();
            // ShareActivity fetches info.image itself; waiting for that one request, then 200 ms,
            // lets it finish with the picture before the answer comes.
            LocalServer.idleUntil(() -> server.count("/dish.png") == 1);
            LocalServer.idleFor(200);
            // Weibo's answer comes back; the stand-in, with no Weibo on the host, reports an error
            share.newIntent(new Intent());
            assertEquals("分享错误", ShadowToast.getTextOfLatestToast());
            // The error answer also closes the share screen.
            assertTrue(share.get().isFinishing());
        }
    }

    @Test
    public void theQqShareScreenClosesWhenQqIsMissing() {
        // With QQ missing, the screen finishes after a short idle; without shareData it has
        // finished by the end of setup, with no idle.
        Intent intent = new Intent("QQ").putExtra("shareData", info());
        Activity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        LocalServer.idleFor(50);
        assertTrue(share.isFinishing());

        Activity empty = Robolectric.buildActivity(ShareActivity.class, new Intent("QQ")).setup().get();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void paymentWithoutTheAppsAnswersUnpaid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<PayResult> results = new ArrayList<>();

        // A well-formed order, so the first false comes from WeChat being absent and the second
        // from the text not being JSON; both still call back, each with null.
        String order = "{\"appid\":\"wx1\",\"partnerid\":\"p1\",\"prepayid\":\"pre1\",\"noncestr\":\"n\","
                + "\"package\":\"Sign=WXPay\",\"timestamp\":\"1700000000\",\"sign\":\"s\"}";
        assertFalse(PaymentUtils.getInstance().payWithWechat(activity, order, results::add));
        assertFalse(PaymentUtils.getInstance().payWithWechat(activity, "not json", results::add));
        assertEquals(2, results.size());
        assertNull(results.get(0));
        assertNull(results.get(1));

        // Alipay's answer comes later; a null result is recorded as "none", so the wait below
        // still ends.
        PaymentUtils.getInstance().payWithAlipay(activity, "app_id=1&biz_content=%7B%7D&sign=x", result -> {
            answers.add(result == null ? "none" : result.getResultStatus());
        });
        LocalServer.idleUntil(() -> !answers.isEmpty());
        // 9000 is Alipay's "paid"
        assertNotEquals("9000", answers.get(0));
    }
}
