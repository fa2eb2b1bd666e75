/*
 * Handles a boolean status query for the space detail fragment. Success stores the first event
 * argument in resultFlag. Failure reports the error code and leaves resultFlag unchanged. Both
 * paths then call onStatusLoaded, so the fragment continues either way.
 */
package com.evernote.ui.cooperation;

import com.obnevio.retrofit.error.ErrorHandler;

import app.callback.ApiCallback;
import converter.ConverterTypes;

class SpaceBooleanCallback implements ApiCallback {
    final CooperationSpaceDetailFragment fragment;

    SpaceBooleanCallback(CooperationSpaceDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(ErrorHandler.ApiException pE) {
        ConverterTypes.handleErrorCode(pE.getCode());
        CooperationSpaceDetailFragment.onStatusLoaded(fragment);
    }

    @Override
    public void onEvent(Object... vars) {
        fragment.resultFlag = (Boolean) vars[0];
        CooperationSpaceDetailFragment.onStatusLoaded(fragment);
    }
}
