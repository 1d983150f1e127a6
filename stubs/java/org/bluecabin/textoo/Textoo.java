/*
 * Stand-in for Textoo (org.bluecabin.textoo), which no registry serves: only the members the app
 * calls. Entry point of the configuration chain.
 */
package org.bluecabin.textoo;

import android.widget.TextView;

public class Textoo {
    /**
     * Starts configuring the links of the text view.
     */
    public static TextViewConfigurator config(TextView textView) {
        return new TextViewConfigurator(textView);
    }
}
