/*
 * Spins the image clockwise one full turn per second, without end, through one ObjectAnimator on
 * the view's rotation property, built on first start; stopping cancels it and sets the view
 * upright, and detaching from the window stops it.
 */
package com.evernote.ui.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

/** An image that spins while something runs (the sync icon). */
public class RotatingImageView extends AppCompatImageView {

    private ObjectAnimator animator;

    public RotatingImageView(Context context) {
        super(context);
    }

    public RotatingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startRotating() {
        // Built once and reused, so later starts and stops act on the same animator.
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
            animator.setDuration(1000L);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
        }
        // Calling start again while it runs would restart the turn from 0 degrees, so a running
        // animator is left alone.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stopRotating() {
        if (animator != null) {
            animator.cancel();
        }
        // Cancel leaves the view at its current angle, so the angle is reset here, even when no
        // animation ever ran.
        setRotation(0f);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopRotating();
        super.onDetachedFromWindow();
    }
}
