package enums;

/**
 * Deskew modes of the page camera engine, kept as ints from 1 where an enum would be (as the
 * engine's callers pass them); {@link #getValue(int)} gives the id the native call takes.
 */
public final class DeskewModes {
    /** Straightens the located page before the image is returned. */
    public static final int DESKEW = 1;
    /** Returns the image as it was taken. */
    public static final int NO_DESKEW = 2;

    private DeskewModes() {
    }

    /** The native id of a mode: its position from 0. */
    public static int getValue(int mode) {
        return mode - 1;
    }
}
