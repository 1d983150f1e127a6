/*
 * Groups the shared parts of an order view: a trade tip string, a list of label/value detail rows,
 * and a list of DetailMenu groups. Only tradeTips has a SerializedName annotation. The two lists
 * map to JSON keys that match their Java names, and they stay null when absent. The getters return
 * these lists directly, so callers should check for null.
 */
package com.welnelin.mishifeng.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderCommonInfo implements Serializable {


    @SerializedName("trade_tips")
    private String tradeTips;

    /**
     * Declared as List here but filled through its setter with any List implementation.
     */
    private List<OrderDetailInfo> orderDetailInfos;


    /**
     * Declared as ArrayList rather than List, which matches DetailMenu's own ArrayList items.
     */
    private ArrayList<DetailMenu> detailMenus;

    public ArrayList<DetailMenu> getDetailMenus() {
        return detailMenus;
    }

    public List<OrderDetailInfo> getOrderDetailInfos() {
        return orderDetailInfos;
    }

    public String getTradeTips() {
        return tradeTips;
    }

    public void setDetailMenus(ArrayList<DetailMenu> detailMenus) {
        this.detailMenus = detailMenus;
    }

    public void setOrderDetailInfos(List<OrderDetailInfo> orderDetailInfos) {
        this.orderDetailInfos = orderDetailInfos;
    }

    public void setTradeTips(String tradeTips) {
        this.tradeTips = tradeTips;
    }


    /**
     * Each instance of this inner (non-static) class is tied to an enclosing OrderCommonInfo. The
     * name is a row label and the text is its value. canCopy, read from can_copy, marks whether
     * the text may be copied.
     */
    public class OrderDetailInfo implements Serializable {

        private String name;
        private String text;
        @SerializedName("can_copy")
        private boolean canCopy;

        public String getName() {
            return name;
        }

        public String getText() {
            return text;
        }

        public boolean isCanCopy() {
            return canCopy;
        }

        public void setCanCopy(boolean canCopy) {
            this.canCopy = canCopy;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
