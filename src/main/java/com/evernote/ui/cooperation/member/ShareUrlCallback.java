/*
 * Receives the result of the load started in onCreateView and stores args[0] as the fragment's
 * spaceId; on error nothing happens, so spaceId keeps its null.
 */
package com.evernote.ui.cooperation.member;

import app.callback.ApiCallback;
import com.obnevio.retrofit.error.ErrorHandler;

class ShareUrlCallback implements ApiCallback {

    private final CooperationSpaceStartSharingFragment fragment;

    ShareUrlCallback(CooperationSpaceStartSharingFragment cooperationSpaceStartSharingFragment) {
        this.fragment = cooperationSpaceStartSharingFragment;
    }

    @Override
    public void onEvent(Object... args) {
        fragment.spaceId = (String) args[0];
    }

    @Override
    public void onError(ErrorHandler.ApiException e) {
        // errors are ignored
    }
}
