package app.tsd;

/** When the tier selection display (TSD) may be shown. */
public enum TsdLandingType {
    BEFORE_FLE(1),
    AFTER_FLE(2),
    NOTE_CLOSE(3),
    IMMEDIATELY(4),
    SUITABLE(5);

    private final int value;

    TsdLandingType(int value) {
        this.value = value;
    }

    /** The value sent on the wire and kept in preferences. */
    public int getValue() {
        return this.value;
    }

    /** The constant for a wire value, or null when the value is unknown. */
    public static TsdLandingType findByValue(int value) {
        for (TsdLandingType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
