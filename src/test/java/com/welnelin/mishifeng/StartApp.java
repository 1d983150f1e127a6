package com.welnelin.mishifeng;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.welnelin.mishifeng.city.view.CityListActivity;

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
    private static final File SCREENSHOTS = new File("target/screenshots");

    @Test
    public void start() throws Exception {
        AppDriver.server();
        AppDriver driver = new AppDriver();
        Activity splash = driver.launch();
        report(splash);
        Activity[] next = new Activity[1];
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
            driver.waitFor(() -> grid.getChildCount() > 0, Duration.ofSeconds(10));
            report(screen);
            View first = grid.getChildAt(0);
            System.out.println("[start] choosing " + ((android.widget.TextView) first).getText());
            first.performClick();
            driver.deliverResult(splash, screen);
            driver.waitFor(() -> false, Duration.ofSeconds(1));
            Activity home = driver.follow(splash);
            if (home != null) {
                report(home);
            } else {
                System.out.println("[start] the splash opened no next screen");
            }
        } else {
            driver.waitFor(() -> false, Duration.ofSeconds(2));
            report(screen);
        }
    }

    private static void report(Activity activity) throws Exception {
        File file = AppDriver.screenshot(activity, SCREENSHOTS);
        System.out.println("[start] opened " + activity.getClass().getName() + " -> " + file);
    }
}
