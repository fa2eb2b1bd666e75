package anim;

import android.view.animation.Animation;

/**
 * A view-animation listener for code that only needs the end of an animation: the end is handed
 * to {@link #onEnd(Animation)}; start and repeat do nothing unless overridden.
 */
public abstract class AnimationListener implements Animation.AnimationListener {

    /** Called when the animation has ended. */
    public abstract void onEnd(Animation animation);

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        onEnd(animation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
