package com.evernote.ui.phone;

import com.evernote.ui.tablet.NoteListAloneActivity;

/**
 * The phone screen for a note list opened on its own from outside the app (such as a search result).
 */
public class DrawerNoteListAloneActivity extends NoteListAloneActivity {
}
