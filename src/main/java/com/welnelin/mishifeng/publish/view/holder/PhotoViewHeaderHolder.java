/*
 * ViewHolder with no behavior of its own; it only wraps the header item view it is given.
 */
package com.welnelin.mishifeng.publish.view.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class PhotoViewHeaderHolder extends RecyclerView.ViewHolder {
    public PhotoViewHeaderHolder(View itemView) {
        super(itemView);
    }
}
