package com.evernote.ui;

/**
 * The note info drawer as tablets open it (NoteViewFragment picks it when DisplayUtil.isTablet2()):
 * the same screen as {@link RightDrawerNoteInfoActivity}, declared as its own activity so the
 * manifest can give the tablet window its own settings (it follows the device's rotation).
 */
public class TabletRightDrawerNoteInfoActivity extends RightDrawerNoteInfoActivity {
}
