/*
 * Resolves data-binding objects for this module's six layouts. A layout resource ID is first
 * turned into a local case number through INTERNAL_LAYOUT_ID_LOOKUP. The root view's tag is then
 * checked against the expected "layout/<name>_0" string before the matching binding class is
 * built. Unknown layouts yield null or 0, leaving them to the mappers returned by
 * collectDependencies. The two nested holders map binding variable ids to names and tags back to
 * layout IDs, and Java's class initialisation rule fills each one only when it is first touched.
 */
package com.welnelin.mishifeng.main;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welnelin.mishifeng.main.databinding.MainFragmentMainBindingImpl;
import com.welnelin.mishifeng.main.databinding.MainFragmentMessageBindingImpl;
import com.welnelin.mishifeng.main.databinding.MainFragmentMineBindingImpl;
import com.welnelin.mishifeng.main.databinding.MainFragmentWebTemp2BindingImpl;
import com.welnelin.mishifeng.main.databinding.MainItemGridMessageMenuBindingImpl;
import com.welnelin.mishifeng.main.databinding.MainItemListMessageMenuBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_MAINFRAGMENTMAIN = 1;

  private static final int LAYOUT_MAINFRAGMENTMESSAGE = 2;

  private static final int LAYOUT_MAINFRAGMENTMINE = 3;

  private static final int LAYOUT_MAINFRAGMENTWEBTEMP2 = 4;

  private static final int LAYOUT_MAINITEMGRIDMESSAGEMENU = 5;

  private static final int LAYOUT_MAINITEMLISTMESSAGEMENU = 6;

  /**
   * Keys are R.layout IDs and values are the local case numbers 1 to 6; SparseIntArray.get returns
   * 0 for an absent key, which is why no case uses 0.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.main_fragment_main, LAYOUT_MAINFRAGMENTMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.main_fragment_message, LAYOUT_MAINFRAGMENTMESSAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.main_fragment_mine, LAYOUT_MAINFRAGMENTMINE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.main_fragment_web_temp2, LAYOUT_MAINFRAGMENTWEBTEMP2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.main_item_grid_message_menu, LAYOUT_MAINITEMGRIDMESSAGEMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.main_item_list_message_menu, LAYOUT_MAINITEMLISTMESSAGEMENU);
  }

  /**
   * Returns the mappers of the libraries and modules this one builds on, so that a layout not
   * found here can be resolved by one of them.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(5);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.chad.library.DataBinderMapperImpl());
    result.add(new com.welnelin.android.browser.DataBinderMapperImpl());
    result.add(new com.welnelin.mishifeng.product.DataBinderMapperImpl());
    result.add(new com.welnelin.mishifeng.publish.DataBinderMapperImpl());
    return result;
  }

  /**
   * Returns null, without touching the view, for any layoutId outside this module. For a known
   * layout the view must carry a tag, and only the exact expected tag string builds a binding; any
   * other tag throws IllegalArgumentException.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Example: R.layout.main_fragment_mine maps to 3, so the LAYOUT_MAINFRAGMENTMINE case runs,
    // while a layout from another module maps to 0 and falls through to the null return.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_MAINFRAGMENTMAIN: {
          // The tag must equal the string InnerLayoutIdLookup uses as the key for this same
          // layout, so getLayoutId and this method agree on which tags belong to which layout.
          if ("layout/main_fragment_main_0".equals(tag)) {
            return new MainFragmentMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for main_fragment_main is invalid. Received: " + tag);
        }
        case  LAYOUT_MAINFRAGMENTMESSAGE: {
          if ("layout/main_fragment_message_0".equals(tag)) {
            return new MainFragmentMessageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for main_fragment_message is invalid. Received: " + tag);
        }
        case  LAYOUT_MAINFRAGMENTMINE: {
          if ("layout/main_fragment_mine_0".equals(tag)) {
            return new MainFragmentMineBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for main_fragment_mine is invalid. Received: " + tag);
        }
        case  LAYOUT_MAINFRAGMENTWEBTEMP2: {
          if ("layout/main_fragment_web_temp2_0".equals(tag)) {
            return new MainFragmentWebTemp2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for main_fragment_web_temp2 is invalid. Received: " + tag);
        }
        case  LAYOUT_MAINITEMGRIDMESSAGEMENU: {
          if ("layout/main_item_grid_message_menu_0".equals(tag)) {
            return new MainItemGridMessageMenuBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for main_item_grid_message_menu is invalid. Received: " + tag);
        }
        case  LAYOUT_MAINITEMLISTMESSAGEMENU: {
          if ("layout/main_item_list_message_menu_0".equals(tag)) {
            return new MainItemListMessageMenuBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for main_item_list_message_menu is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // For multi-view roots, a null or empty array gives null. For a known layout only the first
    // view's tag is checked, and the method returns null in every case, throwing only when that
    // tag is missing.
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

  /**
   * Reverse lookup from a root view tag to its R.layout ID; a null or unlisted tag gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns the variable name for a binding id from InnerBrLookup, or null when the id is not
   * listed, since that is SparseArray.get's default.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Pairs binding variable ids 0 to 10 with their names, with id 0 standing for "_all".
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(12);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "albumName");
      sKeys.put(2, "albumCount");
      sKeys.put(3, "albumPath");
      sKeys.put(4, "viewModel");
      sKeys.put(5, "selectCount");
      sKeys.put(6, "title");
      sKeys.put(7, "listAdapter");
      sKeys.put(8, "menu");
      sKeys.put(9, "gridAdapter");
      sKeys.put(10, "itemClickListener");
    }
  }

  /**
   * Keys are the same tag strings checked in getDataBinder, and values are the R.layout IDs that
   * INTERNAL_LAYOUT_ID_LOOKUP uses as its keys.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(6);

    static {
      sKeys.put("layout/main_fragment_main_0", R.layout.main_fragment_main);
      sKeys.put("layout/main_fragment_message_0", R.layout.main_fragment_message);
      sKeys.put("layout/main_fragment_mine_0", R.layout.main_fragment_mine);
      sKeys.put("layout/main_fragment_web_temp2_0", R.layout.main_fragment_web_temp2);
      sKeys.put("layout/main_item_grid_message_menu_0", R.layout.main_item_grid_message_menu);
      sKeys.put("layout/main_item_list_message_menu_0", R.layout.main_item_list_message_menu);
    }
  }
}
