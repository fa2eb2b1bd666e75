/*
 * Click listener that saves the quick-note configuration before finishing the activity.
 */
package com.evernote.ui;

import android.view.View;

class QuickNoteCloseListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        activity.saveConfiguration();
        activity.finish();
    }

    QuickNoteCloseListener(QuickNoteConfigActivity activity) {
        this.activity = activity;
    }

    final QuickNoteConfigActivity activity;
}
