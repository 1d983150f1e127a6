/*
 * Header row holder that passes its item view to MultiTypeHolder and binds no data itself.
 */
package com.welnelin.mishifeng.product.view.holder;

import android.view.View;

import com.welnelin.mishifeng.main.common.view.MultiTypeHolder;

public class ArticleProductHeaderHolder extends MultiTypeHolder {

    public ArticleProductHeaderHolder(View itemView) {
        super(itemView);
    }

}
