/*
 * Acts as a position resolver for a search-results fragment of DrawerTabletNoteViewActivity. When
 * it receives a non-null cursor with zero rows, it builds an ACTION_FRAGMENT_FINISHED intent and
 * passes it with the fragment to the activity's handleFragmentAction.
 */
package com.evernote.ui.tablet;

import android.content.Intent;

import com.evernote.ui.NoteListFragment;
import com.evernote.ui.helper.NoteListCursor;

/**
 * Listens for the DrawerTabletNoteViewActivity search results and reports the fragment
 * as finished when no results were found.
 */
class EmptyResultsListener implements NoteListFragment.PositionResolver {
    final DrawerTabletNoteViewActivity.SearchResultsListLeftFragment fragment;
    final DrawerTabletNoteViewActivity activity;

    EmptyResultsListener(DrawerTabletNoteViewActivity activity, DrawerTabletNoteViewActivity.SearchResultsListLeftFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public int resolvePosition(NoteListCursor results, int currentSelection, String message) {
        if (results != null && results.getCount() == 0) {
            Intent intent = new Intent("ACTION_FRAGMENT_FINISHED");
            activity.handleFragmentAction(fragment, intent);
        }

        // Returns -1 whatever the cursor holds; a null cursor or one with rows triggers nothing.
        return -1;
    }

}
