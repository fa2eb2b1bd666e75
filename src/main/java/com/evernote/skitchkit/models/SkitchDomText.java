package com.evernote.skitchkit.models;

/**
 * A text element drawn at an origin with a font, a fill and a stroke color.
 */
public interface SkitchDomText extends SkitchDomNode {

    enum TextStyle {
        BUBBLE_TEXT,
        LABEL_TEXT,
        PARAGRAPH_TEXT
    }

    enum TextDirection {
        LEFT_TO_RIGHT,
        RIGHT_TO_LEFT;

        /** The direction of the first character with a strong direction; left to right if none. */
        public static TextDirection getDirectionFromText(String text) {
            if (text != null) {
                for (int i = 0; i < text.length(); i++) {
                    byte d = Character.getDirectionality(text.charAt(i));
                    if (d == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                            || d == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                        return RIGHT_TO_LEFT;
                    }
                    if (d == Character.DIRECTIONALITY_LEFT_TO_RIGHT) {
                        return LEFT_TO_RIGHT;
                    }
                }
            }
            return LEFT_TO_RIGHT;
        }
    }

    String getText();

    void setText(String text);

    SkitchDomPoint getOrigin();

    void setOrigin(SkitchDomPoint origin);

    SkitchDomFont getFont();

    void setFont(SkitchDomFont font);

    SkitchDomColor getFillColor();

    void setFillColor(SkitchDomColor color);

    SkitchDomColor getStrokeColor();

    void setStrokeColor(SkitchDomColor color);

    TextStyle getTextStyle();

    void setTextStyle(TextStyle style);

    TextDirection getDirection();
}
