/*
 * Checks that BaseApplication follows activity lifecycles. The current activity is the last one
 * resumed and is cleared when that activity stops. The count covers activities created and not yet
 * destroyed.
 */
package com.welnelin.android.arch.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BaseApplicationTest {

    @Test
    public void tracksTheCurrentActivityAndTheCount() {
        BaseApplication app = BaseApplication.getInstance();
        // setup runs create, start and resume, so the new activity becomes current.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertSame(first.get(), app.getCurrentActivity());

        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // Stopping does not lower the count; it reaches zero only after both are destroyed.
        assertEquals(2, app.getActivityCount());
        // the first one stopping after the second resumed keeps the second current
        first.pause().stop();
        assertSame(second.get(), app.getCurrentActivity());

        second.pause().stop();
        assertNull(app.getCurrentActivity());
        first.destroy();
        second.destroy();
        assertEquals(0, app.getActivityCount());
    }
}
