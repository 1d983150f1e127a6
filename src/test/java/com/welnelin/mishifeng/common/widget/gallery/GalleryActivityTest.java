/*
 * Tests GalleryActivity opened through JumpService's "/common/gallery" route. The route's Intent
 * is taken from a plain host activity and started under Robolectric, so the extras arrive as the
 * app would send them. Helpers make GalleryImage entries over files in the app's cache directory
 * and drive the delete sheet. The tests check the opening page and the "n/m" title, the success
 * and failure toasts of a delete, and that state survives recreate and a stop while a delete is
 * pending. The controller field is shared with the @After step, which tears down whichever
 * activity the test opened.
 */
package com.welnelin.mishifeng.common.widget.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.welnelin.mishifeng.ApiTestServer;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    /**
     * Set by open; every test must call open, or destroy fails on null.
     */
    private ActivityController<GalleryActivity> controller;

    @After
    public void destroy() {
        // Tears down the current instance, which after recreate is the new activity.
        controller.pause().stop().destroy();
    }

    /**
     * With onDisk false the path points at a missing file, which is how the failure test makes the
     * delete fail.
     */
    private static GalleryImage image(int id, boolean onDisk) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery" + id + ".jpg");
        if (onDisk) {
            // createNewFile returns false when the file already exists from an earlier test in the
            // same cache directory, so exists() keeps that case passing.
            assertTrue(file.createNewFile() || file.exists());
        }
        return new GalleryImage(id, file.getPath());
    }

    private GalleryActivity open(ArrayList<GalleryImage> images, int position) {
        // The host only gives the route an activity to start from; the Intent it started is then
        // built into the real GalleryActivity.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putSerializable("gallery_list", images);
        extras.putInt("gallery_position", position);
        JumpService.navigate("/common/gallery", extras);
        Intent intent = shadowOf(host).getNextStartedActivity();
        controller = Robolectric.buildActivity(GalleryActivity.class, intent).setup();
        return controller.get();
    }

    /** Taps delete on the current photo and confirms in the sheet. */
    private static void deleteCurrent(GalleryActivity activity) {
        activity.findViewById(R.id.iv_delete).performClick();
        // The sheet is added as a fragment, so the test waits for its tag instead of assuming it
        // is there right after the click.
        ApiTestServer.await("the delete sheet", () -> activity.getSupportFragmentManager().findFragmentByTag("Custom Bottom Sheet") != null);
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("Custom Bottom Sheet");
        sheet.getView().findViewById(R.id.tv_delete).performClick();
        // A delete ends with a toast either way, so the first toast marks that it has finished.
        ApiTestServer.await("the delete", () -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void opensAtTheChosenPhotoAndDeletesIt() throws IOException {
        ArrayList<GalleryImage> images = new ArrayList<>();
        images.add(image(1, true));
        images.add(image(2, true));
        images.add(image(3, true));
        GalleryActivity activity = open(images, 1);
        TextView title = activity.findViewById(R.id.tv_title);
        ViewPager pager = activity.findViewById(R.id.vp_gallery);
        assertEquals(1, pager.getCurrentItem());
        // Position 1 of 3 is shown 1-based as "2/3".
        assertEquals("2/3", title.getText().toString());

        deleteCurrent(activity);

        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery2.jpg").exists());
        assertEquals(2, pager.getAdapter().getCount());
        // After deleting index 1 of 3, two remain and the pager stays at index 1, now the former
        // third photo, so the title reads "2/2".
        assertEquals("2/2", title.getText().toString());
    }

    @Test
    public void aRecreatedGalleryKeepsItsPhotosAndPlace() throws IOException {
        ArrayList<GalleryImage> images = new ArrayList<>();
        images.add(image(1, true));
        images.add(image(2, true));
        images.add(image(3, true));
        open(images, 1);

        // recreate rebuilds the activity from saved state; controller.get() returns the new
        // instance, so the earlier reference must not be used afterwards.
        controller.recreate();

        ViewPager pager = controller.get().findViewById(R.id.vp_gallery);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aDeleteThatEndsAfterTheUserLeftStillClosesTheSheet() throws IOException {
        ArrayList<GalleryImage> images = new ArrayList<>();
        images.add(image(4, true));
        images.add(image(5, true));
        GalleryActivity activity = open(images, 0);
        activity.findViewById(R.id.iv_delete).performClick();
        ApiTestServer.await("the delete sheet", () -> activity.getSupportFragmentManager().findFragmentByTag("Custom Bottom Sheet") != null);
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("Custom Bottom Sheet");

        sheet.getView().findViewById(R.id.tv_delete).performClick();
        // the user leaves before the file is gone
        controller.pause().stop();
        ApiTestServer.await("the delete", () -> ShadowToast.getLatestToast() != null);
        controller.restart().start().resume();

        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Custom Bottom Sheet"));
    }

    @Test
    public void aPhotoThatIsNoLongerThereStaysListed() throws IOException {
        ArrayList<GalleryImage> images = new ArrayList<>();
        // No file is made, so the delete cannot remove it.
        images.add(image(7, false));
        GalleryActivity activity = open(images, 0);

        deleteCurrent(activity);

        assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
        // A failed delete must neither close the gallery nor drop the photo, so the title stays
        // "1/1".
        assertFalse(activity.isFinishing());
        assertEquals("1/1", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }
}
