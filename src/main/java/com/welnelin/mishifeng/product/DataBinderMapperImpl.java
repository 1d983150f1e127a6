/*
 * Resolves data binding classes for this module's layouts. A layout resource id is mapped through
 * layoutIdMap to a small local id, the view's tag is checked, and the binding object is built.
 * Only product_activity_my_product_free is registered here; for any other layout id both
 * getDataBinder overloads return null. collectDependencies returns two other mappers that can
 * handle layouts this one does not. getLayoutId and convertBrIdToString are table lookups from tag
 * string to layout id and from BR id to property name.
 */
package com.welnelin.mishifeng.product;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welnelin.mishifeng.product.databinding.ProductActivityMyProductFreeBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_PRODUCTACTIVITYMYPRODUCTFREE = 1;

  /**
   * SparseIntArray.get returns 0 for a missing key, so local ids start at 1 and 0 means "not
   * handled by this mapper".
   */
  private static final SparseIntArray layoutIdMap = new SparseIntArray(1);

  static {
    layoutIdMap.put(R.layout.product_activity_my_product_free, LAYOUT_PRODUCTACTIVITYMYPRODUCTFREE);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.chad.library.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = layoutIdMap.get(layoutId);
    // For example, an unregistered layoutId gives 0 here and falls through to return null without
    // reading the tag.
    if(localizedLayoutId > 0) {
      // A registered layout must arrive with its layout tag set on the root view, otherwise this
      // throws instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_PRODUCTACTIVITYMYPRODUCTFREE: {
          // The tag names both the layout and its configuration suffix, _0. A view inflated from a
          // different layout variant fails here with IllegalArgumentException.
          if ("layout/product_activity_my_product_free_0".equals(tag)) {
            return new ProductActivityMyProductFreeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for product_activity_my_product_free is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // A null or empty view array returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIdMap.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No multi-root layouts are registered, so a matching id with a tag still ends at return
      // null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // An unknown tag yields 0, the same value used for a null tag.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id not in the table, so unknown BR ids map to null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      // BR id 0 is "_all", the entry for every bindable property; id 1 is the title property.
      sKeys.put(0, "_all");
      sKeys.put(1, "title");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/product_activity_my_product_free_0", R.layout.product_activity_my_product_free);
    }
  }
}
