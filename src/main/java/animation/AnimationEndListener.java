package animation;

import android.animation.AnimatorListenerAdapter;

/**
 * An animator listener for code that only needs the end of an animation: it overrides
 * {@code onAnimationEnd} and leaves the other callbacks empty.
 */
public abstract class AnimationEndListener extends AnimatorListenerAdapter {
}
