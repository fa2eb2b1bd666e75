package com.evernote.ui.animation;

import android.transition.Fade;

/**
 * The fade the drawer screens use when their main fragment changes (MainFragmentSwitcher): a
 * plain fade in and out, a little quicker than the platform's default.
 */
public class ENFade extends Fade {

    public ENFade() {
        super(IN | OUT);
        setDuration(200L);
    }
}
