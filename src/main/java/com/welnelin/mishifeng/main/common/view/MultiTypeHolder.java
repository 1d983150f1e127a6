/*
 * Base list holder that keeps the bound item in a public field; subclasses call super.setData
 * first, and reset does nothing here.
 */
package com.welnelin.mishifeng.main.common.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class MultiTypeHolder<T> extends RecyclerView.ViewHolder {

    public T data;

    public MultiTypeHolder(View itemView) {
        super(itemView);
    }

    public void setData(T data) {
        this.data = data;
    }

    public void reset(){

    }
}
