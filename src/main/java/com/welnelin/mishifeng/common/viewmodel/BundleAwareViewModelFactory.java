/*
 * Wraps another ViewModel factory so that each ViewModel it creates can restore saved state from a
 * Bundle before it is handed back.
 */
package com.welnelin.mishifeng.common.viewmodel;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

public class BundleAwareViewModelFactory<T extends ParcelableViewModel> implements ViewModelProvider.Factory {

    private final Bundle args;
    private final ViewModelProvider.Factory delegate;

    public BundleAwareViewModelFactory(Bundle args, ViewModelProvider.Factory delegate) {
        this.args = args;
        this.delegate = delegate;
    }


    @Override
    public T create(Class modelClass) {
        T t = (T) delegate.create(modelClass);
        // Without a Bundle, the model is returned just as the delegate built it.
        if (this.args != null) {
            t.restoreState(args);
        }
        return t;
    }
}
