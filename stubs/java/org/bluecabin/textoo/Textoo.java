/*
 * Stand-in for Textoo (org.bluecabin.textoo), which no registry serves: only the members the app
 * calls, under the short names the app uses. Entry point of the configuration chain.
 */
package org.bluecabin.textoo;

import android.widget.TextView;

public class Textoo {
    /**
     * config: starts configuring the links of the text view.
     */
    public static TextViewConfigurator a(TextView textView) {
        return new TextViewConfigurator(textView);
    }
}
