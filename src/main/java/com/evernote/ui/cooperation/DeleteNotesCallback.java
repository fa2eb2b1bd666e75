/*
 * Failure-style callback for a note deletion request in a cooperation space. The onCancel path
 * logs success, ends the selection action mode and reloads the spaces. onError passes the error
 * code of a non-null exception to the shared error-code handler.
 */
package com.evernote.ui.cooperation;

import android.view.ActionMode;

import com.obnevio.retrofit.error.ErrorHandler;

import app.callback.FailureCallback;
import converter.ConverterTypes;

class DeleteNotesCallback implements FailureCallback {
    final CooperationSpaceNotesFragment fragment;
    final ActionMode mode;

    DeleteNotesCallback(CooperationSpaceNotesFragment fragment, ActionMode mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onCancel() {
        CooperationSpaceNotesFragment.getNotesLogger().info("coop_space: del notes success" ,null);
        mode.finish();
        fragment.reloadSpaces();
    }

    @Override
    public void onError(ErrorHandler.ApiException pE) {
        if (null != pE) {
            ConverterTypes.handleErrorCode(pE.getCode());
        }
    }
}
