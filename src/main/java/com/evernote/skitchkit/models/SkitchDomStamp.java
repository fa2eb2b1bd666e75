package com.evernote.skitchkit.models;

import java.util.UUID;

/**
 * A stamp of a stamp pack placed in a frame, with an optional label text and an optional tail
 * (null angle: no tail).
 */
public interface SkitchDomStamp extends SkitchDomNode {

    SkitchDomRect getFrame();

    void setFrame(SkitchDomRect frame);

    String getStampName();

    void setStampName(String name);

    Integer getTailAngleInDegrees();

    void setTailAngleInDegrees(Integer degrees);

    String getText();

    void setText(String text);

    void setGuid(UUID guid);
}
