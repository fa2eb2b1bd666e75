/*
 * Handles the result of emptying the cooperation space trash. The onCancel path logs, records an
 * analytics event, requests a sync using the fragment's context and then reloads the fragment's
 * spaces. onError logs the exception message and passes its code to the shared error-code handler.
 */
package com.evernote.ui.cooperation;

import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.obnevio.retrofit.error.ErrorHandler;

import app.callback.FailureCallback;
import converter.ConverterTypes;

class EmptyTrashCallback implements FailureCallback {
    final CooperationSpaceListTrashFragment fragment;

    EmptyTrashCallback(CooperationSpaceListTrashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel() {
        CooperationSpaceListTrashFragment.LOG.info("coop_space: 清空协作空间成功" ,null);
        Tracker.trackEvent("SPACE", "Square_Trash_Page", "Empty_Trash", null);
        SyncService.requestSync(fragment.getContext(), null, "clear coop space list");

        fragment.reloadSpaces();
    }

    @Override
    public void onError(ErrorHandler.ApiException pE) {
        CooperationSpaceListTrashFragment.LOG.info("coop_space: 清空协作空间失败 " + pE.getMessage(), null);
        ConverterTypes.handleErrorCode(pE.getCode());
    }
}
