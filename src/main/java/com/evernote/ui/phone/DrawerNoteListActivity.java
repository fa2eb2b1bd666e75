package com.evernote.ui.phone;

import com.evernote.ui.tablet.NoteListAloneActivity;

/**
 * The phone screen for one note list (a notebook, a tag, a shortcut).
 */
public class DrawerNoteListActivity extends NoteListAloneActivity {
}
