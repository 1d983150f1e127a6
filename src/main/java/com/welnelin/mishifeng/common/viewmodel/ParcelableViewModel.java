/*
 * Base ViewModel whose subclasses rebuild their state from a Bundle supplied by the bundle-aware
 * factory.
 */
package com.welnelin.mishifeng.common.viewmodel;

import android.os.Bundle;

import androidx.lifecycle.ViewModel;

public abstract class ParcelableViewModel extends ViewModel {

    /**
     * 恢复状态
     */
    public abstract void restoreState(Bundle bundle);
}
