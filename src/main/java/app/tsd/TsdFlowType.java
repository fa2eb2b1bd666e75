package app.tsd;

/** Kind of tier selection display flow. */
public enum TsdFlowType {
    REGULAR_TSD(1),
    TARGETED_UPSELL(2);

    private final int value;

    TsdFlowType(int value) {
        this.value = value;
    }

    /** The value sent on the wire and kept in preferences. */
    public int getValue() {
        return this.value;
    }

    /** The constant for a wire value, or null when the value is unknown. */
    public static TsdFlowType findByValue(int value) {
        for (TsdFlowType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
