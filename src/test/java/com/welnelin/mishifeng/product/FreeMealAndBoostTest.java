/*
 * Drives the free-meal and friends-boost screens under Robolectric, then checks each outcome
 * against the server. Each test logs a seeded user in through Shop.login, opens a screen by its
 * route, and waits through the driver until the expected texts appear. It then clicks views and
 * calls the server directly with the same token to confirm what the screens claim. setUp makes
 * sure the server is up and the app is signed out, and tearDown destroys every screen Shop opened.
 * Values that another step may move, such as honey totals, are read before acting and compared
 * afterwards.
 */
package com.welnelin.mishifeng.product;

import static com.welnelin.mishifeng.product.Shop.await;
import static com.welnelin.mishifeng.product.Shop.awaitToast;
import static com.welnelin.mishifeng.product.Shop.call;
import static com.welnelin.mishifeng.product.Shop.data;
import static com.welnelin.mishifeng.product.Shop.extras;
import static com.welnelin.mishifeng.product.Shop.login;
import static com.welnelin.mishifeng.product.Shop.route;
import static com.welnelin.mishifeng.product.Shop.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welnelin.mishifeng.AppDriver;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.product.boost.adapter.FriendsBoostedAvatarsAdapter;
import com.welnelin.mishifeng.product.boost.model.FriendsBoostModel;
import com.welnelin.mishifeng.product.view.ShopScanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Jobs: free meals (/product/free/, /product/detailfree, /product/myproductfree/) and redeeming a
// won one (/product/detailfreeredeem); friends boost (/product/friends-boost-list/,
// /product/friends-boost-detail/, /product/pre-friends-boost-list/).
@RunWith(RobolectricTestRunner.class)
public class FreeMealAndBoostTest {
    /**
     * Only waits go through this driver; Shop opens every screen with its own shared driver, so
     * this one is passed in just for waitFor polling.
     */
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        // Called only so the server is running before any route or call; the returned server is
        // not needed here.
        AppDriver.server();
        // Each test starts signed out, so only its own login decides which user the screens and
        // calls act for.
        AccountUtils.logout();
    }

    @After
    public void tearDown() {
        // Destroys every screen Shop opened during the test, so none outlives it.
        Shop.closeAll();
    }

    /**
     * Always reads user 1005's profile, whatever token is passed; the only caller passes 1005's
     * own token.
     */
    private static int points(String token) throws Exception {
        return data(call("GET", "open/user/profile", "user_id", "1005", "token", token)).get("total_honey").getAsInt();
    }

    @Test
    public void freeMealsAreListedAndOneIsEnteredFromItsDetail() throws Exception {
        String token = login(1005);
        Activity list = route(driver, "/product/free/", new Bundle());
        // The list loads from the server after opening, so both texts are polled rather than
        // checked at once.
        await(driver, "the open draw", () -> shows(list, "烧烤霸王餐四人份") && shows(list, "我要报名"));

        // Read before entering, so the last assertion compares honey after entry with this value
        // rather than with a fixed number.
        int before = points(token);
        Activity detail = route(driver, "/product/detailfree", extras("id", "7101"));
        // The seed has two entrants before this user, which is why the server count checked below
        // is 3.
        await(driver, "the draw", () -> shows(detail, "2人已报名") && shows(detail, "立即报名"));
        Thread.sleep(300);
        detail.findViewById(R.id.tv_sign_submit).performClick();
        awaitToast(driver, "报名成功");
        await(driver, "entered", () -> shows(detail, "已报名"));
        // Checks the server as well as the screen: the draw reports this user as entered and the
        // count goes from 2 to 2 + 1 = 3.
        JsonObject activity = data(call("GET", "open/free/detail", "id", "7101", "token", token)).getAsJsonObject("activity");
        assertTrue(activity.get("is_entered").getAsBoolean());
        assertEquals(3, activity.get("user_num").getAsInt());
        assertEquals("entering at the draw's level is free", before, points(token));
    }

    @Test
    public void aWonFreeMealIsListedAndRedeemedWithTheShopCode() throws Exception {
        // User 1001 is the seeded user with a won meal, so the mine list has a row to show.
        String token = login(1001);
        Activity mine = route(driver, "/product/myproductfree/", new Bundle());
        await(driver, "the won meal", () -> shows(mine, "烧烤霸王餐四人份"));

        // The first row of this list query is taken as the won meal, and its order id drives the
        // redeem screen.
        JsonObject won = data(call("GET", "open/free/activitylist", "list_type", "1", "token", token))
                .getAsJsonArray("list").get(0).getAsJsonObject();
        String orderId = won.get("order_id").getAsString();
        // The redeem screen takes the order under the orderId key, not the id key that the free
        // detail uses.
        Activity redeem = route(driver, "/product/detailfreeredeem", extras("orderId", orderId));
        await(driver, "the redeem number", () -> shows(redeem, "兑换码:"));
        // a refused scan leaves the next scan its answer
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With the camera permission granted just above, the toolbar action can open the scanner
        // without first asking for it.
        scan(redeem, "MSF-SHOP-40001");
        awaitToast(driver, "无效的商家二维码");
        // Clears the recorded toasts, so the next awaitToast waits for a new toast; without this,
        // the first scan's toast would satisfy it at once.
        ShadowToast.reset();
        scan(redeem, "MSF-SHOP-40001");
        awaitToast(driver, "无效的商家二维码");
        ((EditText) redeem.findViewById(R.id.et_code_content)).setText("1357");
        // No click follows the typed code: the success toast is awaited straight after setText, so
        // the screen submits once the code is entered.
        awaitToast(driver, "兑换成功");
        // On success the redeem screen finishes itself.
        assertTrue(redeem.isFinishing());
        // Read back from the server, so a screen that showed the toast without redeeming would
        // fail here.
        assertEquals(3, data(call("GET", "open/order/detail", "order_id", orderId, "token", token)).get("status").getAsInt());
    }

    /** Opens the scanner from the redeem screen's toolbar, and has it read the shop's QR code. */
    private void scan(Activity redeem, String code) throws Exception {
        ((SimpleToolbar) redeem.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(0, 0);
        ((ShopScanActivity) Shop.opened(driver, "the scan")).onScanQRCodeSuccess(code);
    }

    /**
     * Native graphics make layout bounds real and let fill() draw views into a bitmap and read
     * their actual pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void boostsGoingAndEndedAreShownAndANewOneIsStarted() throws Exception {
        String token = login(1002);
        Activity list = route(driver, "/product/friends-boost-list/", new Bundle());
        await(driver, "boosts to start", () -> shows(list, "3人助力免费吃小笼包") && shows(list, "4人助力得片儿川双人餐"));

        Activity detail = route(driver, "/product/friends-boost-detail/", extras("act_id", "8101"));
        // Both lines come from the server's boost detail, so the test waits for the stock line and
        // the award ticker together.
        await(driver, "the boost and its award line", () -> shows(detail, "仅剩50个") && shows(detail, "获得了"));
        // the toolbar's title clear of its buttons, the item above the steps line, the award line dark on the light page
        SimpleToolbar toolbar = detail.findViewById(R.id.toolbar);
        // Compares the title's right edge with the left edge of the parent that holds the rule
        // button.
        assertTrue(toolbar.getInnerTitleView().getRight() <= ((View) detail.findViewById(R.id.stv_rule).getParent()).getLeft());
        assertTrue(((View) detail.findViewById(R.id.tv_boost_item_title).getParent()).getBottom() <= detail.findViewById(R.id.fbrv_rule_view).getTop());
        // The ViewSwitcher shows one award line at a time, and getCurrentView is the one on
        // screen.
        TextView award = (TextView) ((ViewSwitcher) detail.findViewById(R.id.as_reward_view)).getCurrentView();
        // Color.luminance runs from 0 for black to 1 for white, so a value under 0.5 means dark
        // text.
        assertTrue(Color.luminance(award.getCurrentTextColor()) < 0.5f);
        // Clicking the invite button on a boost the user has not started starts it on the server.
        detail.findViewById(R.id.stv_invite).performClick();
        // The start completes after the click returns, so the server is polled; a failing call
        // counts as not yet, and the wait runs up to Shop's 8-second limit.
        await(driver, "started on the server", () -> {
            try {
                return data(call("GET", "open/boost/initdata", "token", token)).getAsJsonArray("supporting_list").size() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        JsonElement going = data(call("GET", "open/boost/initdata", "token", token)).getAsJsonArray("supporting_list").get(0);
        assertEquals(8101, going.getAsJsonObject().get("act_id").getAsInt());
        // 1 is the same group_status that the API test expects for a boost just created.
        assertEquals(1, going.getAsJsonObject().get("group_status").getAsInt());
        // the boost just started: nobody has helped, and its three places are blank
        Activity started = route(driver, "/product/friends-boost-detail/", extras("act_id", "8101"));
        await(driver, "the started boost", () -> shows(started, "已有0人帮你助力"));
        // The adapter holds one entry per place and an empty avatar for each unfilled place, so
        // three blanks mean three places and no helpers.
        assertEquals(Arrays.asList("", "", ""), avatars(started));
        // user 1001's boost of the seed, which user 1002 helped: one avatar, two places blank
        String helper = data(call("GET", "open/user/profile", "user_id", "1002", "token", token)).get("avatar").getAsString();
        // Passing group_id as well as act_id opens that group rather than the boost this user just
        // started.
        Activity helped = route(driver, "/product/friends-boost-detail/", extras("act_id", "8101", "group_id", "60001"));
        await(driver, "the helped boost", () -> shows(helped, "已有1人帮你助力"));
        // The helper's avatar is read from the profile rather than written into the test, so the
        // check follows whatever the seed holds.
        assertEquals(Arrays.asList(helper, "", ""), avatars(helped));
        // its main action on the yellow fill, which a sold-out boost's grey covers
        View invite = helped.findViewById(R.id.stv_invite);
        assertEquals("继续邀请好友", ((TextView) invite).getText().toString());
        // Sampled two pixels in from the left edge, halfway down, where the fill shows and the
        // centred text does not.
        int yellow = fill(invite);
        // Yellow means red above 0xE0, green above 0xB0 and blue below 0x80; the hex value is the
        // failure message, so a wrong colour is shown.
        assertTrue(Integer.toHexString(yellow), Color.red(yellow) > 0xE0 && Color.green(yellow) > 0xB0 && Color.blue(yellow) < 0x80);
        Activity soldOut = route(driver, "/product/friends-boost-detail/", extras("act_id", "8103"));
        await(driver, "the sold-out boost", () -> shows(soldOut, "已抢光"));
        int grey = fill(soldOut.findViewById(R.id.stv_invite));
        // Grey means red equal to blue, with red between 0x90 and 0xD0; green is not checked.
        assertTrue(Integer.toHexString(grey), Color.red(grey) == Color.blue(grey) && Color.red(grey) > 0x90 && Color.red(grey) < 0xD0);
    }

    /** The colour the view shows at its left edge, halfway down: its fill, clear of its text. */
    private static int fill(View view) {
        // Sized to the laid-out view; a view with zero width or height would make createBitmap
        // throw.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        // For a view 88 pixels high, the pixel read is (2, 44).
        return shown.getPixel(2, view.getHeight() / 2);
    }

    /** The avatars of the boost's places, in their order ("" for a blank one). */
    private static List<String> avatars(Activity detail) {
        List<String> avatars = new ArrayList<>();
        // Reads the adapter's data rather than the drawn rows, so places scrolled out of view are
        // still counted.
        RecyclerView places = detail.findViewById(R.id.recycler_boost_people);
        for (FriendsBoostModel.GroupSupportUsers place : ((FriendsBoostedAvatarsAdapter) places.getAdapter()).getData()) {
            avatars.add(place.getUserAvatar());
        }
        return avatars;
    }

    @Test
    public void pastBoostsShowWhetherFriendsHelpedEnough() throws Exception {
        // The returned token is not needed, because the records screen uses the saved account.
        login(1001);
        Activity records = route(driver, "/product/pre-friends-boost-list/", new Bundle());
        // One record per past boost, each with its helper count and result, so both outcomes are
        // waited for together.
        await(driver, "the records", () -> shows(records, "4位好友帮你，助力成功") && shows(records, "1位好友帮你，助力失败"));
        assertTrue(shows(records, "奖励:片儿川双人套餐"));
        assertTrue(shows(records, "奖励:新人满减券"));
    }
}
