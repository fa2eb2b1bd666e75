package com.evernote.skitchkit.models;

/**
 * A drawing: a background layer of bitmaps under the annotation nodes, in a frame of the
 * document's size.
 */
public interface SkitchDomDocument extends SkitchDomNode {

    void add(SkitchDomNode node);

    /** Removes the node wherever it sits in the document. */
    void remove(SkitchDomNode node);

    boolean containsNode(SkitchDomNode node);

    /** True when the document holds any node besides its background. */
    boolean containsAnnotations();

    SkitchDomNodeImpl getBackgroundLayer();

    boolean hasEmptyBackground();

    SkitchDomRect getFrame();

    void setFrame(SkitchDomRect frame);

    /** Null when the document was never scaled. */
    Float getContentScaleFactor();

    void setContentScaleFactor(Float factor);

    float getDeviceScale();

    void setDeviceScale(float scale);
}
