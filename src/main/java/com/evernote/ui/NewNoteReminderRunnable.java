/*
 * Launches the first-reminder banner activity for result with request code 6, using the new note
 * fragment's activity as context.
 */
package com.evernote.ui;

import android.content.Intent;

import com.evernote.ui.widget.FirstReminderBannerActivity;

class NewNoteReminderRunnable implements Runnable
{
    NewNoteReminderRunnable(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    final NewNoteFragment fragment;

    @Override
    public void run() {
        fragment.startActivityForResult(new Intent(fragment.mActivity, FirstReminderBannerActivity.class),
                6);
    }
}
