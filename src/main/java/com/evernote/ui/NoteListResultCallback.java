/*
 * Failure callback that, on cancel or error, emits every value of the given map into a
 * NoteListResultConsumer sharing the fragment and the notesByGuid map.
 */
package com.evernote.ui;

import com.obnevio.retrofit.error.ErrorHandler;

import java.util.HashMap;
import java.util.Map;

import app.callback.FailureCallback;
import io.reactivex.Observable;

class NoteListResultCallback implements FailureCallback {
    NoteListResultCallback(NoteListFragment noteListFragment, Map values, HashMap notesByGuid) {
        this.fragment = noteListFragment;
        this.values = values;
        this.notesByGuid = notesByGuid;
    }

    @Override
    public void onCancel() {
        // Cancel passes true and error passes false; that flag is the only difference, and the
        // ApiException is not used.
        Observable.fromIterable(values.values()).subscribe(new NoteListResultConsumer(fragment, notesByGuid, true));
    }

    @Override
    public void onError(ErrorHandler.ApiException e) {
        Observable.fromIterable(values.values()).subscribe(new NoteListResultConsumer(fragment, notesByGuid, false));
    }

    final NoteListFragment fragment;
    final Map values;
    final HashMap notesByGuid;
}
