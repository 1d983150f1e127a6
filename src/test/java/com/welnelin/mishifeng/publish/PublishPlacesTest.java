/*
 * Robolectric tests that open the publish flow's place and tag screens by route with an AppDriver,
 * type and tap on them as a user would, and read what each screen hands back from its finished
 * activity. Publishing.prepare runs before each test and the two location permissions are granted
 * before any screen opens; driver.close ends the screens after the test. The private helpers are
 * shared by all four tests: row reads a bound list row, create taps the create button, result
 * checks RESULT_OK and unpacks one extra, pickCity confirms the city dialog and tapTag taps a
 * chip's text.
 */
package com.welnelin.mishifeng.publish;

import static com.welnelin.mishifeng.publish.Publishing.await;
import static com.welnelin.mishifeng.publish.Publishing.call;
import static com.welnelin.mishifeng.publish.Publishing.count;
import static com.welnelin.mishifeng.publish.Publishing.data;
import static com.welnelin.mishifeng.publish.Publishing.laidOut;
import static com.welnelin.mishifeng.publish.Publishing.login;
import static com.welnelin.mishifeng.publish.Publishing.route;
import static com.welnelin.mishifeng.publish.Publishing.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.mishifeng.AppDriver;
import com.welnelin.mishifeng.common.model.BranchLocation;
import com.welnelin.mishifeng.common.model.Tags;
import com.welnelin.mishifeng.common.provider.Settings;
import com.welnelin.mishifeng.common.widget.FlowLayout;
import com.welnelin.mishifeng.main.common.widget.TagFlowLayout;
import com.welnelin.mishifeng.publish.model.ShopCatItem;
import com.welnelin.mishifeng.publish.view.CreateRestaurantActivity;
import com.welnelin.mishifeng.publish.view.CreateRestaurantTypeActivity;
import com.welnelin.mishifeng.publish.view.LocationSearchActivity;
import com.welnelin.mishifeng.publish.view.TagSearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

// Jobs: LocationSearchActivity /publish/location, CreateRestaurantActivity /publish/createrestaurant,
// CreateRestaurantTypeActivity /publish/createrestauranttype and TagSearchActivity /publish/tags:
// the shop an article is about and its tags, from the server.
@RunWith(RobolectricTestRunner.class)
public class PublishPlacesTest {
    /**
     * One driver per test, as JUnit builds a new instance of the class for each test, so each
     * tearDown closes only the screens its own test opened.
     */
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        Publishing.prepare();
        // Granted on the application's shadow, so permission checks made by the screens find both
        // location permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The screens the test opened are destroyed after it, as the system does. */
    @After
    public void tearDown() {
        driver.close();
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // The holder is looked up on the list laidOut returns; findViewHolderForAdapterPosition
        // gives null for a position with no bound view, so asking past the bound rows returns null
        // and the caller fails on its next call.
        return laidOut(list).findViewHolderForAdapterPosition(position);
    }

    private static void create(Activity shop) {
        // Each tap runs the shop screen's checks again; the tests read the latest toast after each
        // tap to see which field is still missing.
        shop.findViewById(R.id.tv_create).performClick();
    }

    @SuppressWarnings("unchecked")
    private static <T> T result(Activity finished, String key) {
        ShadowActivity shadow = shadowOf(finished);
        // A screen that has not set RESULT_OK fails here, before its extras are read.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The cast to T is unchecked, so a wrong type fails only where the caller assigns or uses
        // the value, and a missing key gives null.
        return (T) shadow.getResultIntent().getExtras().get(key);
    }

    /** Confirms the city picker of the shop screen as it opens, once the city list is loaded. */
    private void pickCity(Activity shop) throws InterruptedException {
        // The condition never holds, so this just lets one second pass, giving the city list time
        // to load before the picker is opened.
        driver.waitFor(() -> false, java.time.Duration.ofSeconds(1));
        shop.findViewById(R.id.tv_address_city).performClick();
        // The picker is the latest dialog the shadow recorded, which is the one the tap just
        // opened.
        Dialog picker = ShadowDialog.getLatestDialog();
        List<View> confirm = new ArrayList<>();
        // The double cast lets the List<View> be passed where an ArrayList<View> is taken; the
        // object already is an ArrayList, so the cast holds at run time. The confirm button is
        // found by its label, as FIND_VIEWS_WITH_TEXT matches views whose text contains it.
        picker.getWindow().getDecorView().findViewsWithText((ArrayList<View>) (List<?>) confirm, "确定", View.FIND_VIEWS_WITH_TEXT);
        // The first match is tapped; with no match get(0) throws and the test fails here.
        confirm.get(0).performClick();
    }

    /** Taps the tag chip of a flow (its text). */
    private static void tapTag(FlowLayout flow, int index) {
        ViewGroup chip = (ViewGroup) flow.getChildAt(index);
        // The chip's last child is taken as its text and tapped.
        chip.getChildAt(chip.getChildCount() - 1).performClick();
    }

    @Test
    public void aLocationIsPickedFromTheShopsNearbyOrFromASearch() throws Exception {
        // a user of the test's own, who has created no shops; the shops the server has, read first
        String token = login(Publishing.store().addUser("选店的人", 0));
        // The shop count comes from the server's own branch search with this user's token, so the
        // expected row count follows the server's data rather than a fixed number.
        int known = data(call("GET", "open/search/branch", "amap", "1", "token", token)).get("total_count").getAsInt();
        LocationSearchActivity nearby = (LocationSearchActivity) route(driver, "/publish/location", new Bundle());
        RecyclerView shops = nearby.findViewById(R.id.layout_restaurant_list);
        // the area row, then the shops of the server
        await(driver, "the shops are listed", () -> count(shops) == 1 + known);
        // Position 1 is the first shop, right after the area row.
        TextView first = row(shops, 1).itemView.findViewById(R.id.tv_restaurant_title);
        assertEquals("奎元馆", first.getText().toString());
        // Tapping a shop ends the screen with that shop as its "location" result.
        row(shops, 1).itemView.performClick();
        BranchLocation picked = result(nearby, "location");
        assertEquals(40001, picked.getId());
        assertEquals("杭州市上城区解放路154号", picked.getAddress());

        // A second, fresh screen, so the search starts with no shop picked.
        LocationSearchActivity search = (LocationSearchActivity) route(driver, "/publish/location", new Bundle());
        ((EditText) search.findViewById(R.id.et_search_keywords)).setText("小笼");
        RecyclerView results = search.findViewById(R.id.layout_search_result);
        // Typing a keyword shows the search list at once, before any of its rows have come.
        assertEquals(View.VISIBLE, results.getVisibility());
        // no shop is named so exactly: the row to create one comes first
        await(driver, "the search answers", () -> count(results) == 2);
        // In a search row the name is the row view's first child rather than a view with an id.
        TextView found = (TextView) ((ViewGroup) row(results, 1).itemView).getChildAt(0);
        assertEquals("老街小笼烧烤", found.getText().toString());
        row(results, 1).itemView.performClick();
        // A shop picked from the search comes back under the same key as one picked nearby.
        assertEquals(40002, ((BranchLocation) result(search, "location")).getId());
    }

    @Test
    public void aShopIsCreatedWithItsTypeAndCityAndFoundByItsCreator() throws Exception {
        login(1002);
        CreateRestaurantActivity shop = (CreateRestaurantActivity) route(driver, "/publish/createrestaurant", new Bundle());
        // Tapped with every field empty; each later tap, after one more field is filled, moves the
        // toast on to the next missing field: name, type, city, then street.
        create(shop);
        assertEquals("请输入店铺名称", ShadowToast.getTextOfLatestToast());
        ((EditText) shop.findViewById(R.id.tv_shop_name)).setText("张记生煎");
        create(shop);
        assertEquals("请选择店铺类型", ShadowToast.getTextOfLatestToast());

        shop.findViewById(R.id.tv_type).performClick();
        // follow returns the screen the type tap started, here the type picker.
        CreateRestaurantTypeActivity types = (CreateRestaurantTypeActivity) driver.follow(shop);
        RecyclerView typeList = types.findViewById(R.id.rv_shop_type);
        // The server lists seven shop types; position 3 is the fourth.
        await(driver, "the shop types are listed", () -> count(typeList) == 7);
        TextView snack = row(typeList, 3).itemView.findViewById(R.id.tv_cat);
        assertEquals("小吃快餐", snack.getText().toString());
        snack.performClick();
        // The picker finishes with the chosen ShopCatItem under "shop_cat".
        assertEquals(4, ((ShopCatItem) result(types, "shop_cat")).getId());
        // The picker's result is handed to the shop screen, which then shows the chosen type's
        // name on its type field.
        driver.deliverResult(shop, types);
        assertEquals("小吃快餐", ((TextView) shop.findViewById(R.id.tv_type)).getText().toString());
        create(shop);
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());

        // the city picker opens on the first province, city and district of the city list
        pickCity(shop);
        // Province, city and district are joined with no separator in the city field.
        assertEquals("浙江省杭州上城区", ((TextView) shop.findViewById(R.id.tv_address_city)).getText().toString());
        create(shop);
        assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
        ((EditText) shop.findViewById(R.id.tv_address_street)).setText("杭州市上城区河坊街8号");
        create(shop);
        // The wait lasts until the screen finishes, which here follows the server's answer to the
        // create tap.
        await(driver, "the shop is created", shop::isFinishing);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        BranchLocation created = result(shop, "location");
        // The new shop comes back with a temporary branch id above zero, its zone and the type
        // chosen above.
        assertTrue(created.getBranchTmpId() > 0);
        assertEquals(330100, created.getZoneId());
        assertEquals("小吃快餐", created.getCatInfo().getName());

        // A search by the shop's exact name, unlike the partial name in the first test, brings no
        // create row, so the only row, at position 0, is the shop.
        LocationSearchActivity search = (LocationSearchActivity) route(driver, "/publish/location", new Bundle());
        ((EditText) search.findViewById(R.id.et_search_keywords)).setText("张记生煎");
        RecyclerView results = search.findViewById(R.id.layout_search_result);
        await(driver, "the creator finds the shop", () -> count(results) == 1);
        row(results, 0).itemView.performClick();
        // The same temporary id comes back, so the shop found is the one just created by this
        // user.
        assertEquals(created.getBranchTmpId(), ((BranchLocation) result(search, "location")).getBranchTmpId());
    }

    @Test
    public void aShopCreatedWhileItsScreenIsRebuiltIsStillHandedBack() throws Exception {
        // A new user added to the store for this test rather than one of the fixed logins.
        login(Publishing.store().addUser("转屏建店的人", 0));
        CreateRestaurantActivity shop = (CreateRestaurantActivity) route(driver, "/publish/createrestaurant", new Bundle());
        ((EditText) shop.findViewById(R.id.tv_shop_name)).setText("李记馄饨");
        shop.findViewById(R.id.tv_type).performClick();
        CreateRestaurantTypeActivity types = (CreateRestaurantTypeActivity) driver.follow(shop);
        RecyclerView typeList = types.findViewById(R.id.rv_shop_type);
        await(driver, "the shop types are listed", () -> count(typeList) == 7);
        // The fourth type is picked; unlike the other test its name is not checked here.
        row(typeList, 3).itemView.findViewById(R.id.tv_cat).performClick();
        driver.deliverResult(shop, types);
        pickCity(shop);
        ((EditText) shop.findViewById(R.id.tv_address_street)).setText("杭州市上城区河坊街9号");
        // This tap sends the shop to the server; the screen is rebuilt before the answer is
        // handled.
        create(shop);

        // turned (as a rotation does) before the server's answer is handled: the rebuilt screen takes it
        shop.recreate();
        // Idling the main looper runs the queued work of the rebuild before the current activity
        // is read.
        ShadowLooper.idleMainLooper();
        // The application's current activity is now the rebuilt instance, a different object from
        // shop.
        Activity rebuilt = BaseApplication.getInstance().getCurrentActivity();
        assertNotSame(shop, rebuilt);
        await(driver, "the rebuilt screen hands the shop back", rebuilt::isFinishing);
        // The result is read from the rebuilt instance, not from the one the create tap was made
        // on.
        BranchLocation created = result(rebuilt, "location");
        assertTrue(created.getBranchTmpId() > 0);
        // The name typed before the rebuild is the name the created shop carries.
        assertEquals("李记馄饨", created.getBranchName());
    }

    @Test
    public void tagsArePickedUpToThreeAndGoBackWithTheRecentOnes() throws Exception {
        login(1003);
        TagSearchActivity tags = (TagSearchActivity) route(driver, "/publish/tags", new Bundle());
        TagFlowLayout hot = tags.findViewById(R.id.layout_tag_hot);
        TagFlowLayout topics = tags.findViewById(R.id.layout_tag_topics);
        // For this login the server gives three hot tags and two topic tags.
        await(driver, "the hot tags are listed", () -> hot.getFlowLayout().getChildCount() == 3);
        assertEquals(2, topics.getFlowLayout().getChildCount());
        FlowLayout added = tags.findViewById(R.id.layout_tag_added);
        // Tapping a hot chip's text adds that tag to the added flow, so two taps give two chips.
        tapTag(hot.getFlowLayout(), 0);
        tapTag(hot.getFlowLayout(), 1);
        assertEquals(2, added.getChildCount());
        // Once tags are added the cancel button carries a new label, and tapping it later ends the
        // screen with the tags.
        assertEquals("完成", ((TextView) tags.findViewById(R.id.tv_cancle)).getText().toString());

        ((EditText) tags.findViewById(R.id.et_search_keywords)).setText("甜");
        RecyclerView results = tags.findViewById(R.id.layout_search_result);
        // the tag found, then the one to create from the words
        await(driver, "the tags are searched", () -> count(results) == 2);
        // Row 0 is the tag found; row 1 is the row that would create a new tag from the typed
        // words.
        row(results, 0).itemView.performClick();
        assertEquals(3, added.getChildCount());
        // A fourth pick is refused with a toast; the count of two after one chip is removed shows
        // the flow had stayed at three.
        tapTag(hot.getFlowLayout(), 2);
        assertEquals("最多添加三个标签", ShadowToast.getTextOfLatestToast());
        // a chip taken off
        added.getChildAt(1).performClick();
        // The removed chip is the second hot tag, leaving the first hot tag and the searched tag,
        // in the order they were added.
        assertEquals(2, added.getChildCount());

        tags.findViewById(R.id.tv_cancle).performClick();
        // The tags come back as an ArrayList under "tags", in the order they were added.
        ArrayList<Tags> picked = result(tags, "tags");
        assertEquals("杭帮菜", picked.get(0).getName());
        assertEquals("甜品", picked.get(1).getName());
        // The searched tag is also stored in the local settings under key.tag.history, the list of
        // recent tags.
        assertTrue(Settings.getString("key.tag.history").contains("甜品"));
    }
}
