/*
 * Holds a view for root model types with no dedicated holder; its Void data type means it carries
 * no model.
 */
package com.welnelin.mishifeng.main.product.view.holder;

import android.view.View;

import com.welnelin.mishifeng.main.common.view.MultiTypeHolder;

/**
 * 未支持的根类型
 */
public class UnknownModelHolder extends MultiTypeHolder<Void> {
    public UnknownModelHolder(View itemView) {
        super(itemView);
    }
}
