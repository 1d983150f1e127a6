/*
 * Declares the base binding for a web page fragment layout with a progress bar, a swipe refresh
 * layout, a toolbar and a browser wrapper; it has no variables and no public view fields.
 */
package com.welnelin.mishifeng.main.databinding;

import android.view.View;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnelin.android.browser.widget.WebBrowserWrapper;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;

public abstract class MainFragmentWebTemp2Binding extends ViewDataBinding {

    /**
     * MainFragmentWebTemp2BindingImpl passes each view cast from its bindings array; the
     * component, root and field count are forwarded to ViewDataBinding.
     */
    protected MainFragmentWebTemp2Binding(Object _bindingComponent, View _root, int _localFieldCount,
                                          ContentLoadingProgressBar progressBar,
                                          SwipeRefreshLayout refreshLayout,
                                          SimpleToolbar toolbar, WebBrowserWrapper webWrapper) {
        super(_bindingComponent, _root, _localFieldCount);
    }

}
