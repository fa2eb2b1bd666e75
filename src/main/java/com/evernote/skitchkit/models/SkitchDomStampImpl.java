/*
 * Holds a stamp node's frame, stamp name, label text and tail angle under the type name "Stamp",
 * and routes visitors to their stamp overload.
 */
package com.evernote.skitchkit.models;

import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;

public class SkitchDomStampImpl extends SkitchDomNodeImpl implements SkitchDomStamp {

    public static final String TYPE = "Stamp";

    private SkitchDomRect mFrame;
    private String mStampName;
    /**
     * Boxed so that null can mean no tail. Unboxing a null angle into an int throws
     * NullPointerException.
     */
    private Integer mTailAngleInDegrees;
    private String mText;

    public SkitchDomStampImpl() {
        super(TYPE);
    }

    public SkitchDomStampImpl(String stampName) {
        // Chains to the no-argument constructor first so the type name is passed to the base
        // before the stamp name is stored.
        this();
        mStampName = stampName;
    }

    @Override
    public SkitchDomRect getFrame() {
        return mFrame;
    }

    @Override
    public void setFrame(SkitchDomRect frame) {
        mFrame = frame;
    }

    @Override
    public String getStampName() {
        return mStampName;
    }

    @Override
    public void setStampName(String name) {
        mStampName = name;
    }

    @Override
    public Integer getTailAngleInDegrees() {
        return mTailAngleInDegrees;
    }

    @Override
    public void setTailAngleInDegrees(Integer degrees) {
        mTailAngleInDegrees = degrees;
    }

    @Override
    public String getText() {
        return mText;
    }

    @Override
    public void setText(String text) {
        mText = text;
    }

    @Override
    public void acceptVisitor(DaltetroDomVisitor visitor) {
        // The cast fixes the execute(SkitchDomStamp) overload, since Java picks overloads at
        // compile time from the static type.
        visitor.execute((SkitchDomStamp) this);
    }
}
