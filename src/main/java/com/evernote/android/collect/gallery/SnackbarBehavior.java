/*
 * Moves a child view up while a Snackbar is shown and back down when it leaves, and can set
 * marginView's bottom margin to match. onDependentViewChanged and onDependentViewRemoved pass the
 * Snackbar's position to animateTo. animateTo either jumps or animates through the @Keep
 * translationY getter and setter, which ObjectAnimator finds by name.
 */
package com.evernote.android.collect.gallery;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.google.android.material.snackbar.Snackbar;

class SnackbarBehavior extends CoordinatorLayout.Behavior<View> {

    static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();

    private final View child;
    @Nullable
    private final View marginView;

    private ObjectAnimator animator;
    private float lastTranslation;

    private boolean enabled;

    SnackbarBehavior(@NonNull View child, @Nullable View marginView) {
        this.child = child;
        this.marginView = marginView;
        enabled = true;
    }

    private void animateTo(Snackbar.SnackbarLayout snackbarLayout, float translation) {
        // Clamped to 0 or less: a 100px Snackbar at translationY 0 gives -100, and on removal
        // height minus height gives 0.
        translation = Math.min(0, translation - snackbarLayout.getHeight());
        // Repeated targets are skipped, so layout passes that report the same Snackbar position do
        // nothing.
        if (!enabled || lastTranslation == translation) {
            return;
        }

        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        float current = getTranslationY();
        // Animates only jumps larger than a third of the child's height; smaller steps, such as
        // the Snackbar sliding in frame by frame, are applied directly.
        boolean animate = Math.abs(current - translation) > child.getHeight() * 0.333f;
        if (animate) {
            if (animator == null) {
                // Built once and reused; later calls only change its start and end values.
                animator = ObjectAnimator.ofFloat(this, "translationY", current, translation);
                animator.setInterpolator(INTERPOLATOR);
                animator.setDuration(250L);
            }

            animator.setFloatValues(current, translation);
            animator.start();
        } else {
            setTranslationY(translation);
        }

        lastTranslation = translation;
    }

    @Keep
    public float getTranslationY() {
        return child.getTranslationY();
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (dependency instanceof Snackbar.SnackbarLayout) {
            animateTo((Snackbar.SnackbarLayout) dependency, dependency.getTranslationY());
        }

        return false;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        if (dependency instanceof Snackbar.SnackbarLayout) {
            animateTo((Snackbar.SnackbarLayout) dependency, dependency.getHeight());
        }
    }

    @Keep
    public void setTranslationY(float translationY) {
        child.setTranslationY(translationY);

        if (marginView != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) marginView.getLayoutParams();
            // The margin is the negated translation, so a -100 translation gives marginView a
            // 100px bottom margin.
            layoutParams.bottomMargin = (int) -translationY;
            marginView.setLayoutParams(layoutParams);
        }
    }
}
