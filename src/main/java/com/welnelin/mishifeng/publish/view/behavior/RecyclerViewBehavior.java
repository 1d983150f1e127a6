/*
 * Keeps the RecyclerView directly below a RelativeLayout sibling in the CoordinatorLayout: each
 * time that sibling changes, the list's Y is set to the header's bottom edge after its
 * translation.
 */
package com.welnelin.mishifeng.publish.view.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import timber.log.Timber;

public class RecyclerViewBehavior extends CoordinatorLayout.Behavior<RecyclerView> {
    public RecyclerViewBehavior() {
        super();
    }

    public RecyclerViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull RecyclerView child, @NonNull View dependency) {
        // Any RelativeLayout sibling counts as a dependency.
        return dependency instanceof RelativeLayout;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull RecyclerView child, @NonNull View dependency) {
        float headerHeight = dependency.getHeight();
        // For example, a 600px header translated by -450 puts the list at 150; negative results
        // are clamped to 0.
        float finalY = headerHeight + dependency.getTranslationY();
        if (finalY < 0) {
            finalY = 0;
        }
        Timber.d(" Behavior y:%s", finalY);
        child.setY(finalY);
        // Returning true tells CoordinatorLayout that the child's position changed.
        return true;
    }
}
