package com.evernote.ui.cooperation;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import model.NoteItem;

class TrashSortComparator implements Comparator {
    final CooperationSpaceTrashFragment.TrashLoader owner;

    TrashSortComparator(CooperationSpaceTrashFragment.TrashLoader owner) {
        this.owner = owner;
    }

    @Override
    public int compare(Object o1, Object o2) {
        NoteItem note1 = (NoteItem) o1;
        NoteItem note2 = (NoteItem) o2;
        // Newest first. The comparator never returns 0, so equal times still get an order.
        if (owner.fragment.sortMode == 0) {
            if (note2.createTime - note1.createTime < 0) {
                return -1;
            }
            return 1;
        } else if (owner.fragment.sortMode == 1) {
            if (note2.updateTime - note1.updateTime < 0) {
                return -1;
            }
            return 1;
        } else {
            Collator instance = Collator.getInstance(Locale.CHINA);
            return instance.compare(note1.title, note2.title);
        }
    }

}
