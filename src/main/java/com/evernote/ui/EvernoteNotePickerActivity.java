/*
 * Hosts a NoteListPickerFragment in the standalone note list screen with no skittle bar, and
 * records a page view under /notePicker each time the activity resumes.
 */
package com.evernote.ui;

import android.os.Bundle;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.skittles.SkittleBar;
import com.evernote.ui.tablet.NoteListAloneActivity;

public class EvernoteNotePickerActivity extends NoteListAloneActivity {
  @Override
  public EvernoteFragment createFragment() {
    return new NoteListPickerFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
    Tracker.trackPage("/notePicker");
  }

  @Override
  public SkittleBar createSkittleBar(EvernoteFragment fragment) {
    // The note picker shows no skittle bar.
    return null;
  }
}
