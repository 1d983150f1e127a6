/*
 * Gson-mapped description of one page module: its type string, size, margins, enabled flag,
 * layout, flow data and a list of items of type T. Callers deserialize it with a TypeToken so Gson
 * knows T. The getters return the stored values, with margins divided by DESIGN_WIDTH.
 */
package com.welnelin.mishifeng.main.product.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BaseModel<T> implements Serializable {
  /**
   * The JSON key "position" fills this field, so getType returns the same string the adapter
   * switches on.
   */
  @SerializedName(value = "position")
  private String type;
  @SerializedName("id")
  private String id;
  @SerializedName("width")
  private int width;
  @SerializedName("height")
  private int height;
  @SerializedName("margin_lr")
  private int marginLeftRight;
  @SerializedName("margin_top")
  private int marginTop;
  @SerializedName("margin_bottom")
  private int marginBottom;
  @SerializedName("enable")
  private boolean enable;
  @SerializedName("layout")
  private String layout;
  @SerializedName("flow_code")
  private ArrayList<String> flowCode;
  @SerializedName("flow")
  private String flow;
  /**
   * With no SerializedName, Gson matches this field on its own name, "comment".
   */
  private String comment;
  /**
   * Gson fills T correctly only when the caller passes the full generic type; a missing or empty
   * list makes ProductListModuleAdapter show the module as unknown.
   */
  @SerializedName("list")
  private ArrayList<T> list;

  /**
   * Because the value is 1, the margin getters return the stored value unchanged, so a margin_top
   * of 12 yields 12.
   */
  private static final int DESIGN_WIDTH = 1;

  public String getType() {
    return type;
  }

  public String getId() {
    return id;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public int getMarginLeftRight() {
    return marginLeftRight / DESIGN_WIDTH;
  }

  public int getMarginTop() {
    return marginTop / DESIGN_WIDTH;
  }

  public int getMarginBottom() {
    return marginBottom / DESIGN_WIDTH;
  }

  public boolean isEnable() {
    return enable;
  }

  public String getLayout() {
    return layout;
  }

  public ArrayList<String> getFlowCode() {
    return flowCode;
  }

  public String getFlow() {
    return flow;
  }

  public String getComment() {
    return comment;
  }

  public ArrayList<T> getList() {
    return list;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public void setMarginLeftRight(int marginLeftRight) {
    this.marginLeftRight = marginLeftRight;
  }

  public void setMarginTop(int marginTop) {
    this.marginTop = marginTop;
  }

  public void setMarginBottom(int marginBottom) {
    this.marginBottom = marginBottom;
  }

  public void setEnable(boolean enable) {
    this.enable = enable;
  }

  public void setLayout(String layout) {
    this.layout = layout;
  }

  public void setFlowCode(ArrayList<String> flowCode) {
    this.flowCode = flowCode;
  }

  public void setFlow(String flow) {
    this.flow = flow;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public void setList(ArrayList<T> list) {
    this.list = list;
  }
}
