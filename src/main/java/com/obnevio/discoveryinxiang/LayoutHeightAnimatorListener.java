/*
 * Animates the comment input's height: on each animation frame it writes the animated integer into
 * the shared layout params and reapplies them to the activity's editInput, so the new height gets
 * laid out.
 */
package com.obnevio.discoveryinxiang;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

/**
 * 随动画值更新输入区域的高度
 */
class LayoutHeightAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final EverHubCommentInputActivity activity;
    final ViewGroup.LayoutParams layoutParams;

    LayoutHeightAnimatorListener(EverHubCommentInputActivity everHubCommentInputActivity, ViewGroup.LayoutParams layoutParams) {
        this.activity = everHubCommentInputActivity;
        this.layoutParams = layoutParams;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // getAnimatedValue must return an Integer, as an int animator does; any other value type
        // throws ClassCastException.
        this.layoutParams.height = ((Integer) valueAnimator.getAnimatedValue()).intValue();
        this.activity.editInput.setLayoutParams(this.layoutParams);
    }
}
