/*
 * Launches the app like a person would and follows it screen by screen: the splash, then whatever
 * it starts within 10 s. If that is the city list, it waits for the cities, clicks the first one,
 * delivers the result to the splash and follows the splash again to the home screen. On the home
 * screen it waits for the first tab's feed. Each screen goes through report, which lets animations
 * finish, saves a screenshot and prints a line. When nothing opens it prints why and returns
 * without failing, since nothing here asserts.
 */
package com.welnelin.mishifeng;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.mishifeng.city.view.CityListActivity;
import com.welnelin.mishifeng.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * The README's start command: runs the app from its launcher with the server replacement, waits
 * through the splash as a person would, and reports each screen that opened with a screenshot in
 * target/screenshots. Not part of the test suite (run it with -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * A relative path, so it resolves against the working directory of the test run.
     */
    private static final File SCREENSHOTS = new File("target/screenshots");

    @Test
    public void start() throws Exception {
        AppDriver.server();
        AppDriver driver = new AppDriver();
        Activity splash = driver.launch();
        report(driver, splash);
        Activity[] next = new Activity[1];
        // The same polling as AppStartTest's next: follow until an activity appears or 10 s pass.
        driver.waitFor(() -> {
            try {
                next[0] = driver.follow(splash);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return next[0] != null;
        }, Duration.ofSeconds(10));
        if (next[0] == null) {
            System.out.println("[start] nothing opened after the splash");
            return;
        }
        Activity screen = next[0];
        if (screen instanceof CityListActivity) {
            ViewGroup cities = screen.findViewById(com.welnelin.mishifeng.city.R.id.layout_city_list);
            GridLayout grid = cities.findViewById(com.welnelin.mishifeng.city.R.id.grid_city_list);
            // Cities arrive from the server after the screen opens, so the screenshot waits until
            // the grid has children.
            driver.waitFor(() -> grid.getChildCount() > 0, Duration.ofSeconds(10));
            report(driver, screen);
            View first = grid.getChildAt(0);
            System.out.println("[start] choosing " + ((android.widget.TextView) first).getText());
            first.performClick();
            // Hands the city list's result to the splash, which then starts the home screen.
            driver.deliverResult(splash, screen);
            Activity[] home = new Activity[1];
            driver.waitFor(() -> {
                try {
                    // follow is asked about the splash again. What it returns now is the screen
                    // started after the result.
                    home[0] = driver.follow(splash);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                return home[0] != null;
            }, Duration.ofSeconds(5));
            if (home[0] == null) {
                System.out.println("[start] the splash opened no next screen");
                return;
            }
            screen = home[0];
        }
        if (screen instanceof MainActivity) {
            // the feed of the home screen's first tab comes from the server
            View pager = screen.findViewById(com.welnelin.mishifeng.main.R.id.view_pager);
            // The list is looked up anew on each poll, because the pager may not have created its
            // page yet when the wait starts.
            boolean loaded = driver.waitFor(() -> {
                RecyclerView feed = pager.findViewById(com.welnelin.mishifeng.main.R.id.recycler_view);
                return feed != null && feed.getChildCount() > 0;
            }, Duration.ofSeconds(10));
            RecyclerView feed = pager.findViewById(com.welnelin.mishifeng.main.R.id.recycler_view);
            // The adapter's count covers every loaded item, while getChildCount counts only the
            // rows laid out on screen.
            System.out.println("[start] home feed: " + (loaded ? feed.getAdapter().getItemCount() + " items" : "nothing came"));
        } else {
            // A condition that never holds makes waitFor simply pass the full 2 s, so other
            // screens get time to load before the screenshot.
            driver.waitFor(() -> false, Duration.ofSeconds(2));
        }
        report(driver, screen);
    }

    /**
     * Settles the screen, saves its screenshot into SCREENSHOTS and prints the activity's class
     * with the file.
     */
    private static void report(AppDriver driver, Activity activity) throws Exception {
        settle(driver, activity);
        File file = AppDriver.screenshot(activity, SCREENSHOTS);
        System.out.println("[start] opened " + activity.getClass().getName() + " -> " + file);
    }

    /**
     * Lists fade their items in when first drawn; a screenshot is a single drawing, so the
     * animations it starts are run to their end before it is taken.
     */
    private static void settle(AppDriver driver, Activity activity) throws InterruptedException {
        // A 300 ms pause, made from a wait whose condition never holds.
        driver.waitFor(() -> false, Duration.ofMillis(300));
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a width or height of 0, so a root not yet laid out (0×0)
        // gets a 1×1 bitmap. The drawing is thrown away; it only makes the items start their
        // animations.
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
        endAnimations(root);
    }

    private static void endAnimations(View view) {
        // Clears this view's Animation, then recurses depth-first into every child, so the whole
        // tree is reached.
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
