/*
 * Per-note callback for moving a note from a personal notebook into a shared space, with state
 * kept in a NoteSpaceMoveConsumer: each outcome goes into its pending-moves map, and when that map
 * is as large as the moved-notes collection the batch is passed to moveNotesToSpace.
 */
package com.evernote.ui;

import com.evernote.client.tracker.Tracker;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;
import com.obnevio.retrofit.error.ErrorHandler;

import app.callback.FailureCallback;
import converter.ConverterTypes;

class MoveToVelviTraCallback implements FailureCallback {
    final NoteSpaceMoveConsumer state;

    MoveToVelviTraCallback(NoteSpaceMoveConsumer notespacemoveconsumer) {
        state = notespacemoveconsumer;
    }

    @Override
    public void onCancel() {
        // onCancel is the success path: it records TRUE, logs, tracks the move and shows a toast
        // built with the personal notebook guid.
        state.getPendingMoves().put(state.getNoteId(), Boolean.TRUE);
        NoteListFragment.LOG8.info("coop_space: move note from personal notebook to co_space successful. ", null);
        Tracker.trackEvent("SPACE", "move_note", "move_in_success", null);
        ToastUtils.showText(state.getFragment().getString(R.string.co_space_move_notes_tip, new Object[] {
            state.getPersonalNotebookGuid()
        }), 1);
        if (state.getPendingMoves().size() >= state.getMovedNotes().size()) {
            NoteListFragment.moveNotesToSpace(state.getFragment(), state.getPendingMoves());
        }
    }

    @Override
    public void onError(ErrorHandler.ApiException apiexception) {
        state.getPendingMoves().put(state.getNoteId(), Boolean.FALSE);
        NoteListFragment.LOG8.info("coop_space: move note from personal notebook to co_space failed. ", null);
        if (state.getPendingMoves().size() >= state.getMovedNotes().size()) {
            NoteListFragment.moveNotesToSpace(state.getFragment(), state.getPendingMoves());
        }
        // The error code is handled only after the outcome is recorded and the completion check
        // has run.
        ConverterTypes.handleErrorCode(apiexception.getCode());
    }
}
