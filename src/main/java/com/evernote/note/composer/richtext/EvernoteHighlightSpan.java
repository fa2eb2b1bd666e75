package com.evernote.note.composer.richtext;

import android.text.style.BackgroundColorSpan;

/**
 * A highlighter mark on note text: a background color span the editor writes back as highlight.
 */
public class EvernoteHighlightSpan extends BackgroundColorSpan {

    public EvernoteHighlightSpan(int color) {
        super(color);
    }
}
