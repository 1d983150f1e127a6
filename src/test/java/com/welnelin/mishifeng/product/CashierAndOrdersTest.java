/*
 * Drives the app's buying and order screens in Robolectric against a test server and checks each
 * screen against what that server reports for the same user. Each test signs in one user, opens a
 * screen through the driver's routes, taps views and waits for screens, toasts or dialogs, then
 * queries the server's open/order endpoints to confirm the order's state. The helpers below read
 * orders from the server and inspect the detail screen's layout and drawn codes. Tests share the
 * server, so they cancel the unpaid orders they place and read only their own user's list pages.
 */
package com.welnelin.mishifeng.product;

import static com.welnelin.mishifeng.product.Shop.await;
import static com.welnelin.mishifeng.product.Shop.awaitOpened;
import static com.welnelin.mishifeng.product.Shop.awaitToast;
import static com.welnelin.mishifeng.product.Shop.call;
import static com.welnelin.mishifeng.product.Shop.data;
import static com.welnelin.mishifeng.product.Shop.extras;
import static com.welnelin.mishifeng.product.Shop.login;
import static com.welnelin.mishifeng.product.Shop.route;
import static com.welnelin.mishifeng.product.Shop.shows;
import static com.welnelin.mishifeng.product.Shop.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.welnelin.android.browser.view.WebBrowserActivity;
import com.welnelin.android.browser.view.WebBrowserFragment;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.welnelin.mishifeng.AppDriver;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.main.common.util.FormatUtils;
import com.welnelin.mishifeng.product.order.view.CommonOrderDetailActivity;
import com.welnelin.mishifeng.product.order.view.RefundOrderActivity;
import com.welnelin.mishifeng.product.payment.view.CashierActivity;
import com.welnelin.mishifeng.product.view.ShopCodeActivity;
import com.welnelin.testing.WeChat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.TimeUnit;

// Jobs: buying through the cashier (/product/cashier) with WeChat (played by the test) and Alipay
// (which answers unpaid here), the payment result (/product/paymentresult), the user's orders
// (/product/order-list, /product/order-detail), refunds (/product/order-refund) and redeeming at the shop
// (/product/shopscan, /product/shopcode) with the success dialog and its honey rules.
@RunWith(RobolectricTestRunner.class)
public class CashierAndOrdersTest {
    /**
     * JUnit makes a new instance of the class for every test, so each test gets a fresh driver.
     */
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        AppDriver.server();
        // Every test starts signed out; the login call in each test then sets the account whose
        // token the server calls use.
        AccountUtils.logout();
    }

    @After
    public void tearDown() {
        Shop.closeAll();
    }

    /**
     * These helpers ask the server directly rather than reading the screen, so each call returns
     * the order's state at that moment.
     */
    private static JsonArray orders(String token) throws Exception {
        return data(call("GET", "open/order/list", "token", token)).getAsJsonArray("list");
    }

    private static int status(String orderId, String token) throws Exception {
        return data(call("GET", "open/order/detail", "order_id", orderId, "token", token)).get("status").getAsInt();
    }

    private static String redeemNumber(String orderId, String token) throws Exception {
        return data(call("GET", "open/order/detail", "order_id", orderId, "token", token)).get("redeem_number").getAsString();
    }

    /** The list row (the child of its RecyclerView) that shows the words. */
    private static View row(View view, String words) {
        // Depth-first search: the first TextView whose text contains the words wins, and children
        // are tried in index order.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(words)) {
            View row = view;
            // Climbs from the matching text to the view whose parent is the RecyclerView, so the
            // text must sit inside a list row; performing a click on the result taps the whole
            // row.
            while (!(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            return row;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), words);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null means no text under this branch matched, which lets the loop above move on to the
        // next child.
        return null;
    }

    /**
     * The order's own lines shown above its codes, and its creation time (下单时间) as a person
     * reads it, in the server's zone.
     */
    private static void assertOrderLinesAboveItsCodes(Activity detail, String orderId, String token) throws Exception {
        // The dash line's top marks where the codes begin; every order line must end at or above
        // it.
        int codes = detail.findViewById(R.id.view_dash).getTop();
        for (int line : new int[] {R.id.tv_status, R.id.siv_order, R.id.tv_order_name, R.id.tv_branch_name,
                R.id.tv_price, R.id.tv_order_num, R.id.tv_time}) {
            View view = detail.findViewById(line);
            assertTrue(view.isShown() && view.getBottom() <= codes);
        }
        // created_at is in epoch seconds; formatted in the Asia/Shanghai zone, a value of 0 would
        // read 1970-01-01 08:00:00.
        long created = data(call("GET", "open/order/detail", "order_id", orderId, "token", token)).get("created_at").getAsLong();
        assertTrue(shows(detail, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                .format(Instant.ofEpochSecond(created).atZone(ZoneId.of("Asia/Shanghai")))));
    }

    /**
     * The order's codes as its detail draws them (the barcode turned a quarter): its QR code and
     * its CODE 128 barcode both read back as the order's redeem number.
     */
    private void assertCodesReadAs(Activity detail, String redeemNumber) throws Exception {
        // Parallel arrays: the view at index i must decode as the format at index i.
        int[] views = {R.id.iv_redeem_no_qrcode, R.id.img_barcode};
        BarcodeFormat[] formats = {BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128};
        for (int i = 0; i < views.length; i++) {
            SimpleDraweeView code = detail.findViewById(views[i]);
            // Waits until the image has loaded, since drawing an empty hierarchy would give ZXing
            // nothing to find.
            await(driver, "the code's image", () -> code.getHierarchy().hasImage());
            // the image fades in from the first time it is drawn
            Bitmap shown = Bitmap.createBitmap(code.getWidth(), code.getHeight(), Bitmap.Config.ARGB_8888);
            // The first draw starts the fade; idling the main looper for the fade duration and
            // drawing again leaves the image fully opaque in the bitmap.
            code.draw(new Canvas(shown));
            ShadowLooper.idleMainLooper(code.getHierarchy().getFadeDuration(), TimeUnit.MILLISECONDS);
            code.draw(new Canvas(shown));
            // Android's getPixels and AWT's TYPE_INT_ARGB both pack one pixel per int as ARGB, so
            // the array copies across unchanged.
            int[] pixels = new int[shown.getWidth() * shown.getHeight()];
            shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
            BufferedImage image = new BufferedImage(shown.getWidth(), shown.getHeight(), BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, shown.getWidth(), shown.getHeight(), pixels, 0, shown.getWidth());
            // TRY_HARDER makes ZXing also try the image rotated, which the quarter-turned barcode
            // needs; decode throws if no code is found, failing the test.
            Result read = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new BufferedImageLuminanceSource(image))), Map.of(DecodeHintType.TRY_HARDER, true));
            assertEquals(formats[i], read.getBarcodeFormat());
            assertEquals(redeemNumber, read.getText());
        }
    }

    @Test
    public void buyingPlacesAnOrderWhoseCancelledWeChatPaymentLeavesItUnpaidAndLeavingCancelsIt() throws Exception {
        WeChat.install();
        String token = login(1004);
        // Product 50001 is the set meal whose title the detail and the cashier preview both show.
        Activity detail = route(driver, "/product/detail", extras("id", "50001"));
        await(driver, "the detail", () -> "片儿川双人套餐".equals(text(detail, R.id.tv_title)));
        // the buy bar's button (the more-products list below has buttons of the same id); the app
        // takes one tap per half second (FastClickUtils)
        Thread.sleep(600);
        detail.findViewById(R.id.rl_submit).findViewById(R.id.btn_submit).performClick();
        // A payment preview request sent with coupon id 0 returns the amount the cashier should
        // show on its pay button.
        Activity cashier = awaitOpened(driver, "the cashier");
        assertTrue(cashier instanceof CashierActivity);
        await(driver, "the preview", () -> "片儿川双人套餐".equals(text(cashier, R.id.tv_product_title)));
        // the server's price less the coupon and honey it offers this user
        int toPay = data(call("GET", "open/order/prepayment", "activity_id", "50001", "user_coupon_id", "0", "token", token))
                .get("final_amount").getAsInt();
        assertEquals("确认支付 " + FormatUtils.formatYuan(toPay), text(cashier, R.id.btn_pay));
        assertTrue(shows(cashier, "微信支付"));

        // The same half-second wait is needed before this second tap, or the app would drop it.
        Thread.sleep(600);
        cashier.findViewById(R.id.btn_pay).performClick();
        await(driver, "WeChat is asked to pay", () -> WeChat.request() != null);
        // Taken as a snapshot right after the pay request, so the assertions below check the order
        // as placed, before any answer.
        JsonObject order = orders(token).get(0).getAsJsonObject();
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // The answer arrives through the WXPayEntryActivity the app declares, which only passes it
        // on and finishes at once.
        assertTrue(driver.open(WeChat.answer(cancelled, ".wxapi.WXPayEntryActivity")).isFinishing());
        // the cashier asks the server how the payment went
        awaitToast(driver, "订单尚未支付");
        assertEquals("placed and unpaid", 1, order.get("status").getAsInt());
        assertEquals(toPay, order.get("amount").getAsInt());

        // Leaving the cashier asks for confirmation; confirming cancels the unpaid order on the
        // server.
        cashier.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        awaitToast(driver, "订单取消成功");
        assertTrue(cashier.isFinishing());
        // Fetched fresh from the server, unlike the snapshot above, so it shows the order after
        // the cancel.
        assertEquals(6, status(order.get("id").getAsString(), token));
    }

    @Test
    public void alipayAnswersAndTheServerSaysTheOrderIsStillUnpaid() throws Exception {
        // WeChat is not installed here, so only the channels the cashier offers without it are
        // shown.
        String token = login(1005);
        Activity cashier = route(driver, "/product/cashier", extras("id", "50001"));
        await(driver, "the ways to pay", () -> shows(cashier, "支付宝"));
        ViewGroup channels = cashier.findViewById(R.id.layout_payment_channel);
        // The third child of the channel list, taken here to be Alipay, whose answer in this
        // environment leaves the order unpaid.
        channels.getChildAt(2).performClick();
        Thread.sleep(600);
        cashier.findViewById(R.id.btn_pay).performClick();
        awaitToast(driver, "订单尚未支付");
        JsonObject order = orders(token).get(0).getAsJsonObject();
        assertEquals(1, order.get("status").getAsInt());
        // The cashier stays open after an unpaid answer so the user can try again.
        assertTrue(!cashier.isFinishing());
        // Cancelled on the server directly, so this user keeps no unpaid order.
        call("POST", "open/order/cancel", "order_id", order.get("id").getAsString(), "token", token);
    }

    @Test
    public void theResultPageShowsAPaidOrderAndNotAnUnpaidOne() throws Exception {
        String token = login(1001);
        // Order 900001 is already paid on the server; with a trade number the page shows next
        // steps and a link to the order.
        Activity paid = route(driver, "/product/paymentresult", extras("orderId", "900001", "tradeNo", "MSF90000101"));
        await(driver, "the result", () -> shows(paid, "联系商家预约"));
        assertTrue(shows(paid, "查看订单"));

        // Places an order on the server alone, never paid, so the result page must report it
        // unpaid instead of showing success.
        JsonObject order = data(call("POST", "open/order/pay", "activity_id", "50002", "pay_channel_id", "1", "token", token));
        route(driver, "/product/paymentresult", extras("orderId", order.get("order_id").getAsString()));
        awaitToast(driver, "订单尚未支付");
        call("POST", "open/order/cancel", "order_id", order.get("order_id").getAsString(), "token", token);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theOrdersAreListedByStateAndOneOpensWithItsCodeAndShop() throws Exception {
        String token = login(1001);
        Activity list = route(driver, "/product/order-list", new Bundle());
        await(driver, "the orders to use", () -> shows(list, "片儿川双人套餐") && shows(list, "去使用"));
        ViewPager pages = list.findViewById(R.id.order_list_viewpager);
        // Page 2 lists used orders; the wait checks that it shows the notes-to-publish row and its
        // button.
        pages.setCurrentItem(2);
        await(driver, "the used ones with notes to publish", () -> shows(list, "笔记待发布") && shows(list, "发布笔记"));

        pages.setCurrentItem(1);
        // the row of the page to use (the page of all orders beside it may list other tests' orders)
        View toUse = ((AppCompatActivity) list).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.order_list_viewpager + ":1").requireView();
        row(toUse, "片儿川双人套餐").performClick();
        Activity detail = Shop.opened(driver, "the order");
        assertTrue(detail instanceof CommonOrderDetailActivity);
        await(driver, "the order's detail", () -> shows(detail, "订单号：MSF000000900001"));
        assertTrue(shows(detail, "扫码使用"));
        assertTrue(shows(detail, "杭州市上城区解放路154号"));
        // Checks the order's layout and time, then that both drawn codes read back as the server's
        // redeem number.
        assertOrderLinesAboveItsCodes(detail, "900001", token);
        assertCodesReadAs(detail, redeemNumber("900001", token));
    }

    @Test
    public void theListScrolledToItsEndShowsItsLastOrderAboveTheEndNote() throws Exception {
        String token = login(1002);
        // Five placed-and-cancelled orders make the list long enough to need scrolling and loading
        // more.
        for (int i = 0; i < 5; i++) {
            JsonObject placed = data(call("POST", "open/order/pay", "activity_id", "50002", "pay_channel_id", "2", "token", token));
            call("POST", "open/order/cancel", "order_id", placed.get("order_id").getAsString(), "token", token);
        }
        JsonArray all = orders(token);
        // The server lists the orders in the same order as the app, so its last entry is the row
        // expected at the end.
        String last = all.get(all.size() - 1).getAsJsonObject().get("item_name").getAsString();
        Activity list = route(driver, "/product/order-list", new Bundle());
        View page = ((AppCompatActivity) list).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.order_list_viewpager + ":0").requireView();
        RecyclerView rows = page.findViewById(R.id.order_list_recycler);
        await(driver, "the orders", () -> rows.getChildCount() > 0);
        // Each scroll is followed by idling the main looper so a page load can finish before the
        // next scroll; three rounds reach the end.
        for (int i = 0; i < 3; i++) {
            rows.scrollBy(0, 10000);
            ShadowLooper.idleMainLooper();
        }
        // The end note only appears once no more orders remain, and the last order must still be
        // visible with it.
        assertTrue(shows(page, "好厉害！看完了......"));
        assertTrue(shows(page, last));
    }

    @Test
    public void aRefundIsAskedWithAReasonAndTheOrderIsThenBeingRefunded() throws Exception {
        String token = login(1002);
        // Order 900003 belongs to user 1002 and is still refundable, so the detail offers a
        // refund.
        Activity detail = route(driver, "/product/order-detail", extras("orderId", "900003"));
        await(driver, "refundable", () -> shows(detail, "订单号：MSF000000900003") && shows(detail, "申请退款"));
        detail.findViewById(R.id.tv_refund).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirm dialog warns that the item cannot be bought again within 24 hours.
        assertTrue(shows(confirm.getWindow().getDecorView(), "24小时内不能再次购买"));
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Activity refund = awaitOpened(driver, "the refund");
        assertTrue(refund instanceof RefundOrderActivity);
        await(driver, "the reasons", () -> shows(refund, "买多了/买错了") && "¥39.90".equals(text(refund, R.id.tv_price)));

        // Submitting with no reason chosen is refused with a toast and leaves the page open.
        refund.findViewById(R.id.tv_submit).performClick();
        awaitToast(driver, "请选择退款理由");
        RecyclerView reasons = refund.findViewById(R.id.recycler_refund_reason);
        // Position 1 in the reasons list; typing extra words alongside it is allowed.
        reasons.findViewHolderForAdapterPosition(1).itemView.performClick();
        ((EditText) refund.findViewById(R.id.et_reason)).setText("临时出差");
        refund.findViewById(R.id.tv_submit).performClick();
        awaitToast(driver, "退款申请已提交，请耐心等待结果");
        assertTrue(refund.isFinishing());
        // The server's status for this order changes once the request is submitted, and the
        // reopened detail shows it as being refunded.
        assertEquals(7, status("900003", token));
        Activity refunding = route(driver, "/product/order-detail", extras("orderId", "900003"));
        await(driver, "being refunded", () -> shows(refunding, "退款中"));
        // While being refunded the order can no longer be scanned for use.
        assertFalse(refunding.findViewById(R.id.dctv_scan).isShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanningHasNoCameraHereAndTheHintLeadsToTheShopCodeWhichRedeemsTheOrder() throws Exception {
        String token = login(1003);
        // Granting the permission lets the scan screen try the camera; Robolectric has none, so it
        // shows the manual-entry hint.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity detail = route(driver, "/product/order-detail", extras("orderId", "900004"));
        await(driver, "the order to use", () -> shows(detail, "扫码使用"));
        assertOrderLinesAboveItsCodes(detail, "900004", token);
        assertCodesReadAs(detail, redeemNumber("900004", token));
        detail.findViewById(R.id.dctv_scan).performClick();
        Activity scan = Shop.opened(driver, "the scan");
        await(driver, "the camera answered", () -> shows(scan, "手动输入店码"));
        // Tapping the error area finishes the scan and opens the shop-code entry for the same
        // order.
        scan.findViewById(R.id.layout_error).performClick();
        assertTrue(scan.isFinishing());
        Activity withOrder = Shop.opened(driver, "the shop code");
        assertTrue(withOrder instanceof ShopCodeActivity);

        int[] boxes = {R.id.et_first, R.id.et_second, R.id.et_third, R.id.et_forth};
        for (int box : boxes) {
            ((EditText) withOrder.findViewById(box)).setText("9");
        }
        awaitToast(driver, "店码错误，请向商家确认");
        assertEquals("", text(withOrder, R.id.et_forth));
        String shopCode = "1357";
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) withOrder.findViewById(boxes[i])).setText(shopCode.substring(i, i + 1));
        }
        awaitToast(driver, "核销成功，祝你用餐愉快");
        assertTrue(withOrder.isFinishing());
        // The server records the redeem; the shop-code screen finishes back to the order's detail.
        assertEquals(3, status("900004", token));
        // the order's detail tells the success, and that its honey (¥2.90 of ¥29) reached the cap
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(shows(success.getWindow().getDecorView(), "核销成功，祝你用餐愉快"));
        // At ¥0.01 per honey, the ¥2.90 shown is 290 honey.
        assertTrue(shows(success.getWindow().getDecorView(), "本单蜂蜜抵扣¥2.90"));
        // its button opens the honey rules of the server in the app's browser
        success.findViewById(R.id.tv_sure).performClick();
        Activity rules = Shop.opened(driver, "the honey rules");
        assertTrue(rules instanceof WebBrowserActivity);
        WebView page = ((WebBrowserFragment) ((AppCompatActivity) rules).getSupportFragmentManager()
                .findFragmentById(com.welnelin.android.browser.R.id.content_container)).getWebView();
        String html;
        // Reads the page the WebView was told to load straight from its URL, since Robolectric's
        // WebView renders nothing.
        try (InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The page must state the rate and the 10% cap that produce the ¥2.90 checked above.
        assertTrue(html, html.contains("1 蜂蜜抵扣 ¥0.01") && html.contains("每单最多抵扣订单金额的 10%"));
        // and its close icon closes it
        success.findViewById(R.id.img_close).performClick();
        assertFalse(success.isShowing());
    }
}
