/*
 * Resolves bindings for this module's layouts, of which only publish_adapter_album_item is
 * registered. getDataBinder turns an R.layout ID into a local constant through layoutIds, checks
 * the root view's tag string and builds PublishAdapterAlbumItemBindingImpl; an ID not in the table
 * yields null. collectDependencies lists the mappers of the libraries and modules this one relies
 * on. The two inner lookup classes map property IDs to names and tag strings to layout IDs.
 */
package com.welnelin.mishifeng.publish;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welnelin.mishifeng.publish.databinding.PublishAdapterAlbumItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
   * the layout is not one of this module's.
   */
  private static final int LAYOUT_PUBLISHADAPTERALBUMITEM = 1;

  private static final SparseIntArray layoutIds = new SparseIntArray(1);

  static {
    layoutIds.put(R.layout.publish_adapter_album_item, LAYOUT_PUBLISHADAPTERALBUMITEM);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 10 matches the ten mappers added below.
    ArrayList<DataBinderMapper> dependencies = new ArrayList<DataBinderMapper>(10);
    dependencies.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    dependencies.add(new com.aliyun.apsaravideo.music.DataBinderMapperImpl());
    dependencies.add(new com.aliyun.demo.DataBinderMapperImpl());
    dependencies.add(new com.aliyun.demo.crop.DataBinderMapperImpl());
    dependencies.add(new com.aliyun.downloader.DataBinderMapperImpl());
    dependencies.add(new com.aliyun.svideo.base.DataBinderMapperImpl());
    dependencies.add(new com.aliyun.svideo.editor.DataBinderMapperImpl());
    dependencies.add(new com.aliyun.svideo.editor.aliyunvideocommon.DataBinderMapperImpl());
    dependencies.add(new com.chad.library.DataBinderMapperImpl());
    dependencies.add(new com.welnelin.mishifeng.video.DataBinderMapperImpl());
    return dependencies;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for an ID outside 0 to 5.
    String tmpBrId = InnerBrLookup.brNames.get(localId);
    return tmpBrId;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    int localizedLayoutId = layoutIds.get(layoutId);
    // Example: a layout from another module looks up as 0, skips this block and returns null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // For a known layout, a view without a tag throws rather than returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_PUBLISHADAPTERALBUMITEM: {
          // Only this exact tag string is accepted; any other tag on this layout throws
          // IllegalArgumentException.
          if ("layout/publish_adapter_album_item_0".equals(tag)) {
            return new PublishAdapterAlbumItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for publish_adapter_album_item is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0, as does an unknown tag below, so callers cannot tell the two apart.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.layoutIdsByName.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // A null or empty array returns null before any lookup; otherwise only the first view's tag is
    // checked.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> brNames = new SparseArray<String>(7);

    static {
      // ID 0, _all, is the value onViewModelChanged in the binding treats as a change to every
      // property.
      brNames.put(0, "_all");
      brNames.put(1, "albumName");
      brNames.put(2, "albumCount");
      brNames.put(3, "albumPath");
      brNames.put(4, "viewModel");
      brNames.put(5, "selectCount");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> layoutIdsByName = new HashMap<String, Integer>(1);

    static {
      // The key must stay identical to the tag string checked in getDataBinder.
      layoutIdsByName.put("layout/publish_adapter_album_item_0", R.layout.publish_adapter_album_item);
    }
  }
}
