/*
 * Opens the main module's screens through JumpService routes inside Robolectric and checks what
 * they show and where taps lead, against the server that setUp brings up. Each test routes to a
 * path and waits with Home.await until the expected texts are on screen. It then finds a
 * RecyclerView row by its text and clicks it. Results are read back through the launched
 * activity's intent, the shadow result, the latest dialog or toast, or the server itself. tearDown
 * closes every screen after each test. The business-area test restores its EventBus subscriber and
 * the selected area in a finally block.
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welnelin.android.browser.view.WebBrowserActivity;
import com.welnelin.mishifeng.AppDriver;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.City;
import com.welnelin.mishifeng.common.util.LocateUtils;
import com.welnelin.mishifeng.main.common.article.view.ArticleDetailActivity;
import com.welnelin.mishifeng.main.web.MainWebActivity;
import com.welnelin.mishifeng.main.web.MainWebFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

// Jobs: the topic square (/main/topiclist), the discussion square (/main/discussslist), the
// orders a note can be bound to (/main//order_list), the business areas (/main/selectcbd) and the
// web pages of the main module (/main/browser).
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    @Before
    public void setUp() throws Exception {
        // The server has to be up before any route, since every screen here loads its content from
        // it.
        AppDriver.server();
    }

    @After
    public void tearDown() {
        // Closes every screen so that activities from one test don't carry over into the next.
        Home.closeAll();
    }

    private static Activity route(String path, Bundle extras) throws Exception {
        JumpService.navigate(path, extras);
        return opened(path);
    }

    /**
     * Searches only the rows currently laid out as children, not the whole adapter. A row that is
     * not laid out gives null, and the caller's click then throws a NullPointerException.
     */
    private static View child(RecyclerView list, String words) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), words)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theTopicSquareHasThisPeriodsTopicThenTheEarlierOnesWithTheirNotes() throws Exception {
        Activity square = route("/main/topiclist", new Bundle());
        await("the topics", () -> shows(square, "#杭帮菜#") && shows(square, "往期回顾") && shows(square, "#烧烤#"));
        // The second topic of the first page is the one clicked below. Its article_num must appear
        // on screen as that row's note count.
        JsonObject bbq = data(call("GET", "open/interact/topiclists", "page_num", "1", "page_limit", "20", "need_pagination", "1"))
                .getAsJsonArray("list").get(1).getAsJsonObject();
        assertTrue("the notes tagged", shows(square, bbq.get("article_num").getAsInt() + "条笔记"));

        RecyclerView list = square.findViewById(R.id.rv_list);
        child(list, "#烧烤#").performClick();
        Activity page = opened("the topic's page");
        assertTrue(page instanceof WebBrowserActivity);
        // The row opens the web browser on a theme-detail url whose query ends with type=2 and
        // id=2.
        assertTrue(page.getIntent().getStringExtra("url").endsWith("/theme-detail?type=2&id=2"));
    }

    @Test
    public void theDiscussionSquarePutsTodaysOnTopAndOpensItsArticle() throws Exception {
        Activity square = route("/main/discussslist", new Bundle());
        await("the discussions", () -> shows(square, "#片儿川要不要加辣#") && shows(square, "往期讨论"));
        RecyclerView list = square.findViewById(R.id.recycler_view);
        // Child 0 must be today's discussion, since it is placed on top. Its go button, not the
        // row itself, opens the article.
        View today = list.getChildAt(0);
        assertTrue(shows(today, "#片儿川要不要加辣#"));
        today.findViewById(R.id.btn_go).performClick();
        Activity article = opened("the discussed article");
        assertTrue(article instanceof ArticleDetailActivity);
        assertEquals("20001", article.getIntent().getStringExtra("id"));
    }

    @Test
    public void anOrderIsChosenForTheNoteBeingPublished() throws Exception {
        login(1001);
        // A bare Activity is the caller, so the list is started for a result with request code 4
        // and its result can be read from the shadow.
        Activity publisher = Robolectric.buildActivity(Activity.class).setup().get();
        JumpService.navigateForResult(publisher, 4, "/main//order_list", Bundle.EMPTY);
        Activity orders = opened("the orders");
        await("the used order", () -> shows(orders, "虾爆鳝面单人餐"));
        RecyclerView list = orders.findViewById(R.id.rv_order_list);
        child(list, "虾爆鳝面单人餐").performClick();
        // Clicking a free order finishes the list at once, with RESULT_OK and the order's id, item
        // and branch names as string extras.
        assertTrue(orders.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(orders).getResultCode());
        Intent result = shadowOf(orders).getResultIntent();
        assertEquals("900002", result.getStringExtra("order_id"));
        assertEquals("虾爆鳝面单人餐", result.getStringExtra("item_name"));
        assertEquals("奎元馆", result.getStringExtra("branch_name"));
    }

    @Test
    public void anOrderWhoseNoteWasTakenDownIsUnboundFirst() throws Exception {
        String token = login(1005);
        Activity orders = route("/main//order_list", new Bundle());
        await("the order", () -> shows(orders, "烧烤探店双人餐"));
        RecyclerView list = orders.findViewById(R.id.rv_order_list);
        child(list, "烧烤探店双人餐").performClick();
        // For this order, whose note was taken down, the click shows a confirming dialog instead
        // of returning a result. The screen stays open until the positive button unbinds the note.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue("the screen stays", !orders.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("unbound", () -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server now lists 900005 first, with article_status 1.
        JsonObject order = data(call("GET", "open/order/list", "filter_type", "5", "token", token)).getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals(900005, order.get("id").getAsLong());
        assertEquals("free for a new note", 1, order.get("article_status").getAsInt());

        // After idling, the same row is clicked again and now finishes the screen, as a free
        // order's row does.
        Home.idle();
        child(list, "烧烤探店双人餐").performClick();
        assertTrue("chosen now", orders.isFinishing());
    }

    /** Collects the app's -203 (place changed) events. */
    public static class PlaceEvents {
        /**
         * Event types in arrival order. The test only asks whether -203 arrived.
         */
        final List<Integer> seen = new ArrayList<>();

        @Subscribe
        public void on(NotifyEvent event) {
            seen.add(event.getEventType());
        }
    }

    @Test
    public void aBusinessAreaOfTheCityIsChosen() throws Exception {
        // The selected city is saved first, because the area screen lists areas of that city. Its
        // zone, 330100, is the one the server's Hangzhou areas use.
        LocateUtils.saveSelectedCity(new Gson().fromJson(
                "{\"id\":330100,\"name\":\"杭州\",\"zone_id\":330100,\"lat\":30.2741,\"lng\":120.1551}", City.class));
        PlaceEvents events = new PlaceEvents();
        // The subscriber is registered before routing so that an event posted during the choice is
        // not missed. The finally block unregisters it and clears the selected area so later tests
        // start with none.
        EventBus.getDefault().register(events);
        try {
            Activity areas = route("/main/selectcbd", new Bundle());
            await("the areas", () -> shows(areas, "附近商圈") && shows(areas, "热门商圈") && shows(areas, "武林广场"));
            RecyclerView near = areas.findViewById(R.id.layout_near);
            // The click goes to the name view inside the row. It saves the area, finishes the
            // screen and posts event -203.
            child(near, "湖滨").findViewById(R.id.tv_name).performClick();
            assertEquals("湖滨", LocateUtils.getSelectedArea().getName());
            assertTrue(areas.isFinishing());
            assertTrue(events.seen.contains(-203));
        } finally {
            EventBus.getDefault().unregister(events);
            LocateUtils.saveSelectedArea(null);
        }
    }

    @Test
    public void theMainWebPageHostsProfilePagesAndWantsAnAddress() throws Exception {
        Bundle extras = new Bundle();
        // The url is built from RouteMapped's profile route, and the activity must host a
        // MainWebFragment in its content container.
        extras.putString("url", RouteMapped.buildUrl(RouteMapped.PROFILE));
        MainWebActivity page = (MainWebActivity) route("/main/browser", extras);
        assertNotNull(page.getSupportFragmentManager().findFragmentById(R.id.content_container));
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.content_container) instanceof MainWebFragment);

        // Started with no url extra, the activity finishes straight away.
        MainWebActivity empty = open(new Intent(RuntimeEnvironment.getApplication(), MainWebActivity.class));
        assertTrue(empty.isFinishing());
    }
}
