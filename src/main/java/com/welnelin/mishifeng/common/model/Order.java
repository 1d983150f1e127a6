/*
 * Describes an order entry by numeric id, branch name, item name and a source type code. The
 * values come from snake_case JSON keys through Gson annotations, and the class is Serializable.
 */
package com.welnelin.mishifeng.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Order implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("branch_name")
    private String branchName;
    @SerializedName("item_name")
    private String itemName;
    /**
     * 资源位置类型
     */
    @SerializedName("source_type")
    private int sourceType;

    public int getId() {
        return id;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getItemName() {
        return itemName;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }


}
