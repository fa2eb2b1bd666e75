/*
 * Starts a search from the keyboard: the IME search action or an Enter key-down calls the
 * activity's beginSearch and records a search-page tracking event.
 */
package com.obnevio.discoveryinxiang;

import android.view.KeyEvent;
import android.widget.TextView;

import com.evernote.client.tracker.Tracker;

class NoteSearchEditorActionListener implements TextView.OnEditorActionListener {
    final EverHubNoteSearchActivity activity;

    NoteSearchEditorActionListener(EverHubNoteSearchActivity everHubNoteSearchActivity) {
        this.activity = everHubNoteSearchActivity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // 3 is EditorInfo.IME_ACTION_SEARCH, 66 is KeyEvent.KEYCODE_ENTER and 0 is ACTION_DOWN;
        // anything else returns false so default handling continues.
        if (actionId != 3 && (keyEvent == null || keyEvent.getKeyCode() != 66 || keyEvent.getAction() != 0)) {
            return false;
        }
        this.activity.beginSearch();
        Tracker.trackEvent("discover", "search_page", "begin_search", (String) null);
        return true;
    }
}
