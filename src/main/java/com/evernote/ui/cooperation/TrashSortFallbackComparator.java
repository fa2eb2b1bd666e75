package com.evernote.ui.cooperation;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import model.NoteItem;

class TrashSortFallbackComparator implements Comparator {
    /** The trash screen's sort key: 0 by creation time, 1 by update time, else by title. */
    final int sortMode;

    TrashSortFallbackComparator(int sortMode) {
        this.sortMode = sortMode;
    }

    @Override
    public int compare(Object o1, Object o2) {
        NoteItem n1 = (NoteItem) o1;
        NoteItem n2 = (NoteItem) o2;
        // Same ordering as TrashSortComparator: newest first for modes 0 and 1, equal when the
        // times match, and Chinese collation by title for other modes.
        if (sortMode == 0) {
            if (n2.createTime - n1.createTime == 0) {
                return 0;
            }
            if (n2.createTime - n1.createTime < 0) {
                return -1;
            }
            return 1;
        } else if (sortMode == 1) {
            if (n2.updateTime - n1.updateTime == 0) {
                return 0;
            }
            if (n2.updateTime - n1.updateTime < 0) {
                return -1;
            }
            return 1;
        } else {
            Collator instance = Collator.getInstance(Locale.CHINA);
            return instance.compare(n1.title, n2.title);
        }
    }
}
