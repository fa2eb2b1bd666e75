/*
 * Each instance answers for one note of a batch: both callbacks write 1 or 0 under the note's key
 * into a results map shared by the batch, and a write that brings that map's size up to the size
 * of the expected map posts the list refresh to the fragment's main handler.
 */
package com.evernote.ui;

import java.util.HashMap;
import java.util.Map;

import app.callback.FailureCallback;
import com.obnevio.retrofit.error.ErrorHandler;
import converter.ConverterTypes;

/**
 * Records the result of trashing one co-space note (1 = trashed, 0 = failed) in the shared result
 * map; once every note of the batch has answered, the note list refreshes and leaves multi-select.
 */
class VelviTraDeleteCallback implements FailureCallback {
    final NoteListFragment fragment;
    /**
     * Shared by every callback of the batch and also used as their lock; keyed by note key, so a
     * second answer for the same note overwrites rather than counting twice.
     */
    final HashMap<String, Integer> results;
    final Map.Entry<String, String> entry;
    /**
     * Only its size is read here, as the number of answers to wait for.
     */
    final HashMap<String, String> expected;

    VelviTraDeleteCallback(NoteListFragment fragment, HashMap<String, Integer> results, Map.Entry<String, String> entry,
                           HashMap<String, String> expected) {
        this.fragment = fragment;
        this.results = results;
        this.entry = entry;
        this.expected = expected;
    }

    @Override
    public void onCancel() {
        done(1);
        NoteListFragment.LOG8.info("coop_space: note deleted from co_space: " + entry.getKey(), null);
    }

    @Override
    public void onError(ErrorHandler.ApiException apiexception) {
        done(0);
        NoteListFragment.LOG8.info("coop_space: note not deleted from co_space: " + entry.getKey(), null);
        // The outcome is recorded before the error code is passed on, so the batch still completes
        // if handling the code throws.
        ConverterTypes.handleErrorCode(apiexception.getCode());
    }

    private void done(int result) {
        boolean finished;
        synchronized (results) {
            results.put(entry.getKey(), result);
            // With three expected notes, the second answer gives 2 >= 3, false; the third gives 3
            // >= 3 and triggers the refresh.
            finished = results.size() >= expected.size();
        }
        if (finished) {
            // Posted rather than run here, so leaving multi-select and refreshing happen on the
            // handler's thread and outside the lock.
            fragment.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    fragment.endMultiSelectNoteActionMode(true);
                    fragment.refreshFragment(0);
                }
            });
        }
    }
}
