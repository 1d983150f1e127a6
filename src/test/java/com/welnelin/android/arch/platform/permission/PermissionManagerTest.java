/*
 * PermissionManager.request builds a request on an activity. request either answers the listener
 * at once or asks the system under a request code. BaseActivity passes the system's answer to
 * PermissionManager.onRequestPermissionsResult, which calls the listener once and then forgets the
 * code.
 */
package com.welnelin.android.arch.platform.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.welnelin.android.arch.platform.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

// Job: runtime permission requests through PermissionManager and BaseActivity.
@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    /**
     * An empty BaseActivity subclass, so the result routing exercised is BaseActivity's own.
     */
    public static class HostActivity extends BaseActivity {
    }

    private final List<Boolean> results = new ArrayList<>();
    /**
     * Records only isSuccess, in call order.
     */
    private final PermissionManager.OnPermissionListener listener =
            (isSuccess, permissions, grantResults, rationales) -> results.add(isSuccess);

    @Test
    public void grantedPermissionsAnswerAtOnceAndDeniedOnesAreAskedFor() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The shadow grants CAMERA so the check passes with no system request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        PermissionManager.request(activity).setPermissions(Manifest.permission.CAMERA).setListener(listener).request();
        assertEquals(List.of(true), results);
        // No system request was made, since every permission asked for was already held.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // one permission missing: the whole list is asked for
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
        PermissionManager.request(activity).setPermissions(both).setListener(listener).request();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(both, asked.requestedPermissions);
        // Still one result: the listener waits for the system's answer.
        assertEquals(1, results.size());

        // the system's answer reaches the listener through the activity
        activity.onRequestPermissionsResult(asked.requestCode, both,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // One denied permission makes isSuccess false for the whole request.
        assertEquals(List.of(true, false), results);

        // once answered, the code is unknown
        assertFalse(PermissionManager.onRequestPermissionsResult(activity, asked.requestCode, both,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}));
        // Returns false for a code that is no longer pending, and the listener is not called.
        assertEquals(2, results.size());

        // A later request still works after the earlier code was dropped, and a grant yields true.
        PermissionManager.request(activity).setPermissions(Manifest.permission.RECORD_AUDIO).setListener(listener).request();
        asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of(true, false, true), results);
    }
}
