/*
 * An ImageObject subtype that adds no state or behaviour of its own.
 */
package com.welnelin.mishifeng.common.widget.operate;

import android.graphics.Paint;

public class TextObject extends ImageObject {

    public TextObject() {
        super();
        new Paint();
    }
}
