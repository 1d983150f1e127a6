package com.welnelin.mishifeng.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.welnelin.mishifeng.ApiTestServer;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.R;
import com.welnelin.mishifeng.common.model.PhotoItem;
import com.welnelin.mishifeng.common.model.WaterMarkModel;
import com.welnelin.mishifeng.common.util.BitmapUtils;
import com.welnelin.mishifeng.common.util.PhoneUtils;
import com.welnelin.mishifeng.common.util.PreferenceUtils;
import com.welnelin.mishifeng.common.util.ViewUtils;
import com.welnelin.mishifeng.common.widget.GuideWatermarkView;
import com.welnelin.mishifeng.common.widget.operate.ImageObject;
import com.welnelin.mishifeng.common.widget.operate.OperateView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ViewOrEditPhotoActivityTest {
    private final JsonArray watermarks = ApiTestServer.seed("watermarks");
    private final ArrayList<PhotoItem> photos = new ArrayList<>();
    private ActivityController<ViewOrEditPhotoActivity> controller;
    private ViewOrEditPhotoActivity activity;

    /** The editor keeps its counts in AppConst until it is destroyed, as the system does. */
    @After
    public void destroy() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** A picture on the device, as the album hands it to the editor. */
    private PhotoItem photo(int id) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + id + ".png");
        try (InputStream in = getClass().getResourceAsStream("/files/avatar/bee.png")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        PhotoItem item = new PhotoItem(file.getPath(), 0, 0, file.length());
        item.setId(id);
        return item;
    }

    private boolean showsGuide() {
        for (int i = 0; i < activity.contentLayout.getChildCount(); i++) {
            if (activity.contentLayout.getChildAt(i) instanceof GuideWatermarkView) {
                return true;
            }
        }
        return false;
    }

    private long watermarkId(int index) {
        return watermarks.get(index).getAsJsonObject().get("id").getAsLong();
    }

    /**
     * Opens the editor on two photos as the album does, waits for the server's watermarks, and
     * opens the watermark list, which on the first visit closes the guide over the first photo
     * and puts the first watermark on every photo.
     */
    private void openEditor() throws Exception {
        openEditor(0);
    }

    /** As openEditor, at a page. */
    private void openEditor(int position) throws Exception {
        startEditor(position);

        ApiTestServer.await("the watermark files", () -> PreferenceUtils.getString("watermarks", "").split(",").length == watermarks.size());
        assertTrue(new File(BitmapUtils.getWatermarkPath(activity, watermarkId(0))).exists());
        ApiTestServer.await("the guide", this::showsGuide);
        View next = activity.findViewById(R.id.tv_next_step);
        assertFalse(next.isEnabled());
        activity.findViewById(R.id.li_water_mark).performClick();
        ApiTestServer.await("the next step", next::isEnabled);
    }

    /** Opens the editor on two photos as the album does, on the user's first visit. */
    private void startEditor() throws Exception {
        startEditor(0);
    }

    /** As startEditor, on the test's photos if it has any, at a page. */
    private void startEditor(int position) throws Exception {
        // the server, and a host with an Android id, which names the stamped files (AppDriver)
        ApiTestServer.store();
        ApiTestServer.login(1001);
        // the app's preferences outlive a test here (PreferenceUtils keeps the first app's file)
        PreferenceUtils.remove2("watermarks");
        PreferenceUtils.remove2("firstIntoEdit");
        AppCompatActivity album = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        if (photos.isEmpty()) {
            photos.add(photo(1));
            photos.add(photo(2));
        }
        Bundle extras = new Bundle();
        extras.putSerializable("gallery_list", photos);
        extras.putInt("position", position);
        JumpService.navigate("/common/view-or-edit-gallery", extras);
        Intent intent = shadowOf(album).getNextStartedActivity();
        controller = Robolectric.buildActivity(ViewOrEditPhotoActivity.class, intent).setup();
        activity = controller.get();
    }

    private void pick(int index) {
        RecyclerView chips = activity.findViewById(R.id.recycler_water_mark);
        assertEquals(watermarks.size(), chips.getAdapter().getItemCount());
        ApiTestServer.await("the watermark list", () -> chips.findViewHolderForAdapterPosition(index) != null);
        chips.findViewHolderForAdapterPosition(index).itemView.performClick();
    }

    /** Taps the next step, which stamps each photo into a new file and closes the editor. */
    private void stamp() {
        activity.findViewById(R.id.tv_next_step).performClick();
        ApiTestServer.await("the stamped photos", activity::isFinishing);
        File[] stamped = new File(activity.getFilesDir(), "images").listFiles((dir, name) -> name.startsWith("msf_wm_"));
        assertEquals(photos.size(), stamped.length);
    }

    private long stampedWith(int photo) {
        assertTrue(photos.get(photo).path.contains("msf_wm_"));
        return photos.get(photo).getWMPoint().getModel().getId();
    }

    /** As the start command draws the screens: the photos are decoded with the platform's graphics. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aWatermarkFromTheServerIsStampedOnThePhoto() throws Exception {
        openEditor();

        pick(1);
        stamp();

        assertEquals(watermarkId(1), stampedWith(0));
        assertEquals(watermarkId(0), stampedWith(1));
    }

    @Test
    public void aWatermarkForAllGoesOnEveryPhotoAndAnInactiveOneIsNotOffered() throws Exception {
        openEditor();

        ((CheckBox) activity.findViewById(R.id.cb_apply_all)).setChecked(true);
        pick(1);
        pick(2);
        stamp();

        assertFalse(watermarks.get(2).getAsJsonObject().get("is_active").getAsBoolean());
        assertEquals(watermarkId(1), stampedWith(0));
        assertEquals(watermarkId(1), stampedWith(1));
    }

    /** A photo's editing page, by the tag its pager gives it. */
    private PhotoViewOrEditFragment page(int photo) {
        ViewPager pager = activity.findViewById(R.id.vp_container);
        return (PhotoViewOrEditFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + photos.get(photo).getId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aWatermarkLeftSelectedIsStampedWithoutItsFrame() throws Exception {
        openEditor();
        OperateView canvas = ReflectionHelpers.getField(page(0), "operateView");
        Point mark = ((ImageObject) ReflectionHelpers.getField(page(0), "watermarkObject")).getPosition();
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, mark.x, mark.y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, mark.x, mark.y, 0));

        stamp();

        // the stamped file is the photo as it shows now, without the frame and handles
        Bitmap saved = BitmapFactory.decodeFile(photos.get(0).path);
        Bitmap shown = ViewUtils.captureViewBitmap(canvas);
        assertEquals(shown.getWidth(), saved.getWidth());
        for (int x = 0; x < shown.getWidth(); x++) {
            for (int y = 0; y < shown.getHeight(); y++) {
                int a = saved.getPixel(x, y);
                int b = shown.getPixel(x, y);
                assertTrue("the frame shows at " + x + "," + y, Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                        + Math.abs(Color.blue(a) - Color.blue(b)) + Math.abs(Color.alpha(a) - Color.alpha(b)) < 16);
            }
        }
    }

    @Test
    public void aPageSwipedToGivesItsOwnWatermarkPlaceToApplyToAll() throws Exception {
        // the first photo was stamped before, at (7, 11); the editor opens on the second
        PhotoItem stamped = photo(1);
        stamped.setWMPoint(new PhotoItem.Watermark(7, 11, new Gson().fromJson(watermarks.get(0), WaterMarkModel.class)));
        photos.add(stamped);
        photos.add(photo(2));
        openEditor(1);

        ((ViewPager) activity.findViewById(R.id.vp_container)).setCurrentItem(0);

        // the place that apply-to-all hands to the other photos
        assertEquals(new Point(7, 11), ReflectionHelpers.getField(activity, "watermarkPosition"));
    }

    /** Stamped files are named with an MD5, in its standard 32-digit hex. */
    @Test
    public void theMd5OfTheStampedFilesNamesKeepsItsLeadingZeros() {
        // d4 1d 8c d9 8f 00 b2 04 ...
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", PhoneUtils.md5(""));
    }

    @Test
    public void theWatermarksOpenedBeforeTheGuideCameCloseTheFirstVisit() throws Exception {
        startEditor();
        assertFalse(showsGuide());

        activity.findViewById(R.id.li_water_mark).performClick();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.li_select_water_mark).getVisibility());
        assertFalse(PreferenceUtils.getBoolean("firstIntoEdit", true));
    }
}
