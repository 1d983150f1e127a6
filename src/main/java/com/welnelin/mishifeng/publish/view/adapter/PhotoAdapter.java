/*
 * Shows media rows from a MediaStore cursor as a photo grid in a RecyclerView, with an optional
 * header view before the rows and an optional footer view after them. Each bind moves the shared
 * cursor to the row, builds a Photo with photoFromCursor, and then sets the selection mask, check
 * number, video duration and a resized thumbnail load. Adapter positions are turned into cursor
 * positions by toCursorPosition, which subtracts one when a header is set. Data comes in through
 * swapCursor, and the chosen photos come in through setPhotos or replacePhotos.
 */
package com.welnelin.mishifeng.publish.view.adapter;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.publish.R;
import com.welnelin.mishifeng.publish.model.Photo;
import com.welnelin.mishifeng.publish.view.OnPhotoSelectListenter;
import com.welnelin.mishifeng.publish.view.holder.PhotoViewHeaderHolder;
import com.welnelin.mishifeng.publish.view.holder.PhotoViewHolder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Gives the rows to show; while it is null, getItemCount is 0, so the header and footer are
     * not shown either.
     */
    private Cursor cursor;
    private OnPhotoSelectListenter listener;
    /**
     * Holds a cursor index, not an adapter position, and starts at 0, so the first row shows the
     * selection mask until setSelectedPosition is called.
     */
    private int selectedPosition;
    private boolean hideDuration;
    /**
     * Holds the photos already chosen; a row's index in this list becomes its check number.
     */
    private List<Photo> photos;
    private View headerView;
    private View footerView;

    public PhotoAdapter(List<Photo> photos) {
        this.photos = photos;
    }
    public void setHideDuration(boolean hideDuration) {
        this.hideDuration = hideDuration;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    @Override
    public int getItemCount() {
        // For example, 10 cursor rows with both a header and a footer give 12 items.
        if (cursor != null) {
            return cursor.getCount() + (headerView == null ? 0 : 1) + (footerView == null ? 0 : 1);
        }
        return 0;
    }

    // View types: 0 = header, 1 = footer, 2 = photo item
    @Override
    public int getItemViewType(int position) {
        // With a header, a footer and 10 rows, position 0 is type 0, position 11 is type 1 and
        // positions 1 to 10 are type 2.
        if (headerView == null&&footerView==null){
            return 2;
        }else if (position==0&&headerView!=null){
            return 0;
        }else if(position==getItemCount()-1&&footerView!=null){
            return 1;
        }else{
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof PhotoViewHeaderHolder) {
            // Header and footer views need no binding.
        } else if (viewHolder instanceof PhotoViewHolder) {
            PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
            if (cursor != null) {
                Cursor cursor = this.cursor;
                // The cursor is shared by all binds, so it must be moved to this row before any
                // column is read; position 5 with a header reads row 4.
                cursor.moveToPosition(toCursorPosition(position));

                // Build the Photo from the current cursor row.
                Photo photo = photoFromCursor(cursor);
                // The second argument is passed as false, and the comparison uses the cursor index
                // because selectedPosition stores one.
                holder.updateSelectionMask(toCursorPosition(position) == selectedPosition, false);
                photo.setPosition(toCursorPosition(position));
                holder.setPhoto(photo);
                // indexOf uses Photo equality and gives -1 when no entry in photos equals this
                // row.
                holder.setCheckNumber(photos.indexOf(photo));
                // Duration is shown only for a video row when the user config grants video
                // permission and hideDuration is false; every other case clears it to 0.
                if (photo.getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO && AccountUtils.getUserConfig().getVideo().isPermission() && !hideDuration) {
                    holder.setDuration(photo.getDuration());
                } else {
                    holder.setDuration(0);
                }
                // The thumbnail is loaded from the row's file path as a file-scheme Uri.
                loadImage(holder.getThumbnail(), new Uri.Builder().scheme("file").path(photo.getPath()).build());
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A header or footer holder is returned only if that view is still set, so view types 0
        // and 1 fall through to a grid item when their view is null.
        if (headerView!=null&&viewType==0){
            return new PhotoViewHeaderHolder(headerView);
        }else if (footerView!=null&&viewType==1){
            return new PhotoViewHeaderHolder(footerView);
        }else{
            final View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.publish_adapter_item_grid_photo, parent, false);
            // The listener is captured when the holder is built, so setOnPhotoSelectListener
            // should run before holders are created.
            PhotoViewHolder holder = new PhotoViewHolder(itemView, listener);
            return holder;
        }
    }

    /**
     * Sets the footer without calling notify; the item count and view types change only on the
     * next refresh.
     */
    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void setOnPhotoSelectListener(OnPhotoSelectListenter listener) {
        this.listener = listener;
    }

    /**
     * Sets the currently selected image
     *
     * @param position Click position
     */
    public void setSelectedPosition(int position) {
        // Redraws all rows so the old and new selection masks both update.
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Same as setPhotos, but it also rebinds so the check numbers refresh.
     */
    public void replacePhotos(List<Photo> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    public static Photo photoFromCursor(Cursor data) {
        // The media type decides which columns are needed; only video rows read the duration
        // column.
        int mediaType = data.getInt(data.getColumnIndex("media_type"));
        Photo photo;
        if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            // The OrThrow lookups fail right away with IllegalArgumentException if the query left
            // out a required column.
            int durationColumnIndex = data.getColumnIndexOrThrow("duration");
            int mimeTypeColumnIndex = data.getColumnIndexOrThrow("mime_type");
            int dataColumnIndex = data.getColumnIndexOrThrow("_data");
            // The title column is read as the photo's name.
            int dateTakenColumnIndex = data.getColumnIndexOrThrow("title");
            int idColumnIndex = data.getColumnIndexOrThrow("_id");
            int dateAddedIndex = data.getColumnIndex("date_added");
            int dirIdIndex = data.getColumnIndex("bucket_id");
            int widthIndex = data.getColumnIndex("width");
            int heightIndex = data.getColumnIndex("height");
            // The two builders take their indexes in different orders (the video builder takes
            // data before mime, the image builder takes mime before data), so the arguments must
            // follow each signature.
            photo = buildVideoPhoto(data, dataColumnIndex, durationColumnIndex, mimeTypeColumnIndex, dateTakenColumnIndex, idColumnIndex, dateAddedIndex, dirIdIndex, widthIndex, heightIndex);
        } else {
            int mimeTypeColumnIndex = data.getColumnIndexOrThrow("mime_type");
            int dataColumnIndex = data.getColumnIndexOrThrow("_data");
            int dateTakenColumnIndex = data.getColumnIndexOrThrow("title");
            int idColumnIndex = data.getColumnIndexOrThrow("_id");
            int dateAddedIndex = data.getColumnIndex("date_added");
            int dirIdIndex = data.getColumnIndex("bucket_id");
            int widthIndex = data.getColumnIndex("width");
            int heightIndex = data.getColumnIndex("height");
            photo = buildImagePhoto(data, mimeTypeColumnIndex, dataColumnIndex, dateTakenColumnIndex, idColumnIndex, dateAddedIndex, dirIdIndex, widthIndex, heightIndex);
        }
        return photo;
    }


    public void swapCursor(Cursor cursor) {
        // Replaces the row source and rebinds everything; passing null empties the list, header
        // and footer included.
        this.cursor = cursor;
        this.notifyDataSetChanged();
    }

    public void loadImage(SimpleDraweeView draweeView, Uri uri) {
        // The decode is resized to the thumbnail's layout-param width and height, so the thumbnail
        // must have layout params set before loading.
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(
                        draweeView.getLayoutParams().width,
                        draweeView.getLayoutParams().height))
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(draweeView.getController())
                .build();
        draweeView.setController(controller);
    }

    private static Photo buildVideoPhoto(Cursor cursor,
                                         int imageDataColumnIndex,
                                         int imageDurationColumnIndex,
                                         int imageMimeTypeColumnIndex,
                                         int imageNameColumnIndex,
                                         int imageIdColumnIndex,
                                         int dateAddedIndex,
                                         int dirIdIndex,
                                         int widthIndex,
                                         int heightIndex) {
        String path = cursor.getString(imageDataColumnIndex);
        String dir = cursor.getString(dirIdIndex);
        String name = cursor.getString(imageNameColumnIndex);
        String mime = cursor.getString(imageMimeTypeColumnIndex);
        int duration = cursor.getInt(imageDurationColumnIndex);
        int id = cursor.getInt(imageIdColumnIndex);
        int width = cursor.getInt(widthIndex);
        int height = cursor.getInt(heightIndex);
        long date = cursor.getLong(dateAddedIndex);
        // Width, height and date come from optional columns, and the bucket_id value becomes the
        // dir field.
        return new Photo(path, dir, width, height, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, duration, id, name, date, mime);
    }

    private static Photo buildImagePhoto(Cursor cursor,
                                         int imageMimeTypeColumnIndex,
                                         int imageDataColumnIndex,
                                         int imageNameColumnIndex,
                                         int imageIdColumnIndex,
                                         int dateAddedIndex,
                                         int dirIdIndex,
                                         int widthIndex,
                                         int heightIndex) {
        String path = cursor.getString(imageDataColumnIndex);
        String dir = cursor.getString(dirIdIndex);
        String name = cursor.getString(imageNameColumnIndex);
        String mime = cursor.getString(imageMimeTypeColumnIndex);
        // Image rows have no duration column, so they always get 0 and never show a duration.
        int duration = 0;
        int id = cursor.getInt(imageIdColumnIndex);
        int width = cursor.getInt(widthIndex);
        int height = cursor.getInt(heightIndex);
        long date = cursor.getLong(dateAddedIndex);
        return new Photo(path, dir, width, height, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, duration, id, name, date, mime);
    }


    /**
     * Turns an adapter position into a cursor index: with a header, position 3 maps to row 2;
     * without one, positions map as they are.
     */
    public int toCursorPosition(int position) {
        return headerView != null ? position - 1 : position;
    }
}
