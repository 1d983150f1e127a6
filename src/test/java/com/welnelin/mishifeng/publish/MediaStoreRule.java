/*
 * Answers the album screens' media queries from pictures a test creates, and drives and reads the
 * album and photo-tile views. install empties the shared row list and registers the class as the
 * provider of the media authority, so it must run before addPicture in each test. addPicture
 * writes a real JPEG and prepends a row describing it. query turns those rows into a MatrixCursor,
 * folding them to one row per bucket when the selection groups. pickAll and tiles work on the
 * app's views through Publishing helpers and read the same rows to know how many pictures to
 * expect.
 */
package com.welnelin.mishifeng.publish;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.welnelin.mishifeng.AppDriver;
import com.welnelin.mishifeng.common.model.UploadPhotoItem;
import com.welnelin.mishifeng.common.widget.UpLoadPhotoView;
import com.welnelin.mishifeng.publish.view.EntranceAlbumFragment;
import com.welnelin.mishifeng.publish.view.PublishEntranceActivity;
import com.welnelin.mishifeng.publish.viewmodel.PreviewImageViewModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The device's media store for the album screens: a provider of the "media" authority holding the
 * pictures a test puts there (real JPEG files in the app's external files folder). It answers
 * each query with the columns asked for, in the order added (newest first, as the album asks);
 * the album query's "count(bucket_id) as album_count" column counts the rows of each bucket.
 * pickAll picks them in the album as a person does.
 */
public class MediaStoreRule extends ContentProvider {
    /**
     * Static, so rows added through the static helpers reach whichever provider instance
     * Robolectric creates; index 0 is always the newest picture.
     */
    private static final List<Map<String, Object>> ROWS = new ArrayList<>();

    /** Installs the provider with no media. */
    public static void install() {
        // Clearing comes before registering because the static list outlives a test, so each test
        // starts with an empty album.
        ROWS.clear();
        Robolectric.setupContentProvider(MediaStoreRule.class, MediaStore.AUTHORITY);
    }

    /** A picture of the size and colour in the camera album; its file. */
    public static File addPicture(String name, int width, int height, int color) throws IOException {
        // The picture is a real file, so the album can decode it from the absolute path stored in
        // the _data column.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/Camera");
        // The result of mkdirs is ignored: it is false when the folder already exists, and a
        // folder that could not be made shows up as an IOException from the stream below.
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A colour of 0 falls back to yellow, so callers can pass 0 for any visible picture, as
        // PublishArticleTest does for noodles.jpg.
        new Canvas(bitmap).drawColor(color == 0 ? Color.YELLOW : color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Map<String, Object> row = new LinkedHashMap<>();
        // The id is one more than the row count before adding, so the first picture gets 1 and the
        // second 2; install's clear keeps ids from repeating within a test.
        row.put("_id", ROWS.size() + 1);
        row.put("_display_name", name);
        row.put("_data", file.getAbsolutePath());
        // Seconds rather than milliseconds, the unit of the media store's date_added column.
        row.put("date_added", System.currentTimeMillis() / 1000);
        // Every picture goes into the same bucket, so the grouped album query returns one album
        // whose album_count equals the number of pictures.
        row.put("bucket_id", "camera");
        row.put("bucket_display_name", "Camera");
        row.put("width", width);
        row.put("height", height);
        row.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        row.put("duration", 0);
        row.put("mime_type", "image/jpeg");
        row.put("title", name);
        // Prepending keeps the newest first: adding noodles.jpg and then soup.jpg leaves the rows
        // as soup, noodles, which is the order the grid shows and pickAll taps.
        ROWS.add(0, row);
        return file;
    }

    /**
     * Picks every picture of the album screen (PublishEntranceActivity) in the grid's order, as a
     * person does, and taps the next step: each tap once the picture shown is framed in the
     * preview, and more than the album's 50 ms (of the wall clock) after the one before.
     */
    public static void pickAll(AppDriver driver, PublishEntranceActivity entrance) throws InterruptedException {
        // The album is taken as the activity's first fragment, so the album tab must be the one
        // shown when this runs.
        EntranceAlbumFragment album = (EntranceAlbumFragment) entrance.getSupportFragmentManager().getFragments().get(0);
        RecyclerView grid = album.getView().findViewById(R.id.photo_grid);
        // the header, the pictures, the footer
        Publishing.await(driver, "the album lists the pictures", () -> Publishing.count(grid) == ROWS.size() + 2);
        PreviewImageViewModel preview = new ViewModelProvider(entrance).get(PreviewImageViewModel.class);
        // True once the preview holds a photo and that photo reports isMoveAndScale; it is checked
        // before every tap and once more after the last.
        BooleanSupplier framed = () -> preview.getPreviewPhoto().getValue() != null && preview.getPreviewPhoto().getValue().isMoveAndScale();
        // Positions start at 1 because position 0 is the header, so the last picture sits at
        // ROWS.size().
        for (int position = 1; position <= ROWS.size(); position++) {
            Publishing.await(driver, "the picture is framed in the preview", framed);
            // The 100 ms of real sleep keeps each tap more than 50 ms of wall clock after the one
            // before.
            Thread.sleep(100);
            // laidOut runs before findViewHolderForAdapterPosition, which only finds holders for
            // positions that have been laid out.
            Publishing.laidOut(grid).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.medium_check).performClick();
        }
        Publishing.await(driver, "the last picture is framed in the preview", framed);
        album.tvNextStep.performClick();
    }

    /** The add tile, as tiles() gives it. */
    public static final String ADD_TILE = "ic_common_publish_upload";

    /** A photo's tile, as tiles() gives it: its file's name, and the delete badge. */
    public static String tile(UploadPhotoItem photo) {
        // Only the last name of the URI's path is kept, matching what tiles() takes from the image
        // request; a photo at .../soup.jpg gives "soup.jpg ×".
        return new File(photo.getUri().getPath()).getName() + " ×";
    }

    /**
     * The tiles of a photo view (UpLoadPhotoView) in their order, each as the name of the file its
     * image shows, with " ×" when its delete badge shows.
     */
    public static List<String> tiles(UpLoadPhotoView photos) {
        RecyclerView tiles = Publishing.laidOut(photos.findViewById(R.id.recycler_image));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < tiles.getAdapter().getItemCount(); i++) {
            View tile = tiles.findViewHolderForAdapterPosition(i).itemView;
            // the controller names the request of the image it shows
            Matcher uri = Pattern.compile("uri=([^,]+)").matcher(
                    String.valueOf(((SimpleDraweeView) tile.findViewById(R.id.sd_image)).getController()));
            // A controller that names no uri gives an empty name, and the " ×" suffix depends only
            // on the delete badge's visibility.
            shown.add((uri.find() ? Uri.parse(uri.group(1)).getLastPathSegment() : "")
                    + (tile.findViewById(R.id.img_delete).getVisibility() == View.VISIBLE ? " ×" : ""));
        }
        return shown;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Columns are named from the projection alone; the URI, selection arguments and sort order
        // are never consulted, so rows always come in list order.
        String[] columns = new String[projection.length];
        for (int i = 0; i < projection.length; i++) {
            // An aliased column such as "count(bucket_id) as album_count" is named by its last
            // word, album_count, so the cursor offers the name the album reads.
            columns[i] = projection[i].contains(" as ") ? projection[i].substring(projection[i].lastIndexOf(' ') + 1) : projection[i];
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        // A selection containing GROUP BY marks the album query; any other query lists every
        // picture.
        boolean albums = selection != null && selection.contains("GROUP BY");
        Map<Object, Integer> counts = new LinkedHashMap<>();
        // Bucket totals are counted over all rows before any row is added, so each album row
        // carries its bucket's full total, for example 2 for two camera pictures.
        for (Map<String, Object> row : ROWS) {
            counts.merge(row.get("bucket_id"), 1, Integer::sum);
        }
        List<Object> bucketsDone = new ArrayList<>();
        for (Map<String, Object> row : ROWS) {
            // For the album query only the first, newest row of each bucket is kept; the picture
            // query keeps every row.
            if (albums && bucketsDone.contains(row.get("bucket_id"))) {
                continue;
            }
            bucketsDone.add(row.get("bucket_id"));
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // A column that a row does not hold, other than album_count, comes out as null.
                values[i] = "album_count".equals(columns[i]) ? counts.get(row.get("bucket_id")) : row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Only queries are served; the write methods change nothing and return null or zero rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
