/*
 * Supplies a BottomSheetDialog whose sheet uses ViewPagerBottomSheetBehavior instead of the
 * material default. When the fragment's view is set as content, the dialog swaps the sheet's
 * behavior and copies over the settings the plain behavior took from the style. It then passes
 * every ViewPager in the content to BottomSheetUtils.attachBottomSheet.
 */
package com.welnelin.mishifeng.map.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * A bottom sheet dialog fragment whose sheet carries a ViewPagerBottomSheetBehavior, for content
 * that pages between lists.
 */
public class ViewPagerBottomSheetDialogFragment extends BottomSheetDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // getTheme() passes the fragment's dialog theme through, so the sheet's style still
        // decides the settings copied later.
        return new ViewPagerBottomSheetDialog(requireContext(), getTheme());
    }

    /**
     * The material dialog, with the sheet's behavior swapped once the content is in the sheet.
     * Being dragged down out of sight cancels the dialog, as with the plain behavior.
     * The content's pagers are attached to the sheet here: a dialog fragment's onViewCreated runs
     * before its view is put in the dialog, when there is no sheet to attach to yet.
     */
    static class ViewPagerBottomSheetDialog extends BottomSheetDialog {

        ViewPagerBottomSheetDialog(@NonNull Context context, int theme) {
            super(context, theme);
        }

        @Override
        public void setContentView(View view) {
            super.setContentView(view);
            View sheet = findViewById(com.google.android.material.R.id.design_bottom_sheet);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) sheet.getLayoutParams();
            // A second setContentView finds the behavior already swapped and returns, so neither
            // the behavior nor its cancel callback is replaced again.
            if (params.getBehavior() instanceof ViewPagerBottomSheetBehavior) {
                return;
            }
            // The plain behavior was set up from the sheet's style; the new one takes its settings.
            BottomSheetBehavior<FrameLayout> plain = getBehavior();
            ViewPagerBottomSheetBehavior<View> behavior = new ViewPagerBottomSheetBehavior<>();
            // Only these four settings carry over; every other setting of the plain behavior stays
            // at the new behavior's defaults.
            behavior.setPeekHeight(plain.getPeekHeight());
            behavior.setHideable(plain.isHideable());
            behavior.setSkipCollapsed(plain.getSkipCollapsed());
            behavior.setFitToContents(plain.isFitToContents());
            behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        cancel();
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }
            });
            // Setting the behavior on the sheet's layout params is what makes the
            // CoordinatorLayout use it from then on.
            params.setBehavior(behavior);
            attachPagers(view);
        }

        private static void attachPagers(View view) {
            // Recursion stops at a pager, so pagers nested inside another pager's pages are not
            // attached here.
            if (view instanceof ViewPager) {
                BottomSheetUtils.attachBottomSheet((ViewPager) view);
            } else if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    attachPagers(group.getChildAt(i));
                }
            }
        }
    }
}
