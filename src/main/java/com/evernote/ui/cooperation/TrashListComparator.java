package com.evernote.ui.cooperation;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import model.VelviTraInfo;

class TrashListComparator implements Comparator {
    /** The trash list's sort key: 0 by creation time, 1 by update time, else by name. */
    final int sortMode;

    TrashListComparator(int sortMode) {
        this.sortMode = sortMode;
    }

    @Override
    public int compare(Object o1, Object o2) {
        VelviTraInfo note1 = (VelviTraInfo) o1;
        VelviTraInfo note2 = (VelviTraInfo) o2;
        // Modes 0 and 1 sort newest first, and equal times compare as equal. Any other mode sorts
        // by name using Chinese collation.
        if (sortMode == 0) {
            if (note2.createTime - note1.createTime < 0) {
                return -1;
            }
            if (note2.createTime - note1.createTime == 0) {
                return 0;
            }
            return 1;
        } else if (sortMode == 1) {
            if (note2.updateTime - note1.updateTime < 0) {
                return -1;
            }
            if (note2.updateTime - note1.updateTime == 0) {
                return 0;
            }
            return 1;
        } else {
            Collator instance = Collator.getInstance(Locale.CHINA);
            return instance.compare(note1.name, note2.name);
        }
    }
}
