/*
 * Shows a full-screen album list popup that slides down from the top over a fading mask. Each
 * showAtLocation records the anchor's bottom and re-arms a one-shot global layout listener. When
 * that listener fires after layout, it caps the list height, sets the spacer view's height to the
 * anchor's bottom and starts the enter animation. Taps on the mask or spacer call dismiss. That
 * method is overridden to play the exit animation and only then close the window.
 */
package com.welnelin.mishifeng.publish.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.android.common.utils.DipUtil;
import com.welnelin.mishifeng.common.util.PhoneUtils;
import com.welnelin.mishifeng.common.widget.GridDividerItemDecoration;
import com.welnelin.mishifeng.publish.R;
import com.welnelin.mishifeng.publish.view.adapter.AlbumAdapter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class AlbumPopUpWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Overlay whose alpha is animated in and out; clicking it dismisses the popup.
     */
    private final View maskView;
    private final View marginView;
    private RecyclerView recyclerView;
    /**
     * Bottom edge of the anchor view in its parent's coordinates. It is captured on each show and
     * applied as the spacer's height.
     */
    private int anchorBottom;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public AlbumPopUpWindow(Context context, AlbumAdapter albumAdapter) {
        super(context);
        View rootView = View.inflate(context, R.layout.publish_pop_album, null);
        maskView = rootView.findViewById(R.id.masker);
        maskView.setOnClickListener(this);
        marginView = rootView.findViewById(R.id.margin);
        marginView.setOnClickListener(this);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new GridDividerItemDecoration(DipUtil.dpToPx(context, 1.0f), context.getResources().getColor(R.color.publish_gray)));
        recyclerView.setAdapter(albumAdapter);
        setContentView(rootView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Animation style 0 turns off the window's own transition, so the property animators below
        // are the only entry and exit motion.
        setAnimationStyle(0);
        // When the system bars become visible again, the immersive flags are re-applied in a task
        // posted to the root view's queue.
        rootView.setOnSystemUiVisibilityChangeListener(visibility -> {
            if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                rootView.post(() -> PhoneUtils.setImmersiveFlags(rootView));
            }
        });
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so this runs once per show; the setLayoutParams calls below start
                // another layout pass.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int height;
                // Example: a 2000 px tall root gives a 1700 px cap. A list measured at 2200 px is
                // clamped to 1700, and one at 900 px keeps 900.
                int maxRecyclerViewHeight = rootView.getHeight() * 85 / 100;
                int recyclerHeight = recyclerView.getHeight();
                ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
                height = recyclerHeight > maxRecyclerViewHeight ? maxRecyclerViewHeight : recyclerHeight;
                layoutParams.height = height;
                recyclerView.setLayoutParams(layoutParams);
                LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) marginView.getLayoutParams();
                layoutParams1.height = anchorBottom;
                marginView.setLayoutParams(layoutParams1);
                // Called only after layout, because the slide offset is taken from the list's
                // current height, which is 0 before the first layout.
                showEnterAnimation();
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void dismiss() {
        // Closing is deferred. The real PopupWindow.dismiss runs in the exit animation's end
        // callback, about 200 ms later.
        showExitAnimation();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        ViewTreeObserver observer = getContentView().getViewTreeObserver();
        // Removing before adding keeps a single registration, even though the constructor already
        // added the same listener.
        observer.removeOnGlobalLayoutListener(layoutListener);
        observer.addOnGlobalLayoutListener(layoutListener);
        // Stored after the window is shown; the listener reads it only when its layout callback
        // fires.
        anchorBottom = parent.getBottom();
    }

    private void showExitAnimation() {
        ObjectAnimator arcMaskAnimator = ObjectAnimator.ofFloat(maskView, "alpha", 1.0f, 0.0f);

        // Over 200 ms, the list slides up by its own height while the mask fades out.
        ObjectAnimator arcLayoutAnimator = ObjectAnimator.ofFloat(recyclerView, "translationY", 0.0f, -recyclerView.getHeight());
        AnimatorSet arcExitAnimatorSet = new AnimatorSet();
        arcExitAnimatorSet.setDuration(200);
        arcExitAnimatorSet.playTogether(arcMaskAnimator, arcLayoutAnimator);
        arcExitAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        arcExitAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                recyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Calls PopupWindow.dismiss directly, because this class's dismiss would start
                // another exit animation.
                AlbumPopUpWindow.super.dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        arcExitAnimatorSet.start();
    }

    private void showEnterAnimation() {
        ObjectAnimator arcMaskAnimator = ObjectAnimator.ofFloat(maskView, "alpha", 0.0f, 1.0f);
        // The list starts one list-height above its resting place and slides down while the mask
        // fades in, over 300 ms.
        ObjectAnimator arcLayoutAnimator = ObjectAnimator.ofFloat(recyclerView, "translationY", -recyclerView.getHeight(), 0.0f);
        AnimatorSet arcEnterAnimatorSet = new AnimatorSet();
        arcEnterAnimatorSet.setDuration(300);
        arcEnterAnimatorSet.playTogether(arcMaskAnimator, arcLayoutAnimator);
        arcEnterAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        arcEnterAnimatorSet.start();
    }
}
