/*
 * Takes a freshly read note title and, when it is non-empty and differs from the stored one,
 * writes it into the TaskNote and refreshes the fragment's note display.
 */
package com.evernote.task.ui.fragment;

import com.evernote.task.model.TaskNote;
import com.evernote.util.NullSafeStrings;

import io.reactivex.functions.Consumer;

class NoteTitleConsumer implements Consumer<String> {
    final TaskDetailFragment fragment;
    final TaskNote note;

    NoteTitleConsumer(TaskDetailFragment taskDetailFragment, TaskNote taskNote) {
        this.fragment = taskDetailFragment;
        this.note = taskNote;
    }

    @Override // io.reactivex.functions.Consumer
    public void accept(String title) throws Exception {
        // An empty title, such as the fallback NoteTitleSource emits after a failed lookup, keeps
        // the old title.
        if (!NullSafeStrings.isEmptyText(title) && !NullSafeStrings.contentEquals(title, this.note.noteTitle)) {
            this.note.noteTitle = title;
            this.fragment.refreshNote();
        }
    }
}
