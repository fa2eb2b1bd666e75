package transition;

import android.transition.Slide;
import android.view.Gravity;

/**
 * The slide of a fragment with a transition style of its own (FragmentTransitionHelper): style 1
 * comes in from the end edge, style 2 from the bottom, any other from the start edge.
 */
public class BackStackTransition extends Slide {

    public BackStackTransition(int style) {
        super(style == 1 ? Gravity.END : style == 2 ? Gravity.BOTTOM : Gravity.START);
    }
}
