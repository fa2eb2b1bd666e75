package com.evernote.ui.skittles;

import com.evernote.ui.EvernoteFragment;

/**
 * A screen that shows quick-note buttons (a skittle bar) for some of its fragments.
 */
public interface SkittlesOwner {
    /** The bar shown for that fragment, or null. */
    SkittleBar getSkittleBar(EvernoteFragment fragment);
}
