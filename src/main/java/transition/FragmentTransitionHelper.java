package transition;

import androidx.fragment.app.Fragment;

/**
 * How main fragments of the drawer screens change: a screen with a transition style of its own
 * ({@link TransitionAwareFragment}) slides in with {@link BackStackTransition}; others fade. The
 * drawer screen keeps one helper while transitions are enabled.
 */
public class FragmentTransitionHelper {

    /** A fragment that enters with a slide of its own; style 0 means none. */
    public interface TransitionAwareFragment {
        int getTransitionStyle();
    }

    /**
     * Sets the transition a fragment uses for every change (enter, exit, return and reenter);
     * null removes them, so the change is not animated.
     */
    public static void applyTransition(Fragment fragment, Object transition) {
        if (fragment == null) {
            return;
        }
        fragment.setEnterTransition(transition);
        fragment.setExitTransition(transition);
        fragment.setReenterTransition(transition);
        fragment.setReturnTransition(transition);
    }
}
