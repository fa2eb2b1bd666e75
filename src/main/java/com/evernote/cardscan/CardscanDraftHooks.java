/*
 * Answers the draft listener's queries for the card-scan note fragment by checking that its card
 * view exists and then returning a fixed value.
 */
package com.evernote.cardscan;

import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.ui.NewNoteFragment;

import java.util.List;
import java.util.Objects;

class CardscanDraftHooks extends NewNoteFragment<RichTextComposerNative>.DraftListener {

    final CardscanNoteFragment owner;

    CardscanDraftHooks(CardscanNoteFragment owner) {
        owner.super();
        this.owner = owner;
    }

    /**
     * Both overrides throw NullPointerException before the card view exists; after that,
     * hasContent reports true and getDraftResources returns null.
     */
    @Override
    public boolean hasContent() {
        Objects.requireNonNull(owner.bizCardView);
        return true;
    }

    @Override
    public List<DraftResource> getDraftResources() {
        Objects.requireNonNull(owner.bizCardView);
        return null;
    }
}
