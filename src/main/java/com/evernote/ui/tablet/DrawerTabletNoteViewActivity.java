package com.evernote.ui.tablet;

import com.evernote.ui.NoteListFragment;

/**
 * The tablet note screen ({@link NoteViewActivity}) whose left pane may list search results
 * ({@link SearchResultsListLeftFragment}); a search that finds nothing finishes the screen
 * ({@link EmptyResultsListener}). {@link DrawerTabletNoteViewFullScreenActivity} is its full-screen
 * form.
 */
public abstract class DrawerTabletNoteViewActivity extends NoteViewActivity {

    /** The note list of the left pane, showing the results of a search. */
    public static class SearchResultsListLeftFragment extends NoteListFragment {
    }
}
