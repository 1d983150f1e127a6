/*
 * Shared helpers for the main/common tests, all built on the one server that AppDriver.server()
 * gives. Tests log in, open screens by route or host fragments, then poll with await; READER is
 * the user most of them act as.
 */
package com.welnelin.mishifeng.maincommon;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.mishifeng.AppDriver;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.util.AccountUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import apiserver.Store;

/** What the main/common tests share: the server's store, logins, routes, fragment hosts. */
final class Screens {
    static final long READER = 1001;

    private Screens() {
    }

    static Store store() throws Exception {
        return AppDriver.server().store();
    }

    /** Logs the app in as the user (a fresh login of the server). */
    static void login(long userId) throws Exception {
        // The server issues the token first, so the saved account carries a token it accepts.
        String token = store().issueToken(userId);
        // The nickname is u followed by the id, for example u1001 for READER.
        AccountUtils.saveAccount("{\"id\":" + userId + ",\"token\":\"" + token + "\",\"nickname\":\"u" + userId + "\"}");
    }

    /** Opens a route as the app does (JumpService, ARouter) and the screen it starts. */
    static Activity route(AppDriver driver, String path, Bundle extras) throws Exception {
        Activity current = BaseApplication.getInstance().getCurrentActivity();
        JumpService.navigate(path, extras);
        // A screen started from the current one is followed from it; when nothing is current or
        // nothing was followed, the next intent started on the application is opened instead.
        Activity opened = current != null ? driver.follow(current) : null;
        if (opened == null) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(path + " opened nothing", next);
            opened = driver.open(next);
        }
        return opened;
    }

    /**
     * Keys and values alternate; an odd count throws on the last key, and every value is put as a
     * string.
     */
    static Bundle extras(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return bundle;
    }

    /** A plain screen holding the fragment, as the feature modules' screens hold it. */
    static <F extends Fragment> F host(F fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(android.R.id.custom);
        activity.setContentView(container);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.custom, fragment).commitNow();
        return fragment;
    }

    static void await(AppDriver driver, String what, BooleanSupplier condition) throws InterruptedException {
        // Eight seconds at most; the label names what did not happen.
        assertTrue(what, driver.waitFor(condition, Duration.ofSeconds(8)));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
