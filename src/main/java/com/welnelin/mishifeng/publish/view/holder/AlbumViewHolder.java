/*
 * Row for an album folder: setSelectedCount shows or hides a count badge directly, while
 * updateItem pushes folder values into the bound view model and applies the binding immediately.
 */
package com.welnelin.mishifeng.publish.view.holder;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.mishifeng.publish.R;
import com.welnelin.mishifeng.publish.viewmodel.AlbumItemViewModel;
import com.facebook.drawee.view.SimpleDraweeView;

public class AlbumViewHolder extends RecyclerView.ViewHolder {
    private final TextView countView;
    private final ViewDataBinding binding;
    private final AlbumItemViewModel viewModel;

    public AlbumViewHolder(View itemView, ViewDataBinding binding, AlbumItemViewModel viewModel) {
        super(itemView);
        SimpleDraweeView thumbnail = itemView.findViewById(R.id.iv_cover);
        countView = itemView.findViewById(R.id.tv_selected_count);
        this.binding = binding;
        this.viewModel = viewModel;
    }

    public void setSelectedCount(int count) {
        // A count of zero or less hides the badge with GONE, so it takes no space.
        if (count > 0) {
            countView.setVisibility(View.VISIBLE);
            countView.setText(String.valueOf(count));
        } else {
            countView.setVisibility(View.GONE);
        }
    }

    public void updateItem(String folderName, String folderPath, int coverResId, String coverUri, int count) {
        viewModel.setName(folderName);
        viewModel.setAddress(folderPath);
        // The cover URL receives the resource id as text, and the cover URI goes into the extra
        // field.
        viewModel.setCoverUrl(String.valueOf(coverResId));
        viewModel.setExtra(coverUri);
        viewModel.setSelectedCount(count);
        // Applies the bindings now rather than on the next frame, so a recycled row does not
        // briefly show the previous folder.
        binding.executePendingBindings();
    }
}
