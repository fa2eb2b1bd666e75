/*
 * Callback for SpaceRequest.getShareLink that remembers the fragment and the chosen channel. Both
 * outcomes move to the fragment activity's UI thread: a result goes with its args to
 * ShareInviteRunnable, an error to ShareLinkFailedRunnable.
 */
package com.evernote.ui.cooperation.member;

import app.callback.ApiCallback;
import app.share.ShareChannel;
import com.obnevio.retrofit.error.ErrorHandler;

class ShareLinkCallback implements ApiCallback {
    final CooperationSpaceStartSharingFragment fragment;
    final ShareChannel shareChannel;

    ShareLinkCallback(CooperationSpaceStartSharingFragment fragment, ShareChannel channel) {
        this.fragment = fragment;
        shareChannel = channel;
    }

    @Override
    public void onError(ErrorHandler.ApiException e) {
        fragment.mActivity.runOnUiThread(new ShareLinkFailedRunnable(this));
    }

    @Override
    public void onEvent(Object... args) {
        fragment.mActivity.runOnUiThread(new ShareInviteRunnable(this, args));
    }
}
