/*
 * Rotates the view itself through a rotation ObjectAnimator, so any drawable works. Only one
 * animator exists at a time: start replaces it, and stop cancels it and sets the picture upright
 * again. Detaching from the window stops it too.
 */
package com.evernote.ui.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A progress picture that turns while work runs: {@link #start()} turns it once (or for ever
 * after {@link #setRepeat(boolean)}), {@link #stop()} stops it.
 */
public class MaterialProgressSpinner extends AppCompatImageView {

    /**
     * One full 360-degree turn per 1000 ms; the linear interpolator keeps the speed even.
     */
    private static final long TURN_MILLIS = 1000L;

    private boolean repeat;
    private ObjectAnimator animator;

    public MaterialProgressSpinner(Context context) {
        super(context);
    }

    public MaterialProgressSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialProgressSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
        // Also updates an animator that is already running.
        if (animator != null) {
            animator.setRepeatCount(repeat ? ValueAnimator.INFINITE : 0);
        }
    }

    public void start() {
        // Cancels any earlier animator first, so two animators never drive the rotation at once.
        stop();
        animator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
        animator.setDuration(TURN_MILLIS);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(repeat ? ValueAnimator.INFINITE : 0);
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Rotation returns to 0 even when the animator was cut off mid-turn.
        setRotation(0f);
    }

    public void startSpinning() {
        // Leaves repeat on, so later start calls keep turning without end.
        setRepeat(true);
        start();
    }

    public void stopSpinning() {
        stop();
    }

    public boolean isSpinning() {
        // A single turn that has finished leaves the animator set but not running, so this reports
        // false.
        return animator != null && animator.isRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
