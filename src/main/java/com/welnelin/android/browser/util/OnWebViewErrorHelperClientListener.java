/*
 * Interface with no methods; WebViewErrorHelper implements it.
 */
package com.welnelin.android.browser.util;

public interface OnWebViewErrorHelperClientListener {

}
