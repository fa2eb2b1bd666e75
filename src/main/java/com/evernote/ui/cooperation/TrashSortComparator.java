package com.evernote.ui.cooperation;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import model.NoteItem;

class TrashSortComparator implements Comparator {
    /** The trash screen's sort key: 0 by creation time, 1 by update time, else by title. */
    final int sortMode;

    TrashSortComparator(int sortMode) {
        this.sortMode = sortMode;
    }

    @Override
    public int compare(Object o1, Object o2) {
        NoteItem note1 = (NoteItem) o1;
        NoteItem note2 = (NoteItem) o2;
        // Newest first. Equal times compare as equal.
        if (sortMode == 0) {
            if (note1.createTime > note2.createTime) {
                return -1;
            }
            return note1.createTime < note2.createTime ? 1 : 0;
        } else if (sortMode == 1) {
            if (note1.updateTime > note2.updateTime) {
                return -1;
            }
            return note1.updateTime < note2.updateTime ? 1 : 0;
        } else {
            Collator instance = Collator.getInstance(Locale.CHINA);
            return instance.compare(note1.title, note2.title);
        }
    }

}
