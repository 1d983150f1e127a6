/*
 * Serializable banner group: a list of Banner entries plus a width and a height, both ints that
 * stay 0 until set. ArticleProductItem and ProductCategory each hold one.
 */
package com.welnelin.mishifeng.product.model;

import com.welnelin.mishifeng.common.model.Banner;

import java.io.Serializable;
import java.util.List;

public class ProductBannerWarp implements Serializable {

    private int height;
    private List<Banner> list;
    private int width;

    public int getHeight() {
        return height;
    }

    public List<Banner> getList() {
        return list;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setList(List<Banner> list) {
        this.list = list;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
