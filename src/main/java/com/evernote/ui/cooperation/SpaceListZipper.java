/*
 * Combines two list results into the detail fragment's noteList and trashList. A null result keeps
 * the earlier list, and the returned value is always true.
 */
package com.evernote.ui.cooperation;

import java.util.List;

import io.reactivex.functions.BiFunction;

class SpaceListZipper implements BiFunction<List, List, Boolean> {
    final CooperationSpaceDetailFragment.ListLoader owner;

    SpaceListZipper(CooperationSpaceDetailFragment.ListLoader owner) {
        this.owner = owner;
    }

    @Override
    public Boolean apply(List iNotes, List iTrashes) throws Exception {
        if (iNotes != null) {
            owner.fragment.noteList = iNotes;
        }
        if (iTrashes != null) {
            owner.fragment.trashList = iTrashes;
        }
        return true;
    }
}
