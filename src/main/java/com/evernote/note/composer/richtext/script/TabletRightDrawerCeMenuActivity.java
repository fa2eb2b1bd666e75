package com.evernote.note.composer.richtext.script;

/**
 * The editor's drawer menu on tablets (same menu; its own activity so the manifest can give it the
 * tablet's window style).
 */
public class TabletRightDrawerCeMenuActivity extends RightDrawerCeMenuActivity {

    @Override
    public String getGAName() {
        return "TabletRightDrawerCeMenuActivity";
    }
}
