package com.evernote.ui.phone;

import com.evernote.ui.tablet.NoteViewActivity;

/**
 * The phone screen that shows one note.
 */
public class DrawerNoteViewActivity extends NoteViewActivity {
}
