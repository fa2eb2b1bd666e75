package task.filter;

import android.animation.ValueAnimator;

import com.obnevio.task.main.view.SwipeMenuLayout;

/** Scrolls the swipe menu layout to the animated x offset while its menu closes. */
public final class CloseAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private final SwipeMenuLayout layout;

    public CloseAnimatorUpdateListener(SwipeMenuLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        layout.scrollTo((Integer) animation.getAnimatedValue(), 0);
    }
}
