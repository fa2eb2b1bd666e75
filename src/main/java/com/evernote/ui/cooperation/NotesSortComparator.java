/*
 * Orders note items by the notes fragment's sortMode, read on every comparison: 0 sorts by
 * creation time and 1 by update time, both newest first, and any other value compares titles with
 * Chinese collation.
 */
package com.evernote.ui.cooperation;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import model.NoteItem;

class NotesSortComparator implements Comparator {
    final CooperationSpaceNotesFragment.NotesLoader owner;

    NotesSortComparator(CooperationSpaceNotesFragment.NotesLoader owner) {
        this.owner = owner;
    }

    @Override
    public int compare(Object o1, Object o2) {
        NoteItem note1 = (NoteItem) o1;
        NoteItem note2 = (NoteItem) o2;
        int val;
        if (owner.fragment.sortMode == 0) {
            // The arguments are swapped for newest first: note1 at 100 and note2 at 200 give
            // Long.compare(200, 100) = 1, so note2 sorts ahead.
            val = Long.compare(note2.createTime, note1.createTime);
        } else if (owner.fragment.sortMode == 1) {
            val = Long.compare(note2.updateTime, note1.updateTime);
        } else {
            Collator instance = Collator.getInstance(Locale.CHINA);
            val = instance.compare(note1.title, note2.title);
        }
        return val;
    }
}
