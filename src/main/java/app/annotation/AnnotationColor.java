/*
 * Fixed palette of annotation colors, each holding a 32-bit ARGB int whose top byte is alpha.
 * Eight opaque colors use alpha 0xff, and eight highlighter variants keep the same RGB with alpha
 * 0x66.
 */
package app.annotation;

public enum AnnotationColor {

    /**
     * Standard
     */
    YELLOW(0xfffff700),
    ORANGE(0xffff8017),
    GREEN(0xff00e800),
    BLUE(0xff1977ff),
    PINK(0xfffc0c59),
    RED(0xffFF0000),
    WHITE(0xffffffff),
    BLACK(0xff000000),

    /**
     * Semi-transparent
     */
    HIGHLIGHTER_YELLOW(0x66fff700),
    HIGHLIGHTER_ORANGE(0x66ff8017),
    HIGHLIGHTER_GREEN(0x6600e800),
    HIGHLIGHTER_BLUE(0x661977ff),
    HIGHLIGHTER_PINK(0x66fc0c59),
    HIGHLIGHTER_RED(0x66ff0000),
    HIGHLIGHTER_WHITE(0x66ffffff),
    HIGHLIGHTER_BLACK(0x66000000);

    private final int argb;

    private AnnotationColor( final int argb ) {
        this.argb = argb;
    }

    /**
     * Returns the ARGB constant for this color constant.
     *
     * @return ARGB
     */
    public int argb() {
        return argb;
    }

    /**
     * Maps an opaque color to its alpha 0x66 variant with the same RGB. A highlighter color
     * reaches the default branch and returns itself, so a second call changes nothing.
     */
    public AnnotationColor getHighlighterColor() {

        switch (this) {
            case YELLOW:
                return HIGHLIGHTER_YELLOW;

            case ORANGE:
                return HIGHLIGHTER_ORANGE;

            case GREEN:
                return HIGHLIGHTER_GREEN;

            case BLUE:
                return HIGHLIGHTER_BLUE;

            case PINK:
                return HIGHLIGHTER_PINK;

            case RED:
                return HIGHLIGHTER_RED;

            case WHITE:
                return HIGHLIGHTER_WHITE;

            case BLACK:
                return HIGHLIGHTER_BLACK;

            default:
                return this;
        }
    }

    public int zeroedArgb() {
        // The mask clears the alpha byte and keeps RGB, e.g. 0x66fff700 becomes 0x00fff700, so a
        // color and its highlighter variant give the same value.
        return argb & 0x00ffffff;
    }
}
