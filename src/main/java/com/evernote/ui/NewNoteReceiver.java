/*
 * Broadcast receiver for the new-note screen. On any broadcast it refreshes the fragment's view
 * state and then calls onRecordingStarted, ignoring the intent.
 */
package com.evernote.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NewNoteReceiver extends BroadcastReceiver {
    final NewNoteFragment fragment;

    NewNoteReceiver(NewNoteFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.fragment.refreshViewState();
        this.fragment.onRecordingStarted();
    }
}
