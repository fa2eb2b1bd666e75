package app.tsd;

/** Variation of the tier selection screen. */
public enum TsdVariation {
    FULLSCREEN1BUTTON_DISMISS(1);

    private final int value;

    TsdVariation(int value) {
        this.value = value;
    }

    /** The value sent on the wire and kept in preferences. */
    public int getValue() {
        return this.value;
    }

    /** The constant for a wire value, or null when the value is unknown. */
    public static TsdVariation findByValue(int value) {
        for (TsdVariation item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
