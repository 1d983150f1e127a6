/*
 * Stand-in for the CameraView 1.x API (com.otaliastudios.cameraview), which no registry serves
 * (only 2.x, whose API differs): only the members the app calls. Ready-made size selectors and
 * ways to join them.
 */
package com.otaliastudios.cameraview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SizeSelectors {

    private interface Filter {
        boolean accepts(Size size);
    }

    private static SizeSelector withFilter(Filter filter) {
        return source -> {
            List<Size> result = new ArrayList<>();
            for (Size size : source) {
                if (filter.accepts(size)) {
                    result.add(size);
                }
            }
            return result;
        };
    }

    /**
     * Sizes at least width wide.
     */
    public static SizeSelector minWidth(int width) {
        return withFilter(size -> size.getWidth() >= width);
    }

    /**
     * Sizes at least height high.
     */
    public static SizeSelector minHeight(int height) {
        return withFilter(size -> size.getHeight() >= height);
    }

    /**
     * Sizes whose width/height is within delta of the ratio.
     */
    public static SizeSelector aspectRatio(AspectRatio ratio, float delta) {
        float desired = ratio.toFloat();
        return withFilter(size -> Math.abs(AspectRatio.of(size.getWidth(), size.getHeight()).toFloat() - desired) <= delta);
    }

    /**
     * All sizes, biggest area first.
     */
    public static SizeSelector max() {
        return source -> {
            List<Size> result = new ArrayList<>(source);
            Collections.sort(result);
            Collections.reverse(result);
            return result;
        };
    }

    /**
     * The sizes that every selector keeps, each applied to what the one before left.
     */
    public static SizeSelector and(SizeSelector... selectors) {
        return source -> {
            List<Size> result = source;
            for (SizeSelector selector : selectors) {
                result = selector.select(result);
            }
            return result;
        };
    }

    /**
     * The result of the first selector that keeps any size.
     */
    public static SizeSelector or(SizeSelector... selectors) {
        return source -> {
            for (SizeSelector selector : selectors) {
                List<Size> result = selector.select(source);
                if (!result.isEmpty()) {
                    return result;
                }
            }
            return new ArrayList<>();
        };
    }
}
