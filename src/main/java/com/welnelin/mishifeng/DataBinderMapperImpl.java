/*
 * Data binding mapper for the app module. It creates no bindings itself: it lists the library and
 * feature module mappers that do and supplies the id-to-name table of binding variables. Every
 * method is wrapped in MonitorTracker start and end timing calls keyed by class path and method
 * name, and endTiming runs before each return or throw so every start has a matching end. The
 * tag-required and layout-id tables are empty, so getDataBinder always returns null and
 * getLayoutId always returns 0.
 */
package com.welnelin.mishifeng;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welnelin.monitor.MonitorTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    public DataBinderMapperImpl() {
        MonitorTracker.startTiming("com/welnelin/mishifeng/DataBinderMapperImpl", "<init>");
        MonitorTracker.endTiming("com/welnelin/mishifeng/DataBinderMapperImpl", "<init>");
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        MonitorTracker.startTiming("com/welnelin/mishifeng/DataBinderMapperImpl", "collectDependencies");
        // Capacity 11 matches the eleven mappers added below, so the list does not need to grow.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(11);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.chad.library.DataBinderMapperImpl());
        result.add(new com.welnelin.android.browser.DataBinderMapperImpl());
        result.add(new com.welnelin.mishifeng.city.DataBinderMapperImpl());
        result.add(new com.welnelin.mishifeng.main.DataBinderMapperImpl());
        result.add(new com.welnelin.mishifeng.map.DataBinderMapperImpl());
        result.add(new com.welnelin.mishifeng.product.DataBinderMapperImpl());
        result.add(new com.welnelin.mishifeng.publish.DataBinderMapperImpl());
        result.add(new com.welnelin.mishifeng.search.DataBinderMapperImpl());
        result.add(new com.welnelin.mishifeng.user.DataBinderMapperImpl());
        result.add(new com.welnelin.mishifeng.video.DataBinderMapperImpl());
        MonitorTracker.endTiming("com/welnelin/mishifeng/DataBinderMapperImpl", "collectDependencies");
        return result;
    }

    /**
     * Would map a layout id to a non-zero value when its root view must carry a tag. The table is
     * created empty and nothing adds to it.
     */
    private static final SparseIntArray tagRequiredIds;

    static  {
        MonitorTracker.startTiming("com/welnelin/mishifeng/DataBinderMapperImpl", "<clinit>");
        tagRequiredIds = new SparseIntArray(0);
        MonitorTracker.endTiming("com/welnelin/mishifeng/DataBinderMapperImpl", "<clinit>");
    }
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        MonitorTracker.startTiming("com/welnelin/mishifeng/DataBinderMapperImpl", "getDataBinder");
        // SparseIntArray.get returns 0 for a missing key, so the tag check below runs only for
        // listed layouts, and here no layout is listed.
        int localizedLayoutId = tagRequiredIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                RuntimeException e = new RuntimeException("view must have a tag");
                // The timing started above is closed before throwing, so a failed call still
                // records an end.
                MonitorTracker.endTiming("com/welnelin/mishifeng/DataBinderMapperImpl", "getDataBinder");
                throw e;
            }
        }
        MonitorTracker.endTiming("com/welnelin/mishifeng/DataBinderMapperImpl", "getDataBinder");
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        MonitorTracker.startTiming("com/welnelin/mishifeng/DataBinderMapperImpl", "getLayoutId");
        if (tag == null) {
            MonitorTracker.endTiming("com/welnelin/mishifeng/DataBinderMapperImpl", "getLayoutId");
            return 0;
        }
        // A tag with no entry maps to 0. The table is empty, so every tag currently does.
        final Integer tmpVal = InnerLayoutIdLookup.layoutIds.get(tag);
        int code = tmpVal == null ? 0 : tmpVal.intValue();
        MonitorTracker.endTiming("com/welnelin/mishifeng/DataBinderMapperImpl", "getLayoutId");
        return code;
    }

    @Override
    public String convertBrIdToString(int id) {
        MonitorTracker.startTiming("com/welnelin/mishifeng/DataBinderMapperImpl", "convertBrIdToString");
        // SparseArray.get gives null for ids not in the table, e.g. 11 or -1.
        String tmpVal = InnerBrLookup.brNames.get(id);
        MonitorTracker.endTiming("com/welnelin/mishifeng/DataBinderMapperImpl", "convertBrIdToString");
        return tmpVal;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        MonitorTracker.startTiming("com/welnelin/mishifeng/DataBinderMapperImpl", "getDataBinder");
        // A null or empty array returns null before any lookup; otherwise the first view's tag is
        // checked as in the single-view overload.
        if(views == null || views.length == 0) {
            MonitorTracker.endTiming("com/welnelin/mishifeng/DataBinderMapperImpl", "getDataBinder");
            return null;
        }
        int localizedLayoutId = tagRequiredIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                RuntimeException e = new RuntimeException("view must have a tag");
                MonitorTracker.endTiming("com/welnelin/mishifeng/DataBinderMapperImpl", "getDataBinder");
                throw e;
            }
        }
        MonitorTracker.endTiming("com/welnelin/mishifeng/DataBinderMapperImpl", "getDataBinder");
        return null;
    }

    private static class InnerBrLookup {
        /**
         * Ids 0 to 10 map to binding variable names; 0 is _all, the id data binding uses for all
         * properties.
         */
        static final SparseArray<String> brNames;

        static {
            // Keeping the table in a nested class means it is built on the first
            // convertBrIdToString call rather than when the mapper loads, and that build is timed
            // under its own $InnerBrLookup key.
            MonitorTracker.startTiming("com/welnelin/mishifeng/DataBinderMapperImpl$InnerBrLookup", "<clinit>");
            brNames = new SparseArray<String>(12);
            brNames.put(0, "_all");
            brNames.put(1, "albumName");
            brNames.put(2, "albumCount");
            brNames.put(3, "albumPath");
            brNames.put(4, "viewModel");
            brNames.put(5, "selectCount");
            brNames.put(6, "title");
            brNames.put(7, "listAdapter");
            brNames.put(8, "menu");
            brNames.put(9, "gridAdapter");
            brNames.put(10, "itemClickListener");
            MonitorTracker.endTiming("com/welnelin/mishifeng/DataBinderMapperImpl$InnerBrLookup", "<clinit>");
        }
    }

    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> layoutIds;

        static {
            // Built on the first getLayoutId call with a non-null tag, and timed under its own
            // $InnerLayoutIdLookup key.
            MonitorTracker.startTiming("com/welnelin/mishifeng/DataBinderMapperImpl$InnerLayoutIdLookup", "<clinit>");
            layoutIds = new HashMap<String, Integer>(0);
            MonitorTracker.endTiming("com/welnelin/mishifeng/DataBinderMapperImpl$InnerLayoutIdLookup", "<clinit>");
        }
    }
}
