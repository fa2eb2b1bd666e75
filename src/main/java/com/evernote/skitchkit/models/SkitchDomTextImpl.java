/*
 * Holds a text annotation's content, origin, font, colours and style as plain mutable fields that
 * the setters store as given. The reading direction is not stored but recomputed from the current
 * text on every call, and visitors are sent to their text-specific overload.
 */
package com.evernote.skitchkit.models;

import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;

import app.annotation.AnnotationColor;

public class SkitchDomTextImpl extends SkitchDomNodeImpl implements SkitchDomText {

    /**
     * Type name handed to the node base class; the parser switches on this value and the
     * serializer writes it from getType.
     */
    public static final String TYPE = "Text";

    private String mText;
    private SkitchDomPoint mOrigin;
    private SkitchDomFont mFont;
    private SkitchDomColor mFillColor;
    private SkitchDomColor mStrokeColor;
    private TextStyle mTextStyle;

    public SkitchDomTextImpl() {
        super(TYPE);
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
    public SkitchDomPoint getOrigin() {
        return mOrigin;
    }

    @Override
    public void setOrigin(SkitchDomPoint origin) {
        mOrigin = origin;
    }

    @Override
    public SkitchDomFont getFont() {
        return mFont;
    }

    @Override
    public void setFont(SkitchDomFont font) {
        mFont = font;
    }

    @Override
    public SkitchDomColor getFillColor() {
        return mFillColor;
    }

    @Override
    public void setFillColor(SkitchDomColor color) {
        mFillColor = color;
    }

    @Override
    public SkitchDomColor getStrokeColor() {
        return mStrokeColor;
    }

    @Override
    public void setStrokeColor(SkitchDomColor color) {
        mStrokeColor = color;
    }

    @Override
    public TextStyle getTextStyle() {
        return mTextStyle;
    }

    @Override
    public void setTextStyle(TextStyle style) {
        mTextStyle = style;
    }

    @Override
    public TextDirection getDirection() {
        // Worked out on each call, so it follows later setText calls; a null or empty text, or one
        // with no strongly directional character, gives LEFT_TO_RIGHT.
        return TextDirection.getDirectionFromText(mText);
    }

    @Override
    public AnnotationColor getColor() {
        // For text only the fill colour counts; the stroke colour is not consulted, and a missing
        // fill gives null.
        return mFillColor == null ? null : mFillColor.toAnnotationColor();
    }

    @Override
    public void acceptVisitor(DaltetroDomVisitor visitor) {
        // The cast selects the visitor's execute(SkitchDomText) overload at compile time rather
        // than a more general one.
        visitor.execute((SkitchDomText) this);
    }
}
