/*
 * Robolectric tests that open the product screens by route and check what they show against the
 * local server's data. Each test signs in as a fixed user id only when it needs an account,
 * because setUp signs out. It then routes to a screen and polls with await until the asynchronous
 * load has filled it. Tests that change something (a bargain, a reminder, a favourite, an unpaid
 * order) read the result back through call and data. After each test every opened screen is
 * closed, so no activity leaks into the next test.
 */
package com.welnelin.mishifeng.product;

import static com.welnelin.mishifeng.product.Shop.await;
import static com.welnelin.mishifeng.product.Shop.awaitToast;
import static com.welnelin.mishifeng.product.Shop.call;
import static com.welnelin.mishifeng.product.Shop.data;
import static com.welnelin.mishifeng.product.Shop.extras;
import static com.welnelin.mishifeng.product.Shop.login;
import static com.welnelin.mishifeng.product.Shop.opened;
import static com.welnelin.mishifeng.product.Shop.route;
import static com.welnelin.mishifeng.product.Shop.shows;
import static com.welnelin.mishifeng.product.Shop.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.welnelin.mishifeng.AppDriver;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.PluginUtils;
import com.welnelin.mishifeng.product.detail.view.BranchListActivity;
import com.welnelin.mishifeng.product.detail.view.ProductPriceRemindActivity;
import com.welnelin.mishifeng.product.view.ProductListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

// Jobs: a product's detail (/product/detail) with its bargain and its shops (/product/branch-list),
// price reminders (/product/remind, /product/remind-list), the product lists (/product/activity-list/,
// /product/hot/), favourite shops (/product/collected/) and ProductPlugin.
@RunWith(RobolectricTestRunner.class)
public class ProductScreensTest {
    /**
     * One driver per test instance; route, opened, await and awaitToast all take it to start
     * screens and wait on them.
     */
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        AppDriver.server();
        // Every test starts signed out; those that need an account call login with a user id and
        // use the token it returns.
        AccountUtils.logout();
    }

    @After
    public void tearDown() {
        // Closes every screen the test opened so that later lookups, such as the latest popup or
        // dialog, cannot find leftovers.
        Shop.closeAll();
    }

    /**
     * Returns 0 while no adapter is attached yet, so it can be polled inside await before the
     * list's data arrive instead of throwing.
     */
    private static int rows(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static PopupWindow sharePanel() {
        // Robolectric records each popup window shown in the application; this is the most recent
        // one, or null if none was shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The titles of the share panel's bottom row (复制链接, 生成海报, ...). */
    private static List<String> shareFunctions() {
        List<String> titles = new ArrayList<>();
        GridView grid = sharePanel().getContentView().findViewById(R.id.share_btn_layout_function);
        ListAdapter adapter = grid.getAdapter();
        // Checking the adapter inside the loop condition yields an empty list when the grid has no
        // adapter. Each cell is built afresh with a null convertView only to read its title.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            titles.add(((TextView) adapter.getView(i, null, grid).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void theDetailShowsTheProductAndItsShopAndLeadsToTheMerchantsShops() throws Exception {
        Activity detail = route(driver, "/product/detail", extras("id", "50001"));
        // The title is filled only once the detail has loaded, so it is the signal that the other
        // fields are in place too.
        await(driver, "the detail", () -> "片儿川双人套餐".equals(text(detail, R.id.tv_title)));
        assertEquals("¥39.90", text(detail, R.id.tv_price));
        assertTrue(shows(detail, "杭州市上城区解放路154号"));
        assertTrue(shows(detail, "2家门店通兑"));

        // The "more shops" row starts the shop list; opened waits for the next started activity.
        detail.findViewById(R.id.view_more_branch).performClick();
        Activity branches = opened(driver, "the shops");
        assertTrue(branches instanceof BranchListActivity);
        await(driver, "both shops", () -> shows(branches, "奎元馆(湖滨店)") && shows(branches, "解放路154号"));
    }

    @Test
    public void aBargainTakesAStepOffTheVisitPriceOncePerPerson() throws Exception {
        String token = login(1004);
        // The price is read without a token before the bargain, so it is the public current price
        // of activity 50002.
        int before = data(call("GET", "open/activity/detail", "activity_id", "50002")).get("current_price").getAsInt();
        Activity detail = route(driver, "/product/detail", extras("id", "50002"));
        await(driver, "the detail", () -> "烧烤探店双人餐".equals(text(detail, R.id.tv_title)));
        assertEquals("砍价", text(detail, R.id.btn_bargain_submit));

        detail.findViewById(R.id.btn_bargain_submit).performClick();
        // The button turning from 砍价 to 再砍 shows that the server accepted this user's bargain.
        await(driver, "bargained", () -> "再砍".equals(text(detail, R.id.btn_bargain_submit)));
        JsonObject after = data(call("GET", "open/activity/detail", "activity_id", "50002", "token", token));
        // Prices are in cents, as 3990 shows as ¥39.90 in the plugin test. One bargain lowers the
        // price by 500, for example 3990 to 3490.
        assertEquals(before - 500, after.get("current_price").getAsInt());
        assertTrue(after.get("is_bargained").getAsBoolean());
    }

    @Test
    public void aPriceReminderIsSetFromTheDetailListedAndCancelled() throws Exception {
        login(1005);
        Activity detail = route(driver, "/product/detail", extras("id", "50002"));
        await(driver, "the detail", () -> "烧烤探店双人餐".equals(text(detail, R.id.tv_title)));
        detail.findViewById(R.id.tv_set_remind_price).performClick();
        Activity remind = opened(driver, "the reminder");
        assertTrue(remind instanceof ProductPriceRemindActivity);
        ((EditText) remind.findViewById(R.id.et_remind_price)).setText("90");
        // 90 is rejected because it is not below the original price, so the set button stays
        // disabled. 20 then enables it.
        assertFalse("not below the original price", remind.findViewById(R.id.tv_set_remind).isEnabled());
        ((EditText) remind.findViewById(R.id.et_remind_price)).setText("20");
        remind.findViewById(R.id.tv_set_remind).performClick();
        awaitToast(driver, "低价提醒设置成功");
        // After a successful save the reminder screen finishes itself.
        assertTrue(remind.isFinishing());

        Activity list = route(driver, "/product/remind-list", new Bundle());
        // 比期望价高 on the row means the current price is still above the 20 that was set.
        await(driver, "the reminder listed", () -> shows(list, "烧烤探店双人餐") && shows(list, "比期望价高"));
        RecyclerView rows = list.findViewById(R.id.rv_remind);
        // Deletes the first row, which then asks for confirmation in an AlertDialog whose positive
        // button performs the cancel.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        await(driver, "cancelled on the server", () -> {
            try {
                // Polls the server's reminder list; any failed call counts as not yet empty, so
                // await keeps retrying until its own limit.
                return data(call("GET", "open/activity/remindlist", "token", AccountUtils.getToken()))
                        .getAsJsonArray("list").size() == 0;
            } catch (Exception e) {
                return false;
            }
        });
        // The local list must drop the row too, not only the server.
        assertEquals(0, rows(list, R.id.rv_remind));
    }

    @Test
    public void theListsShowProductsOnSaleByKind() throws Exception {
        // type 1 selects group buys. The three checks after the load show that shop visits and
        // prizes are filtered out, while sold-out items stay with their 已抢光 label.
        Activity groupBuys = route(driver, "/product/activity-list/", extras("type", "1", "title", "团购"));
        await(driver, "group buys", () -> shows(groupBuys, "片儿川双人套餐"));
        assertFalse("no shop visits", shows(groupBuys, "烧烤探店双人餐"));
        assertTrue("sold out shown as such", shows(groupBuys, "已抢光"));
        assertFalse("prizes are not sold", shows(groupBuys, "霸王餐"));

        Activity hot = route(driver, "/product/hot/", new Bundle());
        await(driver, "the hot tabs", () -> shows(hot, "片儿川双人套餐"));
    }

    @Test
    public void favouriteShopsAreListedAndUncollectedInEditMode() throws Exception {
        login(1001);
        // User 1001 gains branch 40002 as a second favourite, so the list is expected to hold at
        // least two shops.
        call("POST", "open/branch/togglefavorite", "branch_id", "40002", "token", AccountUtils.getToken());
        Activity collected = route(driver, "/product/collected/", new Bundle());
        await(driver, "two shops", () -> rows(collected, R.id.recycler_view) >= 2 && shows(collected, "老街小笼烧烤"));
        assertTrue(shows(collected, "烧烤探店双人餐"));

        ((androidx.appcompat.widget.Toolbar) collected.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(0, 0);
        collected.findViewById(R.id.sb_select).performClick();
        // In edit mode sb_select is tapped and then stv_not_collect removes the chosen shops; the
        // server list must then be empty.
        collected.findViewById(R.id.stv_not_collect).performClick();
        awaitToast(driver, "取消收藏成功");
        JsonObject left = data(call("GET", "open/branch/favoritelist", "token", AccountUtils.getToken()));
        assertEquals(0, left.getAsJsonArray("list").size());
        // Collects branch 40003 again, so user 1001 does not keep an empty favourite list after
        // this test.
        call("POST", "open/branch/togglefavorite", "branch_id", "40003", "token", AccountUtils.getToken());
    }

    @Test
    public void thePluginGivesTheSearchListAProductViewAndTheUnpaidOrderPrompt() throws Exception {
        // searchProduct through the plugin gives the product list fragment used by search.
        Object fragment = PluginUtils.invokePlugin("product", "searchProduct");
        assertTrue(fragment instanceof ProductListFragment);

        Context context = RuntimeEnvironment.getApplication();
        View view = (View) PluginUtils.invokePlugin("product", "getProductView", context,
                "{\"activity_id\":\"50001\",\"item_name\":\"片儿川双人套餐\",\"current_price\":3990,\"market_price\":5600,\"source_type\":1}");
        // The returned view is given a parent layout before its text is checked.
        LinearLayout host = new LinearLayout(context);
        host.addView(view);
        assertTrue(shows(view, "片儿川双人套餐"));
        assertTrue(shows(view, "¥39.90"));

        // an order left unpaid is offered again
        String token = login(1003);
        // Creates an order for 50001 through the pay endpoint without completing payment, which
        // leaves it unpaid.
        JsonObject order = data(call("POST", "open/order/pay", "activity_id", "50001", "pay_channel_id", "1", "token", token));
        Activity detail = route(driver, "/product/detail", extras("id", "50001"));
        await(driver, "the detail", () -> "片儿川双人套餐".equals(text(detail, R.id.tv_title)));
        // The unpaid-order check runs while the detail is in front, and its prompt is an
        // AlertDialog. The negative button cancels the order.
        PluginUtils.invokePlugin("product", "queryUnpaidOrder");
        await(driver, "the prompt", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        awaitToast(driver, "已取消未支付订单，您可以继续抢购了");
        // The order's status on the server must be 6 after the cancellation.
        assertEquals(6, data(call("GET", "open/order/detail", "order_id", order.get("order_id").getAsString(), "token", token))
                .get("status").getAsInt());
    }

    @Test
    public void aGroupBuySharedFromAListAfterADetailShareOffersOnlyItsOwnChannels() throws Exception {
        login(1002);
        Activity detail = route(driver, "/product/detail", extras("id", "50001"));
        await(driver, "the detail", () -> "片儿川双人套餐".equals(text(detail, R.id.tv_title)));
        androidx.appcompat.widget.Toolbar toolbar = detail.findViewById(R.id.toolbar);
        // The share item (menu id 1) is added only after the detail has loaded, so the test waits
        // for it before tapping.
        await(driver, "the share item", () -> toolbar.getMenu().findItem(1) != null);
        toolbar.getMenu().performIdentifierAction(1, 0);
        // a group buy's detail with its item picture offers the poster
        await(driver, "the detail's panel", () -> sharePanel() != null && sharePanel().isShowing());
        // Kept so the row's panel below can be told apart from this one by identity.
        PopupWindow first = sharePanel();
        assertEquals(List.of("复制链接", "生成海报"), shareFunctions());

        // the favourite shop's row shares as a group buy without a detail: no poster
        Activity collected = route(driver, "/product/collected/", new Bundle());
        await(driver, "the shop", () -> rows(collected, R.id.recycler_view) > 0 && shows(collected, "老街小笼烧烤"));
        RecyclerView shops = collected.findViewById(R.id.recycler_view);
        shops.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.li_share).performClick();
        // A different, showing popup proves that the row opened its own panel. Its only channel is
        // 复制链接.
        await(driver, "the row's panel", () -> sharePanel() != first && sharePanel().isShowing());
        assertEquals(List.of("复制链接"), shareFunctions());
    }
}
