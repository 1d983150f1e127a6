/*
 * Minimal RecyclerView holder that only wraps the given item view.
 */
package com.welnelin.mishifeng.product.view.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ProductTypeHolder extends RecyclerView.ViewHolder {
    public ProductTypeHolder(View itemView) {
        super(itemView);
    }
}
