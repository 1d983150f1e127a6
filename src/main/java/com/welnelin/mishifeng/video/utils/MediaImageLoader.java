/*
 * Class with no state or methods; its constructor ignores the Context passed in.
 */
package com.welnelin.mishifeng.video.utils;

import android.content.Context;

public class MediaImageLoader {

    public MediaImageLoader(Context context) {

    }

}
