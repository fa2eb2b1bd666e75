/*
 * Handles the add-note button on the note search screen: it prepares a new text note intent, sets
 * NEW_NOTE_SKIP_VIEW_MODE, adds notebook extras and the default account, and starts it for result
 * with request code 101, which TaskNoteSearchFragment.onActivityResult turns into the selected
 * note.
 */
package com.evernote.task.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.evernote.ui.skittles.NoteType;
import com.evernote.util.AppComponents;
import com.obnevio.utils.QuickNoteButtons;

class NewNoteClickListener implements View.OnClickListener {
    final TaskNoteSearchFragment fragment;

    NewNoteClickListener(TaskNoteSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = QuickNoteButtons.INSTANCE
                .prepareNewNoteIntent(fragment.requireActivity(),new Intent(), NoteType.TEXT, false, "", "");
        // A null intent means nothing is started.
        if (intent != null) {
            intent.putExtra("NEW_NOTE_SKIP_VIEW_MODE", true);
            QuickNoteButtons.INSTANCE.putNoteBookExtras(intent);
            AppComponents.accountManager().putAccountInfo(intent, AppComponents.defaultAccount());
            fragment.startActivityForResult(intent, 101);
        }
    }
}
