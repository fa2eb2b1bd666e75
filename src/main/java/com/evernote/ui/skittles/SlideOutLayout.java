/*
 * Slides the layout by changing its translationY: back to restOffset when expanded, or past it by
 * its own height when collapsed. Each slide first cancels any running animator, then sets the
 * expanded flag at once, so isExpanded reports the target even while the layout is still moving.
 * The listener runs when a move ends, and only if the expanded flag actually changed.
 * onSizeChanged keeps a collapsed layout fully out of view when its height changes.
 */
package com.evernote.ui.skittles;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layout that slides out of view (up or down, by its own height) and back in. Expanded means
 * fully shown at its rest offset; collapsed means slid out. Listeners hear each change.
 */
public class SlideOutLayout extends FrameLayout {

    public enum Direction {
        UP, DOWN
    }

    /** Told when the layout has slid out (true) or back in (false). */
    public interface SlideListener {
        void onSlideChanged(boolean slideOut);
    }

    /** At rest; no slide running. */
    public static final int STATE_IDLE = 0;
    public static final int STATE_SLIDING = 1;

    private static final long SLIDE_MILLIS = 200L;

    private Direction direction = Direction.DOWN;
    private SlideListener slideListener;
    private boolean expanded = true;
    private int restOffset;
    /**
     * STATE_SLIDING is set only while an animator runs; cancelAnimation and finish put it back to
     * STATE_IDLE.
     */
    private int currentState = STATE_IDLE;
    private ValueAnimator animator;

    public SlideOutLayout(Context context) {
        super(context);
    }

    public SlideOutLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideOutLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSlideOutDirection(Direction direction) {
        this.direction = direction;
    }

    public void setSlideListener(SlideListener listener) {
        slideListener = listener;
    }

    public int getCurrentState() {
        return currentState;
    }

    public boolean isIdle() {
        return currentState == STATE_IDLE;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isCollapsed() {
        return !expanded;
    }

    /** The current offset in px from the layout's place. */
    public int getOffset() {
        return Math.round(getTranslationY());
    }

    public int getRestOffset() {
        return restOffset;
    }

    /**
     * With restOffset 10 and height 120, UP gives -110 and DOWN gives 130. Before layout the
     * height is 0, so the out offset equals the rest offset until onSizeChanged corrects it.
     */
    private float outOffset() {
        int h = getHeight();
        return direction == Direction.UP ? restOffset - h : restOffset + h;
    }

    /** Slides in (true) or out (false), animated. */
    public void setExpanded(boolean expand) {
        if (expand) {
            slideIn(true);
        } else {
            slideOut(true);
        }
    }

    public void slideIn(boolean animate) {
        moveTo(true, restOffset, animate);
    }

    public void slideOut(boolean animate) {
        moveTo(false, outOffset(), animate);
    }

    /** Puts the layout at once into its expanded or collapsed rest place, with that rest offset. */
    public void setImmediateRestState(boolean expand, int offset, boolean notify) {
        cancelAnimation();
        restOffset = offset;
        // Read before the flag is overwritten, so repeating the current state notifies no one.
        boolean changed = expanded != expand;
        expanded = expand;
        setTranslationY(expand ? restOffset : outOffset());
        currentState = STATE_IDLE;
        if (notify && changed && slideListener != null) {
            slideListener.onSlideChanged(!expand);
        }
    }

    private void moveTo(boolean expand, float target, boolean animate) {
        cancelAnimation();
        boolean changed = expanded != expand;
        expanded = expand;
        // When there is no animation, or the layout is already at the target, it jumps there;
        // finish still notifies if the state changed.
        if (!animate || getTranslationY() == target) {
            setTranslationY(target);
            finish(expand, changed);
            return;
        }
        currentState = STATE_SLIDING;
        // Starts from the current translation, so reversing mid-slide continues from where the
        // layout is.
        animator = ValueAnimator.ofFloat(getTranslationY(), target);
        animator.setDuration(SLIDE_MILLIS);
        animator.addUpdateListener(a -> setTranslationY((float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            // ValueAnimator.cancel also calls onAnimationEnd, so this flag stops a superseded
            // slide from calling finish and reporting its old direction.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    finish(expand, changed);
                }
            }
        });
        animator.start();
    }

    private void finish(boolean expand, boolean changed) {
        currentState = STATE_IDLE;
        animator = null;
        if (changed && slideListener != null) {
            // The listener gets true for slid out, the opposite of expand.
            slideListener.onSlideChanged(!expand);
        }
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        currentState = STATE_IDLE;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The out offset depends on the height, so a collapsed layout at rest is moved again. A
        // running slide keeps the target it started with.
        if (!expanded && isIdle()) {
            setTranslationY(outOffset());
        }
    }
}
