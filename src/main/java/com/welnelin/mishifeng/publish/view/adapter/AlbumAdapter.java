/*
 * Lists photo albums for a picker from a MediaStore cursor whose rows are album buckets, with one
 * extra "all photos" row in front. setCursor supplies the buckets, setPhotos the current selection
 * and setHeaderInfo the first row's cover. Only setCursor refreshes the list. Each bound row shows
 * how many selected photos fall in its bucket, found by matching bucket ids against the photo
 * list.
 */
package com.welnelin.mishifeng.publish.view.adapter;

import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.mishifeng.publish.R;
import com.welnelin.mishifeng.publish.databinding.PublishAdapterAlbumItemBinding;
import com.welnelin.mishifeng.publish.model.Photo;
import com.welnelin.mishifeng.publish.view.holder.AlbumViewHolder;
import com.welnelin.mishifeng.publish.viewmodel.AlbumItemViewModel;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumViewHolder> {
    private Cursor cursor;
    /**
     * Selected photos. Their total labels the first row, and their bucket ids give the per-album
     * counts.
     */
    private List<Photo> photos = new ArrayList<>();
    private String coverPath;
    private int coverType;

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    @Override
    public int getItemCount() {
        // Until a cursor arrives the list is empty, including the all-photos row.
        if (cursor == null) return 0;
        // Position 0 is the "all photos" entry
        return cursor.getCount() + 1;
    }

    /**
     * A null cursor is ignored, so once one is set the adapter keeps the last cursor it got.
     */
    public void setCursor(Cursor cursor) {
        if (cursor == null) return;
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.publish_adapter_album_item, parent, false);
        AlbumItemViewModel viewModel = new AlbumItemViewModel();
        PublishAdapterAlbumItemBinding binding = PublishAdapterAlbumItemBinding.bind(view);
        binding.setViewModel(viewModel);
        return new AlbumViewHolder(view, binding, viewModel);
    }

    public void setHeaderInfo(int coverType, String coverPath) {
        this.coverPath = coverPath;
        this.coverType = coverType;
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        if (cursor == null) return;
        if (getItemViewType(position) == 0) {
            // The all-photos row uses the header cover and the full selection size, and passes no
            // bucket id.
            holder.updateItem("所有照片", coverPath, coverType, null, photos.size());
            holder.setSelectedCount(photos.size());
        } else {
            // Rows after the first map one step back into the cursor. With three buckets
            // getItemCount is 4, and position 2 reads cursor row 1.
            cursor.moveToPosition(position - 1);
            int bucketIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int bucketNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int bucketCoverIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            String bucketId = cursor.getString(bucketIndex);
            int countInBucket = countPhotosInBucket(bucketId);
            holder.setSelectedCount(countInBucket);
            // The album_count column is read by name, so the cursor's query must supply it.
            holder.updateItem(cursor.getString(bucketNameIndex), cursor.getString(bucketCoverIndex),
                    cursor.getInt(cursor.getColumnIndex("album_count")),
                    cursor.getString(bucketIndex), countInBucket);
        }
    }

    /**
     * Counts selected photos whose bucket id equals the given one, scanning the whole list on
     * every bind. Returns 0 when none match.
     */
    private int countPhotosInBucket(String bucketId) {
        int count = 0;
        for (Photo photo : photos) {
            if (bucketId.equals(photo.getBucketId())) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks only the first row; every other position is an album.
        return position == 0 ? 0 : 1;
    }
}
