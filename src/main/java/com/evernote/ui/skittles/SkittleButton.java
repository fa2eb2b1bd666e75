package com.evernote.ui.skittles;

import com.evernote.ui.EvernoteFragment;

/**
 * A screen with quick-note buttons. It answers with its bar through any one of the getters;
 * {@link #getSkittleBar} asks the others.
 */
public interface SkittleButton extends SkittlesOwner {

    @Override
    default SkittleBar getSkittleBar(EvernoteFragment fragment) {
        SkittleBar bar = getSkittles(fragment);
        if (bar != null) {
            return bar;
        }
        SkittlesHelper helper = getSkittlesHelper(fragment);
        return helper instanceof SkittleBar ? (SkittleBar) helper : null;
    }

    default SkittleBar getSkittles(EvernoteFragment fragment) {
        return null;
    }

    default SkittlesHelper getSkittlesHelper(EvernoteFragment fragment) {
        return null;
    }
}
