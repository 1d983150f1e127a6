/*
 * Drives MainActivity and its bottom-navigation tabs against the test server through the Home
 * helpers. setUp readies the server, grants location, signs out and marks the terms as accepted,
 * and tearDown closes every screen a test opened. Each test opens the screen with openHome and
 * uses await and opened to follow asynchronous loads and started activities. Expected titles and
 * counts are read from the server rather than written in. The private finders walk the decor view
 * to find a list item that holds both a given id and a given text, which the messages-tab checks
 * rely on.
 */
package com.welnelin.mishifeng.main;

import static com.welnelin.mishifeng.main.Home.await;
import static com.welnelin.mishifeng.main.Home.call;
import static com.welnelin.mishifeng.main.Home.data;
import static com.welnelin.mishifeng.main.Home.login;
import static com.welnelin.mishifeng.main.Home.open;
import static com.welnelin.mishifeng.main.Home.opened;
import static com.welnelin.mishifeng.main.Home.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welnelin.mishifeng.AppDriver;
import com.welnelin.mishifeng.common.AppConst;
import com.welnelin.mishifeng.common.UpdateManager;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.PreferenceUtils;
import com.welnelin.mishifeng.main.home.view.MainArticleListWrapperFragment;
import com.welnelin.mishifeng.main.interaction.view.TopicListActivity;
import com.welnelin.mishifeng.main.message.view.MessageListActivity;
import com.welnelin.mishifeng.main.widget.BottomNavigationLayout;
import com.welnelin.mishifeng.publish.view.PublishEntranceActivity;
import com.welnelin.mishifeng.user.account.view.LoginNewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Job: the home screen (/main/home) and its tabs: the article feed with the server's categories,
// banners and notice; the shop tab; publishing; the messages tab with its unread interactions and
// notices (and the notice list it opens); the mine tab; the tabs that need a login; the terms on a
// first start, and the analytics SDK started once they are agreed; the update offered at a start.
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * home and tabs are set by openHome and then read by the test and by the lambdas it passes to
     * await.
     */
    private MainActivity home;
    private BottomNavigationLayout tabs;

    @Before
    public void setUp() throws Exception {
        // The result is unused; the call is made for its effect before any screen sends a request.
        AppDriver.server();
        // the home screen asks for the location at each start: a user who allowed it before
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // signed out, the agreement accepted before: the account and the flag outlive a test here
        AccountUtils.logout();
        AppConst.needShowProtocol = false;
    }

    @After
    public void tearDown() {
        Home.closeAll();
    }

    private void openHome() throws Exception {
        home = open(MainActivity.class);
        tabs = home.findViewById(R.id.navigation_layout);
    }

    private RecyclerView feedOf(Fragment page) {
        // Returns null until the page has a view, so a poll inside await can call it without a
        // NullPointerException.
        return page.getView() == null ? null : page.getView().findViewById(R.id.recycler_view);
    }

    /** The title of the first article the server lists in the category ("0": all). */
    private static String firstTitle(String category) throws Exception {
        // Reads data.list[0].title from the first page of the category; for example, "2" gives the
        // title expected at the top of the third tab.
        return data(call("GET", "open/article/articlelist", "category_id", category, "page_num", "1"))
                .getAsJsonArray("list").get(0).getAsJsonObject().get("title").getAsString();
    }

    @Test
    public void theFeedShowsTheServersCategoriesBannersNoticeAndArticles() throws Exception {
        openHome();
        ViewPager pager = home.findViewById(R.id.view_pager);
        // The pager is filled from the server's categories, so the test waits until all three are
        // there.
        await("the categories", () -> pager.getAdapter().getCount() == 3);
        assertEquals("推荐", pager.getAdapter().getPageTitle(0));
        assertEquals("小吃夜宵", pager.getAdapter().getPageTitle(2));
        // the server's store is shared by the tests: its first articles are read, not assumed
        String first = firstTitle("0");
        await("the feed", () -> shows(home, first));
        assertTrue("the current topic on its banner", shows(home, "#杭帮菜#"));
        assertTrue(shows(home, "夏日美食节开始啦"));

        // the third category lists only its own articles
        String firstOfTwo = firstTitle("2");
        pager.setCurrentItem(2);
        // The category pages live in the wrapper's child FragmentManager. The loop picks page 2 by
        // its category_id argument, not by its position.
        Fragment wrapper = home.getSupportFragmentManager().findFragmentByTag("觅食记");
        Fragment[] page = new Fragment[1];
        await("the category's page", () -> {
            for (Fragment f : wrapper.getChildFragmentManager().getFragments()) {
                if ("2".equals(f.getArguments().getString("category_id"))) {
                    page[0] = f;
                }
            }
            // The page, its view and its rows arrive at different times, so all three are checked
            // on every poll.
            return page[0] != null && feedOf(page[0]) != null && shows(feedOf(page[0]), firstOfTwo);
        });
        // A category-1 title missing from this page shows that the list is filtered by category.
        assertFalse(shows(feedOf(page[0]), firstTitle("1")));

        // the topic banner opens the topic square
        RecyclerView banners = home.findViewById(R.id.rv_product_types);
        banners.getChildAt(0).findViewById(R.id.iv_image).performClick();
        assertTrue(opened("the topic square") instanceof TopicListActivity);
    }

    @Test
    public void messagesAndMineNeedALoginWhileTheShopTabShowsItsProducts() throws Exception {
        openHome();
        // setUp signed the app out, so this tab starts the login screen instead of switching to
        // it.
        tabs.selectTab(3);
        assertTrue(opened("login") instanceof LoginNewActivity);
        // The bar stays on the feed tab while login is shown.
        assertEquals(0, tabs.getSelectedPosition());
        tabs.selectTab(4);
        assertTrue(opened("login") instanceof LoginNewActivity);

        tabs.selectTab(1);
        assertEquals(1, tabs.getSelectedPosition());
        await("the featured products", () -> shows(home, "精选套餐") && shows(home, "片儿川双人套餐"));
        assertTrue("the shop page's columns", shows(home, "探店"));
        await("the menu's items", () -> shows(home, "霸王餐") && shows(home, "好友助力"));
    }

    @Test
    public void thePublishTabOpensTheEntranceOnceStorageIsAllowed() throws Exception {
        // The login comes before opening so the screen starts signed in. Storage is granted so
        // publishing goes ahead without a permission prompt.
        login(1002);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openHome();
        tabs.selectTab(2);
        assertTrue(opened("the publish entrance") instanceof PublishEntranceActivity);
        assertEquals("the bar stays on its tab", 0, tabs.getSelectedPosition());
    }

    @Test
    public void theMessagesTabShowsUnreadInteractionsAndNoticesWhichTheNoticeListReads() throws Exception {
        String token = login(1001);
        // The expected badge number is read from the server with the same token before the screen
        // opens.
        int unread = data(call("GET", "open/message/unread", "token", token)).get("count").getAsInt();
        openHome();
        TextView badge = tabs.getChildAt(3).findViewById(R.id.stv_msg_count);
        // the count is put on the tab's badge; the user config's refresh that follows hides the
        // badge again (MainActivity's -2021 falls through to -202), so only its text is read
        await("the tab's badge", () -> String.valueOf(unread).equals(badge.getText().toString()));

        tabs.selectTab(3);
        await("the notices row", () -> shows(home, "系统通知") && shows(home, "被推荐到首页啦"));
        View likes = findCell(home, "赞和收藏");
        View comments = findCell(home, "评论");
        assertEquals("a like unread", View.VISIBLE, likes.findViewById(R.id.iv_dot).getVisibility());
        assertEquals(View.GONE, comments.findViewById(R.id.iv_dot).getVisibility());

        View notices = findRow(home, "系统通知");
        assertEquals(View.VISIBLE, notices.findViewById(R.id.iv_dot).getVisibility());
        notices.performClick();
        MessageListActivity list = opened("the notice list");
        RecyclerView notes = list.findViewById(R.id.rv_message_list);
        await("the notices", () -> notes.getAdapter().getItemCount() == 3);
        assertTrue("newest first", shows(notes.getChildAt(0), "笔记被推荐"));
        // Opening the notice list should mark the notices read on the server, so the first notice
        // type's unread count is now 0.
        assertEquals(0, data(call("GET", "open/message/typev2", "token", token)).getAsJsonArray("notices")
                .get(0).getAsJsonObject().get("unread_count").getAsInt());

        // back on the tab it loads again, the notices read
        Home.comeBack(home);
        await("the notices row read", () -> findRow(home, "系统通知").findViewById(R.id.iv_dot).getVisibility() == View.GONE);
    }

    @Test
    public void theMineTabShowsTheSignedInUser() throws Exception {
        login(1001);
        openHome();
        tabs.selectTab(4);
        await("the user's card", () -> shows(home, "ID：1001") && shows(home, "爱吃也爱写"));
        assertTrue(shows(home, "我的笔记"));
    }

    @Test
    public void theTermsAgreedOnAFirstStartLetTheAnalyticsStartWithoutAnErrorOnTheNext() throws Exception {
        // a first start: no terms agreed yet
        AppConst.needShowProtocol = true;
        // An empty stored version counts as no terms agreed.
        PreferenceUtils.putString2("PROTOCOL_VERSION", "");
        openHome();
        Fragment[] terms = new Fragment[1];
        await("the terms", () -> (terms[0] = home.getSupportFragmentManager().findFragmentByTag("ProtocolDialogFragment")) != null
                && terms[0].getView() != null);
        terms[0].requireView().findViewById(R.id.tv_confirm).performClick();
        // Agreeing stores a version, which the next start reads as the terms already accepted.
        assertFalse(PreferenceUtils.getString("PROTOCOL_VERSION", "").isEmpty());
        // the next start initialises the analytics SDK, which finds all it needs
        Home.closeAll();
        openHome();
        // idle gives the start's background work half a second to report a failure as a toast
        // before the check below.
        Home.idle();
        assertFalse(ShadowToast.showedToast("SDK 初始化失败，请检查是否集成umeng-asms-1.2.X.aar库。"));
    }

    @Test
    public void theUpdateOfferedAtAStartClosesOrIsIgnoredUntilTheNextRelease() throws Exception {
        // the app as built is offered 3.9.0; nothing ignored before (the preferences outlive a test)
        PreferenceUtils.remove2("last_check_update_time");
        openHome();
        await("the update", () -> updateDialog() != null);
        Dialog update = updateDialog();
        assertTrue(shows(update.getWindow().getDecorView(), "发现新版本 3.9.0"));
        // The ignore button is shown on this offer, and updateDialog also relies on that view to
        // find the dialog.
        assertEquals(View.VISIBLE, update.findViewById(R.id.tv_ignore).getVisibility());
        update.findViewById(R.id.img_close).performClick();
        assertFalse(update.isShowing());
        tabs.selectTab(1);
        // After the dialog closes, the screen still answers a tab change and loads the shop.
        await("the shop tab", () -> tabs.getSelectedPosition() == 1 && shows(home, "精选套餐"));

        // offered again at the next start, where 忽略此版本 puts it off
        Home.closeAll();
        openHome();
        await("the update again", () -> updateDialog() != null);
        updateDialog().findViewById(R.id.tv_ignore).performClick();
        assertNull(updateDialog());
        Home.closeAll();
        // Removing the last checked version makes the next start check again. The wait on it shows
        // that the check returned 3.9.0, so the missing dialog comes from the ignore and not from
        // a check that never ran.
        PreferenceUtils.remove2(UpdateManager.lastCheckVersionName);
        openHome();
        await("the next start's check answered", () -> "3.9.0".equals(PreferenceUtils.getString(UpdateManager.lastCheckVersionName, "")));
        Home.idle();
        assertNull(updateDialog());
    }

    /** The update dialog showing, or null. */
    private static Dialog updateDialog() {
        // ShadowDialog lists every dialog shown during the test, closed ones included, so
        // isShowing filters them out.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.tv_ignore) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** The grid cell of the messages tab with the title. */
    private static View findCell(Activity activity, String title) {
        return find(activity.getWindow().getDecorView(), title, R.id.fl_menu);
    }

    /** The list row of the messages tab with the title. */
    private static View findRow(Activity activity, String title) {
        return find(activity.getWindow().getDecorView(), title, R.id.rl_title);
    }

    /** The shown list item that holds a view with the id and the title. */
    private static View find(View view, String title, int id) {
        // Views that are not groups or not shown are skipped, so rows of tabs that are off screen
        // never match.
        if (!(view instanceof android.view.ViewGroup) || !view.isShown()) {
            return null;
        }
        android.view.ViewGroup group = (android.view.ViewGroup) view;
        // one item: a child of a list, holding the view with the id and the title
        if (group.getParent() instanceof RecyclerView && group.findViewById(id) != null && shows(group, title)) {
            return group;
        }
        // The search is depth-first and returns the first match in child order.
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = find(group.getChildAt(i), title, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
