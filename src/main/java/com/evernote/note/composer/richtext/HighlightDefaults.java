package com.evernote.note.composer.richtext;

/**
 * Default values of text highlights.
 */
public final class HighlightDefaults {

    /** The highlighter yellow, opaque. */
    public static final int DEFAULT_COLOR = 0xfffff700;

    private HighlightDefaults() {
    }
}
