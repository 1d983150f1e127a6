/*
 * Serializable payload for a product category page. It groups a banner ad, a raw ad list, category
 * tabs, columns, recommended products and list tabs. "ad_list" maps to adList and "re_activity"
 * maps to products; the other fields match keys by name. Three different tab types are used:
 * TabItem for category, GroupTabItem for column and TabsItem for tabs.
 */
package com.welnelin.mishifeng.product.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductCategory implements Serializable {
    private ProductBannerWarp ad;
    @SerializedName("ad_list")
    private List<Object> adList;
    private ArrayList<TabItem> category;
    /**
     * Columns are GroupTabItem, the same type ProductListActivity passes to ProductListFragment.
     */
    private ArrayList<GroupTabItem> column;
    @SerializedName("re_activity")
    private List<Product> products;
    private ArrayList<TabsItem> tabs;

    public ProductBannerWarp getAd() {
        return ad;
    }

    public List<Object> getAdList() {
        return adList;
    }

    public ArrayList<TabItem> getCategory() {
        return category;
    }

    public ArrayList<GroupTabItem> getColumn() {
        return column;
    }

    public List<Product> getProducts() {
        return products;
    }

    public ArrayList<TabsItem> getTabs() {
        return tabs;
    }

    public void setAd(ProductBannerWarp ad) {
        this.ad = ad;
    }

    public void setAdList(List<Object> adList) {
        this.adList = adList;
    }

    public void setCategory(ArrayList<TabItem> category) {
        this.category = category;
    }

    public void setColumn(ArrayList<GroupTabItem> column) {
        this.column = column;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public void setTabs(ArrayList<TabsItem> tabs) {
        this.tabs = tabs;
    }

}
