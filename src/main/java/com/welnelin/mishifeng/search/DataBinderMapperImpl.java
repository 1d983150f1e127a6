/*
 * Maps this module's layout resource IDs to generated binding classes, so the data binding runtime
 * can build bindings for inflated views. A layout ID is first translated through
 * INTERNAL_LAYOUT_ID_LOOKUP to a local constant. The root view's tag is then checked before
 * SearchActivitySearchTabsBindingImpl is built. Layouts missing from the table yield null, so the
 * runtime can try the mappers returned by collectDependencies. getLayoutId and convertBrIdToString
 * give the reverse lookups, from tag strings and from BR ids.
 */
package com.welnelin.mishifeng.search;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welnelin.mishifeng.search.databinding.SearchActivitySearchTabsBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Must stay positive, because getDataBinder reads 0, the SparseIntArray default for a missing
   * key, as "not a layout of this module".
   */
  private static final int LAYOUT_SEARCHACTIVITYSEARCHTABS = 1;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.search_activity_search_tabs, LAYOUT_SEARCHACTIVITYSEARCHTABS);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity 3 matches the three mappers added below; returning them lets the runtime look
    // up layouts from other modules.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.chad.library.DataBinderMapperImpl());
    result.add(new com.welnelin.mishifeng.product.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Any layoutId not in the table gives 0, which falls through to the null return at the end.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_SEARCHACTIVITYSEARCHTABS: {
          // Only the exact tag with suffix _0 is accepted for this layout; any other tag throws
          // instead of binding.
          if ("layout/search_activity_search_tabs_0".equals(tag)) {
            return new SearchActivitySearchTabsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for search_activity_search_tabs is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty arrays give null; for a known layout the first view must still carry a tag,
    // but this path returns null after the check.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // An unknown tag gives 0, the same not-found value as a null tag.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Any id other than 0 or 1 gives null, since SparseArray.get returns null for a missing key.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "title");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/search_activity_search_tabs_0", com.welnelin.mishifeng.search.R.layout.search_activity_search_tabs);
    }
  }
}
