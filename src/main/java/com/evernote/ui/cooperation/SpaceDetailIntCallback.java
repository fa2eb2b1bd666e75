/*
 * Stores the first event argument as the detail fragment's resultCount. On error, a non-null
 * exception's code goes to the shared handler and resultCount keeps its earlier value; neither
 * path notifies the fragment further.
 */
package com.evernote.ui.cooperation;

import com.obnevio.retrofit.error.ErrorHandler;

import app.callback.ApiCallback;
import converter.ConverterTypes;

class SpaceDetailIntCallback implements ApiCallback {
    final CooperationSpaceDetailFragment fragment;

    SpaceDetailIntCallback(CooperationSpaceDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(ErrorHandler.ApiException pE) {
        if (null != pE) {
            ConverterTypes.handleErrorCode(pE.getCode());
        }
    }

    @Override
    public void onEvent(Object... vars) {
        fragment.resultCount = (Integer) vars[0];
    }
}
