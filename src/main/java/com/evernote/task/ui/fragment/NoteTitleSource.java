/*
 * Single source that looks up the title of a task's note through the account's note helper. It
 * first asks isLinkedNote for the note GUID and passes that answer to getNoteTitle. Any exception
 * is logged at debug level and an empty string is emitted instead, so a failed lookup still ends
 * in onSuccess.
 */
package com.evernote.task.ui.fragment;

import com.evernote.task.model.TaskNote;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

class NoteTitleSource implements SingleOnSubscribe<String> {
    final TaskDetailFragment fragment;
    final TaskNote note;

    NoteTitleSource(TaskDetailFragment taskDetailFragment, TaskNote taskNote) {
        this.fragment = taskDetailFragment;
        this.note = taskNote;
    }

    @Override // io.reactivex.SingleOnSubscribe
    public void subscribe(SingleEmitter<String> notePublisher) throws Exception {
        String noteTitle = "";
        try {
            noteTitle = this.fragment.getAccount().getNoteHelper().getNoteTitle(this.note.noteGuid, this.fragment.getAccount().getNoteHelper().isLinkedNote(this.note.noteGuid));
        } catch (Exception e) {
            TaskDetailFragment.LOG.debug("TaskDetailFragment::updateTaskNoteTitle got an exception: " + e, null);
        }
        notePublisher.onSuccess(noteTitle);
    }
}
