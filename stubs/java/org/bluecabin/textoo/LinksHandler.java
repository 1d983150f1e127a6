/*
 * Stand-in for Textoo (org.bluecabin.textoo), which no registry serves: only the members the app
 * calls. Decides what a tap on a link does.
 */
package org.bluecabin.textoo;

import android.view.View;

public interface LinksHandler {
    /**
     * @return true when the tap was handled; false lets the next handler, and in the end the
     *         default (opening the URL), have it
     */
    boolean onClick(View view, String url);
}
