package com.evernote.sharing;

import android.view.animation.RotateAnimation;

import io.reactivex.functions.Action;

/**
 * Executed when togglePublicLink completes: the spinning icon finishes its current turn and then
 * PublicLinkToggleListener flips the icon, updates the texts and copies a newly made link.
 */
class PublicLinkSuccessListener implements Action {

    final NewSharingFragment fragment;
    final RotateAnimation animation;

    PublicLinkSuccessListener(NewSharingFragment fragment, RotateAnimation animation) {
        this.fragment = fragment;
        this.animation = animation;
    }

    @Override
    public void run() throws Exception {
        NewSharingFragment.LOGGER.info("togglePublicLink: success", null);
        animation.setAnimationListener(new PublicLinkToggleListener(fragment, true));
        // A repeat count of 0 lets the endless rotation finish its current turn and end.
        animation.setRepeatCount(0);
    }
}
