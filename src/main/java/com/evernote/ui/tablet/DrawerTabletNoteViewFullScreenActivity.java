package com.evernote.ui.tablet;

import android.os.Bundle;

/**
 * The tablet screen that shows one note over the whole screen, without the note list.
 */
public class DrawerTabletNoteViewFullScreenActivity extends DrawerTabletNoteViewActivity {

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setFullScreen(true);
    }
}
