package com.evernote.eninkcontrol.model;

/**
 * A new page with no ink yet; it is drawn on a white background.
 */
public class BlankPage extends InkStroke {

    public BlankPage(PUSizeF size) {
        super(size);
        setNeedsWhiteBackground(true);
    }
}
