/*
 * Click listener, shared through its single static instance (the constructor is private), that
 * only records a flashcard-view tracking event.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.client.tracker.Tracker;

import logging.Logger2;
public final class FlashcardClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        Logger2 logger = NewNoteFragment.LOG;
        Tracker.trackEvent("EverSCAN", "flashcards", "view_flashcard", "notes");
    }

    public static final FlashcardClickListener instance = new FlashcardClickListener();

    private FlashcardClickListener() {}
}
