/*
 * Adds to a Page of branch locations a separate list read from the JSON key near, so one response
 * carries both the paged branches and a distinct nearby set, which is null when the key is absent.
 */
package com.welnelin.mishifeng.publish.model;

import com.welnelin.mishifeng.common.model.BranchLocation;
import com.welnelin.mishifeng.common.model.Page;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class LocationPageModel extends Page<BranchLocation> implements Serializable {
    @SerializedName("near")
    private ArrayList<BranchLocation> near;

    public ArrayList<BranchLocation> getNear() {
        return near;
    }

    public void setNear(ArrayList<BranchLocation> near) {
        this.near = near;
    }
}
