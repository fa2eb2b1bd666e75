package anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * An animator listener that only needs the end of the animation (a cancelled animation ends too).
 */
public abstract class AnimationEndListener2 extends AnimatorListenerAdapter {

    @Override
    public abstract void onAnimationEnd(Animator animation);
}
