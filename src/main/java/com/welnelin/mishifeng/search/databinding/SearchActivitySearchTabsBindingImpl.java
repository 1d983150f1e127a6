/*
 * Concrete binding for the search tabs layout, which declares no variables and observes no fields.
 * Construction walks the view tree once through mapBindings, placing each view with an ID at its
 * index from sViewsWithIds. It then hands those views to the base class and marks everything
 * dirty. executeBindings only resets the dirty flags, so a rebind changes no view.
 */
package com.welnelin.mishifeng.search.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welnelin.mishifeng.search.R;

public class SearchActivitySearchTabsBindingImpl extends SearchActivitySearchTabsBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Index 0 holds the root view, so these IDs start at 1; mapBindings is sized 8 below to fit
    // indices 0 to 7.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.cl_title_view, 1);
    sViewsWithIds.put(R.id.img_back, 2);
    sViewsWithIds.put(R.id.et_search_keywords, 3);
    sViewsWithIds.put(R.id.tv_cancle, 4);
    sViewsWithIds.put(R.id.tabs, 5);
    sViewsWithIds.put(R.id.view_line, 6);
    sViewsWithIds.put(R.id.viewpager, 7);
  }

  public SearchActivitySearchTabsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings must run before the private constructor, because the super call needs the array;
    // with sIncludes null, no included layouts are resolved.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }
  private SearchActivitySearchTabsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 0 is the count of observed local fields, consistent with onFieldChange never reporting a
    // change.
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
        , (com.welnelin.mishifeng.common.widget.ClearEditText) bindings[3]
        , (android.widget.ImageView) bindings[2]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (com.google.android.material.tabs.TabLayout) bindings[5]
        , (android.widget.TextView) bindings[4]
        , (android.view.View) bindings[6]
        , (com.welnelin.mishifeng.main.common.widget.NoScrollViewPager) bindings[7]
        );
    // Clears the layout tag that DataBinderMapperImpl checked, then setRootTag attaches this
    // binding to the root view.
    this.rootLayout.setTag(null);
    setRootTag(root);

    // Schedules a first pass, so executeBindings runs and replaces the initial all-ones flags with
    // 0.
    invalidateAll();
  }

  /**
   * Replaces every dirty bit with the single value 2, so hasPendingBindings() reports pending work
   * until executeBindings() clears it.
   */
  @Override
  public void invalidateAll() {
    synchronized(this) {
          mDirtyFlags = 2;
    }
    requestRebind();
  }

  /**
   * Reads the flags under the same lock that invalidateAll() and executeBindings() use when writing
   * them.
   */
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * Always false, since no local field is observed.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // The layout declares no variables.
    return false;
  }

  /**
   * With no variables there is nothing to read or write, so a pass only sets the flags to 0, after
   * which hasPendingBindings returns false.
   */
  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
