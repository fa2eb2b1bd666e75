/*
 * Handles a successful public-link toggle: it attaches a PublicLinkToggleListener that copies the
 * link to the rotating animation, then stops further repeats.
 */
package com.evernote.sharing;

import android.view.animation.RotateAnimation;

import io.reactivex.functions.Action;

/**
 * Executed with final result of togglePublicLink.
 */

class PublicLinkAnimationRunnable implements Action {

    final NewSharingFragment fragment;
    final RotateAnimation animation;

    PublicLinkAnimationRunnable(NewSharingFragment fragment, RotateAnimation animation) {
        this.fragment = fragment;
        this.animation = animation;
    }

    @Override
    public void run() throws Exception {
        animation.setAnimationListener(new PublicLinkToggleListener(fragment, true));
        // A repeat count of 0 lets the current turn finish, which then fires onAnimationEnd on the
        // listener.
        animation.setRepeatCount(0);
    }
}
