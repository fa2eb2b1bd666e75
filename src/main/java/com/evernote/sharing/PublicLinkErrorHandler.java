/*
 * Handles a failed public-link toggle. It logs the error, lets the spinning icon stop after its
 * current turn, makes the icon and action text clickable again, and shows a check-your-connection
 * toast.
 */
package com.evernote.sharing;

import android.view.animation.RotateAnimation;

import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

import io.reactivex.functions.Consumer;

/**
 * Executed when calls to togglePublicLink result in an error.
 */

class PublicLinkErrorHandler implements Consumer {

    final NewSharingFragment fragment;
    final RotateAnimation animation;

    PublicLinkErrorHandler(NewSharingFragment fragment, RotateAnimation animation) {
        this.fragment = fragment;
        this.animation = animation;
    }

    @Override
    public void accept(Object o) throws Exception {
        Throwable error = (Throwable)o;
        NewSharingFragment.LOGGER.error("togglePublicLink: error()", error);

        animation.setRepeatCount(0);
        // Both controls are enabled again so the user can retry.
        fragment.publicLinkIcon.setEnabled(true);
        fragment.publicLinkActionText.setEnabled(true);
        ToastUtils.showShortMessage(R.string.offline_check_your_connection);
    }
}
