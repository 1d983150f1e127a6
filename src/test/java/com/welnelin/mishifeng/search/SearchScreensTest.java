/*
 * Drives the search screens in Robolectric against the server reached through AppDriver.server()
 * before each test. Each test opens a route the way the app does, types or taps, then polls the
 * view tree until the expected notes, users, shops or activities appear. The helpers build on one
 * another: route turns string pairs into extras, hands them to JumpService and opens the started
 * intent through the driver; find and shows look only at visible views; tab reaches a pager page
 * through its fragment tag; history reads the JSON array the screens save in Settings. Every wait
 * fails the test after eight seconds.
 */
package com.welnelin.mishifeng.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.welnelin.mishifeng.AppDriver;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.provider.Settings;
import com.welnelin.mishifeng.search.databinding.SearchActivitySearchTabsBinding;
import com.welnelin.mishifeng.search.view.SearchFragment;
import com.welnelin.mishifeng.search.view.SearchTabsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

// Jobs: searching notes, or a plug-in's list, with history and hot tags (/search/article), and the
// tabbed search of notes, users, activities and shops (/search/tabs).
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own driver.
     */
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        // Called only for its effect and the result is dropped; the server must be reachable
        // before the first route a test opens.
        AppDriver.server();
    }

    /** Opens a route as the app does (JumpService, ARouter) and the screen it starts. */
    private Activity route(String path, String... keysAndValues) throws Exception {
        Bundle extras = new Bundle();
        // Arguments are read as key, value pairs, so route(path, "keyword", "烧烤") gives extras
        // {keyword=烧烤}. An odd count makes the last key read past the end of the array and throw.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            extras.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        JumpService.navigate(path, extras);
        // getNextStartedActivity takes the intent off Robolectric's queue, so each navigate is
        // followed by exactly one read. A null means the route started nothing, and the assert
        // then names the path.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(path + " opened nothing", next);
        return driver.open(next);
    }

    private void await(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The condition is polled for up to eight seconds; if it is still false after that, the
        // test fails with the given description.
        assertTrue(what, driver.waitFor(condition, Duration.ofSeconds(8)));
    }

    /** The shown view whose text is exactly the words, or null. */
    private static TextView find(View view, String words) {
        // A view that is INVISIBLE or GONE stops the search for its whole subtree. This is what
        // lets a hidden page or layout count as "not found".
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Exact equality, unlike shows, which only needs the words to appear within a text. The
        // search is depth-first in child order and returns the first match.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(words)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), words);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a shown text of the view holds the words. */
    private static boolean shows(View view, String words) {
        return AppDriver.shows(view, words);
    }

    private static void type(Activity screen, String words) {
        // Both search screens use this box id. Firing IME_ACTION_SEARCH after setText goes through
        // the box's editor-action listener, as the keyboard's search key would, so the screen runs
        // its search on the words just set.
        EditText box = screen.findViewById(R.id.et_search_keywords);
        box.setText(words);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static Fragment fragment(Activity screen, String tag) {
        // Assumes a FragmentActivity host. An unknown tag gives null, and callers that then read
        // the view fail with a NullPointerException.
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The view of a tab's page, as the pager's adapter names its fragments. */
    private static View tab(Activity tabs, int position) {
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages. Only pages the pager has already instantiated have such a fragment; for any other
        // page this throws on the null.
        return fragment(tabs, "android:switcher:" + R.id.viewpager + ":" + position).getView();
    }

    private static JsonArray history(String key) {
        String saved = Settings.getString(key);
        // A missing or empty setting counts as an empty list, so a size check gives 0 instead of
        // failing. A saved value must be a JSON array whose entries are objects with a "name"
        // field, as the tests read them.
        return saved == null || saved.isEmpty() ? new JsonArray() : JsonParser.parseString(saved).getAsJsonArray();
    }

    @Test
    public void aTypedWordFindsNotesAndBackLeadsToTheHistoryThenOut() throws Exception {
        Activity search = route("/search/article");
        // Both views are captured once, so the later asserts rely on the fragments keeping their
        // views while they are hidden and shown again.
        View results = fragment(search, "articles").requireView();
        View page = fragment(search, "search").requireView();
        assertEquals("搜索美食笔记、店铺、活动或用户", ((EditText) search.findViewById(R.id.et_search_keywords)).getHint().toString());
        // Hot tags come from the server after the screen opens, so they are awaited, not asserted
        // at once.
        await("the hot tags", () -> find(page, "烧烤") != null && find(page, "杭帮菜") != null);
        assertTrue("a tag that is not hot stays out", find(page, "甜品") == null);

        // Words made only of spaces leave the results fragment hidden, so no search was started.
        type(search, "   ");
        assertFalse("blank words search nothing", fragment(search, "articles").isVisible());

        type(search, "小笼包");
        await("the matching note", () -> shows(results, "公司楼下的小笼包"));
        assertFalse(shows(results, "宁波老字号汤圆测评"));
        // Showing results hides the search page; the two fragments are never visible together in
        // this flow.
        assertFalse(fragment(search, "search").isVisible());

        // The first back press returns to the search page, whose history now lists the word just
        // typed. The second back press finishes the screen.
        search.onBackPressed();
        assertTrue(fragment(search, "search").isVisible());
        assertFalse(fragment(search, "articles").isVisible());
        assertTrue(shows(page, "最近搜索") && find(page, "小笼包") != null);
        search.onBackPressed();
        assertTrue(search.isFinishing());
    }

    @Test
    public void theCallersWordOrAHotTagSearchesAtOnce() throws Exception {
        // A "keyword" extra starts the search on opening, with no typing, and also fills the box.
        Activity search = route("/search/article", "keyword", "烧烤");
        View results = fragment(search, "articles").requireView();
        View page = fragment(search, "search").requireView();
        await("the notes of the word", () -> shows(results, "深夜的烤串摊"));
        assertEquals("烧烤", ((EditText) search.findViewById(R.id.et_search_keywords)).getText().toString());

        search.onBackPressed();
        await("the hot tags", () -> find(page, "杭帮菜") != null);
        // The search is scoped to the hot-tag layout so the click lands on the tag there, not on a
        // history entry that has the same text.
        find(page.findViewById(R.id.layout_tag_hot), "杭帮菜").performClick();
        await("the notes of the tag", () -> shows(results, "西湖边这家片儿川") && shows(results, "公司楼下的小笼包"));
        assertFalse(shows(results, "深夜的烤串摊"));
        // Both searches are saved, newest first. The caller's word 烧烤 went in first and the tag
        // 杭帮菜 second, so the list has 2 entries with 杭帮菜 at index 0.
        JsonArray saved = history("key.search.history");
        assertEquals(2, saved.size());
        assertEquals("杭帮菜", saved.get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void theProductPlugInSearchesProductsWithItsOwnHistory() throws Exception {
        // The pluginId and method extras switch the screen to product search, which keeps its
        // history under its own key.
        Activity search = route("/search/article", "pluginId", "product", "method", "searchProduct");
        type(search, "片儿川");
        View results = fragment(search, "articles").requireView();
        await("the product", () -> shows(results, "片儿川双人套餐"));
        assertEquals(1, history("key.search.product.history").size());
        assertEquals(0, history("key.search.history").size());
    }

    @Test
    public void historyKeepsTheNewestTwentyWithoutRepeatsAndShowsOnTheNextVisit() throws Exception {
        Activity search = route("/search/article");
        SearchFragment page = (SearchFragment) fragment(search, "search");
        // The history layout starts GONE because nothing is saved yet.
        assertEquals(View.GONE, page.historyLayout.getVisibility());
        // Adding 词1 to 词21 keeps the newest 20, so 词21 is at index 0 and 词2 at index 19, and 词1 is
        // dropped. Adding 词5 again leaves that order unchanged, so a repeated word is not moved to
        // the front.
        for (int i = 1; i <= 21; i++) {
            page.addHistory("词" + i);
        }
        page.addHistory("词5");
        JsonArray saved = history("key.search.history");
        assertEquals(20, saved.size());
        assertEquals("词21", saved.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("词2", saved.get(19).getAsJsonObject().get("name").getAsString());

        // A new visit reads the saved list back, so the layout is shown with the newest word.
        Activity again = route("/search/article");
        SearchFragment next = (SearchFragment) fragment(again, "search");
        assertEquals(View.VISIBLE, next.historyLayout.getVisibility());
        assertTrue(find(next.historyLayout, "词21") != null);
    }

    @Test
    public void theTabsSearchNotesUsersActivitiesAndShops() throws Exception {
        // Opening with a keyword shows the tab strip and searches the notes tab (position 0) at
        // once.
        SearchTabsActivity tabs = (SearchTabsActivity) route("/search/tabs", "keyword", "烧烤", "page_source", "笔记详情页");
        ViewPager pager = tabs.findViewById(R.id.viewpager);
        await("the notes of the tag", () -> shows(tab(tabs, 0), "深夜的烤串摊"));
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.tabs).getVisibility());

        // A typed search goes to the page that is current when it is typed, so each setCurrentItem
        // must come before its type call.
        pager.setCurrentItem(1);
        type(tabs, "老王");
        await("the user", () -> shows(tab(tabs, 1), "探店老王"));

        pager.setCurrentItem(3);
        type(tabs, "湖滨");
        await("the shop", () -> shows(tab(tabs, 3), "奎元馆(湖滨店)"));

        pager.setCurrentItem(2);
        type(tabs, "片儿川");
        await("the activity", () -> shows(tab(tabs, 2), "片儿川双人套餐"));

        tabs.findViewById(R.id.tv_cancle).performClick();
        // Running the main looper's pending work applies the queued fragment changes before their
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, tabs.findViewById(R.id.tabs).getVisibility());
        // After cancel, the page last made current (position 2) shows its own child fragment
        // tagged "search", and the tab strip is gone.
        assertTrue(fragment(tabs, "android:switcher:" + R.id.viewpager + ":2").getChildFragmentManager().findFragmentByTag("search").isVisible());
        tabs.onBackPressed();
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void fromTheShopTabATypedSearchGoesToTheActivitiesTab() throws Exception {
        // With this page_source and no keyword, the screen opens with the tab strip GONE.
        SearchTabsActivity tabs = (SearchTabsActivity) route("/search/tabs", "page_source", "探店页");
        ViewPager pager = tabs.findViewById(R.id.viewpager);
        assertEquals(View.GONE, tabs.findViewById(R.id.tabs).getVisibility());
        // From this start, a typed search moves the pager to position 2 and then shows the tab
        // strip.
        type(tabs, "片儿川");
        assertEquals(2, pager.getCurrentItem());
        await("the activity", () -> shows(tab(tabs, 2), "片儿川双人套餐"));
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.tabs).getVisibility());
    }

    @Test
    public void theTabsLayoutBindsThroughDataBinding() {
        // Inflates the layout in a plain activity to check that data binding generates
        // SearchActivitySearchTabsBinding, and that its rootLayout field is the same view as the
        // one with id root_layout.
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Object binding = DataBindingUtil.setContentView(screen, R.layout.search_activity_search_tabs);
        assertTrue(binding instanceof SearchActivitySearchTabsBinding);
        assertSame(screen.findViewById(R.id.root_layout), ((SearchActivitySearchTabsBinding) binding).rootLayout);
    }
}
