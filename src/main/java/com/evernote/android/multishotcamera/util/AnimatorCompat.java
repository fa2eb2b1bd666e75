/*
 * Wraps a view's ViewPropertyAnimator in a chainable builder and adds fade helpers that end in a
 * visibility change. Property calls pass straight through to the platform animator, while end
 * actions run through MyAnimationListener, which tells each action whether the animation was
 * canceled and runs it once; the static ObjectAnimator helpers attach the same listener.
 * visibility() stores the target visibility in a view tag for the length of a fade. A repeated
 * request for the same target is then ignored, and isVisibilityAnimationRunning can answer from
 * the tag alone. The fade's end action clears the tag.
 */
package com.evernote.android.multishotcamera.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.evernote.android.multishotcamera.R;

/**
 * Wrapper for {@link android.view.ViewPropertyAnimator} which runs start and end actions through its own
 * listener. {@link android.animation.ObjectAnimator} instances can get the same start and end actions.
 * <p/>
 * It also offers fading helpers which change the visibility of a view.
 */
public final class AnimatorCompat {

    // view tag holding the target visibility while a visibility animation runs
    private static final int AMSC_VISIBILITY_TARGET = R.id.amsc_visibility_target;

    /**
     * Shared by every instance and applied in the constructor, because the view's animator keeps
     * whatever interpolator it was last given.
     */
    private static final TimeInterpolator DEFAULT_INTERPOLATOR = new AccelerateDecelerateInterpolator();
    /**
     * Fade length in milliseconds, the unit ViewPropertyAnimator.setDuration expects.
     */
    private static final long VISIBILITY_DURATION = 250;

    /**
     * view.animate() returns the animator that belongs to the view, so two wrappers on the same
     * view drive the same platform object.
     */
    private final ViewPropertyAnimator mAnimator;
    /**
     * Created lazily by prepareListener, so a chain without an end action installs no listener.
     */
    private MyAnimationListener mListener;

    /**
     * @return {@code true} if the visibility animation for the target visibility is running
     */
    public static boolean isVisibilityAnimationRunning(View view, int targetVisibility) {
        // The tag holds an Integer only from the start of a fade until its end action runs; null
        // or any other value means no fade.
        Object visibility = view.getTag(AMSC_VISIBILITY_TARGET);
        if (visibility instanceof Integer) {
            int visibilityInt = (Integer) visibility;
            return targetVisibility == visibilityInt;
        } else {
            return false;
        }
    }

    /**
     * @return {@code true} if any visibility animation is running
     */
    public static boolean isVisibilityAnimationRunning(View view) {
        // the tag is only set while a visibility animation runs
        return view.getTag(AMSC_VISIBILITY_TARGET) instanceof Integer;
    }

    /**
     * Adds a new listener on every call, so two calls on one animator run both actions; each
     * listener runs its start action at most once, even if the animator is started again.
     */
    public static ObjectAnimator withStartAction(ObjectAnimator animator, Runnable runnable) {
        MyAnimationListener listener = new MyAnimationListener();
        listener.mStartAction = runnable;
        animator.addListener(listener);
        return animator;
    }

    /**
     * The end action receives true when the animator was canceled, and the listener's flag stops
     * it from running again on the end callback that follows a cancel.
     */
    public static ObjectAnimator withEndAction(ObjectAnimator animator, EndAction action) {
        MyAnimationListener listener = new MyAnimationListener();
        listener.mEndAction = action;
        animator.addListener(listener);
        return animator;
    }

    public static AnimatorCompat from(View view) {
        return new AnimatorCompat(view);
    }

    public static void visibility(final View view, final int visibility) {
        // Only VISIBLE fades to full opacity; INVISIBLE and GONE both fade to 0.
        final float alpha = visibility == View.VISIBLE ? 1f : 0f;
        final int currentVisibility = view.getVisibility();
        float currentAlpha = view.getAlpha();

        // an animation towards this visibility is already running
        if (isVisibilityAnimationRunning(view, visibility)) {
            return;
        }

        // check view size, fade only views that are measured
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            // A view with zero width or height, for example one not laid out yet, would show no
            // fade, so the visibility is applied at once and no tag is set.
            view.setVisibility(visibility);
            return;
        }

        // Example: target INVISIBLE on a VISIBLE view whose alpha is already 0 sets INVISIBLE
        // directly, without animating.
        if (alpha == currentAlpha) {
            // alpha is already as we want, only apply the visibility
            view.setVisibility(visibility);
            return;
        }

        if (visibility == View.VISIBLE) {
            // what ever happens, set the final visibility first
            if (currentVisibility != View.VISIBLE) {
                // A hidden view starts its fade-in from alpha 0 rather than from whatever alpha it
                // kept, and is made VISIBLE before the animation so the fade can be seen.
                currentAlpha = 0f;
                view.setAlpha(currentAlpha);
                view.setVisibility(visibility);
            }

            // The tag is set before animating, so another visibility(view, VISIBLE) during the
            // fade returns early.
            view.setTag(AMSC_VISIBILITY_TARGET, visibility);

            AnimatorCompat.from(view)
                    .withLayer()
                    .setDuration(VISIBILITY_DURATION)
                    .alpha(alpha)
                    .withEndAction(new EndAction() {
                        @Override
                        public void run(boolean canceled) {
                            // canceled is not checked, so the tag is removed whether the fade
                            // ended or was canceled.
                            view.setTag(AMSC_VISIBILITY_TARGET, null);
                        }
                    });

        } else {
            // The view is not on screen, so a fade would not be seen.
            if (currentVisibility != View.VISIBLE) {
                // that was a invisible -> gone
                // align alpha to visibility and then we're done
                view.setAlpha(alpha);
                view.setVisibility(visibility);
            } else {
                // Fade-out path: a VISIBLE view with alpha 1 fades to 0 over 250 ms, and the end
                // action then applies INVISIBLE or GONE.
                view.setTag(AMSC_VISIBILITY_TARGET, visibility);

                AnimatorCompat.from(view)
                        .withLayer()
                        .setDuration(VISIBILITY_DURATION)
                        .alpha(alpha)
                        .withEndAction(new EndAction() {
                            @Override
                            public void run(boolean canceled) {
                                view.setTag(AMSC_VISIBILITY_TARGET, null);
                                // Applied even after a cancel, so the view still ends up with the
                                // requested visibility.
                                view.setVisibility(visibility);
                            }
                        });
            }
        }
    }

    private AnimatorCompat(View view) {
        mAnimator = view.animate();
        mAnimator.setInterpolator(DEFAULT_INTERPOLATOR);
        // Clears any listener a previous wrapper left on the shared animator, so its end action
        // does not fire for this animation.
        mAnimator.setListener(null);
    }

    /**
     * Each property call queues a value on the platform animator and returns this for chaining;
     * none of these methods starts the animation, the platform does.
     */
    public AnimatorCompat alpha(float alpha) {
        mAnimator.alpha(alpha);
        return this;
    }

    public AnimatorCompat setInterpolator(TimeInterpolator value) {
        mAnimator.setInterpolator(value);
        return this;
    }

    public AnimatorCompat rotation(float value) {
        mAnimator.rotation(value);
        return this;
    }

    public AnimatorCompat rotationBy(float value) {
        mAnimator.rotationBy(value);
        return this;
    }

    public AnimatorCompat rotationX(float value) {
        mAnimator.rotationX(value);
        return this;
    }

    public AnimatorCompat rotationXBy(float value) {
        mAnimator.rotationXBy(value);
        return this;
    }

    public AnimatorCompat rotationY(float value) {
        mAnimator.rotationY(value);
        return this;
    }

    public AnimatorCompat rotationYBy(float value) {
        mAnimator.rotationYBy(value);
        return this;
    }

    public AnimatorCompat scaleX(float value) {
        mAnimator.scaleX(value);
        return this;
    }

    public AnimatorCompat scaleY(float value) {
        mAnimator.scaleY(value);
        return this;
    }

    public AnimatorCompat setDuration(long value) {
        mAnimator.setDuration(value);
        return this;
    }

    public AnimatorCompat setStartDelay(long value) {
        mAnimator.setStartDelay(value);
        return this;
    }

    public AnimatorCompat translationX(float value) {
        mAnimator.translationX(value);
        return this;
    }

    public AnimatorCompat translationY(float value) {
        mAnimator.translationY(value);
        return this;
    }

    /**
     * Installs the listener on first use only; a later call replaces the stored action instead of
     * adding a second one.
     */
    public AnimatorCompat withEndAction(EndAction action) {
        prepareListener();
        mListener.mEndAction = action;

        return this;
    }

    public AnimatorCompat withLayer() {
        mAnimator.withLayer();

        return this;
    }

    /**
     * Unlike withEndAction, this uses the platform's own start action and not MyAnimationListener.
     */
    public AnimatorCompat withStartAction(Runnable runnable) {
        mAnimator.withStartAction(runnable);

        return this;
    }

    private void prepareListener() {
        if (mListener == null) {
            mListener = new MyAnimationListener();
            mAnimator.setListener(mListener);
        }
    }

    /**
     * One instance serves one animation's start and end actions; the flags let each fire at most
     * once.
     */
    private static class MyAnimationListener extends AnimatorListenerAdapter {

        private EndAction mEndAction;
        private Runnable mStartAction;

        private boolean mEndCalled;
        private boolean mStartCalled;

        @Override
        public void onAnimationStart(Animator animation) {
            if (!mStartCalled) {
                mStartCalled = true;

                if (mStartAction != null) {
                    mStartAction.run();
                }
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            end(false);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            end(true);
        }

        /**
         * Android calls onAnimationCancel and then onAnimationEnd for a canceled animation. The
         * flag lets only the first call through, so the action sees canceled as true.
         */
        private void end(boolean canceled) {
            if (!mEndCalled) {
                mEndCalled = true;

                if (mEndAction != null) {
                    mEndAction.run(canceled);
                }
            }
        }
    }

    /**
     * Callback that is told whether the animation was canceled instead of ending normally.
     */
    public interface EndAction {

        void run(boolean canceled);
    }
}
