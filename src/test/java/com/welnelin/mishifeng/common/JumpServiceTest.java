/*
 * Checks JumpService's navigation from a bare AppCompatActivity host, reading what Robolectric
 * recorded as started. One test routes for a result and checks the request code and extras on the
 * recorded intent. The other shows that a route opened with the last argument set to true depends
 * on login state.
 */
package com.welnelin.mishifeng.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.welnelin.mishifeng.ApiTestServer;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.widget.gallery.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class JumpServiceTest {

    /**
     * Null-safe, because getNextStartedActivity returns null when nothing was started. Only the
     * component's class name is compared.
     */
    private static boolean opensGallery(Intent intent) {
        return intent != null && GalleryActivity.class.getName().equals(intent.getComponent().getClassName());
    }

    @Test
    public void aRouteForAResultReachesItsScreenWithTheExtras() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putInt("gallery_position", 2);

        // Request code 7 and the "gallery_position" extra of 2 must both arrive unchanged on the
        // recorded intent.
        JumpService.navigateForResult(host, 7, "/common/gallery", extras);

        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertTrue(opensGallery(started.intent));
        assertEquals(7, started.requestCode);
        assertEquals(2, started.intent.getIntExtra("gallery_position", 0));
    }

    @Test
    public void aRouteThatNeedsALoginOpensOnlyOnceLoggedIn() {
        // Logged out first, so the first call runs without a session whatever earlier tests did.
        AccountUtils.logout();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        JumpService.navigateFrom(host, "/common/gallery", null, true);
        // the login screen opens instead (its module may not be in the build)
        assertFalse(opensGallery(shadowOf(host).getNextStartedActivity()));

        // Logs user 1002 in on the test server. The same call as before must now open the gallery.
        ApiTestServer.login(1002);
        JumpService.navigateFrom(host, "/common/gallery", null, true);
        assertTrue(opensGallery(shadowOf(host).getNextStartedActivity()));
    }
}
