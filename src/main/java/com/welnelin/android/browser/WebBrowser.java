/*
 * Extends the common plugin interface with a single availability check.
 */
package com.welnelin.android.browser;

import com.welnelin.mishifeng.common.ICommonPlugin;

public interface WebBrowser extends ICommonPlugin {

    boolean isAvailable();

}
