/*
 * Shows upload thumbnails, choosing how each image URI is loaded, when its delete button appears
 * and whether a failed-upload badge shows, all from the item's URI path and upload status.
 */
package com.welnelin.mishifeng.common.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.coorchice.library.SuperTextView;
import com.welnelin.mishifeng.common.R;
import com.welnelin.mishifeng.common.model.UploadPhotoItem;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.List;

public class UploadImageAdapter extends BaseQuickAdapter<UploadPhotoItem,BaseViewHolder> {

    public UploadImageAdapter(@LayoutRes int layoutResId, @Nullable List<UploadPhotoItem> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UploadPhotoItem item) {
        SimpleDraweeView imageView = helper.getView(R.id.sd_image);
        ImageView int_delete = helper.getView(R.id.img_delete);
        SuperTextView failed = helper.getView(R.id.stv_upload_failed);
        // A path containing the marker "common_publish_upload" sends the item to the else branch,
        // which shows its URI unchanged with delete hidden.
        if(item.getUri().getPath()==null||!item.getUri().getPath().contains("common_publish_upload")) {
            // A URI with no path is shown as is; a file path is wrapped in a FileProvider content
            // URI whose authority is the package name plus ".provider", for example "com.x" gives
            // "com.x.provider".
            imageView.setImageURI(item.getUri().getPath()==null?item.getUri():FileProvider.getUriForFile(getContext(),getContext().getPackageName()+".provider",new File(item.getUri().getPath())));
            // status 4: upload in progress, deleting is not allowed
            if(item.getUploadStatus()==4){
                int_delete.setVisibility(View.GONE);
            }else{
                int_delete.setVisibility(View.VISIBLE);
            }
        }else{
            int_delete.setVisibility(View.GONE);
            imageView.setImageURI(item.getUri());
        }

        // status 3: upload failed
        if(item.getUploadStatus() == 3){
            failed.setVisibility(View.VISIBLE);
        }else{
            failed.setVisibility(View.GONE);
        }
    }
}
