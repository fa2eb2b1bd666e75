/*
 * Finishes a successful public-link toggle once the spinning icon stops. The icon's drawable level
 * flips between 0 and 1, the link text is refreshed, and level 1 stands for a link that is on.
 * Start and repeat events are only logged.
 */
package com.evernote.sharing;

import android.view.animation.Animation;

import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.SnackbarUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

/**
 * Executed at the successful result of togglePublicLink.
 */

class PublicLinkToggleListener implements Animation.AnimationListener {

    final NewSharingFragment fragment;
    final boolean copyLinkOnSuccess;

    PublicLinkToggleListener(NewSharingFragment fragment, boolean copyLinkOnSuccess ) {
        this.fragment = fragment;
        this.copyLinkOnSuccess = copyLinkOnSuccess;
    }

    public void onAnimationEnd(Animation animation) {
        NewSharingFragment.LOGGER.info("onPublicLinkToggleSuccess.onAnimationEnd()", null);

        // (level + 1) % 2 turns 0 into 1 and 1 into 0.
        fragment.publicLinkIcon.setImageLevel((fragment.publicLinkIcon.getDrawable().getLevel()+1) % 2);
        fragment.updatePublicLinkText();
        // Reads the level just set. Level 1 copies the public link when asked to; level 0 reports
        // the link as disabled.
        if (fragment.publicLinkIcon.getDrawable().getLevel() == 1) {
            if (copyLinkOnSuccess) {
                // If copying fails, an operation-failed toast is shown instead of the snackbar.
                if (DisplayUtils.copyToClipboard(fragment.mActivity, fragment.getSharingPresenter().getPublicLink())) {
                    SnackbarUtils.showSnackbarOnView(fragment.publicLinkIcon, R.string.link_created_and_copied_to_clipboard,
                            0);
                } else {
                    ToastUtils.showShortMessage(R.string.operation_failed);
                }
            }
        } else {
            SnackbarUtils.showSnackbarOnView(fragment.publicLinkIcon, R.string.public_link_disabled,
                    0);
        }

        // The controls are enabled again on both outcomes.
        fragment.publicLinkIcon.setEnabled(true);
        fragment.publicLinkActionText.setEnabled(true);
    }

    public void onAnimationRepeat(Animation animation) {
        NewSharingFragment.LOGGER.info("onPublicLinkToggleSuccess.onAnimationRepeat()", null);
    }

    public void onAnimationStart(Animation animation) {
        NewSharingFragment.LOGGER.info("onPublicLinkToggleSuccess.onAnimationStart()", null);
    }
}
