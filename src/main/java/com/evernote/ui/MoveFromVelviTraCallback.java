/*
 * Per-note callback for moving a note from a shared space to a personal notebook: each outcome is
 * stored under the note's key in a shared results map, and once that map covers the expected keys
 * the batch goes to moveNotesToSpace.
 */
package com.evernote.ui;

import java.util.HashMap;
import java.util.Map;

import com.obnevio.retrofit.error.ErrorHandler;

import app.callback.FailureCallback;
import converter.ConverterTypes;

class MoveFromVelviTraCallback implements FailureCallback {
    final NoteListFragment fragment;
    final HashMap results;
    final Map.Entry entry;
    final HashMap expectedKeys;

    MoveFromVelviTraCallback(NoteListFragment notelistfragment, HashMap hashmap, Map.Entry entry1, HashMap hashmap1) {
        fragment = notelistfragment;
        results = hashmap;
        entry = entry1;
        expectedKeys = hashmap1;
    }

    /**
     * onCancel is the success path, so the note is recorded as TRUE.
     */
    @Override
    public void onCancel() {
        results.put((String)entry.getKey(), Boolean.TRUE);
        NoteListFragment.LOG8.info("coop_space: start to move note from co_space to personal notebook successful. ", null);
        // With three expected keys, the third callback to finish, whether it succeeded or failed,
        // brings results.size() to 3 and triggers moveNotesToSpace.
        if (results.size() >= expectedKeys.size()) {
            NoteListFragment.moveNotesToSpace(fragment, results);
        }
    }

    @Override
    public void onError(ErrorHandler.ApiException apiexception) {
        results.put((String)entry.getKey(), Boolean.FALSE);
        NoteListFragment.LOG8.info("coop_space: start to move note from co_space to personal notebook failed. ", null);
        if (results.size() >= expectedKeys.size()) {
            NoteListFragment.moveNotesToSpace(fragment, results);
        }
        ConverterTypes.handleErrorCode(apiexception.getCode());
    }
}
