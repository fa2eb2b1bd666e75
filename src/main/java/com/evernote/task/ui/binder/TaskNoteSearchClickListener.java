/*
 * Handles a click on a note search result by passing its KeyValue to the binder's listener. A null
 * listener makes the click do nothing. Any other listener that is not a TaskNoteSearchFragment
 * makes the cast throw ClassCastException.
 */
package com.evernote.task.ui.binder;

import android.view.View;

import com.evernote.task.model.KeyValue;
import com.evernote.task.ui.fragment.TaskNoteSearchFragment;

class TaskNoteSearchClickListener implements View.OnClickListener {
    final TaskNoteSearchItemBinder binder;
    final KeyValue item;
    TaskNoteSearchClickListener(TaskNoteSearchItemBinder binder, KeyValue item) {
        this.binder = binder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (binder.listener != null) {
            ((TaskNoteSearchFragment) binder.listener).returnSelectedNote(item);
        }
    }
}
