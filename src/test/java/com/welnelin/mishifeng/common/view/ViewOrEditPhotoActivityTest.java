package com.welnelin.mishifeng.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.welnelin.mishifeng.ApiTestServer;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.R;
import com.welnelin.mishifeng.common.model.PhotoItem;
import com.welnelin.mishifeng.common.util.BitmapUtils;
import com.welnelin.mishifeng.common.util.PreferenceUtils;
import com.welnelin.mishifeng.common.widget.GuideWatermarkView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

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
        startEditor();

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
        // the server, and a host with an Android id, which names the stamped files (AppDriver)
        ApiTestServer.store();
        ApiTestServer.login(1001);
        // the app's preferences outlive a test here (PreferenceUtils keeps the first app's file)
        PreferenceUtils.remove2("watermarks");
        PreferenceUtils.remove2("firstIntoEdit");
        AppCompatActivity album = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        photos.add(photo(1));
        photos.add(photo(2));
        Bundle extras = new Bundle();
        extras.putSerializable("gallery_list", photos);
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

    @Test
    public void theWatermarksOpenedBeforeTheGuideCameCloseTheFirstVisit() throws Exception {
        startEditor();
        assertFalse(showsGuide());

        activity.findViewById(R.id.li_water_mark).performClick();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.li_select_water_mark).getVisibility());
        assertFalse(PreferenceUtils.getBoolean("firstIntoEdit", true));
    }
}
