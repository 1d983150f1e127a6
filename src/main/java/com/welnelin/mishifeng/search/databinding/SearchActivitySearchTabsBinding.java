/*
 * Abstract base of the binding for the search tabs layout. The constructor receives every view
 * that has an ID, but only the root ConstraintLayout is kept, as the public rootLayout field. The
 * subclass casts and supplies these views from its mapped bindings array.
 */
package com.welnelin.mishifeng.search.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.welnelin.mishifeng.common.widget.ClearEditText;
import com.welnelin.mishifeng.main.common.widget.NoScrollViewPager;
import com.google.android.material.tabs.TabLayout;

public abstract class SearchActivitySearchTabsBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  protected SearchActivitySearchTabsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout clTitleView, ClearEditText etSearchKeywords, ImageView imgBack,
      ConstraintLayout rootLayout, TabLayout tabs, TextView tvCancle, View viewLine,
      NoScrollViewPager viewpager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
  }
}
